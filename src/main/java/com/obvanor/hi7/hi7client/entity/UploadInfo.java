/*
 * Tracks one file upload: the source id, target URL, file, byte counts, progress, speed and a
 * state code taken from the STATE_ constants. Whoever runs the upload sets every value through the
 * setters; nothing here computes progress or moves between states. An instance is equal only to
 * itself.
 */
package com.obvanor.hi7.hi7client.entity;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 文件上传信息实体.<br/>
 *
 */
public class UploadInfo {
    /**
     * 当前文件在源系统中的ID.<br/>
     */
    private int mId;
    /**
     * 上传地址Url
     */
    private String mUrl;
    /**
     * 缩略图地址
     */
    private String mThumUri;
    /**
     * 上传文件
     */
    private File mFile;
    /**
     * 文件长度
     */
    private long mTotalLength;
    /**
     * 当前进度
     */
    private long mCurrLength;
    /**
     * 当前上传任务进度
     */
    private float mCurrentProgress;
    /**
     * 当前文件上传网络速率(kb/s)
     */
    private long mNetworkSpeed;
    /**
     * 文件上传状态
     */
    private int downloadState = STATE_NONE;

    /**
     * 文件未开始.<br/>
     */
    public static final int STATE_NONE = 0x00;
    /**
     * 文件等待上传.<br/>
     */
    public static final int STATE_WAITING = 0x01;
    /**
     * 文件上传中.<br/>
     */
    public static final int STATE_UPLOADING = 0x02;
    /**
     * 文件暂停上传.<br/>
     */
    public static final int STATE_PAUSE = 0x03;
    /**
     * 文件上传错误.<br/>
     */
    public static final int STATE_ERROR = 0x04;

    /**
     * 文件已上传.<br/>
     */
    public static final int STATE_UPLOADED = 0x05;

    /**
     * Only the id, URL and file are set here. Lengths, progress and speed start at 0, the
     * thumbnail URI at null and the state at STATE_NONE.
     */
    public UploadInfo(int id, String url, File file) {
        mId = id;
        mUrl = url;
        mFile = file;
    }

    public float getCurrentProgress() {
        return mCurrentProgress;
    }

    /**
     * Stored as given and not derived from mCurrLength and mTotalLength, so callers that update
     * the byte counts must update this as well.
     */
    public void setCurrentProgress(float currentProgress) {
        this.mCurrentProgress = currentProgress;
    }

    public long getNetworkSpeed() {
        return mNetworkSpeed;
    }

    public void setNetworkSpeed(long networkSpeed) {
        this.mNetworkSpeed = networkSpeed;
    }

    public File getFile() {
        return mFile;
    }

    public void setFile(File file) {
        this.mFile = file;
    }

    /**
     * Backed by the downloadState field, which holds the upload state.
     */
    @UploadState
    public int getUploadState() {
        return downloadState;
    }

    public void setUploadState(@UploadState int uploadState) {
        this.downloadState = uploadState;
    }

    /**
     * Source-only marker with no members, so it shows which ints are upload states without the
     * compiler checking them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UploadState {
    }

    @Override
    public boolean equals(Object o) {
        // Reference equality only: two UploadInfo objects for the same id and file are still
        // unequal, so collections treat each instance as a separate upload. hashCode is not
        // overridden, which keeps it consistent with this.
        return o instanceof UploadInfo && this == o;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public long getTotalLength() {
        return mTotalLength;
    }

    public void setTotalLength(long totalLength) {
        this.mTotalLength = totalLength;
    }

    public long getCurrLength() {
        return mCurrLength;
    }

    public void setCurrLength(long currLength) {
        this.mCurrLength = currLength;
    }

    public String getThumUri() {
        return mThumUri;
    }

    public void setThumUri(String thumUri) {
        this.mThumUri = thumUri;
    }
}
