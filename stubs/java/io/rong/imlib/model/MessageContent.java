// Stand-in for the RongCloud IM SDK's message content base (io.rong.imlib.model.MessageContent):
// each type encodes itself as JSON bytes (encode) and decodes through its (byte[]) constructor;
// the sender's UserInfo and the MentionedInfo travel as "user" / "mentionedInfo" JSON objects.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the sender and mention info and converts each to and from JSON objects. getJSONUserInfo
 * gives null when userInfo or its id is null, and parseJsonToUserInfo gives null for a missing or
 * empty id. A missing name or portrait stays null rather than empty.
 */
public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;
    private MentionedInfo mentionedInfo;

    protected MessageContent() {
    }

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo info) {
        this.userInfo = info;
    }

    public MentionedInfo getMentionedInfo() {
        return mentionedInfo;
    }

    public void setMentionedInfo(MentionedInfo info) {
        this.mentionedInfo = info;
    }

    public JSONObject getJSONUserInfo() {
        if (userInfo == null || userInfo.getUserId() == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id", userInfo.getUserId());
            if (!TextUtils.isEmpty(userInfo.getName())) {
                json.put("name", userInfo.getName());
            }
            if (userInfo.getPortraitUri() != null) {
                json.put("portrait", userInfo.getPortraitUri().toString());
            }
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public JSONObject getJsonMentionInfo() {
        if (mentionedInfo == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("type", mentionedInfo.type);
            json.put("userIdList", new JSONArray(mentionedInfo.userIdList));
            if (mentionedInfo.mentionedContent != null) {
                json.put("mentionedContent", mentionedInfo.mentionedContent);
            }
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public UserInfo parseJsonToUserInfo(JSONObject json) {
        if (json == null) {
            return null;
        }
        String id = json.optString("id");
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        String portrait = json.optString("portrait", null);
        return new UserInfo(id, json.optString("name", null), portrait == null ? null : Uri.parse(portrait));
    }

    public MentionedInfo parseJsonToMentionInfo(JSONObject json) {
        if (json == null) {
            return null;
        }
        MentionedInfo info = new MentionedInfo();
        info.type = json.optInt("type");
        JSONArray ids = json.optJSONArray("userIdList");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                info.userIdList.add(ids.optString(i));
            }
        }
        info.mentionedContent = json.optString("mentionedContent", null);
        return info;
    }
}
