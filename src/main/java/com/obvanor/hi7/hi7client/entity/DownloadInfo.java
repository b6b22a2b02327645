/*
 * Holds one download's id, URL, directory, file path, byte counts, state code and an opaque
 * context object. Identity comes from the key that updateKey builds from URL and id. The
 * constructor, setId and setUrl refresh that key, so equals and hashCode compare only URL and id.
 * State is a plain int meant to hold one of the STATE_ constants, and no transition is checked
 * here.
 */
package com.obvanor.hi7.hi7client.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 文件下载相关信息
 */
public class DownloadInfo {

    /**
     * 下载未开始
     */
    public static final int STATE_NONE = 0;

    /**
     * 等待下载
     */
    public static final int STATE_WAITING = 1;

    /**
     * 下载中
     */
    public static final int STATE_DOWNLOADING = 2;

    /**
     * 暂停
     */
    public static final int STATE_PAUSE = 3;

    /**
     * 下载出错
     */
    public static final int STATE_ERROR = 4;

    /**
     * 下载成功
     */
    public static final int STATE_DOWNLOADED = 5;

    /**
     * 文件路径
     */
    private String mFilePath;

    /**
     * 下载状态
     */
    private int downloadState = STATE_NONE;

    /**
     * 文件保存路径 用户指定
     *
     */
    private String mDownloadDirectory;

    /**
     * 下载地址
     */
    private String mUrl;

    /**
     * 资源的大小
     */
    private long mTotalLength;

    /**
     * 文件唯一标识
     */
    private int mId;

    /**
     * 当前下载的进度
     */
    private long mCurrLength;

    /**
     * 文件下载状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DownloadState {
    }

    /**
     * 由url和id生成的key，url或id变化时随之更新
     */
    private String mKey;

    /**
     * 上下文参数
     */
    private Object mContext;


    /**
     * The key is built right away, so equals and hashCode work on a new object. The file path
     * stays null until set, and the state starts as STATE_NONE.
     */
    public DownloadInfo(int id, String url, String path) {
        mId = id;
        mUrl = url;
        mDownloadDirectory = path;
        updateKey();
    }

    //========================================setter & getter========================================

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public String getDownloadDirectory() {
        return mDownloadDirectory;
    }

    public void setDownloadDirectory(String downloadDirectory) {
        mDownloadDirectory = downloadDirectory;
    }

    public void setDownloadState(int downloadState) {
        // Accepts any int; nothing here restricts it to the STATE_ constants.
        this.downloadState = downloadState;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DownloadInfo) {
            if (this == obj) {
                return true;
            }
            DownloadInfo info = (DownloadInfo) obj;
            // Two objects with the same URL and id 7 are equal even if their directories, paths or
            // progress differ.
            if (this.mKey.equals(info.mKey)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Because the hash follows the key, calling setUrl or setId on an object already held in a
        // hash-based collection changes its hash, so that collection may no longer find it.
        return mKey.hashCode();
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
        updateKey();
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
        updateKey();
    }

    public long getTotalLength() {
        return mTotalLength;
    }

    public void setTotalLength(long totalLength) {
        mTotalLength = totalLength;
    }

    public long getCurrLength() {
        return mCurrLength;
    }

    public void setCurrLength(long currLength) {
        mCurrLength = currLength;
    }

    public void updateKey() {
        // The URL, a colon, then the id zero-padded to ten characters: URL "u" with id 42 gives
        // "u:0000000042", and id -5 gives "u:-000000005".
        this.mKey = String.format("%s:%010d", mUrl, mId);
    }

    public String getKey() {
        return mKey;
    }

    public Object getContext() {
        return mContext;
    }

    public void setContext(Object context) {
        // An opaque value for callers that plays no part in equality or the key.
        mContext = context;
    }
}
