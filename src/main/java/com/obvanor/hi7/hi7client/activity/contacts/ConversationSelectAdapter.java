/*
 * Shows a list of conversations as ContactItemView rows, with an optional check mark. Each row's
 * checked state comes from its Conversation, and group conversations also show a member-count
 * hint. The adapter uses the list it was given rather than a copy, so changes made by the caller
 * appear after the next refresh. setCheckable switches every row at once and redraws.
 */
package com.obvanor.hi7.hi7client.activity.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.entity.Conversation;
import com.obvanor.hi7.hi7client.widget.ContactItemView;

import java.util.List;

public class ConversationSelectAdapter extends BaseAdapter {
    private Context context;
    LayoutInflater inflater;
    private boolean checkable;
    private List<Conversation> conversations;

    public ConversationSelectAdapter(Context context, List<Conversation> conversations) {
        this.context = context;
        this.conversations = conversations;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The conversations list must be non-null; no null guard exists here.
        return conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across reordering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactItemView view;
        // Reuses a recycled row when one exists; any convertView passed in must be a
        // ContactItemView.
        if (convertView == null) {
            view = new ContactItemView(parent.getContext());
            convertView = view;
        } else {
            view = (ContactItemView) convertView;
        }
        view.setData(conversations.get(position));
        view.setCheckable(checkable);
        // A row shows as checked only while the adapter is checkable, even if the conversation is
        // marked checked.
        view.setChecked(checkable && conversations.get(position).isChecked());
        // The type is compared with "group", so getConversationType must not return null.
        if (conversations.get(position).getConversationType().equals("group")) {
            view.setHit(context.getString(R.string.select_objects_004, conversations.get(position).getGroupMemberCount()));
        }
        return convertView;
    }
    /**
     * Refreshes all rows so each one picks up the new checkable state.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        notifyDataSetChanged();
    }
}
