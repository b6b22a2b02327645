/*
 * Holds five public string fields that callers assign directly; parseJson reads nothing and leaves
 * them unchanged.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

/**
 * 心情瓶 
 */
public class BottleElement extends BaseElement {

	public String  buttleId;
	public String  buttleContent;
	public String  buttleLocation;
	public String  buttleUserNickName;
	public String  buttleUserId;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {

	}

}
