/*
 * Shows a web page whose address comes from the launching Intent and connects it to native photo,
 * video and audio picking and uploading. onResume builds the WebView once, loads the page and
 * passes any "WXResponse" session value to the page's dataBack function. onActivityResult starts
 * uploads through ConnectionManager, passing this activity. onNetworkAction reads the replies by
 * command number and hands the resulting URLs to page JavaScript functions. Every string placed
 * inside a javascript: URL first goes through toJsString; the seconds field carries an audio
 * length from the picker result to the later upload reply.
 */
package com.obvanor.hi7.hi7client.ucenter.uinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bravobex.studio.client.BaseActivity;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.net.okhttp.OkHttpUtils;
import com.bravobex.studio.net.okhttp.callback.StringCallback;
import com.bravobex.studio.photos.PhotoBean;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.html.WebPreClientObject;
import com.obvanor.hi7.hi7client.network.CommuConst;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ui.response.ResultStatusResponse;
import com.obvanor.hi7.hi7client.ui.works.MyWordDetailActivity;
import com.obvanor.hi7.hi7client.utils.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCoupon2Activity extends BaseActivity {
    private WebView mWebView;
    /**
     * Read from the Intent and given to the WebPreClientObject that the page reaches as
     * WebViewFunc.
     */
    private String workId;
    /**
     * Address of the page; registerComponent loads it, and openLink receives it alongside each
     * clicked link.
     */
    private String url;
    private SNSApplication app;
    /**
     * Set from the audio result (0 when the extra is absent) and read only when building the
     * "audio" reply for the page.
     */
    long seconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (SNSApplication) getApplication();
        setContentView(R.layout.screen_user_coupon);
        workId = getIntent().getStringExtra("workId");
        url = getIntent().getStringExtra("url");

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView == null) registerComponent(); // once: loading the page again would lose its state
        // Read on each resume; the value is escaped by toJsString so quotes or backslashes in it
        // cannot end the JavaScript string literal.
        String response = (String) Session.getSession().get("WXResponse");
        if (!StringTools.isNull(response)) {
            if (mWebView != null) mWebView.loadUrl("javascript:dataBack(" + toJsString(response) + ")");
        }

    }

    private void registerComponent() {

        mWebView = (WebView) this.findViewById(R.id.webview);
        // Inside this client, the plain name url is the clicked link, so the page address must be
        // read as UserCoupon2Activity.this.url.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating by itself; openLink decides
                // what to do with the link.
                MyWordDetailActivity.openLink(UserCoupon2Activity.this, view, UserCoupon2Activity.this.url, url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling on any SSL error stops that load instead of continuing.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Dialog id 100 is shown here and closed with the same id in onPageFinished.
                showProgressDialog(100);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                closeProgressDialog(100);
                // init() runs after every finished page load, including pages reached through back
                // navigation.
                view.loadUrl("javascript:init();");
                view.requestFocus();
            }

        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setNeedInitialFocus(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebPreClientObject obj = new WebPreClientObject(this, workId);
        // Page scripts call the methods of obj under the name WebViewFunc.
        mWebView.addJavascriptInterface(
                obj, "WebViewFunc");
        // With a null or empty address nothing is loaded, but the WebView is still set up.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }

    }

    @Override
    public void onBackAction() {
        // Back first steps through the WebView's own history and leaves the screen only when there
        // is none.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackAction();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; the request codes pick photo, video or audio
        // handling.
        if (resultCode == RESULT_OK) {
            // picked photo
            if (requestCode == 548) {
                // Only the first picked image is used, both for the page and for the upload.
                ArrayList<PhotoBean> list = (ArrayList<PhotoBean>) data.getSerializableExtra("images");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pictUrl", list.get(0).path);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The page gets the local path at once, before the compressed copy is uploaded.
                mWebView.loadUrl("javascript:postStr(" + toJsString(jsonObject.toString()) + ")");
                File file = new File(list.get(0).path);
                if (file.exists()) {
                    Log.i("roman1", file.length() + "" + "/");
                    // The compressed copy goes to a new file such as root +
                    // "/hi7/cache/temp/<millis>.png", named by the current time.
                    String tempPath = FileHandler.getInstance().getRootPath()
                            + "/hi7/cache/temp/"
                            + System.currentTimeMillis() + ".png";
                    Bitmap scaleBitmap = BitmapUtil.compressBitmapByUri(list.get(0).path);
                    // A bitmap that cannot be decoded ends the handling with a toast and no
                    // upload; Looper.prepare gives the current thread a looper if it lacks one
                    // before the toast is shown.
                    if (scaleBitmap == null) {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        showToast("文件损坏，无法上传");
                        return;
                    }
                    try {
                        BitmapUtil.saveMyBitmap(scaleBitmap, tempPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The bitmap is freed once saved, because from here on only the saved file is
                    // used.
                    scaleBitmap.recycle();
                    File file1 = new File(tempPath);
                    Log.i("roman2", file1.length() + "" + "/");
                    ConnectionManager.getInstance().requestUpLoadH5Files(CommuConst.SessionId, file1, this);
                }
            // recorded video
            } else if (requestCode == 291) {
                String mUrl = data.getStringExtra("path");
                if (!StringTools.isNull(mUrl)) {
                    ConnectionManager.getInstance().requestUpLoadmediaToH5(CommuConst.SessionId, new File(mUrl), this);
                }

            // recorded audio
            } else if (requestCode == 549) {
                // Kept for the 2004 reply, which adds it to the audio data sent to the page.
                seconds = data.getLongExtra("seconds", 0);
                String mUrl = data.getStringExtra("path");
                ConnectionManager.getInstance().requestUpLoadH5AudioFiles(CommuConst.SessionId, new File(mUrl), this);
            }
        }
    }


    /**
     * Uploads gold.mp3 from external storage with the session id to the uploadVideo.do endpoint,
     * and shows the result through MyStringCallback; if that file is absent it shows a toast and
     * returns.
     */
    public void postFile(File file1) {
        File file = new File(Environment.getExternalStorageDirectory(), "gold.mp3");
        if (!file.exists()) {
            Toast.makeText(this, "文件不存在，请修改文件路径", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = ConnectionManager.SERVER_HOST + "/h5play/uploadVideo.do";

        OkHttpUtils.postFile()
                .addParams("sessionId", CommuConst.SessionId)
                .url(url)
                .file(file)
                .build()
                .execute(new MyStringCallback());
    }

    /**
     * Shows an error toast on failure, or the raw response text on success.
     */
    public class MyStringCallback extends StringCallback {

        @Override
        public void onError(Call call, Exception e) {
            Toast.makeText(UserCoupon2Activity.this, "错误", Toast.LENGTH_LONG).show();
        }


        @Override
        public void onResponse(String response) {

            Toast.makeText(UserCoupon2Activity.this, response, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        super.onNetworkAction(cmd, response);
        // The cast requires every reply handled here to be a ResultStatusResponse; failed replies
        // are ignored.
        ResultStatusResponse res = (ResultStatusResponse) response;
        if (res.getSuccess()) {
            // 2008 sends a picture URL to choosePic, 2004 sends an audio URL plus seconds to
            // chooseAudio, and 2001 sends video and cover URLs to chooseVideo.
            if (cmd == 2008) {
                JSONObject jsonObject = getJsonObjectArray(res, "pic");
                mWebView.loadUrl("javascript:choosePic(" + toJsString(jsonObject.toString()) + ")");

            } else if (cmd == 2004) {
                JSONObject jsonObject = getJsonObjectArray(res, "audio");
                mWebView.loadUrl("javascript:chooseAudio(" + toJsString(jsonObject.toString()) + ")");
            } else if (cmd == 2001) {
                Toast.makeText(this, "视频上传成功", Toast.LENGTH_LONG).show();
                // Java passes these by value, so they stay null here; getJsonObjectData fills its
                // own copies.
                String mediaUrl = null;
                String picUrl = null;
                JSONObject jsonObject = getJsonObjectData(res, mediaUrl, picUrl);
                mWebView.loadUrl("javascript:chooseVideo(" + toJsString(jsonObject.toString()) + ")");

            }


        }
    }

    private static String toJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() * 6 + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    @NonNull
    private JSONObject getJsonObjectArray(ResultStatusResponse res, String type) {
        Toast.makeText(this, "上传成功", Toast.LENGTH_LONG).show();
        String path = null;
        try {
            path = ((JSONObject) res.getResult().getJSONArray("data").get(0)).getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(path)) {
            Log.i("roman", path);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Audio replies also carry the length in seconds, as a string.
            if(type.equals("audio")){
                jsonObject.put("seconds",""+seconds);
            }
            jsonObject.put("pictUrl", ConnectionManager.IMG_SERVER_HOST + path);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @NonNull
    private JSONObject getJsonObjectData(ResultStatusResponse res, String mediaUrl, String picUrl) {
        try {
            JSONObject jsonObject=res.getResult().getJSONObject("data");
            mediaUrl =jsonObject.getString("mediaUrl");
            picUrl = jsonObject.getString("picUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(mediaUrl)) {
            Log.i("roman", mediaUrl);
        }
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("mediaUrl",ConnectionManager.IMG_SERVER_HOST + mediaUrl);
            jsonObject.put("pictUrl",ConnectionManager.IMG_SERVER_HOST + picUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
