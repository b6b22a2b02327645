/*
 * Shows one work as a web page in a WebView and links that page to native actions: picking,
 * compressing and uploading pictures, audio and video, plus sharing, editing, deleting and setting
 * flags on the server. The intent extras tag, workId, workState and url are read once in onCreate
 * and drive everything else. A tag of "haichang" makes the header's right control a share button,
 * and any other value makes it open a settings menu. Native results reach the page through
 * javascript: URLs such as postStr, choosePic, chooseAudio, chooseVideo and dataBack, each
 * argument passed through toJsString. Uploads return through onNetworkAction, while menu requests
 * use OkHttpUtils with one of the two StringCallback classes.
 */
package com.obvanor.hi7.hi7client.ui.works;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.net.okhttp.OkHttpUtils;
import com.bravobex.studio.net.okhttp.callback.StringCallback;
import com.bravobex.studio.photos.PhotoBean;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;
import com.obvanor.hi7.hi7client.html.WebPreClientObject;
import com.obvanor.hi7.hi7client.network.CommuConst;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ui.response.JsonResponse;
import com.obvanor.hi7.hi7client.ui.response.UploadFileResponse;
import com.obvanor.hi7.hi7client.ui.response.UploadMediaFileResponse;
import com.obvanor.hi7.hi7client.utils.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWordDetailActivity extends SNavigationActivity {
	private SNSApplication app;
	private ImageView img_left, img_right;
	private ImageButton bt_bottom_show;

	private WebView mWebView;
	/**
	 * url is the page first loaded and also the reference host for openLink; workId goes into
	 * every share, edit and server request.
	 */
	private String url, workId;
	private View viewSetMenu, viewSteal;

	private TextView tv_set, tv_share, tv_edit, tv_del;
	private ImageView iv_steal_no, iv_steal_yes;
	/**
	 * tag picks between the "haichang" share mode and the settings-menu mode; workState is sent
	 * unchanged by the show/hide request.
	 */
	private String tag, workState;
	/**
	 * Set from the audio result (request 549) and read later when the audio upload's reply is
	 * turned into JSON for chooseAudio.
	 */
	private String seconds;
	private LinearLayout ll_steal_no, ll_steal_yes;
	private TextView top_center_label;
	private ImageView img_two_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SNSApplication) getApplication();
		tag = getIntent().getStringExtra("tag");
		workId = getIntent().getStringExtra("workId");
		workState = getIntent().getStringExtra("workState");
		url = getIntent().getStringExtra("url");
		setContentView(R.layout.activity_mywork_detail);
		registerHeadComponent();

		// The tag extra is required: if it is missing, getStringExtra returns null and this call
		// throws NullPointerException.
		if (tag.equals("haichang")) {
			setHeadTitle("Design");
			getRightLabel().setText("分 享");
		} else {
			setHeadTitle("my");
			getRightImg().setImageResource(R.mipmap.production_set);
		}

		registerComponent();
	}

	@Override
	protected void onRightTwoAction() {
		super.onRightTwoAction();
		// Same branching as onRightAction: in "haichang" mode both header actions open the share
		// page, otherwise both open the same settings popup.
		if (tag.equals("haichang")) {
			Intent intent = new Intent(this, ShareThirdActivity.class);
			intent.putExtra("url", ConnectionManager.SERVER_HOST
					+ "/plugin/share.html?workId=" + workId
					+ "&type=share&STOKEN=" + CommuConst.token);
			startActivity(intent);
		} else {
			// A fresh popup view is inflated on each tap, so the tv_* fields always point at the
			// menu currently shown.
			viewSetMenu = inflate(R.layout.popupwindow_mywork_set);
			showDownPopupWindow(top_center_label, viewSetMenu);
			tv_set = (TextView) viewSetMenu.findViewById(R.id.tv_set);
			tv_share = (TextView) viewSetMenu.findViewById(R.id.tv_share);
			tv_edit = (TextView) viewSetMenu.findViewById(R.id.tv_edit);
			tv_del = (TextView) viewSetMenu.findViewById(R.id.tv_del);
			tv_set.setOnClickListener(new MyClickListerer());
			tv_share.setOnClickListener(new MyClickListerer());
			tv_edit.setOnClickListener(new MyClickListerer());
			tv_del.setOnClickListener(new MyClickListerer());
		}

	}

	@Override
	protected void onRightAction() {
		super.onRightAction();
		if (tag.equals("haichang")) {
			Intent intent = new Intent(this, ShareThirdActivity.class);
			intent.putExtra("url", ConnectionManager.SERVER_HOST
					+ "/plugin/share.html?workId=" + workId
					+ "&type=share&STOKEN=" + CommuConst.token);
			startActivity(intent);
		} else {
			viewSetMenu = inflate(R.layout.popupwindow_mywork_set);
			showDownPopupWindow(top_center_label, viewSetMenu);
			tv_set = (TextView) viewSetMenu.findViewById(R.id.tv_set);
			tv_share = (TextView) viewSetMenu.findViewById(R.id.tv_share);
			tv_edit = (TextView) viewSetMenu.findViewById(R.id.tv_edit);
			tv_del = (TextView) viewSetMenu.findViewById(R.id.tv_del);
			tv_set.setOnClickListener(new MyClickListerer());
			tv_share.setOnClickListener(new MyClickListerer());
			tv_edit.setOnClickListener(new MyClickListerer());
			tv_del.setOnClickListener(new MyClickListerer());
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The "WXResponse" session value is not removed here, so each later resume passes the same
		// value to dataBack again until something else clears it.
		String response = (String) Session.getSession().get("WXResponse");
		if (StringTools.isNull(response)){
			return;
		}
		// onResume can run before registerComponent has set the WebView, so the null check keeps
		// this from failing.
		if(mWebView!=null){
			mWebView.loadUrl("javascript:dataBack(" + toJsString(response) + ")");
		}
	}

	private void registerComponent() {
		img_left = (ImageView) findViewById(R.id.top_left_img);
		img_right = (ImageView) findViewById(R.id.top_right_img);
		top_center_label = (TextView) findViewById(R.id.top_center_label);

		bt_bottom_show = (ImageButton) findViewById(R.id.bt_bottom_show);
		img_left.setOnClickListener(new MyClickListerer());
		img_right.setOnClickListener(new MyClickListerer());
		bt_bottom_show.setOnClickListener(new MyClickListerer());

		mWebView = (WebView) findViewById(R.id.webview);
		// Returning true from shouldOverrideUrlLoading keeps the WebView from navigating on its
		// own; openLink decides whether a link stays in the view or leaves the app.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The parameter named url shadows the field, so the page's own address is taken
				// from MyWordDetailActivity.this.url.
				openLink(MyWordDetailActivity.this, view, MyWordDetailActivity.this.url, url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling stops loading any page whose certificate fails, rather than showing
				// it.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Uses the same id 100 as closeProgressDialog in onPageFinished, so each page
				// start and finish open and close one dialog.
				showProgressDialog(100);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				closeProgressDialog(100);
				 // The page's init() function runs after every finished load, including in-app
				 // navigations handled by openLink.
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

		// LOAD_NO_CACHE makes each load fetch the work from the network rather than from the
		// WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Registered before the first loadUrl so that page's scripts can reach the PreWebViewFunc
		// bridge, bound to this work's id, from the start.
		mWebView.addJavascriptInterface(new WebPreClientObject(this, workId),
				"PreWebViewFunc");
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}

	}

	
	 @Override
	    public void onBackAction() {
		 // Back steps through the WebView's history first and leaves the screen only when there is
		 // no earlier page.
		 if (mWebView.canGoBack()) {
			 mWebView.goBack();
	        } else {
	            super.onBackAction();
	        }
	    }

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request 548 carries a list of PhotoBean under "images", and only its first entry is
			// used.
			if (requestCode == 548) {
				ArrayList<PhotoBean> list = (ArrayList<PhotoBean>) data
						.getSerializableExtra("images");
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("pictUrl", list.get(0).path);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The page gets the local path first, before compressing and uploading, so it can
				// show the picked image right away.
				mWebView.loadUrl("javascript:postStr(" + toJsString(jsonObject.toString())
						+ ")");

				File file = new File(list.get(0).path);
				if (file.exists()) {
					Log.i("roman1", file.length() + "/");
					// A name from the current time in milliseconds gives each compressed copy its
					// own file under hi7/cache/temp.
					String fname = FileHandler.getInstance().getRootPath()
							+ "/hi7/cache/temp/" + System.currentTimeMillis()
							+ ".png";
					Bitmap bitmap = BitmapUtil.compressBitmapByUri(list.get(0).path);
					// When the picture cannot be decoded, the user gets a toast and nothing is
					// uploaded, although postStr has already been called.
					if (bitmap == null) {
						showToast("文件损坏，无法上传");
						return;
					}
					try {
						BitmapUtil.saveMyBitmap(bitmap, fname);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Recycled after saving, because only the written file is needed for the
					// upload.
					bitmap.recycle();
					File file1 = new File(fname);
					Log.i("roman2", file1.length() + "/");
					ConnectionManager.getInstance().requestUpLoadH5Files(
							CommuConst.SessionId, file1,MyWordDetailActivity.this);
				}
			} else if (requestCode == 291) {
				String mUrl = data.getStringExtra("path");
				if(!StringTools.isNull(mUrl)){
					ConnectionManager.getInstance().requestUpLoadmediaToH5(
							CommuConst.SessionId, new File(mUrl),MyWordDetailActivity.this);
				}

			} else if (requestCode == 549) {
				// Kept in the field because the duration is needed only when the upload reply
				// comes back in onNetworkAction.
				seconds = data.getStringExtra("seconds");
				String mUrl = data.getStringExtra("path");
				ConnectionManager.getInstance().requestUpLoadH5AudioFiles(
						CommuConst.SessionId, new File(mUrl),MyWordDetailActivity.this);
			}
		}
	}

	@SuppressWarnings("UnusedAssignment")
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		super.onNetworkAction(cmd, response);
		JsonResponse res = (JsonResponse) response;
		// Only successful replies reach the page; a failed upload produces no JavaScript call.
		if (res.getSuccess()) {
			if (cmd == 2008) {
				JSONObject jsonObject = getJsonObjectArray((UploadFileResponse) res, "pic");
				mWebView.loadUrl("javascript:choosePic("
						+ toJsString(jsonObject.toString()) + ")");

			} else if (cmd == 2004) {
				JSONObject jsonObject = getJsonObjectArray((UploadFileResponse) res, "audio");
				mWebView.loadUrl("javascript:chooseAudio("
						+ toJsString(jsonObject.toString()) + ")");
			} else if (cmd == 2001) {
				Toast.makeText(MyWordDetailActivity.this, "视频上传成功",
						Toast.LENGTH_LONG).show();
				String mediaUrl = null;
				String picUrl = null;
				// getJsonObjectData replaces these two null arguments with the response's own
				// mediaUrl and picUrl, so only res affects the result.
				JSONObject jsonObject = getJsonObjectData((UploadMediaFileResponse) res, mediaUrl, picUrl);

				mWebView.loadUrl("javascript:chooseVideo("
						+ toJsString(jsonObject.toString()) + ")");
			}
		}
	}

	/**
	 * Builds a JavaScript string literal for a javascript: URL: JSONObject.quote adds quotes and
	 * escapes, then each % becomes %25 so that the URL's percent-decoding turns it back into %.
	 * For example, 50% "off" becomes "50%25 \"off\"" and the page receives 50% "off".
	 */
	private static String toJsString(String value) {
		return JSONObject.quote(value).replace("%", "%25");
	}

	@NonNull
	private JSONObject getJsonObjectArray(UploadFileResponse res, String type) {
		Toast.makeText(MyWordDetailActivity.this, "上传成功", Toast.LENGTH_LONG)
				.show();
		String path = res.url;
		if (!TextUtils.isEmpty(path)) {
			Log.i("roman", path);
		}
		JSONObject jsonObject = new JSONObject();
		try {
			if (type.equals("audio")) {
				jsonObject.put("seconds", seconds);
			}
			jsonObject.put("pictUrl",
					ConnectionManager.IMG_SERVER_HOST + path);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@NonNull
	private JSONObject getJsonObjectData(UploadMediaFileResponse res,
			String mediaUrl, String picUrl) {
		// The incoming parameter values are overwritten here, so callers can pass anything for
		// them.
		mediaUrl = res.mediaUrl;
		picUrl = res.picUrl;
		if (!TextUtils.isEmpty(mediaUrl)) {
			Log.i("roman", mediaUrl);
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject
					.put("mediaUrl",
							ConnectionManager.IMG_SERVER_HOST
									+ mediaUrl);
			jsonObject
					.put("pictUrl",
							ConnectionManager.IMG_SERVER_HOST + picUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Loads a link of the work page's own site (pageUrl's host) in view, which carries the page's
	 * bridge; any other link opens outside the app.
	 */
	public static void openLink(Context context, WebView view, String pageUrl, String url) {
		// A link with no host, such as a mailto: address, gives null here and is always handed to
		// another app.
		String host = Uri.parse(url).getHost();
		if (host != null && !TextUtils.isEmpty(pageUrl)
				&& host.equalsIgnoreCase(Uri.parse(pageUrl).getHost())) {
			view.loadUrl(url);
			return;
		}
		try {
			// With no app able to handle the link, the exception is only printed and the tap does
			// nothing.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One listener type handles every click on this screen by view id; each view gets its own
	 * instance, but none of them holds state.
	 */
	class MyClickListerer implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left_img:
				finish();
				break;
			// 设置上下架按钮
			case R.id.bt_bottom_show:
				// Sends workId and the workState received in the intent; the reply is shown by
				// MyStringCallback.
				OkHttpUtils.get()
						.url(ConnectionManager.SERVER_HOST + "/work/updateMyWork.action")
						.addParams("workId", workId)
						.addParams("workState", workState)
						.build()
						.execute(new MyStringCallback());
				break;
			// 点击分享
			case R.id.tv_share:
				if (tag.equals("haichang")) {
					Intent intent = new Intent(MyWordDetailActivity.this,
							ShareThirdActivity.class);
					intent.putExtra("url", ConnectionManager.SERVER_HOST
							+ "/plugin/share.html?workId=" + workId
							+ "&type=share&STOKEN=" + CommuConst.token);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MyWordDetailActivity.this,
							ShareModeActivity.class);
					intent.putExtra("workId", workId);
					intent.putExtra("url", ConnectionManager.SERVER_HOST
							+ "/plugin/share.html?workId=" + workId
							+ "&type=share&STOKEN=" + CommuConst.token);
					startActivity(intent);
				}
				// Closes the settings menu after starting the share screen, in both modes.
				popDismiss();
				break;
			// 弹出是否被盗刷的设置框
			case R.id.tv_set:
				viewSteal = inflate(R.layout.popupwindow_steal_set);
				// The flag popup is anchored to the bottom button, and its two rows get listeners
				// handled by the ll_steal_* cases below.
				showPopupWindow(bt_bottom_show, viewSteal);
				ll_steal_no = (LinearLayout) viewSteal
						.findViewById(R.id.ll_steal_no);
				ll_steal_yes = (LinearLayout) viewSteal
						.findViewById(R.id.ll_steal_yes);
				iv_steal_no = (ImageView) viewSteal
						.findViewById(R.id.iv_steal_no);
				iv_steal_yes = (ImageView) viewSteal
						.findViewById(R.id.iv_steal_yes);
				ll_steal_no.setOnClickListener(new MyClickListerer());
				ll_steal_yes.setOnClickListener(new MyClickListerer());
				break;
			// 编辑设置
			case R.id.tv_edit:
				Intent intent2 = new Intent(MyWordDetailActivity.this, MypenBoxActivity2.class);
				intent2.putExtra("tag", "edit");
				intent2.putExtra("workId", workId);
				intent2.putExtra("url", ConnectionManager.SERVER_HOST
						+ "/plugin/index.html?workId=" + workId
						+ "&type=edit&STOKEN=" + CommuConst.token);
				startActivity(intent2);
				popDismiss();
				break;
			// 我的作品详情中 删除按钮
			case R.id.tv_del:
				// Deletion is a save request with isDelete set to 1, and its reply goes to
				// MyStateStringCallback, which shows only a toast.
				OkHttpUtils.get()
						.url(ConnectionManager.SERVER_HOST + "/work/saveMyWork.action")
						.addParams("STOKEN", sharedPreferencesUtil.getToken())
						.addParams("workId", workId).addParams("isDelete", "1")
						.build().execute(new MyStateStringCallback());

				popupWindow.dismiss();

				break;
			// 设置是否被盗刷
			case R.id.ll_steal_yes:
				// The check icons switch at once, before the server answers, so they show the
				// choice even if the request fails.
				iv_steal_yes.setVisibility(View.VISIBLE);
				iv_steal_no.setVisibility(View.GONE);
				OkHttpUtils.get()
						.url(ConnectionManager.SERVER_HOST + "/work/saveMyWork.action")
						.addParams("STOKEN", sharedPreferencesUtil.getToken())
						.addParams("workId", workId).addParams("isStolen", "1")
						.build().execute(new MyStringCallback());

				popupWindow.dismiss();

				break;
			case R.id.ll_steal_no:
				iv_steal_no.setVisibility(View.VISIBLE);
				iv_steal_yes.setVisibility(View.GONE);
				OkHttpUtils.get()
						.url(ConnectionManager.SERVER_HOST + "/work/saveMyWork.action")
						.addParams("STOKEN", sharedPreferencesUtil.getToken())
						.addParams("workId", workId).addParams("isStolen", "0")
						.build().execute(new MyStringCallback());

				popupWindow.dismiss();
				break;
			}
		}
	}

	// 返回结果
	public class MyStringCallback extends StringCallback {

		@Override
		public void onError(Call call, Exception e) {
			Toast.makeText(MyWordDetailActivity.this, "服务器错误", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onResponse(String response) {

			try {
				JSONObject jsonObject = new JSONObject(response);
				// A reply without a boolean "success" throws JSONException, which is only printed,
				// so the user sees nothing.
				if (jsonObject.getBoolean("success")) {
					final Dialog builder = new Dialog(MyWordDetailActivity.this,
							R.style.tips_dialog);
					builder.setContentView(R.layout.tips_dialog);
					TextView title = (TextView) builder
							.findViewById(R.id.dialog_title);
					EditText content = (EditText) builder
							.findViewById(R.id.dialog_content);
					// The dialog layout's text field is hidden, because this dialog only shows a
					// title and a confirm button.
					content.setVisibility(View.GONE);
					Button confirm_btn = (Button) builder
							.findViewById(R.id.dialog_sure);
					title.setText("审核通过后，作品会在嗨场出现哦~");
					confirm_btn.setText("确定");
					confirm_btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							builder.dismiss();
						}
					});
					builder.show();
				} else {
					Toast.makeText(MyWordDetailActivity.this,
							jsonObject.getString("msg"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	// 状态操作的返回结果
	public class MyStateStringCallback extends StringCallback {

		@Override
		public void onError(Call call, Exception e) {
			Toast.makeText(MyWordDetailActivity.this, "服务器错误", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onResponse(String response) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getBoolean("success")) {
					Toast.makeText(MyWordDetailActivity.this, "操作成功", Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(MyWordDetailActivity.this,
							jsonObject.getString("msg"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
