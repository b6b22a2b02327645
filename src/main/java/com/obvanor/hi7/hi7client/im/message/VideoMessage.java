/*
 * An IM message of type "CT:VideoMsg" that carries a video's remote URL, its remote preview image
 * URL, a local path and a local preview image, plus the base extra, user and mention info. obtain
 * fills the four video strings for sending. encode writes the non-empty ones as UTF-8 JSON, and
 * the byte-array constructor reads them back, logging the raw JSON as it goes. writeToParcel and
 * the Parcel constructor carry seven values in one matching order.
 */
package com.obvanor.hi7.hi7client.im.message;

import android.os.Parcel;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "CT:VideoMsg", flag = (MessageTag.ISCOUNTED | MessageTag.ISPERSISTED))
public class VideoMessage extends CustomMessageContent {
    private String videoUrl; //视频链接
    private String videoImageUrl; //视频缩略图url
    private String videoFileUrl; //视频文件url
    private String thumbnailImage; //视频缩略图
    private String videoLocalUrl;//视频地址-本地
    private String videoLocalImage;//视频缩略图-本地

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoImageUrl() {
        return videoImageUrl;
    }

    public void setVideoImageUrl(String videoImageUrl) {
        this.videoImageUrl = videoImageUrl;
    }

    public String getVideoFileUrl() {
        return videoFileUrl;
    }

    public void setVideoFileUrl(String videoFileUrl) {
        this.videoFileUrl = videoFileUrl;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(String thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }

    public String getVideoLocalUrl() {
        return videoLocalUrl;
    }

    public void setVideoLocalUrl(String videoLocalUrl) {
        this.videoLocalUrl = videoLocalUrl;
    }

    public String getVideoLocalImage() {
        return videoLocalImage;
    }

    public void setVideoLocalImage(String videoLocalImage) {
        this.videoLocalImage = videoLocalImage;
    }

    /**
     * Android's Parcelable contract needs this static CREATOR; it rebuilds instances through the
     * Parcel constructor.
     */
    public static final Creator<VideoMessage> CREATOR = new Creator<VideoMessage>(){

        @Override
        public VideoMessage createFromParcel(Parcel source) {
            return new VideoMessage(source);
        }

        @Override
        public VideoMessage[] newArray(int size) {
            return new VideoMessage[size];
        }
    };

    @Override
    public byte[] encode() {
        // Null and empty strings are skipped. The local path and local image keys go into the
        // payload too, so a receiver gets the sender's local strings exactly as they were set.
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(getVideoUrl())) {
                jsonObject.put("videoUrl", getVideoUrl());
            }
            if (!TextUtils.isEmpty(getVideoImageUrl())) {
                jsonObject.put("videoImageUrl", getVideoImageUrl());
            }
            if (!TextUtils.isEmpty(getVideoLocalUrl())) {
                jsonObject.put("videoLocalUrl", getVideoLocalUrl());
            }
            if (!TextUtils.isEmpty(getVideoLocalImage())) {
                jsonObject.put("videoLocalImage", getVideoLocalImage());
            }
            if (!TextUtils.isEmpty(getExtra())) {
                jsonObject.put("extra", getExtra());
            }

            if (this.getJSONUserInfo() != null) {
                jsonObject.putOpt("user", this.getJSONUserInfo());
            }
            if (this.getJsonMentionInfo() != null) {
                jsonObject.putOpt("mentionedInfo", this.getJsonMentionInfo());
            }

        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }

        // Stays null if UTF-8 encoding fails, so callers then get no bytes.
        byte[] resultBytes = null;
        try {
            resultBytes = jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return resultBytes;
    }

    protected VideoMessage() {
    }

    private static final String TAG = "VideoMessage";

    /**
     * Assigns the fields directly rather than through the setters; extra, user and mention info
     * stay unset until a caller adds them.
     */
    public static VideoMessage obtain(String videoURL, String videoImageURL, String videoLocalUrl, String videoLocalImage) {
        VideoMessage model = new VideoMessage();
        model.videoUrl = videoURL;
        model.videoImageUrl = videoImageURL;
        model.videoLocalUrl = videoLocalUrl;
        model.videoLocalImage = videoLocalImage;
        return model;
    }

    public VideoMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
            // Logs the whole decoded payload, including local paths and any user info JSON.
            Logger.d("VideoMessage==" + jsonStr);
        } catch (UnsupportedEncodingException ignored) {

        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Each key is applied only when present, so a missing key leaves its field null.
            if (jsonObject.has("videoUrl"))
                setVideoUrl(jsonObject.optString("videoUrl"));
            if (jsonObject.has("videoImageUrl"))
                setVideoImageUrl(jsonObject.optString("videoImageUrl"));
            if (jsonObject.has("videoLocalUrl"))
                setVideoLocalUrl(jsonObject.optString("videoLocalUrl"));
            if (jsonObject.has("videoLocalImage"))
                setVideoLocalImage(jsonObject.optString("videoLocalImage"));
            if (jsonObject.has("extra"))
                setExtra(jsonObject.optString("extra"));
            if (jsonObject.has("user"))
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            if (jsonObject.has("mentionedInfo"))
                setMentionedInfo(parseJsonToMentionInfo(jsonObject.getJSONObject("mentionedInfo")));

        } catch (JSONException e) {
            RLog.e("MagicExpressionMessage", "JSONException " + e.getMessage());
        }
    }

    @Override
    public int describeContents() {
        // The Parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in this order: videoUrl, videoImageUrl, videoLocalUrl, videoLocalImage, extra,
        // user, mentioned. The Parcel constructor must read them back in the same order.
        ParcelUtils.writeToParcel(dest, getVideoUrl());
        ParcelUtils.writeToParcel(dest, getVideoImageUrl());
        ParcelUtils.writeToParcel(dest, getVideoLocalUrl());
        ParcelUtils.writeToParcel(dest, getVideoLocalImage());
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
    }

    public VideoMessage(Parcel in){
        // Reads in exactly the order writeToParcel writes; the four leading strings would
        // otherwise swap values silently.
        setVideoUrl(ParcelUtils.readFromParcel(in));
        setVideoImageUrl(ParcelUtils.readFromParcel(in));
        setVideoLocalUrl(ParcelUtils.readFromParcel(in));
        setVideoLocalImage(ParcelUtils.readFromParcel(in));
        setExtra(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
    }
}
