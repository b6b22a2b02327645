/*
 * Shows a dialog with an avatar and text at most once per account, closed by its button. show()
 * reads a flag stored on the session account, writes it, and only then displays the dialog, so
 * later calls return false without showing. onCreateView loads the avatar from userId, so
 * setUserId must run before the view is created.
 */
package com.obvanor.hi7.hi7client.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;

public class PeiPeiDialog extends BaseDialog {

    private String userId;
    private Button button;
    private CircleImageView avatarView;
    private TextView textView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContent(R.layout.dialog_peipei);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        textView = (TextView) view.findViewById(R.id.tv_peipei_dialog_text);
        avatarView = (CircleImageView) view.findViewById(R.id.civ_hande);
        button = (Button) view.findViewById(R.id.button);
        button.setOnClickListener(this);
        // The image URL is resolved from userId when the view is created; a later setUserId does
        // not reload it.
        Glide.with(Application.getInstance()).load(BusinessRequest.resolveImageUrl(userId)).into(avatarView);
        return view;
    }

    public PeiPeiDialog setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    @Override
    public boolean show() {
        // Any stored non-null value counts as already shown; the stored text itself is never
        // compared.
        String isPePei = SessionManager.getInstance().getAccount().getValue("isPeiPei");
        boolean show = false;
        // Only shown once: the flag is stored on first display
        if (isPePei == null) {
            // The flag is written before super.show(), so even if the show result is false the
            // dialog is not attempted again for this account.
            SessionManager.getInstance().getAccount().putValue("isPeiPei", "peipei");
            show = super.show();
        }
        return show;
    }

    @Override
    public void onClick(View v) {
        // Only the dialog's button is handled; its click just dismisses.
        switch (v.getId()) {
            case R.id.button:
                dismiss();
                break;
        }
    }
}
