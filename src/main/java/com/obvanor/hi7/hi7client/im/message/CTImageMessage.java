/*
 * Carries a custom IM image message: a base64 thumbnail with its size, the image's directory and
 * file name, plus the extra text, sender info and mentions from CustomMessageContent. encode and
 * the byte[] constructor convert it to and from UTF-8 JSON, while writeToParcel, the Parcel
 * constructor and CREATOR move it through a Parcel. Only the Parcel path clamps the size to at
 * least 1 and saves the thumbnail into the account's image cache. getThumbnailLocalPath builds
 * that cache path and refuses names that resolve outside the cache directory. getThumbnailSize
 * turns the stored size into on-screen dimensions, falling back to a minimum when the cached file
 * is missing.
 */
package com.obvanor.hi7.hi7client.im.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.utils.FileUtils;
import com.obvanor.hi7.hi7client.activity.im.image.ImageEncoder;
import com.obvanor.hi7.hi7client.entity.UploadInfo;
import com.obvanor.hi7.hi7client.session.SessionManager;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义的图片消息
 */
@MessageTag(value = "CT:ImgMsg", flag = 3)
public class CTImageMessage extends CustomMessageContent {

  /**
   * 缩略图的base64 byte
   */
  private String thumbnail;

  /**
   * 缩略图的宽
   */
  private float thumbnailWidth;

  /**
   * 缩略图的高
   */
  private float thumbnailHeight;

  /**
   * 图片目录
   */
  private String directory;

  /**
   * 图片文件名
   */
  private String filename;

  /**
   * Defaults to true and is written neither to JSON nor to the Parcel, so a rebuilt message starts
   * with true.
   */
  private boolean upLoadExp = true;

  /**
   * Kept only in memory: neither encode nor writeToParcel includes it, so it is null on any copy
   * rebuilt from bytes or a Parcel.
   */
  private UploadInfo mUploadInfo;

  public UploadInfo getUploadInfo() {
    return mUploadInfo;
  }

  public void setUploadInfo(UploadInfo uploadInfo) {
    mUploadInfo = uploadInfo;
  }

  protected CTImageMessage() {
  }

