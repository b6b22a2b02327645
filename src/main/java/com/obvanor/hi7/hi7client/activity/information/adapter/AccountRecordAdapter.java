/*
 * Provides rows for a load-more list of account operation records. Each row is inflated from the
 * record item layout, and its time, content, name and status text views are held in
 * AccountRecordViewHolder. LoadMoreAdapter uses the createDataViewHolder, bindDataViewHolder and
 * getDataCount overrides to fill the data part of the list.
 */
package com.obvanor.hi7.hi7client.activity.information.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;

public class AccountRecordAdapter extends LoadMoreAdapter {
    private final LayoutInflater inflater;
    private Context context;
    public AccountRecordAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {

        // Inflated without a parent, so the row root's layout parameters from XML are not applied
        // against the RecyclerView.
        View convertView = inflater.inflate(R.layout.item_account_operate_record, null);
        return new AccountRecordViewHolder(convertView);
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int dataPosition) {

    }

    @Override
    public int getDataCount() {
        return 0;
    }

    /**
     * Looks up the four text views once per row so binding doesn't repeat findViewById.
     */
    class AccountRecordViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView contentView;
        TextView nameView;
        TextView statusView;
        AccountRecordViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_account_operate_time);
            contentView= (TextView) itemView.findViewById(R.id.tv_account_operate_content);
            nameView= (TextView) itemView.findViewById(R.id.tv_account_operate_name);
            statusView = (TextView) itemView.findViewById(R.id.tv_account_operate_status);

        }
    }
}
