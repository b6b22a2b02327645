/*
 * Mutable holder for one request that the caller builds and the endpoint reads. It carries
 * parameters, a session id, an optional attachment or raw body, the parser that turns the command
 * id into a Response, and the listener and progress flag that Manager.sendRequest sets.
 */
package com.bravobex.studio.commu.net;

import com.bravobex.studio.commu.parse.IResponseParser;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次请求：参数（按加入顺序）、会话、附件、应答解析器与回调。
 */
public class RequestTask extends NetWorkTask {
	/**
	 * LinkedHashMap keeps insertion order for the parameters and the JSON body. Adding a key again
	 * replaces its value but keeps its first position.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private String sessionId;
	private AttachElement attach;
	private byte[] bodyStream;
	private IResponseParser responseParser;
	private boolean showProgress;
	private ICommuDataListener listener;

	public void addParams(String key, String value) {
		params.put(key, value);
	}

	public Map<String, String> getParams() {
		return params;
	}

	/** 到此为止的参数组成的 JSON 对象 */
	public String getJsonBody() {
		// Built fresh on every call from the current params, so parameters added later appear in
		// later calls. All values are written as JSON strings.
		return new JSONObject(params).toString();
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setAttach(AttachElement attach) {
		this.attach = attach;
	}

	public AttachElement getAttach() {
		return attach;
	}

	public void setBodyStream(byte[] body) {
		bodyStream = body;
	}

	public byte[] getBodyStream() {
		return bodyStream;
	}

	public void setResponseParser(IResponseParser parser) {
		responseParser = parser;
	}

	public IResponseParser getResponseParser() {
		return responseParser;
	}

	public void setShowProgress(boolean show) {
		showProgress = show;
	}

	public boolean isShowProgress() {
		return showProgress;
	}

	public void registerCommuDataListener(ICommuDataListener listener) {
		this.listener = listener;
	}

	public ICommuDataListener getCommuDataListener() {
		return listener;
	}
}
