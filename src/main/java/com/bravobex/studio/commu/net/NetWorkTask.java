/*
 * Holds the settings of one network request: a transport code that picks the send path in
 * ConnectionEndPoint, the URL, a timeout in milliseconds, priority and POST flags, two
 * caller-defined tags and a command id. A new task defaults to Transport_Params, POST, no priority
 * and 15000 ms.
 */
package com.bravobex.studio.commu.net;

public class NetWorkTask {
	/**
	 * These codes are matched by ConnectionEndPoint.getConnection; any other value sends nothing.
	 */
	public static final int Transport_Params = 10;
	public static final int Transport_Params_GET = 11;
	public static final int Transport_Content = 12;
	public static final int Transport_Stream = 20;

	public static final int Transport_File = 30;
	private int transport = Transport_Params;
	private boolean priority = false;
	private boolean post = true;
	/**
	 * Used as the connect timeout by the params, content and stream paths, and as the read timeout
	 * by the file upload.
	 */
	private int timeout = 15000;
	private String url;
	private Object tag;
	private Object tag2;
	private int mCommandId;

	public void setCommandId(int commandId) {
		mCommandId = commandId;
	}

	public int getCommandId() {
		return mCommandId;
	}

	public void setPriority(boolean priority) {
		this.priority = priority;
	}

	public boolean isPriority() {
		return priority;
	}

	public void setTransport(int tran) {
		transport = tran;
	}

	public int getTransport() {
		return transport;
	}

	public void setPostMethod(boolean post) {
		this.post = post;
	}

	public boolean isPostMethod() {
		return post;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag2(Object tag) {
		tag2 = tag;
	}

	public Object getTag2() {
		return tag2;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeout() {
		return timeout;
	}
}
