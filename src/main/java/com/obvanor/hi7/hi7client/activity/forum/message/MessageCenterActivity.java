/*
 * Shows the user's forum notices in a paged, pull-to-refresh list where one notice can be opened
 * or deleted and all can be cleared. loadMessages asks the server for pages of 20 at pageIndex,
 * parses each item with MessageInfo.parse and adds the results to messages, the list the adapter
 * reads. A pull resets pageIndex to 1 and replaces the rows, while reaching the list end loads the
 * next page and appends it. Deleting one notice or clearing all of them first asks the server and
 * changes messages only when that request succeeds. Each row holder keeps the position and item it
 * was last bound to, and its click handlers act on those.
 */
package com.obvanor.hi7.hi7client.activity.forum.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.widget.AlertDialogFactory;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.activity.forum.message.model.MessageInfo;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
import com.obvanor.hi7.hi7client.widget.LoadMoreView;
import com.obvanor.hi7.hi7client.widget.PullRefreshLayout;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends ToolbarActivity {

    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    /**
     * Backing list for the adapter's data rows: replaced after a successful refresh, appended by
     * load-more, shrunk by the delete callbacks. Each change is followed by an adapter notify call
     * so the rows match.
     */
    private List<MessageInfo> messages = new ArrayList<>();
    /**
     * Next page to request, counted from 1; it moves forward only after a successful load.
     */
    private int pageIndex = 1;
    /**
     * pageIndex as it was when the latest refresh began, put back if that refresh fails.
     */
    private int pageIndexBeforeRefresh = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        // onDestroy sends the same page-name string to onPageEnd, so the two analytics calls pair
        // up.
        AnalyticsManager.getInstance().onPageStart("\u901a\u77e5\u754c\u9762");
        setTitle(getResources().getString(R.string.forum_message_001));
        setNavigationRightButtonTitle(R.string.forum_message_002);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MessageAdapter(this, recyclerView);
        recyclerView.setAdapter(adapter);
        // The first page is requested through the load-more path, so its result sets the footer
        // state and moves pageIndex from 1 to 2.
        loadMessages(false);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Example: with pages 1 and 2 shown, pageIndex is 3; it is saved as 3 and set to
                // 1, a successful refresh leaves it at 2, and a failed one puts back 3.
                pageIndexBeforeRefresh = pageIndex;
                pageIndex = 1;
                loadMessages(true);
            }
        });
        adapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMessages(false);
            }
        });
    }

    @Override
    protected void onNavigationRightButtonClick(MenuItem item) {
        super.onNavigationRightButtonClick(item);
        // Confirming this dialog clears every notice through updateVirtualKeyHeight; the other
        // buttons do nothing here.
        AlertDialogFactory.dialogWithNoAndYes(0, R.string.topic_message_delete_alert).setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(BaseDialog dialog, int which) {
                // -4: confirm button
                if (which == -4) {
                    updateVirtualKeyHeight();
                }
            }
        }).show();

    }

    /**
     * Sends the clear request with no topic id and, on success, empties the whole local list at
     * once.
     */
    private void updateVirtualKeyHeight() {
        BusinessRequest request = ApiRequests.clearRyNoticeRequest(null);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object result) {
                messages.clear();
                adapter.notifyDataSetChanged();
            }
        });
        request.execute();
    }

    /**
     * Asks the server to clear the notice for topicId, then removes the row at position only if it
     * still matches.
     */
    private void deleteMessage(final int position, final String topicId) {
        BusinessRequest request = ApiRequests.clearRyNoticeRequest(topicId);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object result) {
                // The list can change between the tap and the response, for example by a refresh
                // or another delete. So the row is removed only while position is in range and
                // still holds the same topic id; otherwise nothing changes.
                if (position < messages.size() &&
                        TextUtils.equals(messages.get(position).getTopicId(),topicId)){
                        messages.remove(position);
                        adapter.notifyItemRemoved(position);
                        // Rows after the removed one are rebound so each holder takes its new,
                        // lower position; without this their delete buttons would pass a stale
                        // index, which the check above would then reject.
                        adapter.notifyItemRangeChanged(position,messages.size()-position);
                }

            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object result) {
                //请求失败
                ToastHelper.showToast(R.string.forum_message_003);
            }
        });
        request.execute();
    }

    private void loadMessages(final boolean isRefresh) {
        // Asks for page pageIndex with 20 items per page; isRefresh decides between replacing and
        // appending and whether the footer state changes.
        ApiRequests.dcNoticeListRequest(pageIndex, 20).setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object result) {
                //请求成功

                try {

                    JSONObject jsonObject = (JSONObject) result;
                    //解析返回结果
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    List<MessageInfo> list = new ArrayList<>();
                    // Items that MessageInfo.parse cannot read come back as null and are skipped,
                    // so a page may add fewer rows than the server sent.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MessageInfo info = MessageInfo.parse(jsonArray.get(i).toString());
                        if (info != null) {
                            list.add(info);
                        }
                    }
                    // A refresh stops the pull indicator and drops the old rows before the new
                    // page is added; the footer state keeps its old value.
                    if (isRefresh) {
                        refreshLayout.finishRefresh(null);
                        messages.clear();
                        // first page loaded again, next load continues with page 2
                        pageIndex++;
                    } else {
                        // An empty page marks the end for the footer, yet pageIndex still moves
                        // on.
                        if (list.size() == 0) {
                            adapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_NOT_MORE);
                        } else {
                            adapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_SUCCEED);
                        }
                        pageIndex++;
                    }
                    messages.addAll(list);
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    // Reached when reading an array item throws; none of the updates above run, so
                    // messages, pageIndex and the footer keep their values.
                    e.printStackTrace();

                }
            }

            // Failure sets the same footer state as an empty page. It does not advance pageIndex,
            // so a later load asks for the same page again. A failed refresh stops the indicator
            // and puts back the page index the shown rows belong to.
            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object result) {
                //请求失败
                if (isRefresh) {
                    refreshLayout.finishRefresh(null);
                    pageIndex = pageIndexBeforeRefresh;
                }
                adapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_NOT_MORE);
            }
        }).execute();
    }


    /**
     * Feeds messages to LoadMoreAdapter through the three overrides below; every data row uses one
     * layout and an ItemViewHolder.
     */
    class MessageAdapter extends LoadMoreAdapter {
        public MessageAdapter(@NonNull Context context, @NonNull RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MessageCenterActivity.this).inflate(R.layout.item_recyclerview_message_center, parent, false);
            return new ItemViewHolder(view) {
            };
        }

        @Override
        public int getDataCount() {
            return messages.size();
        }

        @Override
        public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            MessageInfo info = messages.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // The position is stored in the holder so its delete button can report which row it
            // is.
            itemViewHolder.bind(position, info);
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            /**
             * Set by bind; the click listeners made once in the constructor read these fields, so
             * a reused holder acts on the item it shows now.
             */
            private MessageInfo item;
            private int position;

            CircleImageView avatarView;
            TextView titleView;
            TextView contentView;
            TextView timeView;
            ImageView invitationIcon;
            TextView invitationText;

            public ItemViewHolder(View itemView) {
                super(itemView);
                avatarView = (CircleImageView) itemView.findViewById(R.id.img_head);
                titleView = (TextView) itemView.findViewById(R.id.txt_title);
                contentView = (TextView) itemView.findViewById(R.id.txt_comment_content);
                timeView = (TextView) itemView.findViewById(R.id.txt_time);
                invitationIcon = (ImageView) itemView.findViewById(R.id.img_invitation);
                invitationText = (TextView) itemView.findViewById(R.id.txt_invitation);
                itemView.findViewById(R.id.layout_content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only status "1" or "0" opens the topic, using the topic id from ext
                        // rather than the message's own tid; any other status shows a toast.
                        String statusStr = item.getExt().getStatus();
                        if (statusStr.equals("1") || statusStr.equals("0")){
                            Intent intent = new Intent();
                            intent.putExtra("intent_key_topic_id", item.getExt().getTopicId());
                            ActivityManager.getActivityManager().startWithAction(".activity.forum.ForumDetails", intent);
                        }else {
                            ToastHelper.showToast(R.string.forum_0027);
                        }
                    }
                });
                itemView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the message's top-level tid, which deleteMessage compares with
                        // the list before it removes the row.
                        deleteMessage(position, item.getTopicId());
                    }
                });
            }

            public void bind(int position, MessageInfo item) {
                this.position = position;
                this.item = item;
                // isDelete 0 shows a fixed image instead of loading the sender's avatar.
                if (item.getIsDelete()==0) {
                    avatarView.setImageResource(R.drawable.forum_message_delete);
                } else {
                    Glide.with(MessageCenterActivity.this).load(BusinessRequest.resolveImageUrl(item.getHeadImg())).error(R.drawable.default_avatar).into(avatarView);
                }
                titleView.setText(item.getNickName());
                contentView.setText(item.getContent());
                timeView.setText(item.getCreateDate());
                // Face spans are applied to invitationText even when the branch below hides it.
                MessageUtils.applyFaceSpans(item.getMsg(),invitationText);
                // A photo replaces the text, and both branches set both views, so a reused holder
                // never shows the previous row's choice.
                if (!TextUtils.isEmpty(item.getPhoto())) {
                    invitationIcon.setVisibility(View.VISIBLE);
                    invitationText.setVisibility(View.GONE);
                    Glide.with(MessageCenterActivity.this).load(BusinessRequest.resolveImageUrl(item.getPhoto())).error(R.drawable.chat_jiazaizhong).into(invitationIcon);
                } else {
                    invitationIcon.setVisibility(View.GONE);
                    invitationText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsManager.getInstance().onPageEnd("\u901a\u77e5\u754c\u9762");
    }
}
