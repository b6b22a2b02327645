/*
 * Fetches a file over HTTP into a directory while any number of callers wait on the same download.
 * startDownload registers the listener under the info's key in a shared map, and only the caller
 * that creates the entry builds the target path, sets the downloading state and enqueues an OkHttp
 * call. The callback runs on an OkHttp thread, streams the body to disk and reports through
 * changeState and postProgress, which both post to the main thread. There dispatchState drops the
 * key on error or completion, so the next startDownload for that key starts a new request.
 */
package com.obvanor.hi7.hi7client.bottle;

import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.entity.DownloadInfo;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Downloads files into each DownloadInfo's directory. Downloads are keyed by DownloadInfo.getKey():
 * only the first startDownload() for a key starts a request, later calls just join its listeners.
 * States (2 downloading, 4 error, 5 done) and progress reach the listeners on the main thread;
 * the key's entry is dropped once the state reaches 4 or 5.
 */
public abstract class DownloadManager {
    /**
     * Static, so every manager instance sends its requests through this one client.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Key to the listeners waiting on that download. The map's own monitor guards lookups, inserts
     * and removals, while each list is locked on its own when it is added to or copied.
     */
    private final HashMap<String, LinkedList<DownloadListener>> listenersByKey = new HashMap<>();

    public void startDownload(final DownloadInfo info, DownloadListener listener) {
        boolean repeated;
        LinkedList<DownloadListener> listeners;
        // Lookup and insert share one lock, so two threads starting the same key at once cannot
        // both see null and both start a request.
        synchronized (listenersByKey) {
            listeners = listenersByKey.get(info.getKey());
            repeated = listeners != null;
            if (listeners == null) {
                listeners = new LinkedList<>();
                listenersByKey.put(info.getKey(), listeners);
            }
        }
        // A repeated call still adds its listener here, so a late caller hears the remaining
        // progress and the final state. A null listener, or one already in the list, is skipped,
        // so no listener is told twice.
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        // Only the caller that created the entry goes on to start the request.
        if (repeated) {
            return;
        }

        String url = info.getUrl();
        final File file = new File(info.getDownloadDirectory(), url.substring(url.lastIndexOf('/') + 1));
        // Set before the request, so listeners reading the info in the downloading state already
        // see where the file will land.
        info.setFilePath(file.getPath());
        changeState(info, DownloadInfo.STATE_DOWNLOADING);

        // The request goes to the address BusinessRequest.resolveImageUrl builds, while the file
        // name above comes from the unresolved URL.
        Request request = new Request.Builder().url(BusinessRequest.resolveImageUrl(url)).build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Failure before any response; reported as an error, which also drops the key's
                // entry.
                changeState(info, DownloadInfo.STATE_ERROR);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Any status outside 200-299: the body is closed to release the connection before
                // the error is reported.
                if (!response.isSuccessful()) {
                    response.body().close();
                    changeState(info, DownloadInfo.STATE_ERROR);
                    return;
                }
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    // Creates the download directory if it does not exist yet.
                    file.getParentFile().mkdirs();
                    // contentLength() is -1 when the server sends no length, so listeners cannot
                    // count on totalLength being positive.
                    info.setTotalLength(response.body().contentLength());
                    in = response.body().byteStream();
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    int read;
                    // Each chunk of up to 8192 bytes updates currLength and posts one progress
                    // runnable, so a 1 MB body posts about 128 runnables to the main thread.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        current += read;
                        info.setCurrLength(current);
                        postProgress(info);
                    }
                    out.flush();
                } catch (IOException e) {
                    changeState(info, DownloadInfo.STATE_ERROR);
                    return;
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
                // Reached only after the whole body was written and flushed and both streams were
                // closed.
                changeState(info, DownloadInfo.STATE_DOWNLOADED);
            }
        });
    }

    /**
     * Sets the state and hands it to dispatchState on the main thread.
     */
    private void changeState(final DownloadInfo info, int state) {
        // Written at once on the calling thread. dispatchState reads the value back later, when
        // the posted runnable runs on the main thread.
        info.setDownloadState(state);
        GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                dispatchState(info);
            }
        });
    }

    /**
     * The listeners are copied when the runnable runs, not when the chunk was read, so a listener
     * added in between still hears this progress.
     */
    private void postProgress(final DownloadInfo info) {
        GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : copyListeners(info)) {
                    listener.onProgress(info);
                }
            }
        });
    }

    /**
     * Returns a snapshot, so listeners may call startDownload while it is being iterated. A key
     * whose entry was already removed yields an empty list, so progress that arrives after the
     * final state reaches nobody.
     */
    private ArrayList<DownloadListener> copyListeners(DownloadInfo info) {
        LinkedList<DownloadListener> listeners;
        synchronized (listenersByKey) {
            listeners = listenersByKey.get(info.getKey());
        }
        if (listeners == null) {
            return new ArrayList<>();
        }
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * Tells the listeners of a state change; runs on the main thread. Subclasses may work on the
     * file first and call this afterwards.
     */
    void dispatchState(DownloadInfo info) {
        // The entry is removed before the listeners hear the final state, so a startDownload() made
        // from their callback starts a fresh download.
        ArrayList<DownloadListener> listeners = copyListeners(info);
        // The snapshot above was taken before the removal, so every listener still hears the final
        // state exactly once.
        int state = info.getDownloadState();
        if (state == DownloadInfo.STATE_ERROR || state == DownloadInfo.STATE_DOWNLOADED) {
            synchronized (listenersByKey) {
                listenersByKey.remove(info.getKey());
            }
        }
        for (DownloadListener listener : listeners) {
            listener.onStateChanged(info);
        }
    }

    /**
     * 下载监听器
     */
    public interface DownloadListener {
        /**
         * Called on the main thread; read getDownloadState() for the new state.
         */
        void onStateChanged(DownloadInfo info);

        /**
         * Called on the main thread after each chunk; currLength is the byte count so far, and
         * totalLength may be -1.
         */
        void onProgress(DownloadInfo info);
    }
}
