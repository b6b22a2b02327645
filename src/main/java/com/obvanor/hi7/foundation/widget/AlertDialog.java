package com.obvanor.hi7.foundation.widget;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanor.hi7.foundation.R;
import com.obvanor.hi7.foundation.app.BaseToolbarActivity;

/**
 * Alert dialog built on BaseDialog, adding title, message, an optional custom view and preset
 * button pairs.
 */
@SuppressLint("ValidFragment")
public class AlertDialog extends BaseDialog {

	//按钮序号 -- “是”
	public final static int BUTTON_INDEX_YES = -4;
	//按钮序号 -- “否”
	public final static int BUTTON_INDEX_NO = -3;
	//按钮序号 -- “确定”
	public final static int BUTTON_INDEX_OK = -2;
	//按钮序号 -- “重试”
	public final static int BUTTON_INDEX_RETRY = -5;

	//标题文本资源 ID
	protected int mTitleResId;
	//标题文本
	protected CharSequence mTitle;
	//消息文本资源 ID
	protected int mMessageResId;
	//消息文本
	protected CharSequence mMessage;
	//消息文本对齐
	protected int mMessageGravity = Gravity.CENTER;
	//自定义的内容界面
	protected View mCustomView;
	//自定义界面资源
	protected int mCustomViewResId;
	//自定义内容视图容器的参数
	protected LinearLayout.LayoutParams mCustomLayoutParams;
	//消息文本视图
	protected TextView mMessageView;

	/**
	 * These keys are shared by onSaveInstanceState and onCreate; they must stay identical or
	 * restored state is lost.
	 */
	private static final String titleResIdKey = "titleResId";
	private static final String titleTextKey = "titleText";
	private static final String messageResIdKey = "messageResId";
	private static final String messageTextKey = "messageText";
	private static final String messageGravityKey = "messageGravity";
	private static final String customViewResIdKey = "customViewResId";
	private static final String customViewGravityKey = "customViewGravity";

	//自定义界面容器视图的对齐
	private int customViewGravity = Gravity.CENTER;

	/**
	 * 默认构造函数
	 */
	public AlertDialog() {
		this(0, 0);
	}

	/**
	 * 构造函数 <br/>
	 * @param layoutResId 布局 ID
	 * @param styleId style id
	 */
	public AlertDialog(@LayoutRes int layoutResId, @StyleRes int styleId) {
		super(layoutResId, styleId);
	}

	/**
	 * <p>设置单一 “确定” 对话框按钮</p>
	 * 按钮 ID 为 {@link R.id#alert_dialog_button_ok alert_dialog_button_ok}，对应的 "标签号" 为 {@link R.string#ok ok}
	 *
	 */
	public AlertDialog setButtonOk() {
		// Labels and ids are matched by position, so both calls must list buttons in the same
		// order.
		setButtons(R.string.ok);
		setButtonIds(R.id.alert_dialog_button_ok);
		return this;
	}

	/**
	 * <p>设置“是” 和 “否” 对话框按钮</p>
	 * “是”按钮 ID 为 {@link R.id#alert_dialog_button_yes alert_dialog_button_yes}，对应的 "标签号" 为 {@link R.string#yes yes}<br />
	 * “否”按钮 ID {@link R.id#alert_dialog_button_no alert_dialog_button_no}，对应的 "标签号" 为 {@link R.string#no no}
	 *
	 */
	public AlertDialog setButtonNoAndYes() {
		setButtons(R.string.no, R.string.yes);
		setButtonIds(R.id.alert_dialog_button_no, R.id.alert_dialog_button_yes);
		return this;
	}

	/**
	 * <p>设置 “取消” 和 “重试” 按钮</p>
	 * “取消”按钮 ID 为 {@link R.id#base_dialog_button_cancel base_dialog_button_cancel}，对应的 "标签号" 为 {@link R.string#cancel cancel}<br />
	 * “重试”按钮 ID {@link R.id#alert_dialog_button_retry alert_dialog_button_retry}，对应的 "标签号" 为 {@link R.string#retry retry}
	 *
	 */
	public AlertDialog setButtonCancelAndRetry() {
		setButtons(R.string.cancel, R.string.retry);
		// Cancel uses the base dialog id, so its click is handled by the superclass.
		setButtonIds(R.id.base_dialog_button_cancel, R.id.alert_dialog_button_retry);
		return this;
	}

