/*
 * Runs a RequestTask. addTask shows progress on the caller's thread, calls the subclass's
 * getConnection on a new thread, and posts the outcome back to the main looper. Success is
 * reported only from process, which reads the whole reply, asks the task's parser for a Response
 * by command id, fills it, and posts onFinished. A failure becomes a HandlerException that carries
 * the task's command id and goes to onError.
 */
package com.bravobex.studio.commu.net;

import android.os.Handler;
import android.os.Looper;

import com.bravobex.studio.commu.parse.IResponseParser;
import com.bravobex.studio.commu.parse.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 网络端点：addTask 在后台线程发出请求（getConnection），process 读出应答并交解析器，
 * 结果、错误与进度在主线程交给任务的回调。
 */
public abstract class NetWorkEndPoint {
	/**
	 * Bound to the main looper, so every listener callback runs on the UI thread whichever thread
	 * posts it.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public abstract void getConnection(RequestTask task) throws Exception;

	public void addTask(final RequestTask task) {
		final ICommuDataListener listener = task.getCommuDataListener();
		// Runs on the calling thread, so addTask must be called from the main thread when the
		// progress callback touches views.
		if (listener != null && task.isShowProgress()) {
			listener.showConnectionProgress(task);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				HandlerException error = null;
				try {
					getConnection(task);
				} catch (HandlerException e) {
					error = e;
				} catch (Exception e) {
					e.printStackTrace();
					error = new HandlerException(" 网络异常，请稍后重试", -1);
				}
				final HandlerException failure = error;
				// Posted whether or not the request failed, so the progress indicator always
				// closes. On success only closeConnectionProgress runs here.
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (listener == null) {
							return;
						}
						if (task.isShowProgress()) {
							listener.closeConnectionProgress(task);
						}
						if (failure != null) {
							// The command id is copied onto the exception here so onError can
							// route the failure to the right request.
							failure.setCommandId(task.getCommandId());
							listener.onError(failure);
						}
					}
				});
			}
		}).start();
	}

	/** 读出应答内容（len 为 -1 时读到流尾），解析后交给回调 */
	public void process(int len, InputStream input, final RequestTask task) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		int count;
		// Reads to the end of the stream in 2048-byte chunks, whatever len is.
		while ((count = input.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		IResponseParser parser = task.getResponseParser();
		// With no parser, or no Response for this command, response stays null and onFinished
		// still fires with null.
		final Response response = parser == null ? null : parser.getResponse(task.getCommandId());
		if (response != null) {
			// Parsing runs on the worker thread before the post, so the listener gets a Response
			// that is already filled.
			response.parseBody(out.toByteArray(), task);
		}
		final ICommuDataListener listener = task.getCommuDataListener();
		if (listener != null) {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					listener.onFinished(task, response);
				}
			});
		}
	}
}
