/*
 * Callbacks from NetWorkEndPoint for one task: progress show and close around the request, then
 * either onFinished with the parsed Response or onError.
 */
package com.bravobex.studio.commu.net;

import com.bravobex.studio.commu.parse.Response;

/**
 * 网络任务的回调，均在主线程调用。
 */
public interface ICommuDataListener {
	void showConnectionProgress(NetWorkTask task);

	void closeConnectionProgress(NetWorkTask task);

	int checkNetworkState();

	void onError(HandlerException ex);

	void onProgress(NetWorkTask task, int rate);

	void onFinished(NetWorkTask task, Response response);
}
