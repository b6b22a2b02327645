/*
 * Shows a group announcement as a full-width popup dropped below an anchor view. The constructor
 * stores the context, anchor and text and calls show() at once. show() inflates the layout, fills
 * in the text, and wires a cancel button that dismisses the popup. It then waits 400 ms before
 * showing the popup, and only shows it if the anchor is still attached and the activity is not
 * finishing. On dismissal, the host window's alpha is set back to 1, which requires the context to
 * be an Activity.
 */
package com.obvanor.hi7.hi7client.activity.group.announce;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;

/**
 * 聊天群公告
 */
public class GroupAnnouncePopup {
    private PopupWindow popupWindow;
    private Context context;
    private String announcement;
    private View contentView;
    private View anchorView;

    public GroupAnnouncePopup(Context context, View anchorView, String announcement) {
        this.context = context;
        this.anchorView = anchorView;
        this.announcement = announcement;
        // Creating the object is enough to show the popup. Each later call to show() inflates a
        // new view and replaces the popupWindow reference.
        show();
    }

    public void show() {
        contentView =  LayoutInflater.from(context).inflate(R.layout.popwindow_chat_announce, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        TextView tvAnnounce = (TextView) contentView.findViewById(R.id.tv_notice);
        tvAnnounce.setText(announcement);
        popupWindow.setAnimationStyle(R.style.ChatAnnounceAnimationShow);
        // The popup is not shown at once but 400 ms later. When the delay ends, a null window
        // token means the anchor has left its window, and a finishing Activity cannot host a
        // popup, so in either case nothing is shown.
        anchorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null && anchorView.getWindowToken() != null
                        && !(context instanceof Activity && ((Activity) context).isFinishing())) {
                    popupWindow.showAsDropDown(anchorView, 0, 0);
                }
            }
        }, 400);
        popupWindow.setOnDismissListener(new DismissListener());
        // A background drawable is set together with outside-touchable so that touches outside the
        // popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        bindCancelButton();
    }

    private void bindCancelButton(){
        // The cancel view must exist in the popwindow_chat_announce layout; its click goes through
        // dismiss(), so the dismiss listener restores the window alpha.
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private class DismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            setWindowAlpha(1f);
        }
    }

    /**
     * The context is cast to Activity. This is a precondition for the dismiss listener, because a
     * context that is not an Activity fails this cast. For example, onDismiss passes 1f, which
     * makes the window fully opaque.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow().getAttributes();
        layoutParams.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(layoutParams);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }


}
