/*
 * Provides a DialogFragment whose body is a layout resource, with optional content and a row of
 * buttons labelled by strings or string resources. Callers set it up with the chained setters and
 * then show it. onCreateView inflates the layout, and createSubViews fills the container and
 * rebuilds the button row. It reuses the layout's Button children and reads extra button
 * attributes and background ids from the layout XML itself. Clicks on buttons, the close button or
 * a cancel report an index to OnButtonClickListener, where -1 means cancel. Button texts, ids,
 * backgrounds and the close flag are kept across recreation through the saved-state Bundle;
 * content and listeners are held only in fields.
 */
package com.obvanor.hi7.foundation.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obvanor.hi7.foundation.R;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.app.BaseToolbarActivity;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("ValidFragment")
public class BaseDialog extends DialogFragment implements OnClickListener {
	/**
	 * Index reported to OnButtonClickListener for a cancel, the close button and a view with the
	 * cancel id; it also equals what indexOf returns for a clicked Button not in mButtons.
	 */
	public static final int BUTTON_INDEX_CANCEL = -1;

	public interface OnButtonClickListener {
		/**
		 * which is the button's position in mButtons, or BUTTON_INDEX_CANCEL.
		 */
		void onButtonClick(BaseDialog dialog, int which);
	}

	/**
	 * Bundle keys shared by onSaveInstanceState and onCreate; the LEFT and RIGHT keys hold the
	 * first and last button backgrounds.
	 */
	private static final String LAYOUT_RES_ID_KEY = "dialogLayoutResId";
	private static final String LEFT_BUTTON_BACKGROUND_RES_ID_KEY = "leftButtonBackgroundResId";
	private static final String RIGHT_BUTTON_BACKGROUND_RES_ID_KEY = "rightButtonBackgroundResId";
	private static final String CENTER_BUTTON_BACKGROUND_RES_ID_KEY = "centerButtonBackgroundResId";
	private static final String ONE_BUTTON_BACKGROUND_RES_ID_KEY = "oneButtonBackgroundResId";
	private static final String IS_SHOW_CLOSE_BUTTON_KEY = "isShowCloseButton";
	private static final String BUTTON_TEXT_LIST_KEY = "buttonTextList";
	private static final String BUTTON_TEXT_RES_ID_LIST_KEY = "buttonTextResIdList";
	private static final String BUTTON_IDS_KEY = "buttonIds";

	/**
	 * Dialog layout; createSubViews also parses it as XML to find button attributes and background
	 * ids.
	 */
	private int layoutResId;
	private boolean showCloseButton = false;
	/**
	 * Extra listeners run after the fragment's own onDismiss, in the order they were added.
	 */
	private List<OnDismissListener> dismissListeners;
	/**
	 * setButtons sets at most one of buttonTexts and buttonTextResIds; createSubViews prefers
	 * buttonTexts when it is non-empty.
	 */
	private ArrayList<String> buttonTexts;
	private ArrayList<Integer> buttonTextResIds;
	/**
	 * Ids are applied to buttons by position; positions beyond its size keep their current id.
	 */
	private ArrayList<Integer> buttonIds;

	/**
	 * A non-zero content resource id wins over mContentView; each setContent overload leaves at
	 * most one of the two set.
	 */
	protected int mContentResId;
	protected View mContentView;
	protected OnButtonClickListener mListener;
	/**
	 * Buttons in display order as built by createSubViews; a button's index here is the which
	 * value reported on click.
	 */
	protected List<Button> mButtons;
	/**
	 * Background resource ids for the first, last, middle and sole button, read from space tags in
	 * the layout XML; 0 leaves a button's background unchanged.
	 */
	protected int mFirstButtonBackgroundResId = 0;
	protected int mLastButtonBackgroundResId = 0;
	protected int mCenterButtonBackgroundResId = 0;
	protected int mOneButtonBackgroundResId = 0;

	/**
	 * Set when the content and buttons are built, and cleared when the view is destroyed, so each
	 * new view gets its content and buttons.
	 */
	private boolean subViewsCreated;

	public BaseDialog() {
		this(0, 0);
	}

