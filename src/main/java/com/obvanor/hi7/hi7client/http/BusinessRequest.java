/*
 * Builds and runs calls to a backend described by a static host table. Builder writes URL, params,
 * headers and UI options into one BusinessRequest. Before sending, onExecuteBefore maps
 * scheme-style URLs to real hosts, adds the session token, signs the body into headers and
 * installs the parser for the chosen response type. The host table, base URL, channel and time
 * offset are static and shared by every request, so setHostConfig must run before the first
 * execution. onStart and onFinish show and close an optional progress dialog, and onFailure turns
 * errors into toasts.
 */
package com.obvanor.hi7.hi7client.http;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.crypto.Digest;
import com.obvanor.hi7.foundation.net.IHttpCallback;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.net.MSHttpRequestParams;
import com.obvanor.hi7.foundation.net.MSHttpResponseHandler;
import com.obvanor.hi7.foundation.net.NetStateCheck;
import com.obvanor.hi7.foundation.utils.AppUtils;
import com.obvanor.hi7.foundation.utils.DeviceUtils;
import com.obvanor.hi7.foundation.widget.AlertDialog;
import com.obvanor.hi7.foundation.widget.ProgressDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.login.LoginHelper;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.squareup.okhttp.CacheControl;

import java.io.File;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class BusinessRequest extends MSHttpRequest
{

    /**
     * Host-table key whose value becomes baseUrl; URLs that start with it are also mapped by
     * resolveUrl like any other scheme.
     */
    public static final String MSVR_SCHEME = "msvr://";

    /**
     * Selectors for Builder.setResponseType; createResponseHandler maps each one to a parser.
     */
    public static final String RESPONSE_TYPE_JSON_BASE64 = "RESPONSE_TYPE_JSON_BASE64";

    public static final String BUSINESS_RESPONSE_TYPE_JSON = "BUSINESS_RESPONSE_TYPE_JSON";
    public static final String RESPONSE_TYPE_JSON = "RESPONSE_TYPE_JSON";
    public static final String RESPONSE_TYPE_TEXT = "RESPONSE_TYPE_TEXT";
    public static final String RESPONSE_TYPE_IMAGE = "RESPONSE_TYPE_IMAGE";
    public static final String RESPONSE_TYPE_FILE = "RESPONSE_TYPE_FILE";

    /**
     * Applied in onExecuteBefore on every execution, replacing any timeout set earlier on the
     * request.
     */
    private static final long DEFAULT_TIMEOUT = 30 * 1000;

    private static String baseUrl;
    private String responseType = BUSINESS_RESPONSE_TYPE_JSON;
    private boolean withCommonParams = true;
    private boolean showErrorToast = true;
    private boolean showLoading = false;
    private String loadingMessage = null;
    private boolean handleLoginExpired = true;
    private boolean cancelable = false;
    private ProgressDialog progressDialog;
    /**
     * Destination file for RESPONSE_TYPE_FILE: FileResponseHandler writes the body there and
     * returns it as a File.
     */
    private String filePath;

    private static JSONObject hostConfig;

    /**
     * Fixed at construction from the clock plus timeOffset, and sent as _time and signed, so a
     * request keeps this value however late it executes.
     */
    @NonNull
    private String requestId;

    /**
     * Added to System.currentTimeMillis() for each new request id; requests already constructed
     * keep their old value.
     */
    private static long timeOffset = 0;

    public static void setTimeOffset(long offset){

        timeOffset = offset;
        
    }

    /**
     * Only returns the current timeOffset.
     */
    public static long dispatchRequest(){

        return timeOffset;

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ResponseType
    {
    }

    /**
     * Only Builder creates instances. Method 1 is not 0, so by default the body is signed;
     * Builder.setContentType can still replace the form content type.
     */
    private BusinessRequest()
    {
        setRequestParams(new CommonRequestParams());
        setMethod(1);
        // 强制使用application/x-www-form-urlencoded
        this.getRequestParams().setContentType("application/x-www-form-urlencoded");
        this.requestId = String.valueOf(System.currentTimeMillis() + timeOffset);
    }

    public static void setHostConfig(@NonNull JSONObject hostConfig)
    {
        baseUrl = hostConfig.optString(MSVR_SCHEME, "");
        BusinessRequest.hostConfig = hostConfig;

        if (!TextUtils.isEmpty(baseUrl) && baseUrl.endsWith("/"))
        {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
    }

    /**
     * Returns baseUrl as last set by setHostConfig.
     */
    public static String executeGet()
    {
        return baseUrl;
    }

    private static String channel = "";

    public static void setChannel(String channel)
    {
        BusinessRequest.channel = channel;
    }

    /**
     * Returns the channel that buildHeaders sends as _channel.
     */
    public static String executePost() {
        return BusinessRequest.channel;
    }


    private static String channelName = "";

    public static void setChannelName(String channelName)
    {
        BusinessRequest.channelName = channelName;
    }

    public static String resolveUrl(String url)
    {
        if (TextUtils.isEmpty(url))
        {
            url = "";
        }
        else if (hostConfig != null)
        {
            int head = url.indexOf("://");
            if (head >= 0)
            {
                String scheme = url.substring(0, head) + "://";
                String mappedPath = hostConfig.optString(scheme, null);
                if (!TextUtils.isEmpty(mappedPath))
                {
                    if (!mappedPath.endsWith("/"))
                    {
                        mappedPath = mappedPath + "/";
                    }

                    // The extra slash is dropped only when the mapped value is longer than the
                    // scheme and something follows the scheme. A URL that is exactly the scheme
                    // becomes the bare mapped value.
                    if (scheme.length() < mappedPath.length() && url.length() > scheme.length() && url.substring(scheme.length(), scheme.length() + 1).equals("/"))
                    {
                        url = mappedPath + url.substring(scheme.length() + 1);
                    }
                    else
                    {
                        url = mappedPath + url.substring(scheme.length());
                    }
                }
            }
        }

        return url;
    }

    public static String resolveUrlWithScheme(@NonNull String scheme, String path)
    {
        if (TextUtils.isEmpty(path))
        {
            path = resolveUrl(scheme);
        }
        else if (!path.startsWith("http://") && !path.startsWith("https://"))
        {
            if (path.startsWith("/") && path.length() > 1)
            {
                path = path.substring(1);
            }
            path = resolveUrl(scheme + path);
        }
        return path;
    }

    public static String resolveImageUrl(String path)
    {
        return resolveUrlWithScheme("img://", path);
    }

    @NonNull
    public String getRequestId()
    {
        return requestId;
    }

    /**
     * These setters return this so calls chain. Builder.build hands out the same instance, so they
     * still take effect after build.
     */
    public BusinessRequest setShowErrorToast(boolean showErrorToast)
    {
        this.showErrorToast = showErrorToast;
        return this;
    }

    public BusinessRequest setShowLoading(boolean showLoading)
    {
        this.showLoading = showLoading;
        return this;
    }

    public BusinessRequest setLoadingMessage(String loadingMessage)
    {
        this.loadingMessage = loadingMessage;
        return this;
    }

    public BusinessRequest setCancelable(boolean cancelable)
    {
        this.cancelable = cancelable;
        return this;
    }

    public BusinessRequest setHandleLoginExpired(boolean handleLoginExpired)
    {
        this.handleLoginExpired = handleLoginExpired;
        return this;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public BusinessRequest setFilePath(String filePath)
    {
        this.filePath = filePath;
        return this;
    }

    /**
     * Runs before each send and returns true to let it proceed. The order matters: the URL is
     * resolved first, STOKEN is put before the body is read, and the body string is fixed before
     * the headers sign it.
     */
    @Override
    protected boolean onExecuteBefore()
    {
        String url = getUrl();
        url = resolveUrl(url);
        // A URL still lacking "://" is relative and is appended to baseUrl with no separator, so
        // it needs its own leading slash: "B" plus "/user" gives "B/user".
        if (!url.contains("://"))
        {
            url = baseUrl.concat(url);
        }
        setUrl(url);

        setTimeout(DEFAULT_TIMEOUT);
        MSHttpRequestParams params = getRequestParams();
        if (withCommonParams)
        {
            params.appendCommonParams();
            // CommonRequestParams.appendCommonParams adds nothing, so STOKEN is the only common
            // parameter put here.
            params.put("STOKEN",SessionManager.getInstance().getAccount().getToken());
        }

        String requestString = "";
        // GET 请求不参与签名的请求体
        if (getMethod() != 0)
        {
            JSONObject jsonObject = params.getJsonObjectBody();
            // An empty body object leaves requestString empty, and computeSign then leaves out the
            // body part.
            if (jsonObject.length() != 0)
            {
                requestString = jsonObject.toString();
            }
        }

        // With setWithCommonParams(false), the request carries neither STOKEN nor any of the
        // signed headers.
        if (withCommonParams)
        {
            Map<String, String> headers = buildHeaders(requestId, requestString);
            setHeaders(headers);
        }
        // The handler is created at execution time from whatever response type the Builder set.
        MSHttpResponseHandler responseHandler = createResponseHandler(responseType);
        setResponseHandler(responseHandler);
        return true;
    }

    private static AlertDialog alertDialog;
    private static Object LOCK = new Object();

    /**
     * Closes and clears the shared dialog under LOCK; with no dialog open it does nothing.
     */
    public static void dismissAlertDialog()
    {
        synchronized (LOCK)
        {
            if (alertDialog != null)
            {
                alertDialog.close();
                alertDialog = null;
            }
        }
    }

    /**
     * LinkedHashMap keeps headers in insertion order. _token and _userId appear only for a
     * non-empty token, and _time and _sign both come from the same requestId.
     */
    public static Map<String, String> buildHeaders(String requestId, String requestString)
    {
        Map<String, String> headerMap = new LinkedHashMap<>();

        String token = SessionManager.getInstance().getAccount().getToken();
        if (!TextUtils.isEmpty(token))
        {
            headerMap.put("_token", token);
            headerMap.put("_userId", SessionManager.getInstance().getAccount().getUserId());

        }
        headerMap.put("_appName", "hi7");
        headerMap.put("_channel", BusinessRequest.channel);
        headerMap.put("_user_channel", String.valueOf(SessionManager.getInstance().getAccount().getUserChannel()));

        headerMap.put("_deviceId", DeviceUtils.getDeviceId());
        headerMap.put("_deviceType", Build.MODEL);
        headerMap.put("_osv", String.format("Android%s", Build.VERSION.RELEASE));
        headerMap.put("_appv", String.valueOf(AppUtils.getVersionCode()));
        headerMap.put("_time", requestId);
        headerMap.put("_sign", computeSign(requestString, token, requestId));
        try
        {
            headerMap.put("_channelName", BusinessRequest.channelName);
        }
        catch (Exception e)
        {

        }
        return headerMap;
    }

    /**
     * Joins the parts with "&" and hashes the string with Digest.md5. With body B, token T and
     * time 100 the input is "B&_token=T&_time=100&_userId=S", where S comes from getSignUserId,
     * not the getUserId sent as a header. With no token and no body, the input is just
     * "_time=100".
     */
    private static String computeSign(String requestString, String token, String timestamp)
    {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(requestString))
        {
            builder.append(requestString);
            builder.append("&");
        }
        if (!TextUtils.isEmpty(token))
        {
            builder.append("_token=");
            builder.append(token);
            builder.append("&");
            builder.append("_time=");
            builder.append(timestamp);
            builder.append("&");
            builder.append("_userId=");
            builder.append(SessionManager.getInstance().getAccount().getSignUserId());
        }
        else
        {
            builder.append("_time=");
            builder.append(timestamp);
        }
        return Digest.md5(builder.toString());
    }

    /**
     * The default BUSINESS_RESPONSE_TYPE_JSON yields the plain business parser.
     * RESPONSE_TYPE_JSON_BASE64 and any unmatched string, null included, yield the Base64 one.
     */
    private MSHttpResponseHandler createResponseHandler(String responseType)
    {

        if (TextUtils.equals(RESPONSE_TYPE_JSON_BASE64, responseType))
        {
            return new BusinessJsonResponseHandler(true);
        }
        else if (TextUtils.equals(BUSINESS_RESPONSE_TYPE_JSON, responseType))
        {
            return new BusinessJsonResponseHandler(false);
        }
        else if (TextUtils.equals(RESPONSE_TYPE_JSON, responseType))
        {
            return new JsonResponseHandler();
        }
        else if (TextUtils.equals(RESPONSE_TYPE_IMAGE, responseType))
        {
            return new ImageResponseHandler();
        }
        else if (TextUtils.equals(RESPONSE_TYPE_TEXT, responseType))
        {
            return new TextResponseHandler();
        }
        else if (TextUtils.equals(RESPONSE_TYPE_FILE, responseType))
        {
            return new FileResponseHandler();
        }
        return new BusinessJsonResponseHandler(true);
    }

    /**
     * A dialog appears only when showLoading is set and some activity is on top; otherwise the
     * request runs without one. Cancelling it, possible only when cancelable, cancels the request.
     */
    @Override
    @MainThread
    protected void onStart()
    {
        Activity activity = ActivityManager.getActivityManager().getTopActivity();
        if (showLoading && activity != null)
        {
            progressDialog = new ProgressDialog();
            if (loadingMessage == null)
            {
                progressDialog.setMessage(activity.getString(R.string.loading));
            }
            else
            {
                progressDialog.setMessage(loadingMessage);
            }
            progressDialog.setCancelable(cancelable);
            progressDialog.setCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    cancel();
                }
            });
            progressDialog.show();
        }
        super.onStart();
    }

    /**
     * Closes and forgets the dialog after the base handling, so a second call does nothing.
     */
    @Override
    @MainThread
    protected void onFinish()
    {
        super.onFinish();
        if (progressDialog != null)
        {
            progressDialog.close();
            progressDialog = null;
        }
    }

    @Override
    protected void onFailure(MSHttpException error, Object code)
    {
        Activity activity = null;
        if (handleLoginExpired)
        {
            // With handleLoginExpired on, a business error whose raw result is "555555" only
            // triggers LoginHelper.showBannedDialog: no toast and no super.onFailure.
            if (error instanceof BusinessRequestException && error.getErrorCode() == BusinessRequestException.ERROR_CODE_BUSINESS && "555555".equals(((BusinessRequestException) error).getResult()))
            {
                LoginHelper.showBannedDialog();
                return;
            }
        }
        // When offline, the server message is replaced by the business_request_001 string.
        String msg = NetStateCheck.isNetConnected() ? error.getMessage() : Application.getInstance().getString(R.string.business_request_001);
        activity = ActivityManager.getActivityManager().getTopActivity();
        if (showErrorToast)
        {

                // A toast needs a ToolbarActivity on top; otherwise nothing is shown, but
                // super.onFailure still runs.
                if (activity instanceof ToolbarActivity)
                    ((ToolbarActivity) activity).toast(msg);

        }
        super.onFailure(error, code);
    }

    /**
     * Creates its BusinessRequest at once and writes every setting straight into it. build returns
     * that same object, so reusing a Builder reuses the request.
     */
    public static class Builder
    {
        private BusinessRequest request;

        public Builder()
        {
            request = new BusinessRequest();
        }

        public String getRequestId()
        {
            return request.getRequestId();
        }

        public Builder setContext(Context context)
        {
            request.setContext(context);
            return this;
        }

        public Builder setResponseType(@ResponseType String responseType)
        {
            request.responseType = responseType;
            return this;
        }

        public Builder setWithCommonParams(boolean withCommonParams)
        {
            request.withCommonParams = withCommonParams;
            return this;
        }

        public Builder setTag(Object tag)
        {
            request.setTag(tag);
            return this;
        }

        public Builder setUrl(String url)
        {
            request.setUrl(url);
            return this;
        }

        public Builder setRequestType(int method)
        {
            request.setMethod(method);
            return this;
        }

        /**
         * Replaces the form content type set in the constructor.
         */
        public Builder setContentType(String contentType)
        {
            request.getRequestParams().setContentType(contentType);
            return this;
        }

        public Builder setHeader(String name, String value)
        {
            request.setHeader(name, value);
            return this;
        }

        /**
         * Goes through the same setHeader call as setHeader.
         */
        public Builder addHeader(String name, String value)
        {
            request.setHeader(name, value);
            return this;
        }

        public Builder putStream(String name, InputStream stream, String contentType)
        {
            request.getRequestParams().put(name, stream, contentType);
            return this;
        }

        public Builder addFile(String name, File file)
        {
            request.getRequestParams().put(name, file);
            return this;
        }

        public Builder putJson(JSONObject object)
        {
            request.getRequestParams().put(object);
            return this;
        }

        public Builder addParam(String name, Object value)
        {
            request.getRequestParams().put(name, value);
            return this;
        }

        public Builder putAll(Map<String, Object> values)
        {
            request.getRequestParams().put(values);
            return this;
        }

        public Builder putParams(MSHttpRequestParams params)
        {
            request.getRequestParams().put(params);
            return this;
        }

        public Builder setAccept(String accept)
        {
            return setHeader("Accept", accept);
        }

        public Builder setCallback(IHttpCallback callback)
        {
            request.setCallback(callback);
            return this;
        }

        public Builder setShowErrorToast(boolean showErrorToast)
        {
            request.showErrorToast = showErrorToast;
            return this;
        }

        /**
         * Alias for setShowErrorToast; both write showErrorToast.
         */
        public Builder setHandleError(boolean handleError)
        {
            request.showErrorToast = handleError;
            return this;
        }

        public Builder setShowLoading(boolean showLoading)
        {
            request.showLoading = showLoading;
            return this;
        }

        public Builder setLoadingMessage(String loadingMessage)
        {
            request.loadingMessage = loadingMessage;
            return this;
        }

        /**
         * The string is looked up at once from the application resources.
         */
        public Builder setLoadingMessageRes(@StringRes int resId)
        {
            setLoadingMessage(Application.getInstance().getString(resId));
            return this;
        }

        public Builder setHandleLoginExpired(boolean handleLoginExpired)
        {
            request.setHandleLoginExpired(handleLoginExpired);
            return this;
        }

        public Builder setCancelable(boolean cancelable)
        {
            request.setCancelable(cancelable);
            return this;
        }

        public Builder setCacheControl(CacheControl cacheControl)
        {
            request.setCacheControl(cacheControl);
            return this;
        }

        public Builder setFilePath(String filePath)
        {
            request.setFilePath(filePath);
            return this;
        }

        public BusinessRequest build()
        {
            return request;
        }
    }
}
