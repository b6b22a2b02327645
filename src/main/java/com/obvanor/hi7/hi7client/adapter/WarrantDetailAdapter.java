/*
 * Fills a list with the users recorded against one warrant detail; each row shows avatar, send
 * time, name and a review status. The user list is taken from the detail entity at construction.
 * It can be swapped later through setOpenedUsers, which refreshes the list. Tapping a row opens a
 * friend chat between the warrant and that user.
 */
package com.obvanor.hi7.hi7client.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.entity.OpenedWantedUsersEntity;
import com.obvanor.hi7.hi7client.entity.WarrantDetailEntity;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;

import java.util.List;

public class WarrantDetailAdapter extends BaseAdapter {
   private Context context;
    /**
     * These two fields are overwritten on every getView call, so they only ever point at the views
     * of the row built most recently.
     */
    private TextView statusText;
    private ImageView statusIcon;
    private List<OpenedWantedUsersEntity> openedUsers;
    private WarrantDetailEntity detail;
    public WarrantDetailAdapter(@NonNull Context context, WarrantDetailEntity entity) {
        this.context =context;
        this.detail = entity;
        openedUsers = entity.getOpenedWantedUsers();
    }

    @Override
    public int getCount() {
        return openedUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return openedUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored. Because no view is
        // reused, nothing below has to reset state left by an earlier row.
        View view = LayoutInflater.from(context).inflate(R.layout.item_warrant_detail_jiebang, null);
        CircleImageView img= (CircleImageView) view.findViewById(R.id.img_head_open_warrant);
        TextView txt_name= (TextView) view.findViewById(R.id.txt_warrant_name);
         statusText= (TextView) view.findViewById(R.id.txt_warrant_status);
         statusIcon = (ImageView) view.findViewById(R.id.iv_status_icon);
        RelativeLayout layout_item = (RelativeLayout) view.findViewById(R.id.layout_item);
        TextView sendTime = view.findViewById(R.id.tv_wanted_send_time);
        TextView tvAge = view.findViewById(R.id.tv_user_age);
        TextView tvAddress = view.findViewById(R.id.tv_user_address);
        TextView tvJob = view.findViewById(R.id.tv_user_job);
        // The avatar loads through Glide on the application context, showing the default avatar
        // while loading and on failure.
        Glide.with(Application.getInstance())
                .load(BusinessRequest.resolveImageUrl(openedUsers.get(position).getHeadImg()))
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(img);

        sendTime.setText(openedUsers.get(position).getFormatCreateDate());

        txt_name.setText(openedUsers.get(position).getUserName());
        int statu =openedUsers.get(position).getStatus();
        // Status 0 and 1 both show awaiting review, 2 shows friends and 3 shows rejected. Other
        // values set neither icon nor text, so the freshly inflated defaults stay.
        if (statu==0) {
            statusIcon.setImageResource(R.drawable.haoyou_degndai);
            statusText.setTextColor(context.getResources().getColor(R.color.warrant_myopen_warant_status_wait));
            statusText.setText("等待审核");
        }else if (statu==1) {
            statusIcon.setImageResource(R.drawable.haoyou_degndai);
            statusText.setTextColor(context.getResources().getColor(R.color.warrant_myopen_warant_status_wait));
            statusText.setText("等待审核");
        }else if (statu==2) {
            statusIcon.setImageResource(R.drawable.tongji_jiahaoyou);
            statusText.setTextColor(context.getResources().getColor(R.color.warrant_myopen_warant_status_friend));
            statusText.setText("已为好友");
        }else if (statu==3) {
            statusIcon.setImageResource(R.drawable.haoyou_jujue);
            statusText.setTextColor(context.getResources().getColor(R.color.warrant_myopen_warant_status_dislike));
            statusText.setText("已拒绝");
        }
        layout_item.setOnClickListener(     new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().onEvent("通缉令流程", "点击查看揭榜人详情");
                // The chat opens with the warrant's id and user id, the tapped user's id, and the
                // title nickname(tag). The position is captured, but openedUsers is read at click
                // time, so after setOpenedUsers the same index points into the new list.
                ChatLauncher.startFriendChat(detail.getWpId(),
                        detail.getUserId(),
                        openedUsers.get(position).getUserId(),
                        String.format("%s(%s)", detail.getNickName(), detail.getTag()));

            }
        });
        return view;
    }

    public void setOpenedUsers(List<OpenedWantedUsersEntity> openedUsers) {
        // The list is held as given, not copied, and getCount follows its size from then on.
        this.openedUsers = openedUsers;
        notifyDataSetChanged();
    }
}
