/*
 * Maps a friend-request JSON object onto fields with app-side names; for example, the server key
 * requestId is stored in mApplyId.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

public class FriendApplyElement extends BaseElement {

    public String 	mApplyId;               //好友申请ID requestId
    public String 	mApplyUserId;           //申请人ID requestUserId
    public String 	mApplyUserImg;          //申请人头像 reqHeadImg
    public String 	mApplyUserNickName;     //申请人昵称 reqNickName
    public String 	mApplyMsg;              //申请信息 requestMsg
    /**
     * The "-1" default holds only until parseJson runs; after that, a missing status key leaves an
     * empty string, not "-1".
     */
    public String 	mApplyStatus = "-1";    //申请状态 status

    /**
     * 解析好友申请消息JSONObject信息
     *
     * @param jsonObj 好友申请消息JSONObject
     * @throws Exception
     */
    @Override
    public void parseJson(JSONObject jsonObj) throws Exception {
        // Every key is read with optString, so parsing never fails because a key is missing.
        mApplyId = jsonObj.optString("requestId");
        mApplyUserId = jsonObj.optString("requestUserId");
        mApplyUserImg = jsonObj.optString("reqHeadImg");
        mApplyUserNickName = jsonObj.optString("reqNickName");
        mApplyMsg = jsonObj.optString("requestMsg");
        mApplyStatus = jsonObj.optString("status");
    }
}