	public BaseDialog(@LayoutRes int layout, @StyleRes int theme) {
		super();
		initBaseDialog(layout, theme);
	}

	/**
	 * The list is created even when the listener is null, and a null listener is then ignored.
	 */
	public void addOnDismissListener(OnDismissListener onDismissListener) {
		if (dismissListeners == null) {
			dismissListeners = new ArrayList<OnDismissListener>();
		}
		if (onDismissListener != null) {
			dismissListeners.add(onDismissListener);
		}
	}

	public BaseDialog canCancel(boolean canCancel) {
		setCancelable(canCancel);
		return this;
	}

	/**
	 * Dismisses only while a fragment manager is present and the fragment is not detached or
	 * already being removed, allowing state loss.
	 */
	public void close() {
		if (!isDetached() && !this.isRemoving())
			if (this.getFragmentManager() != null)
				dismissAllowingStateLoss();
	}

	/**
	 * Runs once per view: adds the content, shows or hides the close button, and matches the
	 * button row to the requested button count.
	 */
	protected void createSubViews(ViewGroup rootView) {
		int i;
		if (subViewsCreated) {
			return;
		}
		subViewsCreated = true;
		Context context = rootView.getContext();
		// add content layout to content view
		if (mContentResId != 0) {
			ViewGroup containerGroup = (ViewGroup) rootView.findViewById(R.id.base_dialog_container);
			View.inflate(context, mContentResId, containerGroup);
		} else if (mContentView != null) {
			ViewGroup containerGroup = (ViewGroup) rootView.findViewById(R.id.base_dialog_container);
			// mContentView must have no parent here; onDestroyView detaches it so that a recreated
			// view can add it again.
			containerGroup.addView(mContentView);
		}
		// set buttons
		ViewGroup buttonGropup = (ViewGroup) rootView.findViewById(R.id.base_dialog_buttons);
		if (buttonGropup != null) {
			View closeButton = rootView.findViewById(R.id.base_dialog_button_close);
			if (closeButton != null) {
				if (showCloseButton) {
					closeButton.setVisibility(View.VISIBLE);
					closeButton.setOnClickListener(this);
				} else {
					closeButton.setVisibility(View.GONE);
				}
			}
			// A non-empty text list wins; otherwise the resource ids give the count, and with
			// neither there are no buttons.
			int buttonCount = 0;
			if (buttonTexts != null && buttonTexts.size() > 0) {
				buttonCount = buttonTexts.size();
			} else if (buttonTextResIds != null) {
				buttonCount = buttonTextResIds.size();
			}
			if (buttonCount == 0) {
				buttonGropup.removeAllViews();
			} else {
				// The row's Button children serve as templates: they are reused in order, and the
				// last one marks which include tag supplies attributes for extra buttons.
				LinkedList<Button> oldButtons = new LinkedList<Button>();
				int oldButtonCount = buttonGropup.getChildCount();
				int j;
				View v;
				for (j = 0; j < oldButtonCount; ++j) {
					v = buttonGropup.getChildAt(j);
					if (v instanceof Button) {
						oldButtons.add((Button) v);
					}
				}
				oldButtonCount = oldButtons.size();
				// With no Button in the row there is nothing to reuse or copy, so the row is
				// cleared and no buttons are shown.
				if (oldButtonCount == 0) {
					buttonGropup.removeAllViews();
				} else {
					AttributeSet buttonAttrs = null;
					AttributeSet sampleButtonAttrs = null;
					// An inflated Button does not keep its AttributeSet, so the layout XML is read
					// again to get attributes for creating new buttons.
					XmlResourceParser resourceParser = getResources().getLayout(layoutResId);
					int buttonCount2 = 0;
					if (oldButtonCount > 0) {
						int targetCount = oldButtonCount - 1;
						Button targetButton = oldButtons.get(targetCount);
						// targetCount becomes the child index of the last Button, which is matched
						// below against the running count of include tags; for example, if that
						// Button is child 1, the second include tag supplies the sample attributes
						// unless an earlier include has the sample id.
						targetCount = buttonGropup.indexOfChild(targetButton);
						try {
							int res;
							int viewId;
							String androidNS = "http://schemas.android.com/apk/res/android";
							// Skips ahead to the tag whose android:id is the button row, then
							// scans every later tag to the end of the document; a parse error ends
							// the scan and keeps whatever was already found.
							while (true) {
								res = resourceParser.next();
								if (res == XmlPullParser.END_DOCUMENT) {
									break;
								}
								if (res == XmlPullParser.START_TAG && resourceParser.getAttributeResourceValue(androidNS, "id", 0) == R.id.base_dialog_buttons) {
									while (true) {
										res = resourceParser.next();
										if (res == XmlPullParser.END_DOCUMENT) {
											break;
										}
										if (res == XmlPullParser.START_TAG && resourceParser.getName().equalsIgnoreCase("include")) {
											viewId = resourceParser.getAttributeResourceValue(androidNS, "id", 0);
											int layoutId = resourceParser.getAttributeResourceValue(null, "layout", 0);
											if (sampleButtonAttrs == null) {
												int i2 = buttonCount2++;
												// Only the first match is used: either the include
												// at the last button's child position or an include
												// with the sample id.
												if (i2 == targetCount || viewId == R.id.base_dialog_button_sample) {
													sampleButtonAttrs = loadLayoutAttributes(layoutId);
												}
											}
											// Attributes for the single-button case, taken from
											// the first include with the recommend id.
											if (buttonAttrs == null && viewId == R.id.base_dialog_button_recommend) {
												buttonAttrs = loadLayoutAttributes(layoutId);
											}
										} else if (res == XmlPullParser.START_TAG && resourceParser.getName().equalsIgnoreCase("space")) {
											viewId = resourceParser.getAttributeResourceValue(androidNS, "id", 0);
											int backgroundId = resourceParser.getAttributeResourceValue(androidNS, "background", 0);
											if (viewId == R.id.base_dialog_first_button_background) {
												mFirstButtonBackgroundResId = backgroundId;
											} else if (viewId == R.id.base_dialog_last_button_background) {
												mLastButtonBackgroundResId = backgroundId;
											} else if (viewId == R.id.base_dialog_center_button_background) {
												mCenterButtonBackgroundResId = backgroundId;
											} else if (viewId == R.id.base_dialog_one_button_background) {
												mOneButtonBackgroundResId = backgroundId;
											}
										}
									}
									break;
								}
							}
						} catch (Exception e) {
						}
					}
					int buttonIdCount = 0;
					if (buttonIds != null) {
						buttonIdCount = buttonIds.size();
					}
					mButtons = new LinkedList<Button>();
					// Each position is handled in order. A lone button uses the recommend
					// attributes and replaces the whole row. Otherwise an existing button is
					// reused, and positions past the existing buttons get a new button built from
					// the sample attributes.
					for (i = 0; i < buttonCount && oldButtonCount > 0; i++) {
						if (buttonCount == 1 && buttonAttrs != null) {
							Button newButton = new Button(context, buttonAttrs);
							newButton.setOnClickListener(this);
							if (buttonTexts != null) {
								newButton.setText(buttonTexts.get(i));
							} else if (buttonTextResIds != null) {
								newButton.setText(buttonTextResIds.get(i));
							}
							if (i < buttonIdCount) {
								newButton.setId(buttonIds.get(i));
							}
							// Clears the templates so the row ends up holding only this button.
							buttonGropup.removeAllViews();
							applyButtonBackground(newButton, i, buttonCount);
							mButtons.add(newButton);
							buttonGropup.addView(newButton, buttonGropup.generateLayoutParams(buttonAttrs));
						} else if (i < oldButtonCount) {
							Button oldButton = oldButtons.get(i);
							oldButton.setOnClickListener(this);
							if (buttonTexts != null) {
								oldButton.setText(buttonTexts.get(i));
							} else if (buttonTextResIds != null) {
								oldButton.setText(buttonTextResIds.get(i));
							}
							if (i < buttonIdCount) {
								oldButton.setId(buttonIds.get(i));
							}
							applyButtonBackground(oldButton, i, buttonCount);
							mButtons.add(oldButton);
						} else {
							// Without sample attributes the extra buttons are skipped, so mButtons
							// can be shorter than buttonCount.
							if (sampleButtonAttrs == null) {
								continue;
							}
							Button newButton = new Button(context, sampleButtonAttrs);
							newButton.setOnClickListener(this);
							if (buttonTexts != null) {
								newButton.setText(buttonTexts.get(i));
							} else if (buttonTextResIds != null) {
								newButton.setText(buttonTextResIds.get(i));
							}
							if (i < buttonIdCount) {
								newButton.setId(buttonIds.get(i));
							}
							applyButtonBackground(newButton, i, buttonCount);
							mButtons.add(newButton);
							buttonGropup.addView(newButton, buttonGropup.generateLayoutParams(sampleButtonAttrs));
						}
					}
					// Removes templates beyond the requested count; for example, one text with two
					// templates and no recommend attributes drops the second template.
					for (i = buttonCount; i < oldButtonCount; i++) {
						buttonGropup.removeView(oldButtons.get(i));
					}
					resourceParser.close();
				}
			}
		}
	}

