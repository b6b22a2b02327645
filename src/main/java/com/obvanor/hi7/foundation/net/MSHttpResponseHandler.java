/*
 * Turns OkHttp's callback for one call into the MSHttpRequest event sequence. On a network failure
 * it reports cancel or failure; on a response it records the status code, reads the body with
 * read() and, for a 2xx status, lets the subclass parse() it, treating any exception set in the
 * result as failure. Every path fires onFinish first and onFinally last, and setRequest must be
 * called before the call starts, because both callbacks use mRequest without a null check.
 */
package com.obvanor.hi7.foundation.net;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.Util;

import java.io.IOException;

/**
 * OkHttp 回调与 MSHttpRequest 之间的响应处理：在 OkHttp 的线程上读取并解析响应，
 * 再通过请求的 fireOnXxx 把结果送到主线程。<br/>
 * 消息顺序：onFinish，然后 onSuccess / onFailure / onCancel 之一，最后 onFinally。
 */
public abstract class MSHttpResponseHandler implements Callback {

    /**
     * 解析结果。exception 不为null时按失败处理
     */
    public static class ParseResult {
        /** 解析出的数据，交给 onSuccess/onFailure */
        public Object data;
        /** 业务状态码 */
        public String code;
        /** 业务消息 */
        public String msg;
        /** 失败原因 */
        public MSHttpException exception;

        public ParseResult() {
        }
    }

    protected MSHttpRequest mRequest;

    /**
     * Set from the response before the body is read, so it is already valid inside parse().
     */
    private int httpStatusCode = 0;

    public void setRequest(MSHttpRequest request) {
        mRequest = request;
    }

    /**
     * 响应的http状态码，未收到响应时为0
     */
    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    /**
     * 把响应体解析成结果，工作线程调用
     *
     * @param bytes read 读到的内容
     */
    @WorkerThread
    protected abstract ParseResult parse(@Nullable byte[] bytes);

    /**
     * 读取响应体，工作线程调用
     */
    @WorkerThread
    protected byte[] read(ResponseBody body) throws IOException {
        return body.bytes();
    }

    @Override
    public void onFailure(Request request, IOException e) {
        MSHttpRequest httpRequest = mRequest;
        Call call = httpRequest.getCall();
        httpRequest.fireOnFinish();
        // A canceled call also arrives here with an IOException; checking isCanceled reports it as
        // onCancel instead of onFailure.
        if (call != null && call.isCanceled()) {
            httpRequest.fireOnCancel();
        } else {
            ParseResult result = new ParseResult();
            result.exception = e instanceof MSHttpException ? (MSHttpException) e : new MSHttpException(e);
            httpRequest.fireOnFailure(result);
        }
        httpRequest.fireOnFinally();
    }

    @Override
    public void onResponse(Response response) throws IOException {
        MSHttpRequest httpRequest = mRequest;
        httpStatusCode = response.code();
        ResponseBody body = response.body();
        ParseResult result;
        try {
            byte[] bytes = read(body);
            if (response.isSuccessful()) {
                result = parse(bytes);
                // A subclass that returns null is treated as success with an empty result.
                if (result == null) {
                    result = new ParseResult();
                }
            } else {
                result = new ParseResult();
                result.exception = new MSHttpException(httpStatusCode, response.message());
            }
        } catch (IOException e) {
            Util.closeQuietly(body);
            Call call = httpRequest.getCall();
            // Reading fails when the call is canceled mid-download; that case fires its own three
            // events and returns so onFailure is never sent.
            if (call != null && call.isCanceled()) {
                httpRequest.fireOnFinish();
                httpRequest.fireOnCancel();
                httpRequest.fireOnFinally();
                return;
            }
            result = new ParseResult();
            result.exception = e instanceof MSHttpException ? (MSHttpException) e : new MSHttpException(e);
        } finally {
            Util.closeQuietly(body);
        }

        httpRequest.fireOnFinish();
        if (result.exception != null) {
            httpRequest.fireOnFailure(result);
        } else {
            httpRequest.fireOnSuccess(result);
        }
        httpRequest.fireOnFinally();
    }
}
