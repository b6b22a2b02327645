/*
 * Holds a user's image, nickname, signature, sex and id; parseJson fills only the nickname and
 * leaves the other four fields as they were.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

public class UserInfoElement extends BaseElement {
    public String mUserImg;
    public String mUserNickName;
    public String mUserSignature;
    public String mUserSex;
    public String mUserId;
    public UserInfoElement() {
    }
    public UserInfoElement(String nickName,String signature) {
		mUserNickName = nickName;
		mUserSignature = signature;
    }
    @Override
    public void parseJson(JSONObject jsonObj) throws Exception {
    	mUserNickName = jsonObj.optString("nickName");
    }

}
