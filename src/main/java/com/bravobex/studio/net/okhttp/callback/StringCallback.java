/*
 * Gets either the body text of a 200 reply or an error from OkHttpUtils, on the main thread.
 */
package com.bravobex.studio.net.okhttp.callback;

import okhttp3.Call;

/**
 * 文本应答的回调，在主线程调用。
 */
public abstract class StringCallback {
	public abstract void onError(Call call, Exception e);

	public abstract void onResponse(String response);
}
