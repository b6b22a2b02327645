package com.obvanor.hi7.hi7client.bottle;

import com.obvanor.hi7.hi7client.entity.DownloadInfo;

/**
 * The name some callers use for DownloadManager's listener, whose progress method is onProgress2.
 */
public final class DownloadManager2 {
    private DownloadManager2() {
    }

    public interface DownloadListener extends DownloadManager.DownloadListener {
        void onProgress2(DownloadInfo info);

        @Override
        default void onProgress(DownloadInfo info) {
            onProgress2(info);
        }
    }
}
