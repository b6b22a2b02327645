/*
 * Shows a list of recommended groups in a RecyclerView and runs the join flow when a row is
 * tapped. The owning fragment fills the public groups list through addGroups and clearGroups, and
 * bindDataViewHolder reads that list by position to fill each row. A tap goes to onItemClick,
 * which opens the group chat, opens the apply screen, shows a toast or calls joinGroup. joinGroup
 * chains four things: loading the current user's info, the join request, caching the group and
 * sending a card message. It then posts a RefreshEvent that carries listType, so the other list
 * can reload.
 */
package com.obvanor.hi7.hi7client.activity.group.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.activity.group.GroupListLoader;
import com.obvanor.hi7.hi7client.activity.group.model.GroupInfo;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.callback.DateTimeUtils;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.ImManager;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
import com.obvanor.hi7.hi7client.im.message.CardMessage;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GroupRecommendAdapter extends LoadMoreAdapter {

    private Context context;
    /**
     * Tag of the list this adapter serves. It sets the row cap in getDataCount and is sent as the
     * event argument after a join; the fragments compare that argument to "new" and "hot".
     */
    private String listType;
    /**
     * Rows index straight into this list by position. addGroups and clearGroups do not notify the
     * RecyclerView, so the caller must do that after changing it.
     */
    public List<GroupInfo> groups = new ArrayList<>();

    public GroupRecommendAdapter(String listType, @NonNull Context context, @NonNull RecyclerView recyclerView) {
        super(context, recyclerView);
        this.context = context;
        this.listType = listType;
    }

    public void addGroups(List<GroupInfo> groups) {
        this.groups.addAll(groups);
    }

    public void clearGroups() {
        this.groups.clear();
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_anonymous_recommend, null);
        return new GroupViewHolder(itemView);
    }

    @Override
    public int getDataCount() {
        // Only the types "newGroup" and "hotGroup" are capped: with 5 groups they report 3 rows,
        // with 2 groups they report 2. Any other type, including the "hot" and "new" passed by the
        // fragments, reports every loaded group.
        if (listType.equals("newGroup") || listType.equals("hotGroup")) {
            return groups == null ? 0 : (groups.size() > 3 ? 3 : groups.size());
        } else {
            return groups == null ? 0 : groups.size();
        }

    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int action) {
        // Leaves the row untouched when no data is loaded.
        if (groups.size() > 0) {
            GroupViewHolder viewHolder = (GroupViewHolder) holder;
            // The position argument, named action, indexes groups directly and is captured by the
            // click listener below.
            final GroupInfo groupInfo = groups.get(action);
            // subHint is made visible first because a recycled holder may still have it hidden
            // from an earlier row with no description.
            viewHolder.subHint.setVisibility(View.VISIBLE);

            viewHolder.nickname.setText(groupInfo.getName());
            viewHolder.hint.setText(context.getString(R.string.group_011, groupInfo.getMemberNums()));
            if (TextUtils.isEmpty(groupInfo.getDescription())) {
                viewHolder.subHint.setVisibility(View.GONE);
            } else {
                viewHolder.subHint.setText(groupInfo.getDescription());
            }

            // The head image path goes through BusinessRequest.resolveImageUrl first, and the
            // default avatar shows while loading and on failure.
            Glide.with(context)
                    .load(BusinessRequest.resolveImageUrl(groupInfo.getHeadImg()))
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(viewHolder.avatar);
            // Each branch sets both views, so a recycled holder never keeps the button or label
            // state of a different group.
            if (groupInfo.isJoined()) {
                viewHolder.actionButton.setVisibility(View.GONE);
                viewHolder.joinedText.setVisibility(View.VISIBLE);
                viewHolder.joinedText.setText("已加入");
            } else {
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                viewHolder.joinedText.setVisibility(View.GONE);
            }

            // The button takes no clicks itself, so a tap on it falls through to the row listener
            // set below.
            viewHolder.actionButton.setClickable(false);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(groupInfo, action);
                }
            });

        }
    }

    /**
     * 列表项点击事件
     */
    private void onItemClick(GroupInfo groupInfo, int position) {
        // Routes by joined state first, then by isPrivate. -1 opens the apply screen with the
        // group id as a string extra, 0 tries a direct join, 1 shows the group_009 toast, and any
        // other value does nothing.
        if (groupInfo.isJoined()) {
            ChatLauncher.startGroupChat(String.valueOf(groupInfo.getGroupId()), groupInfo.getName());
        } else {
            switch (groupInfo.getIsPrivate()) {
                case -1:
                    Intent intent = new Intent();
                    intent.putExtra("groupId", String.valueOf(groupInfo.getGroupId()));
                    ActivityManager.getActivityManager().startWithAction(".activity.group.ApplyJoinGroup", intent);
                    break;
                case 0:
                    joinGroup(groupInfo, position);
                    break;
                case 1:
                    ToastHelper.showToast(R.string.group_009);
                    break;
            }
        }

    }

    /**
     * Runs in three asynchronous steps: load the current user's info, send the join through
     * createGroup with that user as the only member, then act on the returned status code.
     * position must still point at this group in groups when the result comes back, because the
     * success path writes through it.
     */
    public void joinGroup(GroupInfo groupInfo, int position) {

        String myAccount = SessionManager.getInstance().getAccount().getUserId();

        ContactManager.getInstance().loadUserInfo(myAccount, new DataCallback<UserInfo, Exception>() {
            @Override
            public void onFailure(@Nullable Exception e) {

            }

            @Override
            public void onSuccess(@Nullable final UserInfo info) {
                // A null user info ends the flow with nothing shown.
                if (info != null) {
                    List<UserInfo> userInfos = new ArrayList<>();
                    userInfos.add(info);
                    ContactManager.getInstance().createGroup(String.valueOf(groupInfo.getGroupId()), userInfos, new DataCallback<Integer, MSHttpException>() {
                        @Override
                        public void onFailure(@Nullable MSHttpException e) {
                            if (e != null) {
                                ToastHelper.showToast(e.getMessage());
                            }
                        }

                        @Override
                        public void onSuccess(@Nullable Integer statusCode) {
                            // 1: joined; 6: an application to join is required
                            if (statusCode != null && statusCode == 1) {
                                // The group is cached locally, then the card is sent, which also
                                // opens the chat, and only then is the row marked joined and the
                                // other list told to reload.
                                cacheGroupInfo(groupInfo);
                                sendJoinCard(groupInfo, info, position);
                                groups.get(position).setJoined(true);
                                // 2: lets the other list reload after a join
                                EventBus.getDefault().post(new GroupListLoader.RefreshEvent(2, listType));
                            } else if (statusCode != null && statusCode == 6) {
                                Intent intent = new Intent();
                                intent.putExtra("groupId", String.valueOf(groupInfo.getGroupId()));
                                ActivityManager.getActivityManager()
                                        .startWithAction(".activity.group.ApplyJoinGroup", intent);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Copies the list model into the Group entity kept by ContactManager's cache. Numeric ids
     * become strings, and both date strings are parsed with the pattern yyyy-MM-dd HH:mm:ss into
     * milliseconds.
     */
    private void cacheGroupInfo(GroupInfo groupInfo) {
        Group group = new Group();
        group.setHeadImg(groupInfo.getHeadImg());
        group.setGroupId(String.valueOf(groupInfo.getGroupId()));
        group.setName(String.valueOf(groupInfo.getName()));
        group.setUpdateDate(DateTimeUtils.parseToMillis("yyyy-MM-dd HH:mm:ss", groupInfo.getUpdateDate()));
        group.setCreateDate(DateTimeUtils.parseToMillis("yyyy-MM-dd HH:mm:ss", groupInfo.getCreateDate()));
        group.setCreator(String.valueOf(groupInfo.getCreator()));
        group.setIsDelete(groupInfo.getIsDelete());
        group.setIsPrivate(groupInfo.getIsPrivate());
        group.setMemberNums(groupInfo.getMemberNums());
        group.setImAccount(groupInfo.getImAccount());
        ContactManager.getInstance().cacheGroup(group);
    }

    /**
     * Sends the user's card, built by CardMessage.obtain with the argument "1", into the group
     * conversation. The group chat opens whether the send succeeds or fails. The row refresh below
     * runs as soon as the send starts, without waiting for either callback.
     */
    private void sendJoinCard(GroupInfo groupInfo, UserInfo info, int position) {
        Message myMessage = MessageUtils.createOutgoingMessage(String.valueOf(groupInfo.getGroupId()),
                Conversation.ConversationType.GROUP, CardMessage.obtain(info, "1"));
        ImManager.getInstance().sendMessage(myMessage, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer integer) {
                ChatLauncher.startGroupChat(String.valueOf(groupInfo.getGroupId()), groupInfo.getName());
            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                ChatLauncher.startGroupChat(String.valueOf(groupInfo.getGroupId()), groupInfo.getName());
            }
        });
        if (groups != null && groups.size() > 0) {
            notifyItemChanged(position);
            notifyItemRangeChanged(0, groups.size());
        }
    }

    /**
     * Holds one row's views, looked up by id once from item_anonymous_recommend so that binding
     * does not search the layout again.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatar;
        TextView nickname, hint;
        TextView joinedText;
        TextView subHint;
        Button actionButton;

        GroupViewHolder(View view) {
            super(view);
            avatar = (CircleImageView) view.findViewById(R.id.item_holder_contact_head);
            nickname = (TextView) view.findViewById(R.id.item_holder_contact_nick);
            hint = (TextView) view.findViewById(R.id.item_holder_contact_hint);
            subHint = (TextView) view.findViewById(R.id.item_holder_contact_hint_1);
            actionButton = (Button) view.findViewById(R.id.item_holder_contact_right_button);
            joinedText = (TextView) view.findViewById(R.id.item_holder_contact_right_text);
        }

    }
}
