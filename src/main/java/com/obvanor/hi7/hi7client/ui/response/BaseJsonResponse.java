/*
 * Abstract base that decodes a raw HTTP body as JSON and records its status, msg and success
 * fields. Only when success is true does it hand a payload to the subclass's parserJson. That
 * payload is the "result" object when there is one, otherwise the whole body. parseJsonHead is a
 * separate helper for upper-case head keys, and read drains an InputStream into a string.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.bravobex.studio.commu.net.RequestTask;
import com.bravobex.studio.commu.parse.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/** 
 *  所有模块请求响应收包辅助类
 *  Response:http请求响应包的包头信息，包装成Json数据结构
 */
public abstract class BaseJsonResponse extends Response{

	private boolean success = false;
	
	private String  status = "0";
	
	private String  msg = "";
	
	public JSONObject result = null;

	public void setSuccess(boolean success){
		this.success = success;
	}
	
	public boolean getSuccess(){
		return this.success;
	}
	
	public String getStatus()
	{
		return status;
	}
	
	public void setStatus(String status)
	{
		this.status = status;
	}
	
	@Override
	public String getMsg()
	{
		return msg;
	}
	
	@Override
	public void setMsg(String msg)
	{
		this.msg = msg;
	}
	
	public JSONObject getResult(){
		return result;
	}
	
	public void setResult(JSONObject msg)
	{
		this.result = msg;
	}
	
	@Override
	public void parseBody(byte[] buffer, RequestTask task) {
		try {
			// Decoded with the platform default charset.
			String content = new String(buffer);

			JSONObject jsonObj = new JSONObject(content);
			// getString and getBoolean throw when status, msg or success is missing. The catch
			// only prints the trace, so success stays false and parserJson is never reached.
			// Because the setters run in this order, a missing msg still leaves status set.
			setStatus(jsonObj.getString("status"));
			setMsg(jsonObj.getString("msg"));
			setSuccess(jsonObj.getBoolean("success"));

			if (getSuccess()) {// success=true
				result = jsonObj.optJSONObject("result");

				if (result == null) {// array
					parserJson(jsonObj);
				} else { // jsonObj
					parserJson(result);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract void parserJson(JSONObject jsonobj) throws Exception;

	/** 
	* Reads STATUS, MSG and relation from an upper-case response head.
	*/ 
	protected void parseJsonHead(JSONObject jsonObj){
		if (jsonObj != null) {
			// A missing STATUS becomes "-1", which differs from the initial "0".
			String status = jsonObj.optString("STATUS", "-1");
			setStatus(status);
			setMsg(jsonObj.optString("MSG", ""));
			setRelation(jsonObj.optString("relation", ""));

		}
	}
	
	/**
	 * Reads 1024-byte chunks until read returns -1, then decodes the gathered bytes with the
	 * default charset; the input stream is left open.
	 */
	private String read(InputStream input) throws Exception {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte data[] = new byte[1024];
		while (true) {
			int len = input.read(data);
			if (len <= -1) {
				break;
			}
			baos.write(data, 0, len);
		}
		baos.close();
		return new String(baos.toByteArray());
	}
}
