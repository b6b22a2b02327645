/*
 * Lists warrant entries with their review status, as data rows ahead of the load-more footer from
 * LoadMoreAdapter. The public warrants list is filled and emptied through addWarrants and
 * clearWarrants, which do not notify the RecyclerView. A bound row can show the avatar, tag,
 * review status and award-photo count, and opens a friend chat when tapped. A null entry, or one
 * whose isDelete is not 1, gets a deleted placeholder marked not clickable instead.
 */
package com.obvanor.hi7.hi7client.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.entity.WarrantEntity;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RevealedWarrantAdapter extends LoadMoreAdapter {

    public List<WarrantEntity> warrants = new ArrayList<>();
    private Context context;

    public RevealedWarrantAdapter(@NonNull Context context, @NonNull RecyclerView recyclerView) {
        super(context, recyclerView);
        this.context = context;
    }

    /**
     * Appends after the rows already held, with no duplicate check.
     */
    public void addWarrants(List<WarrantEntity> newWarrants) {
        warrants.addAll(newWarrants);
    }

    public void clearWarrants() {
        warrants.clear();
    }

    @Override
    public int getDataCount() {
        return warrants.size();
    }

    /**
     * Data rows use type 0, which must differ from the footer type 1 so onCreateViewHolder can
     * route each row to the right factory.
     */
    @Override
    protected int getDataViewType(int position) {
        return 0;
    }

    @Override
    public int getLoadMoreViewType() {
        return 1;
    }

    class RevealedWarrantViewHolder extends RecyclerView.ViewHolder {

        RoundImageView avatar;
        TextView label;
        TextView count;
        TextView status;
        ImageView statusIcon;
        TextView deletedText;

        public RevealedWarrantViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.warrant_img_head);
            label = itemView.findViewById(R.id.txt_warrant_label);
            count = itemView.findViewById(R.id.txt_warrant_count);
            status = itemView.findViewById(R.id.txt_warrant_status);
            statusIcon = itemView.findViewById(R.id.iv_status_icon);
            deletedText = itemView.findViewById(R.id.tv_wanted_deleted);
        }
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated with no parent, so the layout root's own layout params are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_warrant_jiebang, null);
        return new RevealedWarrantViewHolder(view);
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (warrants.size() > 0) {
            RevealedWarrantViewHolder revealedWarrantViewHolder = (RevealedWarrantViewHolder) holder;
            final WarrantEntity warrant = warrants.get(position);
            // A null entry takes the deleted path instead of being dereferenced; only an isDelete
            // value of 1 is shown as a live warrant.
            if (warrant != null && warrant.getIsDelete() == 1) {
                // Every view hidden by the deleted branch is made visible again, since holders are
                // reused between both kinds of row.
                revealedWarrantViewHolder.label.setVisibility(View.VISIBLE);
                revealedWarrantViewHolder.count.setVisibility(View.VISIBLE);
                revealedWarrantViewHolder.status.setVisibility(View.VISIBLE);
                revealedWarrantViewHolder.statusIcon.setVisibility(View.VISIBLE);
                revealedWarrantViewHolder.deletedText.setVisibility(View.GONE);
                ((RevealedWarrantViewHolder)holder).itemView.setClickable(true);
                // Glide is bound to the application, so the request follows the application's
                // lifecycle. It shows the default avatar while loading and on error.
                Glide.with(Application.getInstance())
                        .load(BusinessRequest.resolveImageUrl(warrants.get(position).getHeadImg()))
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(revealedWarrantViewHolder.avatar);
                revealedWarrantViewHolder.label.setText(warrant.getTag());
                // Status 0 and 1 both read as awaiting review, 2 as added friend, and 3 as
                // rejected.
                if (warrant.getStatus() == 0 || warrant.getStatus() == 1) {
                    revealedWarrantViewHolder.statusIcon.setImageResource(R.drawable.haoyou_degndai);
                    revealedWarrantViewHolder.status.setTextColor(context.getResources().getColor(R.color.warrant_myopen_warant_status_wait));
                    revealedWarrantViewHolder.status.setText("等待审核");
                } else if (warrant.getStatus() == 2) {
                    revealedWarrantViewHolder.statusIcon.setImageResource(R.drawable.tongji_jiahaoyou);
                    revealedWarrantViewHolder.status.setTextColor(context.getResources().getColor(R.color.warrant_myopen_warant_status_friend));
                    revealedWarrantViewHolder.status.setText("已加为好友");
                } else if (warrant.getStatus() == 3) {
                    revealedWarrantViewHolder.statusIcon.setImageResource(R.drawable.haoyou_jujue);
                    revealedWarrantViewHolder.status.setTextColor(context.getResources().getColor(R.color.warrant_myopen_warant_status_dislike));
                    revealedWarrantViewHolder.status.setText("已拒绝");
                }
                try {
                    // awardPhotos is parsed as a JSON object, and a missing num reads as 0 through
                    // optInt. A parse failure only prints the stack trace and sets no count text
                    // for this bind.
                    JSONObject photos = new JSONObject(warrant.getAwardPhotos());
                    revealedWarrantViewHolder.count.setText(context.getString(R.string.warrant_007,photos.optInt("num")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ((RevealedWarrantViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsManager.getInstance().onEvent("通缉令流程","点击某个我揭榜的通缉令");
                        // The chat is opened with the warrant id, the warrant's user id, the
                        // signed-in account's user id, and a title built as nickname(tag). For
                        // example, nickname "nick" and tag "tag" give "nick(tag)".
                        ChatLauncher.startFriendChat(warrant.getWpId(),
                                warrant.getUserId(),
                                SessionManager.getInstance().getAccount().getUserId(),
                                String.format("%s(%s)", warrant.getNickName(), warrant.getTag()));
                    }
                });
            }else {
                //被删除的通缉令
                revealedWarrantViewHolder.label.setVisibility(View.GONE);
                // A deleted row keeps its last click listener but is marked not clickable, so taps
                // do nothing.
                revealedWarrantViewHolder.count.setVisibility(View.GONE);
                revealedWarrantViewHolder.status.setVisibility(View.GONE);
                revealedWarrantViewHolder.statusIcon.setVisibility(View.GONE);
                revealedWarrantViewHolder.deletedText.setVisibility(View.VISIBLE);
                ((RevealedWarrantViewHolder) holder).itemView.setClickable(false);
                revealedWarrantViewHolder.avatar.setImageResource(R.drawable.tongji_beishanchu_send);
            }

        }
    }
}
