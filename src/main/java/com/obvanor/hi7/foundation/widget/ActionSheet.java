/*
 * Shows a list of text actions as a dialog anchored to the bottom of the screen, with an optional
 * title and cancel item, built through chained setters. The setters only fill fields. onCreateView
 * inflates the layout and calls setupViews to turn those fields into visible, clickable items, and
 * onStart then stretches the window to full width at the bottom. The actions and tags lists are
 * parallel, so the integer tag on a clicked item indexes both. The listener gets that index and
 * the matching value, or ITEM_INDEX_CANCEL with null when the sheet is cancelled.
 */
package com.obvanor.hi7.foundation.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanor.hi7.foundation.Foundation;
import com.obvanor.hi7.foundation.R;
import com.obvanor.hi7.foundation.app.ActivityManager;

import org.xmlpull.v1.XmlPullParser;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * None of the fields is written to a Bundle, so a sheet recreated through the no-argument
 * constructor has the default layout and style and no actions, title or listener.
 */
@SuppressLint("ValidFragment")
public class ActionSheet extends DialogFragment implements View.OnClickListener {

	//无效动作项序号
	public final static int ITEM_INDEX_CANCEL = -1;
	//动作布局ID
	private int layoutResId;
	//标题文本
	private CharSequence title;
	//取消文本
	private CharSequence cancelText;
	//动作列表
	private List<CharSequence> actions;
	//标签列表，和动作列表的元素数目一致
	private List<Object> tags;
	//监听动作事件
	private OnActionSelectedListener listener;
	//是否已经初始化过子视图
	private boolean viewsInitialized;

	/**
	 * 动作单
	 */
	public static interface OnActionSelectedListener {
		/**
		 * 当选择了某个动作单项时
		 * @param sheet 动作单
		 * @param itemIndex 动作单项序号，如果无效则是 {@link #ITEM_INDEX_CANCEL}
		 * @param value 动作项关联的值
		 */
		void onActionSelected(ActionSheet sheet, int itemIndex, @Nullable Object value);
	}

	/**
	 * 默认构造函数
	 */
	public ActionSheet() {
		// Zero for both arguments makes initActionSheet pick the default layout and theme.
		this(0, 0);
	}

