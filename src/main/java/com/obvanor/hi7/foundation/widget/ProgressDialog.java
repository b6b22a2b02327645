/*
 * A progress dialog fragment that shows a message and, when cancelable, a close button, falling
 * back to a bundled layout and dialog theme when given zero ids. Message and cancelable settings
 * are kept in fields and applied to the views when onCreateView inflates them, or at once if the
 * views already exist. In onStart the dialog window is made non-cancelable, so the close button is
 * the only cancel path built in here: it fires the cancel listener and then dismisses.
 * show(String) attaches the fragment to the top activity reported by the app's activity manager.
 */
package com.obvanor.hi7.foundation.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvanor.hi7.foundation.R;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.app.BaseToolbarActivity;

@SuppressLint("ValidFragment")
public class ProgressDialog
    extends DialogFragment {
    /**
     * Bundle key under which onSaveInstanceState stores the layout id so onCreate can restore it
     * after recreation.
     */
    private static final String layoutResIdKey = "LAYOUT_RES_ID";
    private DialogInterface.OnCancelListener cancelListener;
    private TextView messageView;
    private ImageButton closeButton;
    private int layoutResId;
    /**
     * Shadows the superclass flag: isCancelable and the close button read this field, and the
     * overridden setCancelable never passes the value to the superclass.
     */
    private boolean cancelable;
    private int messageResId;
    private CharSequence message;

    public ProgressDialog() {
        // Zero ids make initProgressDialog pick the default layout and the default dialog theme.
        this(0, 0);
    }

    public ProgressDialog(@LayoutRes int layoutResId, @StyleRes int theme) {
        initProgressDialog(layoutResId, theme);
    }

    public void close() {
        // Skips dismissing when the fragment is detached, being removed or not attached to a
        // manager; dismissAllowingStateLoss still works after the activity has saved its state.
        if (!isDetached() && !isRemoving() && getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    protected void initProgressDialog(@LayoutRes int layoutResId, @StyleRes int theme) {
        if (layoutResId != 0) {
            this.layoutResId = layoutResId;
        } else {
            this.layoutResId = R.layout.dialog_progress;
        }
        // Calls the overridden setCancelable, which only sets the field here because the close
        // button does not exist yet.
        this.setCancelable(false);
        if (theme == 0) {
            this.setStyle(STYLE_NORMAL, R.style.themeDefaultDialog);
        } else {
            this.setStyle(STYLE_NORMAL, theme);
        }
    }

    @Override
    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A recreated fragment comes back through the no-argument constructor with the default
            // layout, so a saved non-zero id replaces it; zero keeps the default.
            int layoutResId = savedInstanceState.getInt(layoutResIdKey);
            if (layoutResId != 0) {
                this.layoutResId = layoutResId;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Remove a previously inflated dialog root from the container
        if (container != null) {
            View backgroundView = container.findViewById(R.id.progress_dialog_root);
            if (backgroundView != null) {
                container.removeView(backgroundView);
            }
        }
        View rootView = inflater.inflate(layoutResId, container, false);
        this.messageView = (TextView) rootView.findViewById(R.id.progress_dialog_text);
        this.closeButton = (ImageButton) rootView.findViewById(R.id.progress_dialog_close);
        // Reports the cancel through onCancel so any listener fires, then dismisses the dialog.
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialog.this.onCancel(ProgressDialog.this.getDialog());
                ProgressDialog.this.close();
            }
        });
        if (cancelable) {
            this.closeButton.setVisibility(View.VISIBLE);
        } else {
            this.closeButton.setVisibility(View.GONE);
        }
        // A string resource id wins over a CharSequence, so if both were set before inflation the
        // resource text is shown even when the CharSequence was set later.
        if (messageResId != 0) {
            this.messageView.setText(messageResId);
        } else if (message != null) {
            this.messageView.setText(message);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before the superclass saves its own state into the same bundle.
        outState.putInt(layoutResIdKey, layoutResId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Back presses and outside touches therefore do not dismiss the dialog, whatever the
            // cancelable field says.
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams params = window.getAttributes();
            // The window wraps its content and is centred, with the fade animation style applied.
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.dialogAnimationFade);
        }
        super.onStart();
    }

    /**
     * Returns this so it can be chained with setMessage and show.
     */
    public ProgressDialog setCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        // Before inflation only the field changes; onCreateView later applies it to the button.
        if (closeButton != null) {
            if (this.cancelable) {
                this.closeButton.setVisibility(View.VISIBLE);
            } else {
                this.closeButton.setVisibility(View.GONE);
            }
        }
    }

    public ProgressDialog setMessage(@StringRes int resId) {
        messageResId = resId;
        // Only updates the view once it is inflated; otherwise onCreateView applies the stored id.
        if (messageView != null) {
            this.messageView.setText(messageResId);
        }
        return this;
    }

    public ProgressDialog setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            this.messageView.setText(message);
        }
        return this;
    }

    public boolean show() {
        return show("");
    }

    public boolean show(FragmentManager manager) {
        // Always reports true; any exception thrown by the superclass show reaches the caller.
        show(manager, "");
        return true;
    }

    /**
     * For a BaseToolbarActivity whose state is already saved nothing is shown and false is
     * returned; another FragmentActivity is tried and any exception becomes false; a null or other
     * activity gives false.
     */
    public boolean show(String tag) {
        Activity activity = ActivityManager.getActivityManager().getTopActivity();
        if (activity instanceof BaseToolbarActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            if (!((BaseToolbarActivity) activity).isSavedState()) {
                show(fragmentManager, tag);
                return true;
            }
        } else if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            try {
                show(fragmentManager, tag);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