	@Nullable
	public Button getButton(int index) {
		// Null before createSubViews has run, and for any index outside mButtons.
		if (index < 0 || mButtons == null || index >= mButtons.size()) {
			return null;
		}
		return mButtons.get(index);
	}

	/**
	 * Zero ids fall back to the default layout and theme, and the dialog starts out cancelable.
	 */
	protected void initBaseDialog(@LayoutRes int layoutResId, @StyleRes int themeResId) {
		if (layoutResId != 0) {
			this.layoutResId = layoutResId;
		} else {
			this.layoutResId = R.layout.dialog_base_default;
		}
		setCancelable(true);
		if (themeResId == 0) {
			// Style 0 is DialogFragment.STYLE_NORMAL, so only the theme changes.
			setStyle(0, R.style.themeDefaultDialog);
		} else {
			setStyle(0, themeResId);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (mListener != null) {
			mListener.onButtonClick(this, BUTTON_INDEX_CANCEL);
		}
	}

	@Override
    public void onClick(View v) {
        // Clicks that isFastMultiClick flags are ignored entirely.
        if (!BaseToolbarActivity.isFastMultiClick(v)) {
            int viewId = v.getId();
            if (viewId == R.id.base_dialog_button_cancel || viewId == R.id.base_dialog_button_close) {
                // Dismissal is requested before onClickButton and the listener run.
                dismissAllowingStateLoss();
                onClickButton(BUTTON_INDEX_CANCEL);
                if (mListener != null) {
                    mListener.onButtonClick(this, BUTTON_INDEX_CANCEL);
                }
            } else if (v instanceof Button && mButtons != null) {
                dismissAllowingStateLoss();
                // indexOf gives the button's position in mButtons; a Button not in the list yields
                // -1, the same value as cancel.
                int index = mButtons.indexOf(v);
                onClickButton(index);
                if (mListener != null) {
                    mListener.onButtonClick(this, index);
                }
            }
        }
    }

	/**
	 * Subclass hook, called before the listener and with the same index.
	 */
	protected void onClickButton(int which) {

	}

	/**
	 * Chooses the background by position: a single button gets the sole id, and in a row of 3,
	 * index 0 gets first, 1 gets center and 2 gets last. A zero id keeps the existing background.
	 */
	private void applyButtonBackground(Button button, int index, int size) {
		if (size == 1) {
			if (mOneButtonBackgroundResId != 0) {
				button.setBackgroundResource(mOneButtonBackgroundResId);
			}
		} else if (index == 0) {
			if (mFirstButtonBackgroundResId != 0) {
				button.setBackgroundResource(mFirstButtonBackgroundResId);
			}
		} else if (index == size - 1) {
			if (mLastButtonBackgroundResId != 0) {
				button.setBackgroundResource(mLastButtonBackgroundResId);
			}
		} else if (mCenterButtonBackgroundResId != 0) {
			button.setBackgroundResource(mCenterButtonBackgroundResId);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores what onSaveInstanceState wrote; a saved layout of 0 keeps the layout set by the
		// constructor.
		if (savedInstanceState != null) {
			int savedLayoutResId = savedInstanceState.getInt(LAYOUT_RES_ID_KEY, 0);
			if (savedLayoutResId != 0) {
				layoutResId = savedLayoutResId;
			}
			showCloseButton = savedInstanceState.getBoolean(IS_SHOW_CLOSE_BUTTON_KEY);
			mFirstButtonBackgroundResId = savedInstanceState.getInt(LEFT_BUTTON_BACKGROUND_RES_ID_KEY);
			mLastButtonBackgroundResId = savedInstanceState.getInt(RIGHT_BUTTON_BACKGROUND_RES_ID_KEY);
			mCenterButtonBackgroundResId = savedInstanceState.getInt(CENTER_BUTTON_BACKGROUND_RES_ID_KEY);
			mOneButtonBackgroundResId = savedInstanceState.getInt(ONE_BUTTON_BACKGROUND_RES_ID_KEY);
			buttonTexts = savedInstanceState.getStringArrayList(BUTTON_TEXT_LIST_KEY);
			buttonTextResIds = savedInstanceState.getIntegerArrayList(BUTTON_TEXT_RES_ID_LIST_KEY);
			buttonIds = savedInstanceState.getIntegerArrayList(BUTTON_IDS_KEY);
		}
	}

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Removes a root left in the container by an earlier view, so that two roots don't stack.
		if (container != null) {
			View preView = container.findViewById(R.id.base_dialog_root);
			if (preView != null) {
				container.removeView(preView);
			}
		}
		View rootView = inflater.inflate(layoutResId, container, false);

		// The layout must contain a view with the base_dialog_root id, which may be the root
		// itself, because createSubViews reads its context.
		createSubViews((ViewGroup) rootView.findViewById(R.id.base_dialog_root));
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the flag lets the next onCreateView build the content and buttons again.
		subViewsCreated = false;
		// Detaches the reused content view from the old container, since adding a view that still
		// has a parent throws.
		if (mContentView != null && mContentView.getParent() instanceof ViewGroup) {
			((ViewGroup) mContentView.getParent()).removeView(mContentView);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Each key written here must match the key read back in onCreate.
		outState.putInt(LAYOUT_RES_ID_KEY, layoutResId);
		outState.putBoolean(IS_SHOW_CLOSE_BUTTON_KEY, showCloseButton);
		outState.putInt(LEFT_BUTTON_BACKGROUND_RES_ID_KEY, mFirstButtonBackgroundResId);
		outState.putInt(RIGHT_BUTTON_BACKGROUND_RES_ID_KEY, mLastButtonBackgroundResId);
		outState.putInt(CENTER_BUTTON_BACKGROUND_RES_ID_KEY, mCenterButtonBackgroundResId);
		outState.putInt(ONE_BUTTON_BACKGROUND_RES_ID_KEY, mOneButtonBackgroundResId);
		outState.putStringArrayList(BUTTON_TEXT_LIST_KEY, buttonTexts);
		outState.putIntegerArrayList(BUTTON_TEXT_RES_ID_LIST_KEY, buttonTextResIds);
		outState.putIntegerArrayList(BUTTON_IDS_KEY, buttonIds);
		super.onSaveInstanceState(outState);
	}

	@RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
	@Override
	public void onStart() {
		Dialog dialog = getDialog(); // 获得dialog
		if (dialog != null) {
			Window dialogWindow = dialog.getWindow();
			DisplayMetrics d = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(d);
			// The window is sized to its content, centered, and given the dialog animation style.
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			dialogWindow.setAttributes(lp);
			dialogWindow.setWindowAnimations(R.style.defaultDialogAnimation);
			// This replaces the Dialog's dismiss listener, so it forwards to the fragment's own
			// onDismiss first and then to each added listener.
			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					BaseDialog.this.onDismiss(dialog);
					if (dismissListeners != null) {
						for (OnDismissListener dismissListener : dismissListeners) {
							dismissListener.onDismiss(dialog);
						}
					}
				}
			});
		}
		// The window is set up before super.onStart, which shows the dialog.
		super.onStart();
	}

	@SuppressWarnings("unchecked")
	protected BaseDialog setButtonIds(Integer... ids) {
		if (ids != null) {
			List<Integer> idList = Arrays.asList(ids);
			if (idList instanceof ArrayList) {
				buttonIds = (ArrayList<Integer>) idList;
			} else {
				buttonIds = new ArrayList<Integer>(idList);
			}
		}
		return this;
	}

	@SuppressWarnings("unchecked")
	public BaseDialog setButtons(@NonNull List<String> buttonTitles) {
		if (buttonTitles != null) {
			buttonTextResIds = null;
			if (buttonTitles instanceof ArrayList) {
				buttonTexts = (ArrayList<String>) buttonTitles;
			} else {
				buttonTexts = new ArrayList<String>(buttonTitles);
			}
		}
		return this;
	}

	@SuppressWarnings("unchecked")
	public BaseDialog setButtons(@StringRes Integer... buttonTitleResIds) {
		if (buttonTitleResIds != null) {
			buttonTexts = null;
			List<Integer> buttonTitleResIdList = Arrays.asList(buttonTitleResIds);
			if (buttonTitleResIdList instanceof ArrayList) {
				this.buttonTextResIds = (ArrayList<Integer>) buttonTitleResIdList;
			} else {
				this.buttonTextResIds = new ArrayList<Integer>(buttonTitleResIdList);
			}
		}
		return this;
	}

	@SuppressWarnings("unchecked")
	public BaseDialog setButtons(@NonNull String... buttonTitles) {
		if (buttonTitles != null) {
			buttonTextResIds = null;
			List<String> buttonTitleList = Arrays.asList(buttonTitles);
			if (buttonTitleList instanceof ArrayList) {
				buttonTexts = (ArrayList<String>) buttonTitleList;
			} else {
				buttonTexts = new ArrayList<String>(buttonTitleList);
			}
		}
		return this;
	}

	/**
	 * Zero clears both content sources, which leaves the container empty.
	 */
	public BaseDialog setContent(@LayoutRes int contentResId) {
		if (contentResId != 0) {
			mContentResId = contentResId;
			mContentView = null;
		} else {
			mContentResId = 0;
			mContentView = null;
		}
		return this;
	}

	/**
	 * A view replaces any content resource id; null clears both.
	 */
	public BaseDialog setContent(@NonNull View contentView) {
		if (contentView != null) {
			mContentResId = 0;
			mContentView = contentView;
		} else {
			mContentResId = 0;
			mContentView = null;
		}
		return this;
	}

	public BaseDialog setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		mListener = onButtonClickListener;
		return this;
	}

	public boolean show() {
		// Shows the dialog with an empty tag.
		return show("");
	}

	/**
	 * Shows the dialog on the top activity's support fragment manager and returns whether show was
	 * called. A BaseToolbarActivity that reports saved state is skipped. On a plain
	 * FragmentActivity, any exception from show yields false. Any other activity yields false.
	 */
	public boolean show(String tag) {
		boolean result = false;
		FragmentManager fm = null;
		Activity activity = ActivityManager.getActivityManager().getTopActivity();
		if (activity instanceof BaseToolbarActivity) {
			fm = ((FragmentActivity) activity).getSupportFragmentManager();
			if (!((BaseToolbarActivity) activity).isSavedState()) {
				show(fm, tag);
				result = true;
			}
		} else if (activity instanceof FragmentActivity) {
			fm = ((FragmentActivity) activity).getSupportFragmentManager();
			try {
				show(fm, tag);
				result = true;
			} catch (Exception ex) {
			}
		}
		return result;
	}

	public BaseDialog showCloseButton(boolean isShowCloseButton) {
		this.showCloseButton = isShowCloseButton;
		return this;
	}

	/**
	 * Advances to the first start tag, so the returned AttributeSet reads the attributes of the
	 * layout's root element; an error leaves the parser where it stopped.
	 */
	private AttributeSet loadLayoutAttributes(int layoutResId) {
		XmlResourceParser resourceParser = getResources().getLayout(layoutResId);
		AttributeSet result = Xml.asAttributeSet(resourceParser);
		try {
			int type;
			while ((type = resourceParser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
				;
			}
		} catch (Exception e) {
		}
		return result;
	}
}
