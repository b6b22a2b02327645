/*
 * Shows a non-cancelable dialog after a wanted post is published, with the published label
 * prefixed by "#" and one button whose text is the view-details string.
 */
package com.obvanor.hi7.hi7client.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.R;

/**
 * 通缉令发布成功: 显示发布的标签, 唯一的按钮 (查看详情) 交给 OnButtonClickListener.
 */
public class WarrantSuccessDialog extends BaseDialog {

    private String label;

    public WarrantSuccessDialog() {
        super(R.layout.dialog_warrant_success, 0);
        // Cancelling is turned off, so the dialog closes only through its button.
        setCancelable(false);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setButtons(R.string.warrant_success_view);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_warrant_success_label)).setText("#" + label);
        return view;
    }
}
