/*
 * Shows a home-screen card with up to three groups in a three-column grid, filled from a paged
 * group index request. Each response is parsed into items and appended to a cache queue, and
 * fillCardsFromPending moves items from the front of that queue into the entity's displayed list
 * until it holds three. A "group" chat event, received through EventBus while the card is
 * attached, removes the matching item and slides the next cached one in, flagged selected so its
 * item view plays a highlight fade and a joggle. A fetch starts whenever fewer than three items
 * remain cached. Tapping an item branches on the group's privacy value: open an apply screen, join
 * and then post a card message before opening the chat, or show a toast.
 */
package com.obvanor.hi7.hi7client.cards.card;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.home.entity.HotGroupEntity;
import com.obvanor.hi7.hi7client.activity.im.event.ScopedMessageEvent;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.animation.AnimatorEndListener;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.AnimationHelper;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.ImManager;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
import com.obvanor.hi7.hi7client.im.message.CardMessage;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.RoundImageView;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class HotGroupCard extends BaseCard implements View.OnClickListener {
    /**
     * Used as the grid column count, as the cap on displayed items in fillCardsFromPending and
     * getItemCount, and as the cache level below which removeCardAt fetches more.
     */
    private static final int GRID_SPAN_COUNT = 3;
    private static String FIRST_ADD_CACHE_KEY = "fristAddHotGroupCard";
    private HotGroupEntity hotGroupEntity;
    private RecyclerView recyclerView;
    private LinearLayout emptyDefaultLayout;
    private FrameLayout emptyLayout;
    private ProgressBar progressBar;
    private GroupAdapter adapter;

    /**
     * Queue of fetched items not yet displayed; items are always taken from index 0, so server
     * order is kept.
     */
    private List<HotGroupEntity.GroupItem> cache = new ArrayList<>();
    private int page = 1;
    /**
     * Shared by every item view of this card; bindData clears it the first time it plays the
     * highlight, so at most one highlight runs per card instance.
     */
    private boolean animationShown = true;

    public HotGroupCard(Context context) {
        super(context);
    }

    public HotGroupCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotGroupCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HotGroupCard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void refresh() {
        // The load runs only once: the first call takes the entity, gives it a fresh empty list
        // and fetches, and later calls see hotGroupEntity set and do nothing.
        if(hotGroupEntity==null){
            hotGroupEntity = (HotGroupEntity)entity.getEntity();
            hotGroupEntity.setList(new ArrayList<HotGroupEntity.GroupItem>());
            getHotGroups();
        }
    }

    @Override
    protected void initView(Context context) {
        View.inflate(context,R.layout.card_hot_group,this);
        recyclerView = (RecyclerView)findViewById(R.id.recylerView);
        emptyLayout = (FrameLayout)findViewById(R.id.layout_empty);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        emptyDefaultLayout = (LinearLayout)findViewById(R.id.layout_empty_default);

        // Sizing the container to the joggle card height makes the grid area match the height of
        // the item cards it holds.
        int height = JoggleCard.getCardHeight();
        FrameLayout frameLayout = (FrameLayout)findViewById(R.id.layout_cards);
        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        layoutParams.height = height;
        frameLayout.setLayoutParams(layoutParams);

        TextView txtPointCk = (TextView)findViewById(R.id.txt_reset_load);
        txtPointCk.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtPointCk.getPaint().setAntiAlias(true);

        // The retry link switches to the spinner state (list hidden, progress shown) before
        // refetching, so the user sees the request in progress.
        txtPointCk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                com.orhanobut.logger.Logger.d("点击了点击了");
                setLoadingState(false,true);
                getHotGroups();
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(context,GRID_SPAN_COUNT);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GroupAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new CustomItemAnimator());
        findViewById(R.id.txt_more_hot_group).setOnClickListener(this);

        // With no stored value the flag stays true, so the highlight is allowed; a stored false
        // turns it off for this card.
        Object showFrist = SessionManager.getInstance().getValue(FIRST_ADD_CACHE_KEY);
        if(showFrist != null){
            animationShown = (boolean)showFrist;
        }
    }

    /**
     * Each override only delegates to DefaultItemAnimator, so item changes animate exactly as with
     * the default animator.
     */
    private class CustomItemAnimator extends DefaultItemAnimator{
        @Override
        public boolean animateDisappearance(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull ItemHolderInfo preLayoutInfo, @Nullable ItemHolderInfo postLayoutInfo) {
            return super.animateDisappearance(viewHolder, preLayoutInfo, postLayoutInfo);
        }

        @Override
        public boolean animateAppearance(@NonNull RecyclerView.ViewHolder viewHolder, @Nullable ItemHolderInfo preLayoutInfo, @NonNull ItemHolderInfo postLayoutInfo) {
            return super.animateAppearance(viewHolder, preLayoutInfo, postLayoutInfo);
        }

        @Override
        public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
            return super.animateChange(oldHolder, newHolder, fromX, fromY, toX, toY);
        }

        @Override
        public void runPendingAnimations() {
            super.runPendingAnimations();
        }

        @Override
        public boolean animateRemove(RecyclerView.ViewHolder holder) {
            return super.animateRemove(holder);
        }
    }

    private void getHotGroups() {
        // Sends the current page with a page size of 10; the items from a successful response are
        // added to the cache, not directly to the screen.
        ApiRequests.groupIndexRequest(page,10)
                .setCallback(new HttpCallbackEmptyImplements() {
                    @Override
                    public void onSuccess(MSHttpRequest request, Object o) {
                        try {
                            JSONArray data = (JSONArray)o;
                            List<HotGroupEntity.GroupItem> data2 = new ArrayList<HotGroupEntity.GroupItem>();
                            // The null check in the loop condition makes a null response act like
                            // an empty array.
                            for (int i=0;data != null && i<data.length();i++){
                                HotGroupEntity.GroupItem groupItem = HotGroupEntity.GroupItem.fromJson(data.getJSONObject(i));
                                data2.add(groupItem);
                            }
                            // Items are added only after the whole array parses, so a
                            // JSONException on any element drops the entire response and leaves
                            // the view state unchanged.
                            cache.addAll(data2);

                            // Example: one item displayed, cache empty, ten items returned gives a
                            // cache of 10; the fill moves two, leaving three shown and eight
                            // cached, and the list becomes visible.
                            if(cache.isEmpty() && hotGroupEntity.getList().isEmpty()){
                                setLoadingState(false,false);
                            }else{
                                fillCardsFromPending();
                                if(!hotGroupEntity.getList().isEmpty()){
                                    setLoadingState(true,false);
                                }else {
                                    setLoadingState(false,false);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object errorResult) {
                        // On failure the list stays visible only if the cache still has items;
                        // otherwise the default empty view is shown, with the spinner hidden.
                        setLoadingState(!cache.isEmpty(),false);
                    }
                }).execute();
    }

    private void fillCardsFromPending(){
        int cacheSize = cache.size();
        // maxSize is the number of free slots; with three or more items already displayed it is
        // zero or negative and the loop moves nothing.
        int maxSize = GRID_SPAN_COUNT - hotGroupEntity.getList().size();
        // Example: cache of 5 and one displayed item gives min(5, 2) = 2 moves, taking the first
        // two cached items in order.
        for (int i=0;i<Math.min(cacheSize,maxSize);i++){
            HotGroupEntity.GroupItem item = cache.remove(0);
            hotGroupEntity.getList().add(item);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Compares group ids with TextUtils.equals, which tolerates nulls, and removes only the first
     * match; an unknown id changes nothing.
     */
    public void removeGroupCard(String string){
        for (int i=0;i<hotGroupEntity.getList().size();i++){
            HotGroupEntity.GroupItem extra = hotGroupEntity.getList().get(i);
            if(TextUtils.equals(extra.group.getGroupId(),string)){
                removeCardAt(i);
                break;
            }
        }
    }

    private void removeCardAt(int index){
        // An out-of-range index is ignored, so a stale id after the list has changed cannot throw.
        if(index == -1 || index >= hotGroupEntity.getList().size()){
            return;
        }
        boolean refilled = false;
        // The replacement goes to the end of the list, not into the vacated slot, and is marked
        // selected so its item view plays the highlight and joggle.
        if(cache.size()>0){
            //从cache重新填充
            HotGroupEntity.GroupItem item = cache.remove(0);
            item.selected = true;
            hotGroupEntity.getList().remove(index);
            hotGroupEntity.getList().add(item);
            refilled = true;
        }else{
            hotGroupEntity.getList().remove(index);
        }
        // Example: [A, B, C] with D cached and index 0 gives [B, C, D], then removed at 0,
        // inserted at 2, and positions 0 to 2 rebound so each view gets its new position.
        adapter.notifyItemRemoved(index);
        if(refilled){
            adapter.notifyItemInserted(hotGroupEntity.getList().size()-1);
        }
        adapter.notifyItemRangeChanged(index,adapter.getItemCount()-index);

        // The fetch is asynchronous, so the empty check below sees the list as it is before any
        // new items arrive.
        if(cache.size()<GRID_SPAN_COUNT){
            //重新取数据
            getHotGroups();
        }
        if(hotGroupEntity.getList().size() == 0){
            setLoadingState(false,false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach ties the subscription to the window
        // lifetime, so events only reach a card that is on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Main-thread delivery is needed because the handler changes views and notifies the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chatEvent(ScopedMessageEvent event){
        com.orhanobut.logger.Logger.d("聊天关闭");
        // Only "group" scoped events remove a card; the group id is read from the targetId extra.
        if(event.scope.equals("group")){
            removeGroupCard(event.getExtras().getString("targetId"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only the more-groups link is handled; it opens the group list screen by its action
            // name.
            case R.id.txt_more_hot_group:
                ActivityManager activityManager = ActivityManager.getActivityManager();
                activityManager.startWithAction(".activity.group.MoreGroup");
                break;
        }
    }

    /**
     * A true first argument shows the grid and hides the empty layout; a false one shows the empty
     * layout, and the second argument then picks the spinner (true) or the default empty view
     * (false).
     */
    private void setLoadingState(boolean empty,boolean loading){
        emptyLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(empty ? View.VISIBLE:View.GONE);
        if(!empty){
            progressBar.setVisibility(loading?View.VISIBLE:View.GONE);
            emptyDefaultLayout.setVisibility(!loading?View.VISIBLE:View.GONE);
        }
    }

    private class GroupAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final GroupItemView itemView = new GroupItemView(parent.getContext());
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the item
            // view.
            return new RecyclerView.ViewHolder(itemView){};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GroupItemView view = (GroupItemView)holder.itemView;
            // Positions beyond the list bind null, which bindData ignores, so such a view keeps
            // whatever it showed before.
            if(hotGroupEntity!=null && hotGroupEntity.getList()!=null &&
                    position < hotGroupEntity.getList().size()){
                HotGroupEntity.GroupItem item = hotGroupEntity.getList().get(position);
                view.bindData(position, item);
            }else {
                view.bindData(-1,null);
            }
        }

        @Override
        public int getItemCount() {
            // Capped at three even if the list grows larger.
            return Math.min(hotGroupEntity.getList().size(),GRID_SPAN_COUNT);
        }
    }

    /**
     * One grid cell built on JoggleCard; it has its own content and click handling, and it plays
     * the highlight and joggle when its item was slid in by a removal.
     */
    private class GroupItemView extends JoggleCard{

        private int position = -1;
        private RoundImageView avatarView;
        private TextView tipView;
        private TextView nameView;
        private ImageView newBackgroundView;

        public GroupItemView(Context context) {
            super(context);
        }

        public GroupItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public GroupItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @TargetApi(21)
        public GroupItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        protected void refresh() {

        }

        @Override
        protected View createCardView() {
            View view = View.inflate(getContext(),R.layout.card_hot_group_inner,null);
            avatarView = (RoundImageView)view.findViewById(R.id.img_head);
            tipView = (TextView)view.findViewById(R.id.txt_tip);
            nameView = (TextView) view.findViewById(R.id.txt_group_name);
            newBackgroundView = (ImageView)view.findViewById(R.id.img_new_background);
            // The highlight image starts hidden and is shown only by bindData for a selected item.
            newBackgroundView.setVisibility(View.GONE);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(hotGroupItem != null){
                        Group group = hotGroupItem.group;
                        // -1 opens the apply screen with the group id, 0 joins directly through
                        // initCardSize, 1 shows a toast, and any other value does nothing.
                        switch (group.getIsPrivate()){
                            case -1:
                                Intent intent = new Intent();
                                intent.putExtra("groupId",group.getGroupId());
                                ActivityManager.getActivityManager().startWithAction(".activity.group.ApplyJoinGroup",intent);
                                break;
                            case 0:
                                initCardSize();
                                break;
                            case 1:
                                ToastHelper.showToast(R.string.group_009);
                                break;
                        }
                    }
                }
            });
            return view;
        }

        /**
         * Null until bindData receives an item, so taps before the first bind are ignored.
         */
        private HotGroupEntity.GroupItem hotGroupItem;

        /**
         * Null data returns early and leaves the previous item, position and images in place.
         */
        public void bindData(int position, HotGroupEntity.GroupItem data){
            if (data != null){
                hotGroupItem = data;
                this.position = position;
                Glide.with(Application.getInstance())
                        .load(BusinessRequest.resolveImageUrl(hotGroupItem.group.getHeadImg()))
                        .error(R.drawable.card_default_group)
                        .into(avatarView);
                nameView.setText(hotGroupItem.group.getName());
                tipView.setText("提示:");//tip

                // The highlight stays fully visible for 3000 ms, then fades from alpha 1 to 0 over
                // 700 ms and is hidden when the fade ends.
                if(animationShown && hotGroupItem.selected){
                    animationShown = false;
                    newBackgroundView.setVisibility(View.VISIBLE);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AnimationHelper.animateProperty(newBackgroundView, "alpha", 1.0F, 0.0F, 700L, new AnimatorEndListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    newBackgroundView.setVisibility(View.GONE);
                                }
                            });
                        }
                    },3000);
                }
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // selected is cleared here, after bindData has already read it, so startJoggle runs
            // once per refilled item, 600 ms after its first layout.
            if(hotGroupItem != null && hotGroupItem.selected){
                hotGroupItem.selected = false;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startJoggle(null);
                    }
                },600);
            }
        }

        /**
         * Sends a group request with the group id and a user list holding only the current
         * account, which joins that user to the group; statuses 0 or 1 lead on to the chat, 6
         * opens the apply screen, and any other status or a failure does nothing.
         */
        private void initCardSize() {
            List<UserInfo> list = new ArrayList<>();
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(SessionManager.getInstance().getAccount().getUserId());
            list.add(userInfo);
            ContactManager.getInstance().createGroup(this.hotGroupItem.group.getGroupId(), list, new DataCallback() {
                @Override
                public void onSuccess(@Nullable Object data) {
                    // The success payload is cast to Integer; a null payload stays null and fails
                    // both status checks.
                    handleResult((Integer) data);
                }

                public void handleResult(@Nullable Integer status) {
                    if (status != null && (status == 0 || status == 1)) {
                        enterGroupChat(hotGroupItem.group);
                        sendGroupCard(hotGroupItem.group);
                    }

                    if (status != null && status == 6) {
                        Intent intent = new Intent();
                        intent.putExtra("groupId",hotGroupItem.group.getGroupId());
                        ActivityManager.getActivityManager().startWithAction(".activity.group.ApplyJoinGroup",intent);
                    }
                }
                public void handleException(@Nullable MSHttpException httpException) {
                }


                @Override
                public void onFailure(@Nullable Object e) {
                    // handleException is empty, so a failed join gives no feedback.
                    handleException((MSHttpException) e);
                }
            });
        }
    }
    /**
     * Only caches the group with ContactManager; the chat screen is opened later by sendGroupCard.
     */
    private void enterGroupChat(Group data){
        ContactManager.getInstance().cacheGroup(data);
    }

    /**
     * Loads the current user, posts a card message built from that user to the group, and opens
     * the group chat whether the send succeeds or fails; a null user or a failed load opens
     * nothing.
     */
    private void sendGroupCard(final Group data){
        ContactManager.getInstance().loadUserInfo(SessionManager.getInstance().getAccount().getUserId(), new DataCallback() {
            @Override
            public void onSuccess(@Nullable Object data) {
                handleUserInfo((UserInfo) data);
            }

            public void handleException(@Nullable Exception e) {
            }

            public void handleUserInfo(@Nullable UserInfo info) {
                if (info != null) {
                    // Here data is the Group passed to sendGroupCard, not the callback's onSuccess
                    // argument.
                    Message message = MessageUtils.createOutgoingMessage(String.valueOf(data.getGroupId()), Conversation.ConversationType.GROUP, CardMessage.obtain(info, "1"));
                    ImManager.getInstance().sendMessage(message, new RongIMClient.SendMessageCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            // The cast result is passed on but not read; handleSendResult only
                            // opens the chat.
                            handleSendResult((Integer) data);
                        }

                        public void handleSendResult(Integer integer) {
                            ChatLauncher.startGroupChat(String.valueOf(data.getGroupId()), data.getName());

                        }

                        @Override
                        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                            // The send error is logged and the chat still opens, so the user ends
                            // up in the group either way.
                            Log.e("error",errorCode.getMessage());
                            ChatLauncher.startGroupChat(String.valueOf(data.getGroupId()), data.getName());
                        }
                    });
                }
            }

            @Override
            public void onFailure(@Nullable Object e) {
                handleException((Exception) e);
            }
        });
    }
}
