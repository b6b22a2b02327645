/*
 * Asks for one custom label in a text field and hands it to a LabelInputCallback when ok is
 * pressed. A label that StringUtils.isNull rejects produces a toast instead. The field is bound in
 * onCreateView, so button handling relies on the view having been created.
 */
package com.obvanor.hi7.hi7client.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

public class CustomLabelDialog extends BaseDialog{

    private EditText input;
    private LabelInputCallback callback;



    public CustomLabelDialog()
    {
        super(R.layout.dialog_custom_label, 0);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setButtons(R.string.cancel, R.string.ok);

        View view = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(view);
        return view;
    }

    private void bindViews(View view){
        input = (EditText) view.findViewById(R.id.et_input_label);
    }

    @Override
    protected void onClickButton(int index) {
        super.onClickButton(index);
        // Base handling runs first for every button, then index 1 reads the field. onLabelInput is
        // called directly, so setCallback must have been called before a valid label is confirmed.
        if (index == 1){
            String label = input.getText().toString();
            if(StringUtils.isNull(label)){
                ToastHelper.showToast("请输入有效的标签");
            }else {
                callback.onLabelInput(label);
            }
        }
    }

    public void setCallback(LabelInputCallback callback){
        this.callback = callback;
    }

    public interface LabelInputCallback{
        void onLabelInput(String label);
    }
}
