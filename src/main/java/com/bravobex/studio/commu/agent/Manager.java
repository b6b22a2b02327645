/*
 * Stores the command id, the progress flag and the listener on a RequestTask, then hands it to
 * addTask on a new ConnectionEndPoint. All three are set before the task is handed on.
 */
package com.bravobex.studio.commu.agent;

import com.bravobex.studio.commu.net.ConnectionEndPoint;
import com.bravobex.studio.commu.net.ICommuDataListener;
import com.bravobex.studio.commu.net.RequestTask;

/**
 * 发出请求：记下命令号、是否显示进度与回调，交给网络端点。
 */
public class Manager {
	public void sendRequest(RequestTask task, int command, boolean showProgress, ICommuDataListener listener) {
		task.setCommandId(command);
		task.setShowProgress(showProgress);
		task.registerCommuDataListener(listener);
		new ConnectionEndPoint().addTask(task);
	}
}
