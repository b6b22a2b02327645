/*
 * Implements every IHttpCallback method with an empty body, so a caller can extend it and override
 * only the events it needs while all other callbacks simply return. It holds no state, so one
 * instance can serve several requests.
 */
package com.obvanor.hi7.foundation.net;

import android.support.annotation.Nullable;

public class HttpCallbackEmptyImplements implements IHttpCallback {
    @Override
    public void onCancel(MSHttpRequest request) {
        // do nothing
    }

    @Override
    public void onFailure(MSHttpRequest request, MSHttpException e, @Nullable Object data) {
        // do nothing
    }

    @Override
    public void onFinally(MSHttpRequest request) {
        // do nothing
    }

    @Override
    public void onFinish(MSHttpRequest request) {
        // do nothing
    }

    @Override
    public void onProgress(MSHttpRequest request, long cur, long total) {
        // do nothing
    }

    @Override
    public void onStart(MSHttpRequest request) {
        // do nothing
    }

    @Override
    public void onSuccess(MSHttpRequest request, Object data) {
        // do nothing
    }

    @Override
    public void onUpProgress(MSHttpRequest request, long currentSize, long totalSize, float progress, long networkSpeed) {
        // do nothing
    }
}
