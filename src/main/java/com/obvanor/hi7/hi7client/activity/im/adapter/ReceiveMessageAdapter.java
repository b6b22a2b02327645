/*
 * Message adapter that binds rows like the base adapter and then shows the nickname on chat cells
 * whose direction is 2, the receive code; its download-state override only runs the base handling.
 */
package com.obvanor.hi7.hi7client.activity.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.obvanor.hi7.hi7client.activity.im.cell.base.BaseMessageCell;
import com.obvanor.hi7.hi7client.activity.im.cell.base.ChatMessageCell;
import com.obvanor.hi7.hi7client.entity.DownloadInfo;

/**
 * 对方发的消息显示昵称
 *
 */
public class ReceiveMessageAdapter extends MessageAdapter {

    public ReceiveMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MessageViewHolder) holder, position);
    }

    @Override
    public void onStateChanged(DownloadInfo downloadInfo) {
        super.onStateChanged(downloadInfo);
        if (downloadInfo.getDownloadState() == 5) {

        }
    }

    @Override
    public void bindViewHolder(MessageViewHolder viewHolder, int position) {
        // The base bind sets message, position and time first, and the nickname flag is applied
        // afterwards.
        super.bindViewHolder(viewHolder, position);

        BaseMessageCell cell = viewHolder.getCell();
        if (cell instanceof ChatMessageCell) {
            ChatMessageCell messageCell = (ChatMessageCell)cell;
            // Only direction 2 touches the flag; other directions keep whatever nickname
            // visibility the cell already has, including one left by a recycled row.
            if (messageCell.getMessageDirection() == 2) {
                messageCell.setNicknameHidden(false);
            }
        }
    }
}
