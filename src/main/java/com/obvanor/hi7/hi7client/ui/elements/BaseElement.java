/*
 * Abstract base whose subclasses fill their own fields from one JSONObject.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

public abstract class BaseElement {
	public abstract void parseJson(JSONObject jsonObj) throws Exception;
}
