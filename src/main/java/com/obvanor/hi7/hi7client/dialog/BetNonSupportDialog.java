/*
 * Runs a small dialog that collects text for a bet and sends it as a topic comment through
 * BottleActions.sendTopicComment. newInstance stores the bet id in the arguments bundle, and
 * onCreate reads it back before any click can send. onCreateView binds the input and both buttons
 * with the dialog as their click listener. The close icon always dismisses. Submit sends only
 * non-empty text, and the callback decides whether the dialog closes.
 */
package com.obvanor.hi7.hi7client.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvanor.hi7.foundation.app.BaseToolbarActivity;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.bottle.BottleActions;
import com.obvanor.hi7.hi7client.callback.DataCallback;

public class BetNonSupportDialog extends BaseDialog {
    private EditText inputEdit;
    private Button submitButton;
    private ImageView closeButton;
    private String betId, content;

    public BetNonSupportDialog() {
        super(R.layout.dialog_bet_nonsupport, 0);
    }

    public static BetNonSupportDialog newInstance(String betId) {
        final BetNonSupportDialog dialog = new BetNonSupportDialog();
        Bundle args = new Bundle();
        // The key "betId" must match the one onCreate reads with getString.
        args.putCharSequence("betId", betId);
        dialog.setArguments(args);
        // Registers a listener whose callback calls dismiss on this same dialog instance.
        dialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog1) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, betId stays null and is still passed to sendTopicComment on submit.
        Bundle bundle = getArguments();
        if (bundle != null) {
            betId = bundle.getString("betId");
        }
    }

    private void bindViews(View view) {
        inputEdit = (EditText) view.findViewById(R.id.et_send_bottle_noncontent);
        submitButton = (Button) view.findViewById(R.id.btn_nonsupport);
        closeButton = (ImageView) view.findViewById(R.id.img_close);
        submitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A click that isFastMultiClick reports as a rapid repeat is dropped, so a double tap
        // cannot send the comment twice.
        if (BaseToolbarActivity.isFastMultiClick(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.img_close:
                dismiss();
                break;
            case R.id.btn_nonsupport:
                content = inputEdit.getText().toString();
                // Empty input sends nothing and leaves the dialog open.
                if (!TextUtils.isEmpty(content)) {
                    BottleActions.sendTopicComment(betId, content, new DataCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            // The success payload is cast to Boolean. Only true closes the dialog,
                            // so false keeps the typed text for another try.
                            onResult((Boolean) o);
                        }

                        public void onResult(Boolean isSend) {
                            if (isSend) {
                                dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Object o) {
                            // Any failure closes the dialog and discards the typed text.
                            dismiss();
                        }
                    });
                }
                break;
        }
    }
}
