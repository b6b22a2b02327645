/*
 * Dialog that shows a share count and a single share-all button; pressing the button notifies the
 * registered ShareAllCallback and closes the dialog. newInstance passes the count through the
 * arguments Bundle and onCreate reads it back, so the count survives recreation of the fragment.
 */
package com.obvanor.hi7.hi7client.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.R;

public class ShareAllDialog extends BaseDialog {

    /**
     * Holds the dialog from the latest newInstance call. onClick closes the dialog that was clicked.
     */
    private static ShareAllDialog instance;
    private ShareAllCallback callback;
    private String shareNum;

    public ShareAllDialog(){
        super(R.layout.dialog_forum_send_all_haiqi, 0);
    }

    /**
     * onCreate reads shareNum from the arguments Bundle that is set here.
     */
    public static ShareAllDialog newInstance(String shareNum){
        instance = new ShareAllDialog();
        Bundle bundle = new Bundle();
        bundle.putString("shareNum",shareNum);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareNum = getArguments().getString("shareNum");
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Only btn_share_all gets this listener, so onClick handles that button alone.
        view.findViewById(R.id.btn_share_all).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.tv_share_num)).setText(String.format(getString(R.string.forum_detail_send_all_num),shareNum));
        return view;
    }

    @Override
    public void onClick(View v)
    {
        // The callback is optional; the dialog closes whether or not one was set.
        if (callback != null) {
            callback.onShareAll();
        }
        close();
    }

    public void setCallback(ShareAllCallback callback){
        this.callback = callback;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // After the base handling, cancel is also called on the DialogInterface that was passed
        // in.
        super.onCancel(dialog);
        dialog.cancel();
    }

    public interface ShareAllCallback{
        void onShareAll();
    }
}
