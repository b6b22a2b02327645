/*
 * Builds one OkHttp request from chained setters and runs it asynchronously, either on the shared
 * client or on a per-request copy with its own timeouts. execute checks the response handler,
 * gives it this request, assigns a tag and User-Agent, posts the start event and sends a GET or
 * POST, with the response handler as the OkHttp callback. Each fire method posts a Message to a
 * Handler on the main looper, and handleMessage turns it into the protected on hook, which
 * subclasses can override and which forwards to the IHttpCallback when one is set. The request
 * builder, client, tag and call are instance state, so setters take effect only if applied before
 * execute.
 */
package com.obvanor.hi7.foundation.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 基于Okhttp的Http（s）请求实现<br/>
 */
public class MSHttpRequest implements Handler.Callback {

    /**
     * Source-only marker on setMethod and getMethod for values that hold GET or POST; it adds no
     * value check by itself.
     */
    @Retention(RetentionPolicy.SOURCE)// 不写入类信息
    public @interface Method {
    }
    public static final int GET = 0;

    public static final int POST = 1;

    // 方法信息
    private int method = GET;

    // http request标签
    private Object tag = null;

    //业务层回调
    private IHttpCallback callback;

    // 业务Context上下文存储, 该参考远比支撑生命周期控制
    private Context context;

    // handler callback msg
    private static final int MSG_START = 0;
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_FINISH = 2;
    private static final int MSG_SUCCESS = 3;
    private static final int MSG_FAILURE = 4;
    private static final int MSG_CANCEL = 5;
    private static final int MSG_FINALLY = 6;
    private static final int MSG_UP_PROGRESS = 7;

    // response handler
    private MSHttpResponseHandler responseHandler;

    /**
     * Set on the main thread by handleMessage when a success or failure message arrives; null
     * until then.
     */
    protected MSHttpResponseHandler.ParseResult mResult;

    // tag
    private static final String TAG = "HttpRequest";

    // param
    private MSHttpRequestParams requestParams = new MSHttpRequestParams();

    // http请求客户端实例
    private static final OkHttpClient httpClient = MSHttpClient.getInstance();

    // 本次请求使用的客户端, 设置超时后为共享客户端的副本
    private OkHttpClient client = httpClient;

    // 请求builder
    private Request.Builder requestBuilder = new Request.Builder();
    private String url;
    // call
    private Call call;

    /**
     * Created in the constructor on the main looper, so a fire call from any thread delivers its
     * hook on the main thread.
     */
    private android.os.Handler handler = null;

    /**
     * By default both reading from and storing to the cache are disabled; setCacheControl can
     * replace this policy before execute.
     */
    protected MSHttpRequest() {
        handler = new Handler(Looper.getMainLooper(), this);
        CacheControl.Builder cacheBuilder = new CacheControl.Builder();
        cacheBuilder.noCache();//不使用缓存，全部走网络
        cacheBuilder.noStore();//不使用缓存，也不存储缓存
        requestBuilder.cacheControl(cacheBuilder.build());
    }

    /**
     * 发起一个http request请求.<br/>
     * 可以异步
     */
    public void execute() {
        // Runs first, before the handler check, so a subclass may set the handler in this hook;
        // its boolean result is not read here.
        onExecuteBefore();

        if (null == responseHandler) {
            // Thrown on the calling thread, after onExecuteBefore but before any message is
            // posted.
            throw new NullPointerException("you must set a handler to handle response");
        }

        // 属性数据更新到Obj中
        responseHandler.setRequest(this);

        // 请求tag
        if (null == tag) {
            // Example: url "/list" at 12345 ms gives the tag "/list on 12345"; the tag is kept so
            // cancel() can reach the call.
            tag = String.format("%s on %s", url, System.currentTimeMillis());
        }
        // 设置tag
        requestBuilder.tag(tag);
        // addHeader appends, so a User-Agent set earlier with setHeader stays alongside this one.
        requestBuilder.addHeader("User-Agent", "HI7 Android Client");
        // Start is posted before the request is sent, and the looper handles messages in order, so
        // onStart runs before any message the response handler posts.
        fireOnStart();
        // 发起请求
        dispatchRequest();
    }

