/*
 * Copies one home-page group-activity record from a JSON object into String fields, paging values
 * included, so missing keys become empty strings rather than nulls.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

/**
 * 首页活动群聊的信息
 *
 */
public class HomePlayGElement extends BaseElement {

    public String content;
    public String endRow;
    public String headImgPreview;
    public String groupId;
    public String groupCount;
    public String groupName;
    public String startRow;
    public String pageSize;
    public String createDate;
    public String createUserId;
    public String playId;

    @Override
    public void parseJson(JSONObject jsonObj) throws Exception {
        content = jsonObj.optString("content");
        endRow = jsonObj.optString("endRow");
        // The avatar is read from headImgPreview, whereas GroupChatElement reads its group image
        // from groupHeadImg.
        headImgPreview = jsonObj.optString("headImgPreview");
        groupId = jsonObj.optString("groupId");
        // groupCount and createDate stay Strings, so callers must parse them before using them as
        // numbers.
        groupCount = jsonObj.optString("groupCount");
        groupName = jsonObj.optString("groupName");
        startRow = jsonObj.optString("startRow");
        pageSize = jsonObj.optString("pageSize");
        createDate = jsonObj.optString("createDate");
        createUserId = jsonObj.optString("createUserId");
        playId = jsonObj.optString("playId");
    }
}
