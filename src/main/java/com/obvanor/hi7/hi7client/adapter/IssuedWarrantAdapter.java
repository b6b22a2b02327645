/*
 * Lists warrants as data rows ahead of the load-more footer that LoadMoreAdapter supplies. Callers
 * fill and empty the public warrants list through addWarrants and clearWarrants. Neither method
 * notifies the RecyclerView, so calling a refresh is left to the caller. Each bound row shows
 * either the warrant's details, or a deleted placeholder marked not clickable. In the details
 * case, a click clears the row's unread badge and opens the detail screen by action name.
 */
package com.obvanor.hi7.hi7client.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.entity.WarrantEntity;
import com.obvanor.hi7.hi7client.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布通缉令列表 adapter
 */

public class IssuedWarrantAdapter extends LoadMoreAdapter {

    public List<WarrantEntity> warrants = new ArrayList<>();
    private Context context;

    public IssuedWarrantAdapter(@NonNull Context context, @NonNull RecyclerView recyclerView) {
        super(context, recyclerView);
        this.context = context;
    }

    /**
     * Appends in the given order after rows already held, with no duplicate check.
     */
    public void addWarrants(List<WarrantEntity> newWarrants) {
        warrants.addAll(newWarrants);
    }

    public void clearWarrants() {
        warrants.clear();
    }

    /**
     * The footer sits at position getDataCount(), so this size decides where LoadMoreAdapter
     * places it.
     */
    @Override
    public int getDataCount() {
        return warrants.size();
    }

    @Override
    protected int getDataViewType(int position) {
        // Data rows share type 0, which differs from the footer type 1 below; onCreateViewHolder
        // relies on that difference to tell them apart.
        return 0;
    }

    @Override
    public int getLoadMoreViewType() {
        return 1;
    }

    class IssuedWarrantViewHolder extends RecyclerView.ViewHolder {

        RoundImageView avatar;
        TextView label;
        TextView createTime;
        TextView content;
        TextView unreadCount;
        TextView openCount;
        TextView friendsCount;
        TextView deletedText;
        LinearLayout infoLayout;

        public IssuedWarrantViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.img_warrant);
            label = itemView.findViewById(R.id.txt_warrant_label);
            createTime = itemView.findViewById(R.id.txt_warrant_create_time);
            content = itemView.findViewById(R.id.txt_warrant_content);
            unreadCount = itemView.findViewById(R.id.txt_warrant_unread_count);
            openCount = itemView.findViewById(R.id.txt_warrant_open_count);
            friendsCount = itemView.findViewById(R.id.txt_warrant_frinds_count);
            deletedText = itemView.findViewById(R.id.tv_wanted_deleted);
            infoLayout = itemView.findViewById(R.id.ll_show_wanted_info);
        }
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated without a parent, so layout params on the root of the item layout
        // are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_warrant_issue, null);
        return new IssuedWarrantViewHolder(view);
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (warrants.size() > 0) {
            IssuedWarrantViewHolder issuedWarrantViewHolder = (IssuedWarrantViewHolder) holder;
            final WarrantEntity warrant = warrants.get(position);
            // An isDelete value of 1 takes the normal display path; any other value is rendered as
            // a deleted warrant.
            if (warrant.getIsDelete() == 1) {
                issuedWarrantViewHolder.infoLayout.setVisibility(View.VISIBLE);
                // Visibility and clickability are set in both branches because holders are
                // recycled between live and deleted warrants.
                issuedWarrantViewHolder.deletedText.setVisibility(View.GONE);
                ((IssuedWarrantViewHolder) holder).itemView.setClickable(true);
                //图标
                if (warrant.getWantedType() == 1) {
                    ((IssuedWarrantViewHolder) holder).avatar.setImageResource(R.drawable.warrant_voice_pressed);
                    ((IssuedWarrantViewHolder) holder).content.setText("你最想了解对方的声音");
                } else if (warrant.getWantedType() == 2) {
                    ((IssuedWarrantViewHolder) holder).avatar.setImageResource(R.drawable.warrant_zhangxiang_pressed);
                    ((IssuedWarrantViewHolder) holder).content.setText("你最想了解对方的长相");
                } else if (warrant.getWantedType() == 3) {
                    ((IssuedWarrantViewHolder) holder).content.setText("你最想了解对方的性格");
                    ((IssuedWarrantViewHolder) holder).avatar.setImageResource(R.drawable.warrant_xingge_prssed);
                }
                ((IssuedWarrantViewHolder) holder).label.setText(warrant.getTag());
                ((IssuedWarrantViewHolder) holder).createTime.setText(warrant.getFormatCreateDate());
                ((IssuedWarrantViewHolder) holder).openCount.setText(context.getString(R.string.warrant_003, warrant.getOpenWantedCount()));
                ((IssuedWarrantViewHolder) holder).friendsCount.setText(context.getString(R.string.warrant_004, warrant.getBefriendCount()));
                ((IssuedWarrantViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsManager.getInstance().onEvent("通缉令流程", "进入某个我发布的通缉令");
                        // Hides the badge on the tapped row and zeroes the entity's count, so a
                        // later rebind keeps the badge hidden.
                        v.findViewById(R.id.txt_warrant_unread_count).setVisibility(View.GONE);
                        warrant.setFreshWpCount(0);
                        Intent intent = new Intent();
                        intent.putExtra("wpId", warrant.getWpId());
                        // Starts the detail screen by action string, passing the warrant id as the
                        // wpId extra.
                        ActivityManager.getActivityManager().startWithAction(".activity.warrant.MyWarrantDetail", intent);
                    }
                });
                // The badge shows the raw unread number, so 3 shows as "3"; zero or a negative
                // count hides it.
                if (warrant.getFreshWpCount() > 0) {
                    ((IssuedWarrantViewHolder) holder).unreadCount.setVisibility(View.VISIBLE);
                    ((IssuedWarrantViewHolder) holder).unreadCount.setText(String.valueOf(warrant.getFreshWpCount()));
                } else {
                    ((IssuedWarrantViewHolder) holder).unreadCount.setVisibility(View.GONE);
                }
            } else {
                //被删除的通缉令
                issuedWarrantViewHolder.infoLayout.setVisibility(View.GONE);
                // A deleted row keeps any click listener set earlier but is marked not clickable,
                // so taps are ignored.
                issuedWarrantViewHolder.deletedText.setVisibility(View.VISIBLE);
                issuedWarrantViewHolder.avatar.setImageResource(R.drawable.tongji_beishanchu_send);
                ((IssuedWarrantViewHolder) holder).itemView.setClickable(false);
            }
        }
    }
}