    /**
     * 执行取消请求
     */
    public static void cancel(final Object tag) {
        // On the main thread the cancel is handed to the GlobalThreadQueue worker; on any other
        // thread it runs inline.
        Runnable cancel = new Runnable() {
            @Override
            public void run() {
                httpClient.cancel(tag);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            GlobalThreadQueue.shareInstance().postToWork(cancel);
        } else {
            cancel.run();
        }
    }

    /**
     * 执行取消当前请求
     */
    public void cancel() {
        // Uses the tag that execute assigns when none was set, so it reaches only calls made after
        // execute.
        MSHttpRequest.cancel(tag);
    }

    /**
     * 获取当前请求的call, 未发起请求时为null
     *
     * @return call
     */
    @Nullable
    Call getCall() {
        return call;
    }

    /**
     * 触发取消消息消息
     */
    public void fireOnCancel() {
        // Each fire method only posts a message; the matching hook runs later on the main thread
        // via handleMessage.
        handler.obtainMessage(MSG_CANCEL).sendToTarget();
    }

    /**
     * 触发失败消息
     *
     * @param result
     */
    public void fireOnFailure(MSHttpResponseHandler.ParseResult result) {
        handler.obtainMessage(MSG_FAILURE, result).sendToTarget();
    }

    /**
     * 触发无论成败结束消息
     */
    void fireOnFinally() {
        handler.obtainMessage(MSG_FINALLY).sendToTarget();
    }

    /**
     * 触发结束消息通知
     */
    public void fireOnFinish() {
        handler.obtainMessage(MSG_FINISH).sendToTarget();
    }

    /**
     * 触发进度消息通知
     *
     * @param progress
     * @param total
     */
    public void fireOnProgress(long progress, long total) {
        // Progress travels in the int message arguments, so only values up to Integer.MAX_VALUE
        // arrive intact; onProgress receives them widened back to long.
        handler.obtainMessage(MSG_PROGRESS, (int) progress, (int) total).sendToTarget();
    }

    /**
     * 触发开始消息
     */
    public void fireOnStart() {
        handler.obtainMessage(MSG_START).sendToTarget();
    }

    /**
     * 触发成功结果消息
     *
     * @param result
     */
    public void fireOnSuccess(MSHttpResponseHandler.ParseResult result) {
        handler.obtainMessage(MSG_SUCCESS, result).sendToTarget();
    }

    public void fireOnUpProgress(UploadProgress progress) {
        handler.obtainMessage(MSG_UP_PROGRESS, progress).sendToTarget();
    }

    /**
     * 获取Context上下文, 用户无生命周期管理
     *
     * @return 业务上下文
     */
    public Context getContext() {
        return context;
    }

    public int getHttpStatusCode() {
        // Returns 0 when no response handler is set.
        return responseHandler != null ? responseHandler.getHttpStatusCode() : 0;
    }

    /**
     * 当前请求的method
     *
     * @return
     */
    @Method
    public int getMethod() {
        return method;
    }

    public MSHttpRequestParams getRequestParams() {
        return requestParams;
    }

    @Nullable
    public MSHttpResponseHandler.ParseResult getResponseResult() {
        return mResult;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * 获取当前请求链接
     *
     * @return 业务曾设置的http链接
     */
    public String getUrl() {
        return url;
    }

    /**
     * Returns true for every message, including unknown what values, so the Handler's own
     * handleMessage is never called.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START:
                onStart();
                break;
            case MSG_PROGRESS:
                onProgress(msg.arg1, msg.arg2);
                break;
            case MSG_FINISH:
                onFinish();
                break;
            case MSG_SUCCESS:
                // The result is stored before the hook, so getResponseResult is current inside
                // onSuccess; code comes from the parse result.
                mResult = (MSHttpResponseHandler.ParseResult) msg.obj;
                onSuccess(mResult.data, mResult.code);
                break;
            case MSG_FAILURE:
                // As for success, the result is stored first; exception and data come from the
                // posted ParseResult.
                mResult = (MSHttpResponseHandler.ParseResult) msg.obj;
                onFailure(mResult.exception, mResult.data);
                break;
            case MSG_CANCEL:
                onCancel();
                break;
            case MSG_FINALLY:
                onFinally();
                break;
            case MSG_UP_PROGRESS:
                UploadProgress progress = (UploadProgress) msg.obj;
                onUpProgress(progress.getCurrentSize(), progress.getTotalSize(), progress.getProgress(), progress.getNetworkSpeed());
                break;
        }
        return true;
    }

    /**
     * 执行http get请求
     */
    private void executeGet() {
        // Without params the bare url is requested.
        String requestUrl = url;
        if (null != requestParams) {
            // The query goes on a copy, so the url field stays as set and a second execute does
            // not append it again. Example: "/list" with page=2, size=20 requests
            // "/list?page=2&size=20". An empty query leaves it unchanged.
            requestUrl = String.format("%s%s", url, requestParams.getQuery());
        }
        Request request = requestBuilder
                .url(requestUrl)
                .get()
                .build();
        // The call is kept for getCall; enqueue runs it on OkHttp's dispatcher threads and reports
        // to responseHandler, which must therefore be an OkHttp Callback.
        call = client.newCall(request);
        call.enqueue(responseHandler);
    }

    /**
     * 执行http post请求
     */
    private void executePost() {

        // Every POST body is wrapped for upload progress, including a body built from empty
        // params.
        RequestBody body = wrapRequestBody(null != requestParams ? requestParams.getBody() : null);
        Request request = requestBuilder
                .url(url)
                .post(body)
                .build();
        call = client.newCall(request);
        call.enqueue(responseHandler);
    }

    /**
     * 请求分发<br/>
     * 用户未显式设置方法时, 方法为GET; 必须post提交的时候则一定是POST方法
     */
    private void dispatchRequest() {
        // A local copy leaves the field as setMethod set it; a file or stream forces POST for this
        // dispatch only.
        int method = this.method;
        if (requestParams.isMustPost()) {
            // 有文件上传、字节流上传等则必须走post论点
            method = POST;
        }
        switch (method) {
            case GET:
                executeGet();
                break;
            case POST:
                executePost();
                break;
        }
    }

    /**
     * Http请求执行之前执行自定义入口<br/>
     */
    protected boolean onExecuteBefore() {
        // Default hook that does nothing and returns true; subclasses override it to prepare the
        // request.
        return true;
    }

    /**
     * http请求被取消
     */
    @MainThread
    protected void onCancel() {
        // Each hook forwards only when a callback is set; a subclass can override it to act before
        // or instead of forwarding.
        if (null != callback) {
            callback.onCancel(this);
        }
    }

    /**
     * 失败回调
     *
     * @param exception
     */
    @MainThread
    protected void onFailure(MSHttpException exception, @Nullable Object data) {
        if (null != callback) {
            callback.onFailure(this, exception, data);
        }
    }

    /**
     * 整个流程最后需要发起的消息, onFinish<br/>
     * 或者 onCancel 或者 onFailure的时候
     */
    @MainThread
    protected void onFinally() {
        if (null != callback) {
            callback.onFinally(this);
        }
    }

    /**
     * 完成调用
     */
    @MainThread
    protected void onFinish() {
        if (null != callback) {
            callback.onFinish(this);
        }
    }

    /**
     * 下载、上传进度处理
     *
     * @param read  当读取的长度
     * @param total 总长度
     */
    @MainThread
    protected void onProgress(long read, long total) {
        if (null != callback) {
            callback.onProgress(this, read, total);
        }
    }

    /**
     * 开始请求时调用
     */
    @MainThread
    protected void onStart() {
        if (null != callback) {
            callback.onStart(this);
        }
    }

    @MainThread
    protected void onUpProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
        if (null != callback) {
            callback.onUpProgress(this, currentSize, totalSize, progress, networkSpeed);
        }
    }

    /**
     * 成功回调
     *
     * @param data 此处data已经被处理成object, 非字节
     */
    @MainThread
    protected void onSuccess(Object data, String code) {
        // code is available to subclasses but is not passed on to IHttpCallback.onSuccess.
        if (null != callback) {
            callback.onSuccess(this, data);
        }
    }

    /**
     * 设置缓存策略
     *
     * @param cacheControl 缓存控制对象, 一般通过构造者模式获取
     */
    public MSHttpRequest setCacheControl(CacheControl cacheControl) {
        // Replaces the no-cache, no-store policy set in the constructor.
        requestBuilder.cacheControl(cacheControl);
        return this;
    }

    public MSHttpRequest setCallback(IHttpCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 设置Context上下文<br/>
     * 如果设置context上下文, 只是用户为了方便获取上下文, 没生命周期控制
     *
     * @param context 业务上下文
     */
    public MSHttpRequest setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * 设置头消息
     *
     * @param key
     * @param value
     * @return
     */
    public MSHttpRequest setHeader(String key, String value) {
        // header replaces any value already set for this name, unlike the addHeader call in
        // execute.
        requestBuilder.header(key, value);
        return this;
    }

    /**
     * 设置多消息头
     *
     * @param header
     * @return
     */
    public MSHttpRequest setHeaders(Map<String, String> header) {
        // The map must not be null; each entry replaces any earlier value for that header name, in
        // the map's iteration order.
        Iterator<Map.Entry<String, String>> iterator = header.entrySet().iterator();
        Map.Entry<String, String> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            requestBuilder.header(entry.getKey(), entry.getValue());
        }
        return this;
    }

    /**
     * 设置方法<br/>
     * 注意: 如果有文件等其他需要必须post提交时, 会自动提交为post请求, 忽略用户的设置
     *
     * @param method
     */
    public MSHttpRequest setMethod(@Method int method) {
        // Only a preference: dispatchRequest sends POST whenever the params hold files or streams.
        this.method = method;
        return this;
    }

    public MSHttpRequest setRequestParams(MSHttpRequestParams requestParams) {
        this.requestParams = requestParams;
        return this;
    }

    public MSHttpRequest setResponseHandler(MSHttpResponseHandler responseHandler) {
        // Must be set before execute, which throws NullPointerException otherwise.
        this.responseHandler = responseHandler;
        return this;
    }

    /**
     * 设置http请求Tag<br/>
     * 未设置为默认标签
     *
     * @param tag 对这次http通信的tag定义
     */
    public MSHttpRequest setTag(Object tag) {
        // If left null, execute derives a tag from the url and the current time.
        this.tag = tag;
        return this;
    }

    /**
     * 设置请求超时毫秒
     *
     * @param timeout
     */
    public MSHttpRequest setTimeout(long timeout) {
        // This changes a copy of the shared client, so the timeout applies to this request only.
        client = httpClient.clone();
        // Each call clones the shared client again rather than the previous copy, so only the last
        // timeout applies. Example: 15000 sets the connect, read and write limits to 15 seconds
        // each.
        client.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
        client.setReadTimeout(timeout, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(timeout, TimeUnit.MILLISECONDS);
        return this;
    }

    /**
     * 消息请求链接
     *
     * @param url 业务层设置的url
     */
    public MSHttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestBody wrapRequestBody(RequestBody requestBody) {
        ProgressRequestBody requestProgressBody = new ProgressRequestBody(requestBody);
        requestProgressBody.setListener(new ProgressRequestBody.Listener() {
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength, long networkSpeed) {
                // Example: 512 of 2048 bytes gives progress 0.25 and a done flag of false; 2048 of
                // 2048 gives 1.0 and true.
                UploadProgress progress = new UploadProgress(bytesWritten, contentLength, bytesWritten * 1.0f / contentLength, networkSpeed, bytesWritten == contentLength);
                fireOnUpProgress(progress);
            }
        });
        return requestProgressBody;
    }
}