	/**
	 * <p>设置 “取消” 和 “确定” 按钮</p>
	 * “取消”按钮 ID 为 {@link R.id#base_dialog_button_cancel base_dialog_button_cancel}，对应的 "标签号" 为 {@link R.string#cancel cancel}<br />
	 * “确定”按钮 ID {@link R.id#alert_dialog_button_ok alert_dialog_button_ok}，对应的 "标签号" 为 {@link R.string#ok ok}
	 *
	 */
	public AlertDialog setButtonCancelAndOk() {
		setButtons(R.string.cancel, R.string.ok);
		setButtonIds(R.id.base_dialog_button_cancel, R.id.alert_dialog_button_ok);
		return this;
	}

	/**
	 * 设置对话框标题
	 * @param resId 标题文本资源 ID
	 * @return this
	 */
	public AlertDialog setTitle(@StringRes int resId) {
		// Resource id and text are exclusive; setting one clears the other.
		mTitle = null;
		mTitleResId = resId;
		return this;
	}

	/**
	 * 设置对话框标题
	 * @param text 标题文本
	 * @return this
	 */
	public AlertDialog setTitle(CharSequence text) {
		mTitle = text;
		mTitleResId = 0;
		return this;
	}

	/**
	 * 设置对话框消息内容
	 * @param resId 消息文本资源 ID
	 * @return this
	 */
	public AlertDialog setMessage(@StringRes int resId) {
		mMessage = null;
		mMessageResId = resId;
		return this;
	}

	/**
	 * 设置对话框消息内容
	 * @param message 消息文本
	 * @return this
	 */
	public AlertDialog setMessage(CharSequence message) {
		mMessage = message;
		mMessageResId = 0;
		return this;
	}

	/**
	 * 设置对话框消息位置<br />
	 * @param gravity 消息文本位置
	 * @return this
	 */
	public AlertDialog setMessageGravity(int gravity) {
		// Applies at once if the view already exists and is kept for later builds.
		if(mMessageView != null) {
			mMessageView.setGravity(gravity);
		}
		mMessageGravity = gravity;
		return this;
	}

	/**
	 * 指定自定义视图，该视图会被添加到消息文本的下方
	 * @param resId 自定义视图的布局文件
	 * @return this
	 * @see #setCustomView(View, android.widget.LinearLayout.LayoutParams)
	 */
	public AlertDialog setCustomView(@LayoutRes int resId) {
		mCustomViewResId = resId;
		mCustomView = null;
		return this;
	}

	/**
	 * 指定自定义视图，该视图会被添加到消息文本的下方
	 * @param view 自定义视图
	 * @return this
	 * @see #setCustomView(int)
	 * @see #setCustomViewContainerGravity(int)
	 * @see #setCustomView(View, android.widget.LinearLayout.LayoutParams)
	 */
	public AlertDialog setCustomView(View view) {
		// Clears the resource id but keeps any earlier layout params.
		mCustomViewResId = 0;
		mCustomView = view;
		return this;
	}

	/**
	 * 指定自定义视图，该视图会被添加到消息文本的下方
	 * @param lp 视图的布局参数，视图是添加到线性布局{@link android.widget.LinearLayout.LayoutParams}中
	 * @return this
	 * @see #setCustomView(int)
	 * @see #setCustomViewContainerGravity(int)
	 * @see #setCustomView(View)
	 */
	public AlertDialog setCustomView(View view, LinearLayout.LayoutParams lp) {
		mCustomViewResId = 0;
		mCustomView = view;
		mCustomLayoutParams = lp;
		return this;
	}

	/**
	 * 设置自定义视图容器的 gravity 和它在对齐方式
	 * @return this
	 * @see #setCustomView(int)
	 * @see #setCustomView(View)
	 */
	public AlertDialog setCustomViewContainerGravity(int gravity) {
		customViewGravity = gravity;
		return this;
	}

