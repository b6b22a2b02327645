/*
 * Runs one upload request per URL and passes its progress and state changes to every listener
 * registered for that URL. upload() records the listener under the URL and starts a request only
 * when the URL had no entry yet, so a later call for a URL still in progress just joins its
 * listeners. The request callbacks update the first call's UploadInfo and dispatch it. State 4
 * (set on failure) or 5 (set on success) removes the URL's entry. Each dispatch copies the
 * listener list under that list's lock and calls the listeners outside it.
 */
package com.obvanor.hi7.hi7client.upload;

import android.support.annotation.Nullable;

import com.obvanor.hi7.foundation.log.LogUtils;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.hi7client.entity.UploadInfo;
import com.obvanor.hi7.hi7client.http.ApiRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class UploadManager {
    private static UploadManager instance;

    // 注册的监听器
    private final HashMap<String, LinkedList<UploadListener>> listenersByUrl = new HashMap<>(100);

    /**
     * Creation happens under the class lock, so concurrent first calls still produce a single
     * instance.
     */
    public static UploadManager getInstance() {
        synchronized (UploadManager.class) {
            if (instance == null) {
                instance = new UploadManager();
            }
        }
        return instance;
    }

    private UploadManager() {
    }

    /**
     * 注册上传
     *
     * @param uploadInfo
     * @param listener
     */
    public void upload(final UploadInfo uploadInfo, final UploadListener listener) {

        int repeated = 0;
        LinkedList<UploadListener> listeners;
        // Lookup and insert share the map lock, so two concurrent calls for one URL get the same
        // list, and only the call that created the list starts a request.
        synchronized (listenersByUrl) {
            String url = uploadInfo.getUrl();
            listeners = listenersByUrl.get(url);
            if (listeners == null) {
                listeners = new LinkedList<>();
                listenersByUrl.put(url, listeners);
            } else {
                repeated = 1;
            }
        }
        synchronized (listeners) {
            // A listener already in the list, by equals, is not added a second time.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        if (repeated == 0) {
            // Only this first UploadInfo is updated and passed to listeners. UploadInfo objects
            // passed by later calls for the same URL never change.
            final UploadInfo info = uploadInfo;
            ApiRequests.uploadPreFileRequest(uploadInfo.getUrl(), uploadInfo.getFile())
                    .setCallback(new HttpCallbackEmptyImplements(){

                        @Override
                        public void onProgress(MSHttpRequest request,long transferred, long totalSize) {
                            // onProgress updates the total and current length and goes to
                            // onDownloadProgress, not onUploadProgress.
                            info.setTotalLength(totalSize);
                            info.setCurrLength(transferred);
                            dispatchDownloadProgress(info);
                        }

                        @Override
                        public void onUpProgress(MSHttpRequest request, long transferred, long totalSize, float currentProgress, long networkSpeedBytesPerSecond) {
                            // Upload progress also records the fractional progress and the speed
                            // in bytes per second.
                            info.setTotalLength(totalSize);
                            info.setCurrLength(transferred);
                            info.setCurrentProgress(currentProgress);
                            info.setNetworkSpeed(networkSpeedBytesPerSecond);
                            dispatchUploadProgress(info);
                        }

                        @Override
                        public void onStart(MSHttpRequest request) {
                            // 上传中
                            info.setUploadState(2);
                            // State 2 is set when the request starts; the listeners stay
                            // registered.
                            dispatchStateChange(info);
                        }

                        @Override
                        public void onSuccess(MSHttpRequest request,Object response) {
                            // 上传成功
                            info.setUploadState(5);
                            dispatchStateChange(info);
                        }

                        @Override
                        public void onFailure(MSHttpRequest request, MSHttpException error,@Nullable Object extra) {
                            // 上传失败
                            info.setUploadState(4);
                            dispatchStateChange(info);
                        }

                        @Override
                        public void onFinally(MSHttpRequest request) {

                        }

                    }).execute();
        }
    }

    private void dispatchStateChange(final UploadInfo info) {
        // 失败或成功后，移除该地址的监听器
        // The entry is removed before listeners see the final state. An upload() for this URL,
        // even one made from a callback, then starts a fresh request.
        int state = info.getUploadState();
        LinkedList<UploadListener> listeners;
        // 4 and 5 are the values set by onFailure and onSuccess. Any other state leaves the
        // listeners in place.
        if (state == 4 || state == 5) {
            synchronized (listenersByUrl) {
                listeners = listenersByUrl.remove(info.getUrl());
            }
        } else {
            listeners = listenersByUrl.get(info.getUrl());
        }
        if (listeners == null)
            return;

        ArrayList<UploadListener> dispatchList;
        synchronized (listeners) {
            // Listeners are copied so that changes made during the callbacks do not affect this
            // pass, and so the lock is not held while calling out.
            dispatchList = new ArrayList<>(listeners);
        }
        for (int i = 0, size = dispatchList.size(); i < size; ++i) {
            final UploadListener listener = dispatchList.get(i);
            listener.onStateChanged(info);
        }
    }

    private void dispatchUploadProgress(final UploadInfo info) {
        LogUtils.d("UploadManager：通知更新上传的进度");
        // After a final state has removed the entry, any later progress event finds null and is
        // dropped.
        LinkedList<UploadListener> listeners = listenersByUrl.get(info.getUrl());
        if (listeners == null)
            return;

        ArrayList<UploadListener> dispatchList;
        synchronized (listeners) {
            dispatchList = new ArrayList<>(listeners);
        }
        for (int i = 0, size = dispatchList.size(); i < size; i++) {
            dispatchList.get(i).onUploadProgress(info);
        }
    }

    private void dispatchDownloadProgress(final UploadInfo info) {
        // Same copy-then-call pattern as the other dispatchers.
        LinkedList<UploadListener> listeners = listenersByUrl.get(info.getUrl());
        if (listeners == null)
            return;

        ArrayList<UploadListener> dispatchList;
        synchronized (listeners) {
            dispatchList = new ArrayList<>(listeners);
        }
        for (int i = 0, size = dispatchList.size(); i < size; ++i) {
            final UploadListener listener = dispatchList.get(i);
            listener.onDownloadProgress(info);
        }
    }

    /**
     * 上传监听器
     */
    public interface UploadListener {
        /**
         * Receives the shared UploadInfo on start (2), failure (4) and success (5).
         */
        void onStateChanged(final UploadInfo info);

        void onUploadProgress(UploadInfo info);

        void onDownloadProgress(UploadInfo info);
    }
}
