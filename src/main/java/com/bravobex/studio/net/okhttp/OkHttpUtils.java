/*
 * Small fluent HTTP layer over one shared OkHttpClient with 15-second connect and read timeouts.
 * get, post and postFile return a RequestBuilder; the caller sets url, params and optionally a
 * file, then execute enqueues the call. The body's shape depends on the builder's state: a file
 * takes precedence over the post flag, so post and postFile differ only in whether file is called.
 * OkHttp delivers results on its own threads, so execute posts them to the main looper and
 * StringCallback always runs on the main thread.
 */
package com.bravobex.studio.net.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.bravobex.studio.net.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * OkHttp 3 上的请求构建：get() 把参数放进查询串，post() 作为表单发送，postFile() 以文件内容为请求体、
 * 参数放进查询串；应答在主线程交给回调。
 */
public class OkHttpUtils {
	/**
	 * One client for every request, so all calls share its connection pool and dispatcher.
	 */
	private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static RequestBuilder get() {
		return new RequestBuilder(false);
	}

	public static RequestBuilder post() {
		return new RequestBuilder(true);
	}

	public static RequestBuilder postFile() {
		// Builds the same builder as post(); calling file(...) is what makes the request send a
		// file body.
		return new RequestBuilder(true);
	}

	public static class RequestBuilder {
		private final boolean post;
		private String url;
		/**
		 * Insertion order is kept in both the query string and the form body.
		 */
		private final Map<String, String> params = new LinkedHashMap<String, String>();
		private File file;

		RequestBuilder(boolean post) {
			this.post = post;
		}

		public RequestBuilder url(String url) {
			this.url = url;
			return this;
		}

		public RequestBuilder addParams(String key, String value) {
			params.put(key, value);
			return this;
		}

		public RequestBuilder file(File file) {
			this.file = file;
			return this;
		}

		/**
		 * Returns the same builder; nothing is built until execute.
		 */
		public RequestBuilder build() {
			return this;
		}

		public void execute(final StringCallback callback) {
			Request.Builder request = new Request.Builder();
			if (file != null) {
				// url must be an absolute http or https URL here, because HttpUrl.parse returns
				// null for anything else.
				HttpUrl.Builder query = HttpUrl.parse(url).newBuilder();
				for (Map.Entry<String, String> e : params.entrySet()) {
					query.addQueryParameter(e.getKey(), e.getValue());
				}
				request.url(query.build()).post(RequestBody.create(MediaType.parse("application/octet-stream"), file));
			} else if (post) {
				FormBody.Builder form = new FormBody.Builder();
				for (Map.Entry<String, String> e : params.entrySet()) {
					// A null value is sent as an empty string, so key=null is posted as "key=".
					form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
				}
				request.url(url).post(form.build());
			} else {
				HttpUrl.Builder query = HttpUrl.parse(url).newBuilder();
				for (Map.Entry<String, String> e : params.entrySet()) {
					query.addQueryParameter(e.getKey(), e.getValue());
				}
				request.url(query.build());
			}
			CLIENT.newCall(request.build()).enqueue(new Callback() {
				@Override
				public void onFailure(final Call call, final IOException e) {
					e.printStackTrace();
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callback.onError(call, e);
						}
					});
				}

				@Override
				public void onResponse(final Call call, okhttp3.Response response) throws IOException {
					final int code = response.code();
					// The body is read here on OkHttp's thread, because string() reads from the
					// network and closes the body. Only the finished string crosses to the main
					// thread.
					final String body = response.body().string();
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							// Only exactly 200 counts as success. Any other code, 201 and 204
							// included, reaches onError as an IOException "HTTP <code>", and the
							// body is dropped.
							if (code == 200) {
								callback.onResponse(body);
							} else {
								callback.onError(call, new IOException("HTTP " + code));
							}
						}
					});
				}
			});
		}
	}
}
