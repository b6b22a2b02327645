/*
 * Holds the three strings read from a notice's ext object: status, type and the topic id stored
 * under the key "tid". parse reads each with optString, so a missing key gives an empty string
 * instead of an error, and it never returns null.
 */
package com.obvanor.hi7.hi7client.activity.forum.message.model;

import org.json.JSONObject;

public class ExtInfo {
    private String type;
    private String topicId;
    private String status;

    public static ExtInfo parse(JSONObject jsonObject) {
        ExtInfo info = new ExtInfo();
        info.setStatus(jsonObject.optString("status"));
        info.setTopicId(jsonObject.optString("tid"));
        info.setType(jsonObject.optString("type"));
        return info;

    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
