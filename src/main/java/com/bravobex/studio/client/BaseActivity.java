/*
 * Base activity that stays registered with AppManager for its lifetime and acts as the
 * ICommuDataListener for network tasks. It turns listener callbacks into overridable hooks keyed
 * by the task's command id. Progress callbacks show or hide an optional loading panel, which
 * subclasses enable with registerProgressPanel after setContentView, because findViewById finds
 * nothing before the content is set. It also reads the screen size once, holds a
 * SharedPreferencesUtil instance, and offers toast, message dialog and popup helpers.
 */
package com.bravobex.studio.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bravobex.studio.commu.net.HandlerException;
import com.bravobex.studio.commu.net.ICommuDataListener;
import com.bravobex.studio.commu.net.NetWorkTask;
import com.bravobex.studio.commu.parse.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvanor.hi7.hi7client.utils.SharedPreferencesUtil;

/**
 * 界面基类：接收网络任务的回调（ICommuDataListener），转给 onNetworkAction / onErrorAction /
 * onProgressAction；带加载面板、提示、弹出窗口与用户偏好设置。
 */
public class BaseActivity extends Activity implements ICommuDataListener {
	/** 登录后为 true：界面已在后台运行过 */
	public static boolean isBackRunning = false;
	protected SharedPreferencesUtil sharedPreferencesUtil;
	/**
	 * Only one popup exists at a time, because each show method dismisses the current one before
	 * replacing this reference.
	 */
	protected PopupWindow popupWindow;
	/**
	 * Null until registerProgressPanel finds the view; showProgressDialog and closeProgressDialog
	 * do nothing while it is null.
	 */
	protected View progressPanel;
	/**
	 * Screen width and height in pixels, read once in onCreate.
	 */
	public int mWidth, mHeight;
	/**
	 * Null until initDisplayImageOption builds it.
	 */
	protected DisplayImageOptions options;
	protected ImageLoadingListener animateFirstListener = new SimpleImageLoadingListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so the list holds exactly the BaseActivity
		// instances between those two calls.
		AppManager.getInstance().addActivity(this);
		sharedPreferencesUtil = SharedPreferencesUtil.getInstances(this);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		mWidth = metrics.widthPixels;
		mHeight = metrics.heightPixels;
	}

	@Override
	protected void onDestroy() {
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/** 加载面板：布局里的 screen_loading_layout，没有则不显示 */
	protected void registerProgressPanel() {
		progressPanel = findViewById(com.obvanor.hi7.hi7client.R.id.screen_loading_layout);
	}

	/**
	 * The key is not used: one panel serves every task.
	 */
	protected void showProgressDialog(int key) {
		if (progressPanel != null) {
			progressPanel.setVisibility(View.VISIBLE);
		}
	}

	protected void closeProgressDialog(int key) {
		if (progressPanel != null) {
			progressPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * radius becomes the RoundedBitmapDisplayer corner radius. Images are cached in memory and on
	 * disk and decoded as RGB_565, which uses two bytes per pixel and has no alpha.
	 */
	protected void initDisplayImageOption(int radius) {
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(radius)).build();
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public View inflate(int layout) {
		// Inflates with no parent, so the layout params on the layout's root take effect only once
		// the view is added to a container.
		return LayoutInflater.from(this).inflate(layout, null);
	}

	protected void onBackAction() {
		finish();
	}

	protected void onBackAction(int resultCode) {
		// The result is set before finish, so the caller's onActivityResult gets resultCode with
		// no data Intent.
		setResult(resultCode);
		finish();
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void startActivityForResult(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(this, cls), requestCode);
	}

	protected void showMsgDialog(String msg) {
		showMsgDialog(msg, "确定", null);
	}

	protected void showMsgDialog(String msg, String button, final PopupDialog.DialogOnClickListener listener) {
		final PopupDialog dialog = new PopupDialog(this);
		dialog.setMessage(msg);
		// The wrapper closes the dialog and then calls listener if one is given. PopupDialog's own
		// handler then calls close again, which does nothing because the dialog is no longer
		// showing.
		dialog.setPositiveButton(button, new PopupDialog.DialogOnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.close();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		// PopupDialog.show does not use these sizes, so -1 has no effect.
		dialog.show(getWindow().getDecorView(), -1, -1);
	}

	/** 在 anchor 上居中弹出 content */
	protected void showPopupWindow(View anchor, View content) {
		popDismiss();
		// The final true makes the window focusable. It spans the full width, wraps its content
		// height, and is centred over anchor's window.
		popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	/** 在 anchor 下方弹出 content */
	protected void showDownPopupWindow(View anchor, View content) {
		popDismiss();
		// Sized to its content and placed below anchor's bottom-left corner.
		popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(anchor);
	}

	protected void popDismiss() {
		// Does nothing when there is no popup or it is already hidden.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Hook for a finished task; subclasses switch on cmd. response is null when the task had no
	 * parser or the parser returned no Response for that command.
	 */
	protected void onNetworkAction(int cmd, Response response) {
	}

	/**
	 * Hook for a failed task. ex.getCode() is -1 when NetWorkEndPoint wrapped an exception that
	 * was not a HandlerException.
	 */
	protected void onErrorAction(int cmd, HandlerException ex) {
	}

	protected void onProgressAction(NetWorkTask task, int percent) {
	}

	@Override
	public void showConnectionProgress(NetWorkTask task) {
		showProgressDialog(task.getCommandId());
	}

	@Override
	public void closeConnectionProgress(NetWorkTask task) {
		closeProgressDialog(task.getCommandId());
	}

	@Override
	public int checkNetworkState() {
		return 1;
	}

	@Override
	public void onError(HandlerException ex) {
		// NetWorkEndPoint sets the command id on ex just before this runs on the main thread.
		onErrorAction(ex.getCommandId(), ex);
	}

	@Override
	public void onProgress(NetWorkTask task, int rate) {
		onProgressAction(task, rate);
	}

	@Override
	public void onFinished(NetWorkTask task, Response response) {
		onNetworkAction(task.getCommandId(), response);
	}
}
