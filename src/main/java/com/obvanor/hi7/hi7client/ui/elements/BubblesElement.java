/*
 * Reads one bubble record from JSON into four public string fields.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

/**
 * 冒泡
 *
 */
public class BubblesElement extends BaseElement{

    public String mBubbleId;//冒泡id
    public String mBubbleUserId;//冒泡用户id
    public String mBubbleUserImg;//用户头像
    public String mBubbleContent;//冒泡内容

    @Override
    public void parseJson(JSONObject jsonObj) throws Exception {
        mBubbleId = jsonObj.optString("bubbleId");
        // Keys differ from field names here: userId, headImg and bubbleContent feed the m-prefixed
        // fields, so renaming a key means editing these lines.
        mBubbleUserId = jsonObj.optString("userId");
        mBubbleUserImg = jsonObj.optString("headImg");
        mBubbleContent = jsonObj.optString("bubbleContent");
    }
}
