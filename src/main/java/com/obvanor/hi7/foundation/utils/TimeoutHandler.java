/*
 * Schedules runnables on the main looper under string tags, keeping at most one pending callback
 * per tag. All tag bookkeeping and Handler calls happen while holding the handler's lock, so
 * adding and removing may be called from different threads.
 */
package com.obvanor.hi7.foundation.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class TimeoutHandler {
    private Handler handler;
    private HashMap<String, String> tags;

    public TimeoutHandler() {
        handler = new Handler(Looper.getMainLooper());
        tags = new HashMap<>(20);
    }

    @MainThread
    public boolean addHandler(@NonNull String tag, float second, @NonNull Runnable r) {
        // A new call under an existing tag cancels that tag's pending callback first, so the
        // latest call wins; the delay is in seconds, e.g. 1.5 becomes 1500 ms.
        if (second <= 0 || TextUtils.isEmpty(tag) || r == null) {
            return false;
        }

        synchronized (handler) {
            // The first stored instance of a tag is reused as the token, since tokens are matched by identity.
            String tagObject = tags.get(tag);
            if (tagObject == null) {
                tagObject = tag;
                tags.put(tag, tagObject);
            }

            handler.removeCallbacksAndMessages(tagObject);
            handler.postAtTime(r, tagObject, SystemClock.uptimeMillis() + (long) (second * 1000));
            return true;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        removeAllHandler();
        super.finalize();
    }

    /**
     * Cancels every tagged callback and forgets all tags; finalize also calls it.
     */
    public void removeAllHandler() {
        synchronized (handler) {
            for (Map.Entry<String, String> entry : tags.entrySet()) {
                handler.removeCallbacksAndMessages(entry.getValue());
            }
            tags.clear();
        }
    }

    /**
     * Unknown tags are ignored.
     */
    public void removeHandler(@NonNull String tag) {
        synchronized (handler) {
            String tagObject = tags.remove(tag);
            if (tagObject != null) {
                handler.removeCallbacksAndMessages(tagObject);
            }
        }
    }
}