  /**
   * Reads in writeToParcel's order. Width and height arrive as strings such as "120.0" and are
   * parsed back to floats.
   */
  public CTImageMessage(Parcel in) {
    setThumbnail(ParcelUtils.readFromParcel(in));
    setThumbnailWidth(Float.parseFloat(ParcelUtils.readFromParcel(in)));
    setThumbnailHeight(Float.parseFloat(ParcelUtils.readFromParcel(in)));

    setDirectory(ParcelUtils.readFromParcel(in));
    setFilename(ParcelUtils.readFromParcel(in));

    setExtra(ParcelUtils.readFromParcel(in));
    setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));

    // Clamping to at least 1 keeps getThumbnailSize from dividing by a zero height. For example, a
    // size of 0.5 becomes 1.
    thumbnailWidth = thumbnailWidth < 1 ? 1 : thumbnailWidth;
    thumbnailHeight = thumbnailHeight < 1 ? 1 : thumbnailHeight;

    // Runs after filename is set, since the target path is derived from it. With no filename, or
    // one resolving outside the cache, the path passed is null.
    ImageEncoder.saveBase64ToFile(thumbnail, getThumbnailLocalPath());
  }

  public CTImageMessage(byte[] data) {
    String jsonStr = "{}";

    try {
      jsonStr = new String(data, "UTF-8");
    } catch (UnsupportedEncodingException e1) {
    }

    try {
      JSONObject jsonObj = new JSONObject(jsonStr);

      if (jsonObj.has("thumbnail")) {
        setThumbnail(jsonObj.optString("thumbnail"));
      }

      // optDouble yields NaN when the value is not a number. Unlike the Parcel path, this path
      // neither clamps to 1 nor writes a thumbnail file.
      if (jsonObj.has("thumbnailWidth")) {
        setThumbnailWidth((float) jsonObj.optDouble("thumbnailWidth"));
      }

      if (jsonObj.has("thumbnailHeight")) {
        setThumbnailHeight((float) jsonObj.optDouble("thumbnailHeight"));
      }

      if (jsonObj.has("directory")) {
        setDirectory(jsonObj.optString("directory"));
      }
      if (jsonObj.has("filename")) {
        setFilename(jsonObj.optString("filename"));
      }
      if (jsonObj.has("extra")) {
        setExtra(jsonObj.optString("extra"));
      }
      if (jsonObj.has("user")) {
        setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
      }
      if (jsonObj.has("mentionedInfo")) {
        setMentionedInfo(parseJsonToMentionInfo(jsonObj.getJSONObject("mentionedInfo")));
      }
    } catch (JSONException e) {
      RLog.e("CTImageMessage", "\u56fe\u7247\u6d88\u606f,\u53d1\u751f\u5f02\u5e38-----" + e);
    }
  }

  /**
   * Every field is put unconditionally; a null value removes the key, so null strings are simply
   * absent. Width and height go through put(String, double), which throws for NaN or infinity. The
   * catch then only logs, and directory, filename, extra and the rest are missing from the result.
   */
  @Override public byte[] encode() {
    JSONObject jsonObj = new JSONObject();

    try {
      jsonObj.put("thumbnail", thumbnail);
      jsonObj.put("thumbnailWidth", thumbnailWidth);
      jsonObj.put("thumbnailHeight", thumbnailHeight);
      jsonObj.put("directory", directory);
      jsonObj.put("filename", filename);
      jsonObj.put("extra", mExtra);
      if (getJSONUserInfo() != null) {
        jsonObj.putOpt("user", getJSONUserInfo());
      }
      if (getJsonMentionInfo() != null) {
        jsonObj.putOpt("mentionedInfo", getJsonMentionInfo());
      }
    } catch (JSONException e) {
      RLog.e("CTImageMessage", "JSONException " + e.getMessage());
    }

    // Falls back to an empty array, not null, if encoding fails.
    byte[] data = new byte[0];
    try {
      data = jsonObj.toString().getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      RLog.e("CTImageMessage", "\u56fe\u7247\u6d88\u606f,\u53d1\u751f\u5f02\u5e38-----");
    }
    return data;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    ParcelUtils.writeToParcel(dest, getThumbnail());
    ParcelUtils.writeToParcel(dest, getThumbnailWidth() + "");
    ParcelUtils.writeToParcel(dest, getThumbnailHeight() + "");
    ParcelUtils.writeToParcel(dest, getDirectory());
    ParcelUtils.writeToParcel(dest, getFilename());
    ParcelUtils.writeToParcel(dest, getExtra());
    ParcelUtils.writeToParcel(dest, getUserInfo());
    ParcelUtils.writeToParcel(dest, getMentionedInfo());
  }

  public static final Parcelable.Creator<CTImageMessage> CREATOR = new Parcelable.Creator<CTImageMessage>() {

    @Override public CTImageMessage createFromParcel(Parcel source) {
      return new CTImageMessage(source);
    }

    @Override public CTImageMessage[] newArray(int size) {
      return new CTImageMessage[size];
    }
  };

  /**
   * Builds an outgoing message pointing at a local image. Thumbnail stays null and width and
   * height stay 0 until their setters are called.
   */
  public static CTImageMessage obtain(String directory, String fileName) {
    CTImageMessage cTImageMessage = new CTImageMessage();
    cTImageMessage.setDirectory(directory);
    cTImageMessage.setFilename(fileName);
    cTImageMessage.setExtra(null);
    return cTImageMessage;
  }

  /**
   * 获取缩略图的base64 byte
   */
  public String getThumbnail() {
    return thumbnail;
  }

  /**
   * 设置缩略图的base64 byte
   */
  public void setThumbnail(String thumbnail) {
    this.thumbnail = thumbnail;
  }

  /**
   * 获取缩略图的宽
   */
  public float getThumbnailWidth() {
    return thumbnailWidth;
  }

  /**
   * 设置缩略图的宽
   */
  public void setThumbnailWidth(float width) {
    this.thumbnailWidth = width;
  }

  /**
   * 获取缩略图的高
   */
  public float getThumbnailHeight() {
    return thumbnailHeight;
  }

  /**
   * 设置缩略图的高
   */
  public void setThumbnailHeight(float height) {
    this.thumbnailHeight = height;
  }

  /**
   * 获取文件目录
   */
  public String getDirectory() {
    return directory;
  }

  /**
   * 设置文件目录
   */
  public void setDirectory(String directory) {
    this.directory = directory;
  }

  /**
   * 获取文件名
   */
  public String getFilename() {
    return filename;
  }

  /**
   * 设置文件名
   */
  public void setFilename(String filename) {
    this.filename = filename;
  }

  public boolean isUpLoadExp() {
    return upLoadExp;
  }

  public void setUpLoadExp(boolean upLoadExp) {
    this.upLoadExp = upLoadExp;
  }

  /**
   * @return 缩略图的本地路径
   */
  public String getThumbnailLocalPath() {
    // The cache directory is joined to filename with no separator added, so it must end in one for
    // the file to land inside it.
    final String localPath =
        SessionManager.getInstance().getAccount().getImageCacheDir();

    if (TextUtils.isEmpty(filename)) {
      return null;
    }

    final String thumbnailPath = localPath.concat(filename);

    // Rejects names that climb out of the cache. With cache "/c/img/", "a.jpg" gives
    // "/c/img/a.jpg" and is kept, while "../a.jpg" resolves to "/c/a.jpg" and yields null.
    if (!isInsideDirectory(localPath, thumbnailPath)) {
      return null;
    }

    return thumbnailPath;
  }

  /**
   * Compares canonical paths, so ".." segments and symbolic links are resolved first. A base
   * ending in a separator is used as is; otherwise its parent becomes the base, and a base with no
   * parent falls back to the current directory. Appending the separator stops "/c/img" from
   * matching "/c/imgx", and any IOException counts as outside.
   */
  private static boolean isInsideDirectory(String localPath, String path) {
    File baseDir = localPath.endsWith(File.separator) ? new File(localPath)
        : new File(localPath).getParentFile();
    if (baseDir == null) {
      baseDir = new File("");
    }
    try {
      String base = baseDir.getCanonicalPath();
      if (!base.endsWith(File.separator)) {
        base = base + File.separator;
      }
      return new File(path).getCanonicalPath().startsWith(base);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * 获取缩的尺寸
   *
   * @return 返回数组, size为2, 第一个是宽, 第二个是高
   */
  public float[] getThumbnailSize() {
    // Width and height are first converted to pixels by the density, then scaled up to reach the
    // minimums and down to fit the maximums. The maximum checks come last, so they win when both
    // cannot hold.
    final float[] size = new float[2];

    final float _minWidth = Dimension.dip2px(40f);
    final float _minHeight = Dimension.dip2px(40f);

    final float _maxWidth = Dimension.dip2px(200f);
    final float _maxHeight = Dimension.dip2px(320f);

    if (FileUtils.isExists(getThumbnailLocalPath())) {
      float width = thumbnailWidth * Dimension.getDensity();
      float height = thumbnailHeight * Dimension.getDensity();

      float scale = 1.00f;

      // Example with minimums of 80 px and maximums of 400 by 640 px: 100 by 30 gets scale 80/30,
      // giving about 267 by 80. 1000 by 100 keeps scale 1 until the width cap sets it to 0.4,
      // giving 400 by 40, which is below the minimum height.
      if (height < _minHeight) {
        scale = _minHeight / height;
      }

      if (width * scale < _minWidth) {
        scale *= _minWidth / (width * scale);
      }

      if (height * scale > _maxHeight) {
        scale *= _maxHeight / (height * scale);
      }

      if (width * scale > _maxWidth) {
        scale *= _maxWidth / (width * scale);
      }

      width = width * scale;
      height = height * scale;

      if (height < 1) {
        height = 1;
      }

      if (width < 1) {
        width = 1;
      }

      size[0] = width;
      size[1] = height;
    } else {
      // 本地没有缩略图时使用最小尺寸
      size[0] = _minWidth;
      size[1] = _minHeight;
    }

    return size;
  }
}
