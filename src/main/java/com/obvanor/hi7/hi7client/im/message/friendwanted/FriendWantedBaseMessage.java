/*
 * Holds the fields shared by the wanted-answer messages and moves them through two forms: JSON
 * bytes for the IM wire, through encode and the byte[] constructor, and a Parcel, through
 * writeToParcel and the Parcel constructor. Along with its own fields, both forms carry the extra,
 * user info and mentioned info that CustomMessageContent holds. readJson and writeJson do the JSON
 * work, and subclasses add only their message tag and CREATOR. Each form reads its fields back in
 * exactly the order it wrote them.
 */
package com.obvanor.hi7.hi7client.im.message.friendwanted;

import android.os.Parcel;

import com.obvanor.hi7.hi7client.im.message.CustomMessageContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to one wanted post: which post, who published it, who answers it, the answer
 * (a JSON string {"type", "content"}), its status (-1 while unanswered) and the answer type
 * (1 voice, 2 image, 3 question). The award photos of the post ride along for the publisher's
 * agree step.
 */
public abstract class FriendWantedBaseMessage extends CustomMessageContent {
    private String wantedId;
    private String publishUserId;
    private String candidatesUserId;
    private String content;
    private int status;
    private int type;
    /**
     * Null until set or read from a JSON "photos" array; after a Parcel round trip it is never
     * null, and an empty list stands for no photos.
     */
    private List<String> photos;

    protected FriendWantedBaseMessage(String wantedId, String publishUserId, String candidatesUserId,
                                      String content, int status, int type) {
        this.wantedId = wantedId;
        this.publishUserId = publishUserId;
        this.candidatesUserId = candidatesUserId;
        this.content = content;
        this.status = status;
        this.type = type;
    }

    protected FriendWantedBaseMessage(byte[] data) {
        try {
            // Bad UTF-8 or JSON is swallowed and leaves every field at its Java default: null
            // strings, with status and type 0 rather than the -1 readJson gives for a missing
            // status.
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            readJson(json);
        } catch (JSONException | UnsupportedEncodingException e) {
        }
    }

    protected FriendWantedBaseMessage(Parcel in) {
        // The reads follow writeToParcel's order exactly, so a field added to one method must go
        // into the other at the same position.
        wantedId = ParcelUtils.readFromParcel(in);
        publishUserId = ParcelUtils.readFromParcel(in);
        candidatesUserId = ParcelUtils.readFromParcel(in);
        content = ParcelUtils.readFromParcel(in);
        status = ParcelUtils.readIntFromParcel(in);
        type = ParcelUtils.readIntFromParcel(in);
        photos = new ArrayList<>();
        in.readStringList(photos);
        setExtra(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
    }

    protected void readJson(JSONObject json) {
        wantedId = json.optString("wantedId");
        publishUserId = json.optString("publishUserId");
        candidatesUserId = json.optString("candidatesUserId");
        content = json.optString("content");
        // A missing status becomes -1, the unanswered value; missing strings become "" and a
        // missing type becomes 0.
        status = json.optInt("status", -1);
        type = json.optInt("type");
        // photos is replaced only when the key holds an array; otherwise the current list is kept.
        JSONArray array = json.optJSONArray("photos");
        if (array != null) {
            photos = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                photos.add(array.optString(i));
            }
        }
        // The has checks leave the inherited values untouched when a key is absent, which is what
        // writeJson produces for null user and mention info.
        if (json.has("extra")) {
            setExtra(json.optString("extra"));
        }
        if (json.has("user")) {
            setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
        }
        if (json.has("mentionedInfo")) {
            setMentionedInfo(parseJsonToMentionInfo(json.optJSONObject("mentionedInfo")));
        }
    }

    protected void writeJson(JSONObject json) throws JSONException {
        json.put("wantedId", wantedId);
        json.put("publishUserId", publishUserId);
        json.put("candidatesUserId", candidatesUserId);
        json.put("content", content);
        json.put("status", status);
        json.put("type", type);
        if (photos != null) {
            json.put("photos", new JSONArray(photos));
        }
        // org.json's put removes the key when the value is null, so a null extra is left out, and
        // the has check in readJson skips it.
        json.put("extra", getExtra());
        // putOpt adds nothing for a null value, so a message without user or mention info encodes
        // without those keys.
        json.putOpt("user", getJSONUserInfo());
        json.putOpt("mentionedInfo", getJsonMentionInfo());
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            writeJson(json);
            // Any JSON or encoding failure gives an empty byte array instead of an exception.
            return json.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            return new byte[0];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, wantedId);
        ParcelUtils.writeToParcel(dest, publishUserId);
        ParcelUtils.writeToParcel(dest, candidatesUserId);
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, status);
        ParcelUtils.writeToParcel(dest, type);
        // A null list is written as an empty list, so the Parcel constructor always has a list to
        // read.
        dest.writeStringList(photos != null ? photos : new ArrayList<String>());
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
    }

    public String getWantedId() {
        return wantedId;
    }

    public String getPublishUserId() {
        return publishUserId;
    }

    public String getCandidatesUserId() {
        return candidatesUserId;
    }

    /** The answer as the server keeps it, a JSON string {"type", "content"}. */
    public String getContnet() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }
}
