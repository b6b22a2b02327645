/*
 * Base for parsed replies. A parser creates one per command id, and parseBody fills it from the
 * raw bytes on the worker thread before onFinished receives it. msg and relation start as empty
 * strings, not null, and statusCode starts at 0.
 */
package com.bravobex.studio.commu.parse;

import com.bravobex.studio.commu.net.RequestTask;

/**
 * 一次应答：由解析器按命令号创建，parseBody 从应答内容填充。
 */
public abstract class Response {
	private String msg = "";
	private String relation = "";
	private int statusCode;

	public abstract void parseBody(byte[] body, RequestTask task);

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getRelation() {
		return relation;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
