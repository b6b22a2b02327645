/*
 * Shows a work page from the "url" extra in a WebView and passes media picked or recorded in other
 * activities back into that page. A tap starts a child activity with a request code.
 * onActivityResult uploads the returned file through ConnectionManager, with this activity as the
 * callback. onNetworkAction then receives the upload result and calls a page JavaScript function
 * with a JSON string. The seconds field carries an audio duration from the recording result to the
 * upload response. onResume separately pushes any session "WXResponse" value into the page's
 * dataBack function.
 */
package com.obvanor.hi7.hi7client.ui.works;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravobex.studio.client.BaseActivity;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.photos.PhotoBean;
import com.bravobex.studio.ui.photos.PhotoSingleActivity;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.html.WebPreClientObject;
import com.obvanor.hi7.hi7client.activity.common.MediaRecorderActivity;
import com.obvanor.hi7.hi7client.network.CommuConst;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ui.response.ResultStatusResponse;
import com.obvanor.hi7.hi7client.utils.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人展示 作品浏览，webview
 */
public class MyWorkBroweActivity extends BaseActivity {
    private ImageView img_left, img_right, img_two_right;
	private WebView mWebView;// 显示作品的webview
	private SNSApplication app;// 用户上下文
	private String url;// 作品url
	private LinearLayout ll_picture, ll_video, ll_speech, ll_text,ll_plug,ll_more;
	private LinearLayout screen_loading_layout;
    /**
     * Set only for request 549 and read later by getJsonObjectArray for "audio" uploads, so it
     * holds the duration of the most recent audio recording.
     */
    private String seconds;
    private String workId;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SNSApplication) getApplication();
		setContentView(R.layout.screen_user_penbox);
        // Both extras must be read before registerComponent, which passes workId to the bridge and
        // loads url.
        workId = getIntent().getStringExtra("workId");
		url = getIntent().getStringExtra("url");
		registerComponent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the first. The value is not removed here, so
		// dataBack is called again on each resume while the session entry stays set.
		String response = (String) Session.getSession().get("WXResponse");
		if (!StringTools.isNull(response)) {
			if (mWebView != null) {
				// The response text is placed inside single quotes, so it becomes the body of a
				// JavaScript string literal exactly as stored.
				mWebView.loadUrl("javascript:dataBack('" + response + "')");
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void registerComponent() {

		img_left = (ImageView) findViewById(R.id.top_left_img);
		img_right = (ImageView) findViewById(R.id.top_right_img);
		img_two_right = (ImageView) findViewById(R.id.top_right_two_img);
		img_left.setOnClickListener(new MyClickListerer());
		img_right.setOnClickListener(new MyClickListerer());
		img_two_right.setOnClickListener(new MyClickListerer());

		mWebView = (WebView) findViewById(R.id.webview);
		screen_loading_layout = (LinearLayout) findViewById(R.id.screen_loading_layout);
		// The layout stays hidden because page loading is shown through showProgressDialog
		// instead.
		screen_loading_layout.setVisibility(View.GONE);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation the page requests goes to MyWordDetailActivity.openLink along
				// with the activity's starting url. Returning true means the WebView never loads
				// the link itself.
				MyWordDetailActivity.openLink(MyWorkBroweActivity.this, view, MyWorkBroweActivity.this.url, url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Refuse pages whose certificate could not be verified
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					final String description, final String failingUrl) {
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Id 100 pairs this dialog with the closeProgressDialog call in onPageFinished.
				showProgressDialog(100);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				closeProgressDialog(100);
				// init() is called after every finished page, so each page shown here is expected
				// to define it.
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
		/** 添加本地存储web storeg功能 */
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		/** 设置JavaScript支持 **/
		webSettings.setJavaScriptEnabled(true);
		/** 禁用该设置为了传入webView的键盘事件，系统默认为true */
		webSettings.setNeedInitialFocus(false);
		// LOAD_NO_CACHE makes every load fetch from the network rather than the WebView cache.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Page scripts reach the bridge under "PreWebViewFunc", so renaming it breaks every page
		// that calls it.
		mWebView.addJavascriptInterface(new WebPreClientObject(this,workId),
				"PreWebViewFunc");//注意方法名字不要随意改

		// With no url extra, the WebView stays blank.
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}


	@Override
	public void onBackAction() {
		// Back steps through the WebView history first and leaves the activity only when there is
		// no earlier page.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackAction();
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child activities return without touching the page.
        if (resultCode == RESULT_OK) {
            if(requestCode == 548){
                // Only the first selected image is used, and the code expects at least one.
                ArrayList<PhotoBean> data2 = (ArrayList<PhotoBean>) data.getSerializableExtra("images");
				JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pictUrl", data2.get(0).path);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The page gets the local path at once. Once the upload succeeds, choosePic
                // delivers the server URL for the same picture.
                mWebView.loadUrl("javascript:postStr('" + jsonObject.toString() + "')");

                File file = new File(data2.get(0).path);
                if (file.exists()) {
                    Log.i("roman1", file.length() + "/");
                    // The file name comes from the current time in milliseconds, for example
                    // 1700000000000.png, so each pick writes a separate temp file.
                    String fname = FileHandler.getInstance().getRootPath() + "/hi7/cache/temp/" + System.currentTimeMillis()
                            + ".png";
                    Bitmap bitmap = BitmapUtil.compressBitmapByUri(data2.get(0).path); //需要根据设置的文件大小，压缩图片进行重新保存
                    // When the image cannot be decoded, nothing is uploaded, but the page has
                    // already received the local path.
                    if (bitmap == null) {
                        showToast("文件损坏，无法上传");
                        return;
                    }
                    try {
                        BitmapUtil.saveMyBitmap(bitmap, fname);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The bitmap is freed once it is saved, because the upload reads only the file
                    // at fname.
                    bitmap.recycle();
                    File file2 = new File(fname);
                    Log.i("roman2", file2.length() + "/");
                    // This activity is the callback, so the result arrives in onNetworkAction,
                    // which is expected under cmd 2008.
                    ConnectionManager.getInstance().requestUpLoadH5Files(
                            CommuConst.SessionId, file2, this);
                }

            }else if(requestCode == 291){
                String  mUrl = data.getStringExtra("path");
                if(!StringTools.isNull(mUrl)){
                    ConnectionManager.getInstance().requestUpLoadmediaToH5(
                            CommuConst.SessionId, new File(mUrl), this);
                }

            }else if (requestCode == 549) {
                // The duration is stored here because the upload response does not carry it back.
                seconds = data.getStringExtra("seconds");
                String mUrl = data.getStringExtra("path");
                ConnectionManager.getInstance().requestUpLoadH5AudioFiles(
                        CommuConst.SessionId, new File(mUrl), this);
            }
        }
    }
    @Override
    protected void onNetworkAction(int cmd, Response response) {
        super.onNetworkAction(cmd, response);
        // Every response is cast to ResultStatusResponse, and unsuccessful ones are dropped
        // without notice.
        ResultStatusResponse res = (ResultStatusResponse) response;
        if (res.getSuccess()) {

            if (cmd == 2008) {
				//头像&图片上传
                JSONObject jsonObject = getJsonObjectArray(res,"pic");
                mWebView.loadUrl("javascript:choosePic('" + jsonObject.toString() + "')");
            }else if(cmd == 2004){
                JSONObject jsonObject = getJsonObjectArray(res,"audio");
                mWebView.loadUrl("javascript:chooseAudio('" + jsonObject.toString() + "')");

            } else if (cmd == 2001) {
				//视频摄像的上传
                Toast.makeText(this, "视频上传成功", Toast.LENGTH_LONG).show();
				String mediaUrl = null, picUrl = null;
                // The two nulls are only initial values; getJsonObjectData reads both URLs from
                // the response itself.
                JSONObject jsonObject = getJsonObjectData(res, mediaUrl, picUrl);
                mWebView.loadUrl("javascript:chooseVideo('" + jsonObject.toString() + "')");
            }
        }
    }

    @NonNull
    private JSONObject getJsonObjectArray(ResultStatusResponse res,String type) {
        Toast.makeText(this, "上传成功", Toast.LENGTH_LONG).show();
        String url = null;
        try {
            // Expects a result shaped like {"data":[{"url":...}]} and uses only the first array
            // entry.
            url = ((JSONObject) res
                    .getResult().getJSONArray("data").get(0)).getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If parsing failed, url is still null, and the concatenation below then gives
        // IMG_SERVER_HOST followed by the text "null".
        if (!TextUtils.isEmpty(url)) {
            Log.i("roman", url);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // For audio, seconds "12" and url "/a.mp3" give
            // {"seconds":"12","pictUrl":IMG_SERVER_HOST+"/a.mp3"}. The key is pictUrl for audio as
            // well.
            if (type.equals("audio")) {
                jsonObject.put("seconds", seconds);
            }
            jsonObject.put("pictUrl", ConnectionManager.IMG_SERVER_HOST + url);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @NonNull
    private JSONObject getJsonObjectData(ResultStatusResponse res,String mediaUrl, String picutrl) {
        try {
            // Expects a "data" object holding both mediaUrl and picUrl. If either is missing, the
            // exception skips the remaining reads.
            JSONObject data = res
                    .getResult().getJSONObject("data");
            mediaUrl = data.getString("mediaUrl");
            picutrl = data.getString("picUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(mediaUrl)) {
            Log.i("roman", mediaUrl);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Both server paths get the image host prefix, and the page receives them as mediaUrl
            // and pictUrl.
            jsonObject.put("mediaUrl", ConnectionManager.IMG_SERVER_HOST + mediaUrl);
            jsonObject.put("pictUrl", ConnectionManager.IMG_SERVER_HOST + picutrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Each request code started here (548, 291, 549) must match a branch in onActivityResult, or
     * the result is ignored.
     */
    class MyClickListerer implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.top_left_img:
					// The left image finishes the activity directly, skipping the WebView history
					// that onBackAction walks through.
					finish();
					break;


				case R.id.ll_picture: {
					Intent intent = new Intent(MyWorkBroweActivity.this,
							PhotoSingleActivity.class);
					startActivityForResult(intent, 548);
				}
					break;
				case R.id.ll_video: {
					Intent intent2 = new Intent(MyWorkBroweActivity.this,
                            MediaRecorderActivity.class);
					startActivityForResult(intent2,
							291);
				}
					break;
				case R.id.ll_speech: {
					Intent intent3 = new Intent(
							MyWorkBroweActivity.this,
							AudioRecorderToH5Activity.class);
					startActivityForResult(intent3, 549);
				}
					break;
				default:
					break;
			}
		}

	}
}