	/**
	 * 构造函数
	 * @param layoutResId 布局 ID
	 */
	public ActionSheet(@LayoutRes int layoutResId, @StyleRes int styleId) {
		initActionSheet(layoutResId, styleId);
	}
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.action_sheet_item_cancel) {
			// The sheet is dismissed before the listener runs, so the listener may open another
			// dialog.
			dismissAllowingStateLoss();
			if(listener != null)
				listener.onActionSelected(this, ITEM_INDEX_CANCEL, null);
		} else {
			Object tag = view.getTag();
			// Action items carry their Integer position as a tag (set in setupViews); other
			// clicked views without a numeric tag are ignored.
			if(tag != null && tag instanceof Number) {
				dismissAllowingStateLoss();
				int index = ((Number) tag).intValue();
				// After setActions, tags is null, so every action reports a null value.
				Object value = (tags == null ? null : tags.get(index));
				if(listener != null)
					listener.onActionSelected(this, index, value);
			}
		}
	}



	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(container != null) {
			// An earlier action_sheet_container left inside the container is removed before a new
			// layout is inflated into it.
			View oldContainer = container.findViewById(R.id.action_sheet_container);
			if(oldContainer != null) {
				container.removeView(oldContainer);
			}
		}
		//获得 content view
		View rootView = inflater.inflate(layoutResId, container, false);

		// Clearing the flag lets setupViews fill this newly inflated tree; otherwise it would
		// return at once on the second creation.
		viewsInitialized = false;
		setupViews((ViewGroup) rootView);
		return rootView;
	}

	@Override
	public void onStart() {
		Dialog dialog = getDialog();
		if(dialog != null) {
			Window window = dialog.getWindow();
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The window becomes full width, wraps its content and sits at the bottom, and this is
			// done before super.onStart shows the dialog.
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.BOTTOM;
			window.setAttributes(params);
			window.setWindowAnimations(R.style.defaultActionSheetAnimation);
		}
		super.onStart();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// This covers cancelling through back or an outside touch. The cancel item's own click
		// dismisses without cancelling, so the listener is not told twice.
		if(listener != null)
			listener.onActionSelected(this, ITEM_INDEX_CANCEL, null);
	}

	/**
	 * 添加一个动作
	 * @param action 动作字符串
	 * @param value 标签
	 * @return this
	 */
	public ActionSheet addAction(@NonNull String action, Object value) {
		// Empty or null text is skipped together with its value, which keeps actions and tags the
		// same length.
		if(!TextUtils.isEmpty(action)) {
			if(actions == null) {
				actions = new LinkedList<>();
			}
			if(tags == null) {
				tags = new LinkedList<>();
			}
			actions.add(action);
			tags.add(value);
		}
		return this;
	}

	/**
	 * 添加一个动作
	 * @param actionId 动作文本资源 ID
	 * @return this
	 */
	public ActionSheet addAction(@StringRes int actionId) {
		// Adds the action with a null value.
		return addAction(actionId, null);
	}

	/**
	 * 添加一个动作
	 * @param actionId 动作文本资源 ID
	 * @param value 动作标签
	 * @return this
	 */
	public ActionSheet addAction(@StringRes int actionId, Object value) {
		// A resource ID of 0 adds nothing. Otherwise the string is resolved at once through the
		// application context.
		if(actionId != 0) {
			if(actions == null) {
				actions = new LinkedList<>();
			}
			if(tags == null) {
				tags = new LinkedList<>();
			}
			String action = Foundation.shareInstance().currentApplication().getString(actionId);
			actions.add(action);
			tags.add(value);
		}
		return this;
	}



	/**
	 * 添加一个动作
	 * @param action 动作字符串
	 * @return this
	 */
	public ActionSheet addAction(@NonNull String action) {
		return addAction(action, null);
	}


	/**
	 * 是否可以点击取消
	 */
    public ActionSheet canCancel(boolean b) {
		// This flag also decides, in setupViews, whether the cancel item is shown.
		setCancelable(b);
		return this;
    }


	/**
	 * 复制一个ActionSheet
	 * @return 复制得到的ActionSheet
	 */
	public ActionSheet copy() {
		// The copy shares the same actions and tags list objects, so later additions to either
		// sheet show in both. cancelText is not carried over, and the style and cancelable flag
		// return to their defaults.
		ActionSheet sheet = new ActionSheet();
		sheet.layoutResId = layoutResId;
		sheet.title = title;
		sheet.actions = actions;
		sheet.listener = listener;
		sheet.tags = tags;
		return sheet;
	}

	/**
	 * 初始化 ActionSheet
	 * @param layoutResId layout ID
	 */
	protected void initActionSheet(@LayoutRes int layoutResId, @StyleRes int styleId) {
		// A layout ID of 0 falls back to action_sheet_default, and a style ID of 0 falls back to
		// themeDefaultActionSheet.
		if(layoutResId != 0) {
			this.layoutResId = layoutResId;
		} else {
			this.layoutResId = R.layout.action_sheet_default;
		}
		setCancelable(true);
		if(styleId == 0) {
			setStyle(STYLE_NORMAL, R.style.themeDefaultActionSheet);
		} else {
			setStyle(STYLE_NORMAL, styleId);
		}
	}

	/**
	 * 添加一个标题栏
	 * @param titleResId 标题文本 ID
	 * @return this ActionSheet
	 */
	public ActionSheet setTitle(@StringRes int titleResId) {
		if(titleResId != 0) {
			// getText keeps any styling in the resource, unlike the plain getString used for
			// actions.
			title = Foundation.shareInstance().currentApplication().getText(titleResId);
		} else {
			title = null;
		}
		return this;
	}

	/**
	 * 添加一个标题栏
	 * @param title 标题文本
	 * @return this ActionSheet
	 */
	public ActionSheet setTitle(@Nullable CharSequence title) {
		this.title = title;
		return this;
	}

    /**
     * 覆盖默认取消文字
     */
    public ActionSheet setCancelText(@StringRes int cancelTextId) {
        if(cancelTextId != 0) {
            cancelText = Foundation.shareInstance().currentApplication().getText(cancelTextId);
        } else {
            cancelText = null;
        }
        return this;
    }

    /**
     * 覆盖默认取消文字
     */
    public ActionSheet setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    /**
     * 设置动作列表
     * @return this
     */
	public ActionSheet setActions(@NonNull CharSequence... actions) {
		if(actions != null) {
			this.actions = Arrays.asList(actions);
			// Replacing the actions drops all previously added values.
			this.tags = null;
		}
		return this;
	}

	/**
	 * 设置动作列表
	 * @return this
	 */
	public ActionSheet setActions(@NonNull List<CharSequence> actions) {
		if(actions != null) {
			this.actions = actions;
			this.tags = null;
		}
		return this;
	}


	/**
	 * 添加一个监听动作选择事件，如果添加多次监听，只有最后一个会生效
	 * @param listener 动作监听器
	 * @return this
	 */
	public ActionSheet setListener(OnActionSelectedListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * 展示动作表
	 */
	public void show() {
		show("");
	}

	/**
	 * 展示动作表
	 */
	public void show(String tag) {
		// If the top activity is not a FragmentActivity, nothing is shown and no error is raised.
		Activity activity = ActivityManager.getActivityManager().getTopActivity();
		if(activity instanceof FragmentActivity) {
			show(((FragmentActivity) activity).getSupportFragmentManager(), tag);
		}
	}

	private void setupViews(ViewGroup view) {
		// Views are set up only once per inflated view.
		if(viewsInitialized) {
			return;
		} else {
			viewsInitialized = true;
		}
		// A cancelable sheet wires the cancel item to onClick. Otherwise the dialog itself is made
		// non-cancelable and the item is hidden. Either way the layout must contain
		// action_sheet_item_cancel.
		if(isCancelable()) {
			TextView cancel = (TextView) view.findViewById(R.id.action_sheet_item_cancel);
			cancel.setOnClickListener(this);
			cancel.setClickable(true);
            if(!TextUtils.isEmpty(cancelText)){
                //设置cancel文字
                cancel.setText(cancelText);
            }
		} else {
			getDialog().setCancelable(false);
			view.findViewById(R.id.action_sheet_item_cancel).setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(title)) {
			TextView tv = (TextView) view.findViewById(R.id.action_sheet_item_title);
			tv.setText(title);
		} else
			view.findViewById(R.id.action_sheet_item_title).setVisibility(View.GONE);

		TextView firstItem = (TextView) view.findViewById(R.id.action_sheet_item_first);
		TextView detailItem = (TextView) view.findViewById(R.id.action_sheet_item_detail);
		TextView lastItem = (TextView) view.findViewById(R.id.action_sheet_item_last);
		TextView oneItem = (TextView) view.findViewById(R.id.action_sheet_item_one);

		// All four slots are hidden first; only the ones used for the current actions are shown
		// again below.
		if(firstItem != null)
			firstItem.setVisibility(View.GONE);
		if(detailItem != null)
			detailItem.setVisibility(View.GONE);
		if(lastItem != null)
			lastItem.setVisibility(View.GONE);
		if(oneItem != null)
			oneItem.setVisibility(View.GONE);

		int count = (actions == null ? 0 : actions.size());
		if(count != 0) {
			//按照需要创建动作项目
			if(count == 1) {
				// A single action goes into action_sheet_item_one when the layout has it,
				// otherwise into the detail slot.
				TextView tv = (oneItem != null ? oneItem : detailItem);
				if(tv == null) {
					Log.e("ActionSheet", "没有找到 ID 等于 action_sheet_item_detail 的 TextView");
				} else {
					tv.setText(actions.get(0));
					tv.setTag(0);
					tv.setOnClickListener(this);
					tv.setClickable(true);
					tv.setVisibility(View.VISIBLE);
				}
			} else {
				// For two or more actions, the layout XML is parsed again until the parser stops
				// on the TextView whose android:id is action_sheet_item_detail. That tag's
				// attributes then serve as the template for extra items. A parse error leaves
				// foundTemplateItem false, and no actions are shown.
				XmlResourceParser xmlParser = getResources().getLayout(layoutResId);
				boolean foundTemplateItem = false;
				try {
					do {
						int event = xmlParser.next();
						if(event == XmlPullParser.END_DOCUMENT) {
							break;
						} else if(event == XmlPullParser.START_TAG){
							String viewType = xmlParser.getName();
							if(viewType != null && viewType.equals("TextView")) {
								int viewId = xmlParser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", 0);
								if(viewId == R.id.action_sheet_item_detail) {
									foundTemplateItem = true;
									break;
								}
							}
						}
					} while(true);
				} catch (Exception e) {}

				if(foundTemplateItem) {
					// The parser still stands on the template tag, so the same attributes style
					// both each new TextView and its LinearLayout parameters.
					AttributeSet attributes = Xml.asAttributeSet(xmlParser);
					// New items are inserted at the template's position plus the loop index. For
					// three actions with first and last slots present, only the middle one is
					// created, at the index just after the hidden template.
					int index = view.indexOfChild(detailItem);
					for(int i = 0; i < count; i++) {
						TextView tv = null;
						// The first and last actions use their dedicated slots when present, so
						// the ends can look different from the middle items.
						if(i == 0 && firstItem != null) {
							tv = firstItem;
						} else if(i == count - 1 && lastItem != null) {
							tv = lastItem;
						} else {
							tv = new TextView(getContext(), attributes);
							view.addView(tv, index + i, new LinearLayout.LayoutParams(getContext(), attributes));
						}
						// Each action view gets ID -1, so onClick never takes it for the cancel
						// item and identifies it by its tag alone.
						tv.setId(ITEM_INDEX_CANCEL);
						tv.setText(actions.get(i));
						tv.setTag(i);
						tv.setOnClickListener(this);
						tv.setClickable(true);
						tv.setVisibility(View.VISIBLE);
					}
				}
				// The parser is closed only on this multi-action path, the only path that opens
				// it.
				xmlParser.close();
			}
		}

	}

}
