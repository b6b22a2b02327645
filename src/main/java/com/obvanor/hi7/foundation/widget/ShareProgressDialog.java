/*
 * Shows a centred dialog holding the dialog_progress layout with a message, and closes itself as
 * soon as its window loses focus.
 */
package com.obvanor.hi7.foundation.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.widget.TextView;

import com.obvanor.hi7.foundation.R;

/**
 * 分享进度对话框
 */
public class ShareProgressDialog extends Dialog
{
    public ShareProgressDialog(Context context, @StyleRes int theme,String strMessage)
    {
        super(context,theme);
        setContentView(R.layout.dialog_progress);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        TextView title = (TextView) findViewById(R.id.progress_dialog_text);
        // If the layout has no such text view, the message is dropped.
        if(title != null) {
            title.setText(strMessage);
        }
    }

    public ShareProgressDialog(Context context, String strMessage) {
        this(context, R.style.themeDefaultDialog, strMessage);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Any loss of focus, such as another window coming to the front, dismisses the dialog.
        if(!hasFocus)
        {
            dismiss();
        }
    }
}
