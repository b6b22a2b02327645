/*
 * Holds one upload snapshot exactly as given: nothing is computed or checked here, so progress (0
 * to 1) and done are only as consistent as the caller makes them, and the final fields keep the
 * snapshot unchanged once built.
 */
package com.obvanor.hi7.foundation.net;

/**
 * 上传进度，由 MSHttpRequest 送到主线程的 onUpProgress
 */
public class UploadProgress {
    private final long currentSize;
    private final long totalSize;
    private final float progress;
    private final long networkSpeed;
    private final boolean done;

    /**
     * @param current  已写出字节数
     * @param total    总字节数
     * @param progress 进度，0~1
     * @param speed    速度，字节/秒
     * @param done     是否写完
     */
    public UploadProgress(long current, long total, float progress, long speed, boolean done) {
        this.currentSize = current;
        this.totalSize = total;
        this.progress = progress;
        this.networkSpeed = speed;
        this.done = done;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public float getProgress() {
        return progress;
    }

    public long getNetworkSpeed() {
        return networkSpeed;
    }

    public boolean isDone() {
        return done;
    }
}
