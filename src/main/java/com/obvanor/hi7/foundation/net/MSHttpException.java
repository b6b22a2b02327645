/*
 * Turns HTTP failures into one IOException subclass that carries an integer error code and a
 * localized message. The IOException constructor maps the cause's type to one of the negative
 * codes below and a string resource; the (code, message) constructor wraps a server-side error and
 * appends a localized label and the code. Strings are resolved through the current application
 * from Foundation, so with no application they come back null. getMessage returns the resolved
 * text when there is one and otherwise falls back to the superclass message.
 */
package com.obvanor.hi7.foundation.net;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.Foundation;
import com.obvanor.hi7.foundation.R;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 统一异常定义, 所有http异常统一转化为该异常
 *
 */
public class MSHttpException extends IOException {

    /**
     * 无异常
     */
    public static final int ERRCODE_NONE = 0;
    /**
     * 网络链接超时
     */
    public static final int ERRCODE_CONNECT_TIMEOUT_ERROR = -101;
    /**
     * 读取超时
     */
    public static final int ERRCODE_SOCKET_TIMEOUT_ERROR = -102;

    /**
     * 请求没有数字证书异常
     */
    public static final int ERRCODE_REQUEST_CERTIFICATE_INVALID = -103;
    /**
     * 未知目标
     */
    public static final int ERRCODE_UNKNOWN_HOST = -104;
    /**
     * 服务器连接被拒绝
     */
    public static final int ERRCODE_CONNECT_EXCEPTION = -105;

    /**
     * 请求未知错误
     */
    public static final int ERRCODE_REQUEST_UNKNOWN_ERROR = -199;

    /**
     * 默认的未知错误文本
     */
    public static String UNKNOWN = "unknown error";

    /**
     * 错误码
     */
    protected int mErrorCode = ERRCODE_NONE;
    /**
     * Null when resolveString found no application context; getMessage then falls back.
     */
    protected String mErrorMessage;

    /**
     * 构造
     *
     * @param e ioexcetpoin
     */
    public MSHttpException(IOException e) {
        super(e);

        // Each branch checks one exception type; a cause matching none of them gets
        // ERRCODE_REQUEST_UNKNOWN_ERROR and http_006.
        if (e instanceof ConnectTimeoutException) {
            mErrorCode = ERRCODE_CONNECT_TIMEOUT_ERROR;
            mErrorMessage = resolveString(R.string.http_001);
        } else if (e instanceof SocketTimeoutException) {
            mErrorCode = ERRCODE_SOCKET_TIMEOUT_ERROR;
            mErrorMessage = resolveString(R.string.http_002);
        } else if (e instanceof SSLPeerUnverifiedException) {
            mErrorCode = ERRCODE_REQUEST_CERTIFICATE_INVALID;
            mErrorMessage = resolveString(R.string.http_003);
        } else if (e instanceof UnknownHostException) {
            mErrorCode = ERRCODE_UNKNOWN_HOST;
            // A negative NetStateCheck.netStateValue selects http_004; any other value selects
            // http_005.
            if (NetStateCheck.netStateValue() < 0) {
                mErrorMessage = resolveString(R.string.http_004);
            } else {
                mErrorMessage = resolveString(R.string.http_005);
            }
        } else if (e instanceof ConnectException) {
            mErrorCode = ERRCODE_CONNECT_EXCEPTION;
            mErrorMessage = resolveString(R.string.http_007);
        } else {
            // 其他未知异常以及可能出现的错误tip
            mErrorCode = ERRCODE_REQUEST_UNKNOWN_ERROR;
            mErrorMessage = resolveString(R.string.http_006);
        }
    }

    /**
     * 根据给定的资源ID 和当前 application 文件上下文获取文件内容
     *
     * @param resId 资源id
     */
    private String resolveString(@StringRes int resId) {
        // Returns null when Foundation has no current application, leaving the message for
        // getMessage's fallback.
        Context context = Foundation.shareInstance().currentApplication();
        String msg = null;
        if (context != null) {
            msg = context.getString(resId);
        }
        return msg;
    }

    /**
     * 默认构造, 服务端响应异常
     *
     * @param code    异常码
     * @param message 异常信息
     */
    public MSHttpException(int code, String message) {
        // Example: message "Bad request", resolved label L and code 400 give "Bad request L:400".
        // An empty message is first replaced by http_008, and only if that also resolves empty is
        // the "request failed" form used. A null label is formatted as "null".
        String errorCode = resolveString(R.string.errorCode);
        if (TextUtils.isEmpty(message)) {
            message = resolveString(R.string.http_008);
        }

        if (TextUtils.isEmpty(message)) {
            mErrorMessage = String.format("request failed %s:%d", errorCode, code);
        } else {
            mErrorMessage = String.format("%s %s:%d", message, errorCode, code);
        }

        // The code is stored as given, so server codes share getErrorCode with the negative codes
        // above.
        mErrorCode = code;
    }

    /**
     * 获取异常码
     *
     * @return 错误码
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Falls back only when mErrorMessage is null or empty; for the IOException constructor the
     * superclass message is the cause's toString, as Throwable(Throwable) sets it.
     */
    @Override
    public String getMessage() {
        // 返回自定义异常信息
        return TextUtils.isEmpty(mErrorMessage) ? super.getMessage() : mErrorMessage;
    }
}
