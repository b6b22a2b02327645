/*
 * Confirmation dialog on BaseDialog with a cancel button and a send button. Pressing send issues
 * the default API request, and the dialog closes only after that request succeeds. On failure a
 * toast is shown and the dialog stays open, so the user can press send again.
 */
package com.obvanor.hi7.hi7client.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

/**
 * 匿名群组
 */
public class AnonymousGroupDialog extends BaseDialog {

    public AnonymousGroupDialog()
    {
        super(R.layout.dialog_add_anonymous_group, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setButtons(R.string.cancel, R.string.send);

        View view = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(view);
        return view;
    }

    private void bindViews(View view){
        TextView tvSendTo = (TextView) view.findViewById(R.id.tv_anonymous_send_to);
        TextView tvGroupName = (TextView) view.findViewById(R.id.tv_anonymous_group_name);
        TextView tvGroupDesc = (TextView) view.findViewById(R.id.tv_anonymous_group_desc);
        CircleImageView imgGroupHead = (CircleImageView) view.findViewById(R.id.img_send_group_head);

    }


    @Override
    protected void onClickButton(int index)
    {
        // Index 1 is handled as send. No index calls super.onClickButton, so this override alone
        // decides what a button press does.
        if (index == 1){
            ApiRequests.defaultRequest().setCallback(new HttpCallbackEmptyImplements() {
                @Override
                public void onSuccess(MSHttpRequest msHttpRequest, Object o) {
                    dismiss();
                }

                @Override
                public void onFailure(MSHttpRequest msHttpRequest, MSHttpException e, @Nullable Object o) {
                    ToastHelper.showToast("请求拟发送失败，请重试");
                }
            }).execute();
        }
    }

}
