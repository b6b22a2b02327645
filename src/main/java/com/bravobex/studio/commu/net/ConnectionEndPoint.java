/*
 * Performs the HTTP request described by a RequestTask with HttpURLConnection, picking one of five
 * send paths by the task's transport code. The paths are: a form POST with params in the query
 * string and body bytes in the body; a GET with params in the query; a POST of the "body" param as
 * UTF-8 text; a POST of raw body bytes; and a multipart upload of attached files. Every path adds
 * the session id as an STOKEN cookie and turns any status other than 200 into a HandlerException
 * carrying that status. On success it passes the response length and stream to the inherited
 * process method, and exceptions propagate to the caller unchanged.
 */
package com.bravobex.studio.commu.net;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public class ConnectionEndPoint extends NetWorkEndPoint {

	@Override
	public void getConnection(RequestTask task) throws Exception {
		System.out.println(task.getUrl());
		switch (task.getTransport()) {
		case NetWorkTask.Transport_Params:
			httpConnection(task);
			break;
		case NetWorkTask.Transport_Params_GET:
			httpConnectionGet(task);
			break;
		case NetWorkTask.Transport_Content:
			contentConnection(task);
			break;
		case NetWorkTask.Transport_Stream:
			streamConnection(task);
			break;
		case NetWorkTask.Transport_File:
			uploadRequest(task);
			break;
		// Transport codes other than the five constants send nothing and return normally, so the
		// caller gets neither a result nor an error.
		default:
			break;
		}
	}

	private void httpConnectionGet(RequestTask task) throws Exception {
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		try {
			Map<String, String> pams = task.getParams();
			String urlStr = "";
			// Every pair is prefixed with "&", so {a=1, b=2} gives "url?&a=1&b=2". Values are
			// URL-encoded (a JSON "body" holds quotes and braces a server refuses in a URL).
			for (String key : pams.keySet()) {
				// URLEncoder writes a space as "+", so swapping in "%20" turns "a b" into "a%20b";
				// a literal plus was already encoded as "%2B" and is not touched.
				urlStr += "&" + key + "=" + URLEncoder.encode(String.valueOf(pams.get(key)), "UTF-8").replace("+", "%20");
			}
			URL url = new URL(task.getUrl() + "?" + urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoOutput(false);
			conn.setConnectTimeout(task.getTimeout());
			// Connect timeout follows the task (15000 ms by default in NetWorkTask), while the
			// read timeout is fixed at 15000 ms.
			conn.setReadTimeout(15000);
			
			byte[] data = task.getBodyStream();
			
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			String sessionId = task.getSessionId();
			// Logs only whether a session exists, printing "***" when set and the text "null"
			// otherwise, so the token itself never reaches stdout.
			System.out.println(" SessionId = " + (sessionId != null ? "***" : null));
			if (sessionId != null) {
				conn.setRequestProperty("Cookie", "STOKEN=" + sessionId);
			}
			if (conn.getDoOutput()) {
				OutputStream outputStream = conn.getOutputStream();
				if (data != null) {
					outputStream.write(data);
					outputStream.flush();
					outputStream.close();
				}
			}
			int statusCode = conn.getResponseCode();
			// Only exactly 200 counts as success; other 2xx codes such as 201 or 204 also raise
			// HandlerException with that code.
			if (statusCode != HttpURLConnection.HTTP_OK) {
				Log.i("ofb", "" + statusCode);
				throw new HandlerException(" 网络异常，请稍后重试", statusCode);
			}
			inputStream = conn.getInputStream();
			// getContentLength returns -1 when the server sends no length, so process can receive
			// -1 here.
			process(conn.getContentLength(), inputStream, task);
		} catch (Exception e) {
			throw e;
		} finally {
			// The stream and connection are released here only when a response stream was
			// obtained.
			if (inputStream != null) {
				inputStream.close();
				conn.disconnect();
			}
		}
	}
	
	/**
	 * Builds the same query string as the GET path, but sends a POST whose body is the task's body
	 * bytes. Content-Length is their count, or 0 when there are none; in that case the opened
	 * output stream is left unwritten.
	 */
	private void httpConnection(RequestTask task) throws Exception {
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		try {
			Map<String, String> pams = task.getParams();
			String urlStr = "";
			for (String key : pams.keySet()) {
				urlStr += "&" + key + "=" + URLEncoder.encode(String.valueOf(pams.get(key)), "UTF-8").replace("+", "%20");
			}
			URL url = new URL(task.getUrl() + "?" + urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(task.getTimeout());
			conn.setReadTimeout(15000);

			byte[] data = task.getBodyStream();

			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", "" + (data != null ? data.length : 0));
			String sessionId = task.getSessionId();
			System.out.println(" SessionId = " + (sessionId != null ? "***" : null));
			if (sessionId != null) {
				conn.setRequestProperty("Cookie", "STOKEN=" + sessionId);
			}
			OutputStream outputStream = conn.getOutputStream();
			if (data != null) {
				outputStream.write(data);
				outputStream.flush();
				outputStream.close();
			}
			int statusCode = conn.getResponseCode();
			if (statusCode != HttpURLConnection.HTTP_OK) {
				Log.i("ofb", "" + statusCode);
				throw new HandlerException(" 网络异常，请稍后重试", statusCode);
			}
			inputStream = conn.getInputStream();
			process(conn.getContentLength(), inputStream, task);
		} catch (Exception e) {
			throw e;
		} finally {
			if (inputStream != null) {
				inputStream.close();
				conn.disconnect();
			}
		}
	}

	/**
	 * Sends the "body" param as the whole request body, UTF-8 encoded, to the bare URL; other
	 * params are ignored. A task without a "body" entry leaves content null, and getBytes then
	 * throws NullPointerException.
	 */
	private void contentConnection(RequestTask task) throws Exception {
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		try {
			URL url = new URL(task.getUrl());
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(task.getTimeout());
			conn.setReadTimeout(15000);
			String content = task.getParams().get("body");
			System.out.println(content);
			// Content-Length below counts bytes, not characters: "é" is one character but two
			// UTF-8 bytes.
			byte[] data = content.getBytes("UTF-8");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", "" + (data != null ? data.length : 0));
			String sessionId = task.getSessionId();
			System.out.println(" SessionId = " + (sessionId != null ? "***" : null));
			if (sessionId != null) {
				conn.setRequestProperty("Cookie", "STOKEN=" + sessionId);
			}
			OutputStream outputStream = conn.getOutputStream();
			if (data != null) {
				outputStream.write(data);
				outputStream.flush();
				outputStream.close();
			}
			int statusCode = conn.getResponseCode();
			if (statusCode != HttpURLConnection.HTTP_OK) {
				Log.i("ofb", "" + statusCode);
				throw new HandlerException(" 网络异常，请稍后重试", statusCode);
			}
			inputStream = conn.getInputStream();
			process(conn.getContentLength(), inputStream, task);
		} catch (Exception e) {
			throw e;
		} finally {
			if (inputStream != null) {
				inputStream.close();
				conn.disconnect();
			}
		}
	}

	/**
	 * Works like the form POST, but the URL carries no query; only the raw body bytes are sent.
	 */
	private void streamConnection(RequestTask task) throws Exception {
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		try {
			URL url = new URL(task.getUrl());
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(task.getTimeout());
			conn.setReadTimeout(15000);
			byte[] data = task.getBodyStream();

			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", "" + (data != null ? data.length : 0));
			String sessionId = task.getSessionId();
			System.out.println(" SessionId = " + (sessionId != null ? "***" : null));
			if (sessionId != null) {
				conn.setRequestProperty("Cookie", "STOKEN=" + sessionId);
			}
			OutputStream outputStream = conn.getOutputStream();
			if (data != null) {
				outputStream.write(data);
				outputStream.flush();
				outputStream.close();
			}
			int statusCode = conn.getResponseCode();
			if (statusCode != HttpURLConnection.HTTP_OK) {
				Log.i("ofb", "" + statusCode);
				throw new HandlerException(" 网络异常，请稍后重试", statusCode);
			}
			inputStream = conn.getInputStream();
			process(conn.getContentLength(), inputStream, task);
		} catch (Exception e) {
			throw e;
		} finally {
			if (inputStream != null) {
				inputStream.close();
				conn.disconnect();
			}
		}
	}

	/**
	 * Uploads every file of the task's attachment as a multipart/form-data part named by the
	 * attachment key. With key "img", one file a.jpg and boundary B, the body is "--B\r\n", then
	 * "Content-Disposition:form-data;Content-Type:application/octet-stream;name="img";filename="a.jpg"\r\n\r\n",
	 * then the file bytes and "\r\n\r\n". It closes with "--B--\r\n".
	 */
	private void uploadRequest(RequestTask task) throws Exception {

		// A fresh random UUID per request serves as the boundary, which the part data must not
		// contain.
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";
		String LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data";
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		try {
			URL url = new URL(task.getUrl());
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(task.getTimeout());
			conn.setConnectTimeout(15000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "utf-8");
			String sessionId = task.getSessionId();
			if (sessionId != null) {
				conn.setRequestProperty("Cookie", "STOKEN=" + sessionId);
			}
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE
					+ ";boundary=" + BOUNDARY);

			OutputStream outputSteam = conn.getOutputStream();
			BufferedOutputStream dos = new BufferedOutputStream(outputSteam);

			AttachElement attachEl = task.getAttach();

			// Without an attachment nothing is sent and no response is read
			if (attachEl != null) {
				// The opening boundary line and the disposition prefix are built once and
				// rewritten before each file.
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				StringBuilder filenamesb = new StringBuilder();
				filenamesb
						.append("Content-Disposition:form-data;Content-Type:application/octet-stream;name=\""
								+ attachEl.getKey() + "\";");

				ArrayList<File> arr = attachEl.getAttach();
				for (File file : arr) {
					// Header text is encoded with the platform default charset, so a file name
					// outside ASCII is sent in that charset.
					dos.write(sb.toString().getBytes());

					dos.write(filenamesb.toString().getBytes());

					StringBuilder filesb = new StringBuilder();
					filesb.append("filename=\"");
					filesb.append(file.getName() + "\"" + LINE_END + LINE_END);
					dos.write(filesb.toString().getBytes());
					FileInputStream fis = new FileInputStream(file);
					// Copies the file in 2048-byte chunks; count is the number of bytes actually
					// read, so only that much of the buffer is written.
					byte[] buffer = new byte[2048];
					int count = 0;
					while ((count = fis.read(buffer)) != -1) {
						dos.write(buffer, 0, count);
					}
					fis.close();
					dos.write((LINE_END + LINE_END).getBytes());
				}
				// The closing boundary gets a trailing "--"; with an empty file list this is the
				// only line sent.
				dos.write(new StringBuilder().append(PREFIX).append(BOUNDARY)
						.append(PREFIX).append(LINE_END).toString().getBytes()); 
				dos.flush();
				dos.close();

				// The response code is requested only after the body is flushed and closed, which
				// completes the upload before the reply is read.
				int res = conn.getResponseCode();
				if (res == HttpURLConnection.HTTP_OK) {
					inputStream = conn.getInputStream();
					process(conn.getContentLength(), inputStream, task);
				} else {
					Log.i("ofb", res + "");
					throw new HandlerException(" 网络异常，请稍后重试", res);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (inputStream != null) {
				inputStream.close();
				conn.disconnect();
			}
		}
	}
}
