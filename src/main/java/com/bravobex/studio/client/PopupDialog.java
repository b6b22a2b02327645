/*
 * Wraps a Dialog around the ov_popup_dialog layout. The setters fill in the message, icon and
 * buttons of that view, and each button closes the dialog after its listener runs. The icon and
 * buttons become visible only when set, so the dialog shows just the controls the caller
 * configured.
 */
package com.bravobex.studio.client;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;

/**
 * 提示对话框：顶部图标、消息、确定与取消两个按钮（未设置的按钮不显示）。
 */
public class PopupDialog {
	public interface DialogOnClickListener {
		void onClick(View v);
	}

	private final Dialog dialog;
	private final View view;

	public PopupDialog(Context context) {
		dialog = new Dialog(context);
		// Inflated once per dialog; every setter looks up its view inside this root.
		view = View.inflate(context, R.layout.ov_popup_dialog, null);
		dialog.setContentView(view);
	}

	public void setDialogTopIcon(int res) {
		ImageView icon = (ImageView) view.findViewById(R.id.ov_dialog_icon);
		icon.setImageResource(res);
		icon.setVisibility(View.VISIBLE);
	}

	public void setMessage(String msg) {
		((TextView) view.findViewById(R.id.ov_dialog_message)).setText(msg);
	}

	public void setGravity(int gravity) {
		((TextView) view.findViewById(R.id.ov_dialog_message)).setGravity(gravity);
	}

	public void setPositiveButton(String text, DialogOnClickListener listener) {
		setButton(R.id.ov_dialog_ok, text, listener);
	}

	public void setNegativeButton(String text, DialogOnClickListener listener) {
		setButton(R.id.ov_dialog_cancel, text, listener);
	}

	/**
	 * Used by both buttons. The listener runs before close, so it can still read the dialog's
	 * views. A null listener only closes the dialog.
	 */
	private void setButton(int id, String text, final DialogOnClickListener listener) {
		Button button = (Button) view.findViewById(id);
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				close();
			}
		});
	}

	/** parent 与宽高不影响居中显示的对话框 */
	public void show(View parent, int width, int height) {
		dialog.show();
	}

	public void close() {
		// The isShowing check makes repeated close calls do nothing, such as the second call from
		// showMsgDialog's wrapped listener.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
