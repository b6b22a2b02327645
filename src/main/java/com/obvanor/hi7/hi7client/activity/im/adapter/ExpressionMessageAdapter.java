/*
 * Message adapter that, after the base download-state handling, asks the expression manager to
 * show an expression whose download reaches state 5.
 */
package com.obvanor.hi7.hi7client.activity.im.adapter;

import android.content.Context;

import com.obvanor.hi7.hi7client.bottle.ExpressionManager;
import com.obvanor.hi7.hi7client.entity.DownloadInfo;

public class ExpressionMessageAdapter extends MessageAdapter {

    public ExpressionMessageAdapter(final Context context) {
        super(context);
    }

    @Override
    public void onStateChanged(DownloadInfo downloadInfo) {
        // The base pass updates the matching expression cell's progress first.
        super.onStateChanged(downloadInfo);
        if (downloadInfo.getDownloadState() == 5) {
            ExpressionManager.getInstance().showExpression(downloadInfo.getId());
        }
    }
}
