/*
 * Callback contract for a request's life-cycle events, each marked to run on the main thread;
 * MSHttpRequest posts them through a main-looper Handler before calling these methods.
 */
package com.obvanor.hi7.foundation.net;

import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

public interface IHttpCallback {

    @MainThread
    void onStart(MSHttpRequest request);

    @MainThread
    void onProgress(MSHttpRequest request, long cur, long total);

    @MainThread
    void onFinish(MSHttpRequest request);

    @MainThread
    void onSuccess(MSHttpRequest request, Object data);

    @MainThread
    void onFailure(MSHttpRequest request, MSHttpException e, @Nullable Object data);

    @MainThread
    void onCancel(MSHttpRequest request);

    @MainThread
    void onFinally(MSHttpRequest request);

    /**
     * progress is currentSize divided by totalSize, as computed in MSHttpRequest.wrapRequestBody.
     */
    @MainThread
    void onUpProgress(MSHttpRequest request, long currentSize, long totalSize, float progress, long networkSpeed);
}
