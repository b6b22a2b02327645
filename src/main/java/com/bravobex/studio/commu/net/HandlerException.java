/*
 * Exception carrying a status code fixed at construction and a command id. NetWorkEndPoint fills
 * in the command id just before passing the exception to the listener's onError.
 */
package com.bravobex.studio.commu.net;

/**
 * 网络任务的失败：提示消息、状态码（HTTP 状态，连接失败为 -1）与任务的命令号。
 */
public class HandlerException extends Exception {
	private final int code;
	private int commandId;

	public HandlerException(String msg, int code) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public int getCommandId() {
		return commandId;
	}

	public void setCommandId(int commandId) {
		this.commandId = commandId;
	}
}