	@Override
	protected void createSubViews(ViewGroup rootView) {
		// The default content is chosen before super so it is in place when the base class builds
		// the views.
		if(mContentResId == 0 && mContentView == null)
			setContent(R.layout.dialog_alert_content);
		super.createSubViews(rootView);
		if(mTitleResId != 0)
			((TextView)rootView.findViewById(R.id.alert_dialog_content_title)).setText(mTitleResId);
		else if(!TextUtils.isEmpty(mTitle))
			((TextView)rootView.findViewById(R.id.alert_dialog_content_title)).setText(mTitle);
		else {
			// Without a title its divider line is hidden as well.
			rootView.findViewById(R.id.alert_dialog_content_title).setVisibility(View.GONE);
			rootView.findViewById(R.id.alert_dialog_content_line).setVisibility(View.GONE);
		}
		mMessageView = (TextView) rootView.findViewById(R.id.alert_dialog_content_message);
		mMessageView.setGravity(mMessageGravity);
		// A resource id takes precedence over text; with neither, the message view is hidden.
		if(mMessageResId != 0) {
			mMessageView.setText(mMessageResId);
		} else if(!TextUtils.isEmpty(mMessage))
			mMessageView.setText(mMessage);
		else
			mMessageView.setVisibility(View.GONE);
		LinearLayout customViewContainer = (LinearLayout) rootView.findViewById(R.id.alert_dialog_custom_content);
		customViewContainer.setGravity(customViewGravity);
		if(mCustomViewResId != 0)
			ViewGroup.inflate(getContext(), mCustomViewResId, customViewContainer);
		else if(mCustomView != null) {
			if(mCustomView.getParent() instanceof ViewGroup)
				((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
			if(mCustomLayoutParams != null) {
				// A View can have only one parent, so mCustomView cannot be added here while it is
				// still attached elsewhere.
				customViewContainer.addView(mCustomView, mCustomLayoutParams);
			} else {
				customViewContainer.addView(mCustomView);
			}
		} else
			rootView.findViewById(R.id.alert_dialog_custom_content).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		int res = view.getId();
		int i = -1;
		// Every button constant is below -1, so i < -1 marks a button of this class and -1 means
		// not matched.
		if(res == R.id.alert_dialog_button_ok)
			i = BUTTON_INDEX_OK;
		else if(res == R.id.alert_dialog_button_yes)
			i = BUTTON_INDEX_YES;
		else if(res == R.id.alert_dialog_button_no)
			i = BUTTON_INDEX_NO;
		else if(res == R.id.alert_dialog_button_retry)
			i = BUTTON_INDEX_RETRY;
		// 只有本类定义的按钮自行处理，其余交给父类
		if(i < -1) {
			// Fast repeated taps are ignored, so the dialog dismisses and the listener fires once.
			if(!BaseToolbarActivity.isFastMultiClick(view)) {
				dismissAllowingStateLoss();
				if(mListener != null) {
					mListener.onButtonClick(this, i);
				}
			}
		} else
			super.onClick(view);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null) {
			// Only ids, texts and gravities come back; a View passed to setCustomView and its
			// layout params do not.
			mTitleResId = savedInstanceState.getInt(titleResIdKey);
			mTitle = savedInstanceState.getCharSequence(titleTextKey, null);
			mMessageResId = savedInstanceState.getInt(messageResIdKey);
			mMessage = savedInstanceState.getCharSequence(messageTextKey, null);
			mMessageGravity = savedInstanceState.getInt(messageGravityKey);
			mCustomViewResId = savedInstanceState.getInt(customViewResIdKey);
			customViewGravity = savedInstanceState.getInt(customViewGravityKey);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(titleResIdKey, mTitleResId);
		outState.putCharSequence(titleTextKey, mTitle);
		outState.putInt(messageResIdKey, mMessageResId);
		outState.putCharSequence(messageTextKey, mMessage);
		outState.putInt(messageGravityKey, mMessageGravity);
		outState.putInt(customViewResIdKey, mCustomViewResId);
		outState.putInt(customViewGravityKey, customViewGravity);
		//暂不支持保存自定义视图
	}

}
