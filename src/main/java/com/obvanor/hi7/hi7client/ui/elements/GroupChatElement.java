package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

/**
 * 关于聊天群的信息
 *
 */
public class GroupChatElement extends BaseElement {
    /**
     * "groupId": "61", 群ID
     * "groupName": "测试一下", 群名称
     * "groupCount": 2, 群人数
     * "groupHeadImg": "fg.jpg", 群头像
     * "createUserId": 6, 群创建者
     * "createDate": 1433993852027, 创建时间
     * "content", 公告
     */
    public String groupId, groupName, createDate, count, groupImg, createUserId, content;

    /**
     * Leaves every field null; parseJson fills them afterwards.
     */
    public GroupChatElement() {

    }

    /**
     * @param groupId   群聊ID
     * @param groupName 群聊名称
     * @param groupImg  群聊头像
     */
    public GroupChatElement(String groupId, String groupName, String groupImg) {
        // Fields not passed in, such as count and content, stay null.
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupImg = groupImg;
    }

    /**
     * @param groupId   群聊ID
     * @param groupName 群聊名称
     * @param groupImg  群聊头像
     * @param count     群聊人数
     */
    public GroupChatElement(String groupId, String groupName, String groupImg, String count) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupImg = groupImg;
        this.count = count;
    }

    @Override
    public void parseJson(JSONObject jsonObj) throws Exception {
        // Numbers in the JSON become text: a groupCount of 2 reads as "2", and a createDate of
        // 1433993852027 as "1433993852027".
        groupId = jsonObj.optString("groupId");
        // Two fields take differently named keys: groupImg from groupHeadImg, and count from
        // groupCount.
        groupImg = jsonObj.optString("groupHeadImg");
        groupName = jsonObj.optString("groupName");
        count = jsonObj.optString("groupCount");
        createUserId = jsonObj.optString("createUserId");
        createDate = jsonObj.optString("createDate");
        content = jsonObj.optString("content");
    }
}
