/*
 * View holder whose item view is always a message cell, so getCell can cast itemView back to that
 * cell.
 */
package com.obvanor.hi7.hi7client.activity.im.adapter;

import android.support.v7.widget.RecyclerView;

import com.obvanor.hi7.hi7client.activity.im.cell.base.BaseMessageCell;

public class MessageViewHolder extends RecyclerView.ViewHolder {

    public MessageViewHolder(BaseMessageCell itemView) {
        super(itemView);
    }

    public BaseMessageCell getCell() {
        return (BaseMessageCell)itemView;
    }

}
