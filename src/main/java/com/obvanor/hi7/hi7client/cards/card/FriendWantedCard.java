/*
 * Shows a home card holding up to three wanted-post cards in a three-column grid, with further
 * posts held back in a waiting queue. On its first refresh it restores the cards shown last time
 * and the queued cards from the account cache, tops the visible list up from the queue, and asks
 * the server for more once fewer than three are queued. Closing a card, finishing its chat or an
 * external delete removes it and moves the next queued card into the last slot, then rewrites both
 * caches. The visible list in wantedEntity and cardQueue are shared by the outer card, its adapter
 * and every item view, which reach back into them by position.
 */
package com.obvanor.hi7.hi7client.cards.card;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.foundation.widget.AlertDialog;
import com.obvanor.hi7.foundation.widget.AlertDialogFactory;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.home.entity.FriendWantedEntity;
import com.obvanor.hi7.hi7client.activity.im.event.ScopedMessageEvent;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.animation.AnimatorEndListener;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.AnimationHelper;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.session.UserInfo2;
import com.obvanor.hi7.hi7client.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendWantedCard extends BaseCard {

    /**
     * Account cache key for the JSON array of the whole waiting queue, written by saveCache and
     * read back once in refresh.
     */
    private static final String DATA_KEY = "friendWantedData";
    /**
     * Account cache key for the JSON array of the cards that were visible; refresh restores at
     * most three of them.
     */
    private static final String LAST_USE_DATA_KEY = "friendWantedLastUseData";
    /**
     * Account cache flag, true until the first newly added card has been laid out; it gates the
     * one-time highlight in the item views.
     */
    private static String FIRST_ADD_KEY = "fristAddFriendWantedCard";

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_EMPTY = 1;
    /**
     * Both the grid's column count and the cap on visible cards, so all visible cards sit in one
     * row.
     */
    private static final int SPAN_COUNT = 3;

    private RecyclerView recyclerView;
    private FrameLayout emptyLayout;
    private LinearLayout emptyDefaultLayout;
    private ProgressBar progressBar;

    private CardAdapter adapter;
    /**
     * Null until the first refresh, which is what makes refresh do its setup only once; its list
     * holds the visible cards.
     */
    private FriendWantedEntity wantedEntity;

    /**
     * Read once when the card is built. bind sets it to false in memory so each instance plays at
     * most one highlight, while onLayout persists false for later instances.
     */
    private boolean showFirstAddAnimation = (boolean) SessionManager.getInstance().getAccount().getCacheObjectOrDefault(FIRST_ADD_KEY, true);

    // 数据等待队列
    private List<FriendWantedEntity.CardEntity> cardQueue = new ArrayList<>();

    public FriendWantedCard(Context context) {
        super(context);
    }

    public FriendWantedCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FriendWantedCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FriendWantedCard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void refresh() {
        // Later refreshes keep the current lists and views; only the first one loads from cache
        // and network.
        if (wantedEntity == null) {
            wantedEntity = ((FriendWantedEntity) entity.getEntity());
            // Replaces whatever list the entity carried, so visible cards come only from the cache
            // and the queue.
            wantedEntity.setList(new ArrayList<FriendWantedEntity.CardEntity>());

            String data = (String) SessionManager.getInstance().getAccount().getCacheObject(DATA_KEY);
            String lastData = (String) SessionManager.getInstance().getAccount().getCacheObject(LAST_USE_DATA_KEY);

            Logger.d("全部数据:" + data);
            Logger.d("上次数据:" + lastData);

            if (!TextUtils.isEmpty(lastData)) {
                try {
                    JSONArray jarray = new JSONArray(lastData);
                    List<FriendWantedEntity.CardEntity> list = new ArrayList<>();
                    // Extra cached entries past three are dropped. A parse error stops before
                    // addAll, so a broken cache restores no visible cards at all.
                    for (int i = 0; i < jarray.length() && i < 3; i++) {
                        JSONObject o = jarray.getJSONObject(i);
                        list.add(parseCard(o));
                    }
                    wantedEntity.getList().addAll(list);
                    // adapter is created in initView, which has to have run before this point.
                    adapter.notifyDataSetChanged();

                    Logger.d("添加上次数据");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // With no queue cache, everything comes from the server and the empty state is left as
            // it is until the response.
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONArray jarray = new JSONArray(data);
                    List<FriendWantedEntity.CardEntity> list = new ArrayList<>();
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject o = jarray.getJSONObject(i);
                        list.add(parseCard(o));
                    }
                    cardQueue.addAll(list);

                    // Example: two restored cards and five queued. fillListFromQueue moves one
                    // card, leaving four queued, so no request is sent.
                    if (wantedEntity.getList().size() < SPAN_COUNT) {
                        fillListFromQueue();
                    }

                    // Keeps the queue stocked so closed cards can be replaced; a request adds to
                    // the queue rather than replacing it.
                    if (cardQueue.size() < SPAN_COUNT) {
                        getWantedList();
                    }
                    // The grid shows if either list has a card. The spinner stays off because any
                    // request here runs in the background.
                    updateEmptyState(!cardQueue.isEmpty() || !wantedEntity.getList().isEmpty(), false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                getWantedList();
            }

        }
    }

    /**
     * hasData true shows the grid and hides the empty frame. Otherwise showLoading picks the
     * spinner or the default empty layout inside that frame. With hasData true those two inner
     * views keep whatever visibility they had.
     */
    private void updateEmptyState(boolean hasData, boolean showLoading) {
        emptyLayout.setVisibility(hasData ? GONE : VISIBLE);
        recyclerView.setVisibility(hasData ? VISIBLE : GONE);
        if (!hasData) {
            progressBar.setVisibility(showLoading ? VISIBLE : GONE);
            emptyDefaultLayout.setVisibility(showLoading ? GONE : VISIBLE);
        }
    }

    @Override
    protected void initView(Context context) {
        // Inflates into this view itself, so findViewById below searches this card.
        inflate(context, R.layout.card_friend_wanted, this);
        recyclerView = (RecyclerView) findViewById(R.id.recylerView);
        emptyLayout = (FrameLayout) findViewById(R.id.layout_empty);
        emptyDefaultLayout = (LinearLayout) findViewById(R.id.layout_empty_default);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        TextView reloadText = (TextView) findViewById(R.id.txt_reset_load);
        // Underlines the reload link and smooths its text.
        reloadText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        reloadText.getPaint().setAntiAlias(true);

        // Gives the card area the shared JoggleCard height so this card lines up with the other
        // cards.
        int cardHeight = JoggleCard.getCardHeight();
        FrameLayout layoutCards = (FrameLayout) findViewById(R.id.layout_cards);
        ViewGroup.LayoutParams params = layoutCards.getLayoutParams();
        params.height = cardHeight;
        layoutCards.setLayoutParams(params);

        reloadText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner stays up until a response. A failure with nothing to show brings
                // back the default empty view.
                updateEmptyState(false, true);
                getWantedList();
            }
        });

        // Vertical grid of three columns; with at most three items this is a single row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, SPAN_COUNT);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CardAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with attach and detach, so only cards on screen get events and
        // the bus does not keep a detached view.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chatEvent(ScopedMessageEvent messageEvent) {
        // Under "friend_wanted" the card is removed only when the bundle reports the chat answered
        // to completion. Under the delete scope the post id comes from the event target instead of
        // the bundle.
        if (messageEvent.scope.equals("friend_wanted")) {
            Bundle bundle = messageEvent.getExtras();
            boolean completeChat = bundle.getBoolean("RESULT_KEY_ANSWER_COMPLETE", false);
            if (completeChat) {
                String wpId = bundle.getString("RESULT_KEY_WANTED_ID");
                removeCardByWpId(wpId);
            }
        } else if (messageEvent.scope.equals("RESULT_KEY_WANTED_DELETE")) {
            removeCardByWpId(messageEvent.target);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void myUserInfoEvent(UserInfo2.UserEvent userEvent) {
        // Clears both caches, the queue and the visible list, then refetches. The caches get "[]"
        // rather than being removed, so a later first refresh parses an empty queue and, with
        // fewer than three queued, sends a request.
        if (userEvent.what == 1) {
            SessionManager.getInstance().getAccount().putCacheObject(DATA_KEY, "[]");
            SessionManager.getInstance().getAccount().putCacheObject(LAST_USE_DATA_KEY, "[]");
            cardQueue.clear();
            if (wantedEntity != null) {
                List<FriendWantedEntity.CardEntity> list = wantedEntity.getList();
                if (list != null) {
                    list.clear();
                }
            }
            adapter.notifyDataSetChanged();
            getWantedList();
        }
    }

    /**
     * A failure with nothing shown or queued shows the default empty view. Otherwise the current
     * view stays.
     */
    private void getWantedList() {
        // The response's cards go behind those already queued. pageSize and total are only stored
        // on the entity.
        ApiRequests.wantedIndexRequest()
                .setCallback(new HttpCallbackEmptyImplements() {
                    @Override
                    public void onSuccess(MSHttpRequest request, Object data) {
                        JSONObject object = (JSONObject) data;
                        try {
                            int pageSize = object.optInt("pageSize");
                            int total = object.optInt("total");
                            // getJSONArray throws when "list" is missing; the catch below then
                            // leaves the views unchanged.
                            JSONArray jarray = object.getJSONArray("list");
                            List<FriendWantedEntity.CardEntity> list = new ArrayList<>();
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject o = jarray.getJSONObject(i);
                                list.add(parseCard(o));
                            }
                            wantedEntity.setPageSize(pageSize);
                            wantedEntity.setTotal(total);

                            cardQueue.addAll(list);
                            // Shows the default empty view only when neither list holds a card;
                            // otherwise the grid is shown and filled.
                            if (cardQueue.isEmpty() && wantedEntity.getList().isEmpty()) {
                                updateEmptyState(false, false);
                            } else {
                                updateEmptyState(true, false);
                                if (wantedEntity.getList().size() < SPAN_COUNT) {
                                    fillListFromQueue();
                                }
                                // Every response that leaves a card anywhere rewrites both caches.
                                saveCache(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(MSHttpRequest request, MSHttpException e, @Nullable Object data) {
                        if (cardQueue.isEmpty() && wantedEntity.getList().isEmpty()) {
                            updateEmptyState(false, false);
                        }
                    }
                })
                .execute();
    }

    /**
     * Moves cards from the queue head into the visible list until it holds SPAN_COUNT or the queue
     * runs out. Example: five queued and one visible gives needSize 2, so two move and three stay
     * queued. A visible list already at SPAN_COUNT gives needSize 0 or less and moves nothing.
     */
    private void fillListFromQueue() {
        int size = cardQueue.size();
        int needSize = SPAN_COUNT - wantedEntity.getList().size();
        int minSize = Math.min(size, needSize);
        for (int i = 0; i < minSize; i++) {
            FriendWantedEntity.CardEntity temp = cardQueue.remove(0);
            wantedEntity.getList().add(temp);
        }

        // Rebinds the whole grid rather than signalling single inserts.
        adapter.notifyDataSetChanged();
    }

    /**
     * Each call in this class passes true, so both the queue and the visible list are written.
     * Both are stored as JSON arrays that refresh reads back through parseCard.
     */
    private void saveCache(boolean writeAll) {
        String data;
        if (writeAll) {
            data = JSON.toJSONString(cardQueue);
            SessionManager.getInstance().getAccount().putCacheObject(DATA_KEY, data);
        }

        data = JSON.toJSONString(wantedEntity.getList());
        SessionManager.getInstance().getAccount().putCacheObject(LAST_USE_DATA_KEY, data);
    }

    /**
     * optString and optInt give "" or 0 for missing fields instead of throwing, so a partial
     * object still yields a card.
     */
    private FriendWantedEntity.CardEntity parseCard(JSONObject object) {
        FriendWantedEntity.CardEntity entity = new FriendWantedEntity.CardEntity();
        entity.setWpId(object.optString("wpId"));
        entity.setUserId(object.optInt("userId"));
        entity.setHeadImg(object.optString("headImg"));
        entity.setTag(object.optString("tag"));
        entity.setContent(object.optString("content"));
        entity.setCreateDate(object.optString("createDate"));
        entity.setUpdateDate(object.optString("updateDate"));
        entity.setType(object.optInt("type"));
        entity.setStatus(object.optInt("status"));
        entity.setTop(object.optInt("top"));
        entity.setAwardPhotos(object.optString("awardPhotos"));
        entity.setOpenWantedCount(object.optInt("openWantedCount"));
        entity.setIsDelete(object.optInt("isDelete"));
        entity.setNickName(object.optString("nickName"));

        // Math.random() is below 1, so the cast gives 0, 1 or 2, an index into the item view's
        // three backgrounds. A card read back from the cache draws a new value here.
        entity.lableBackground = (int) (Math.random() * 3);
        return entity;
    }

    /**
     * TextUtils.equals also matches two null ids. Only visible cards are searched; a queued card
     * with the same id stays queued.
     */
    public void removeCardByWpId(String wpId) {
        for (int i = 0; i < wantedEntity.getList().size(); i++) {
            String wpIdTmp = wantedEntity.getList().get(i).getWpId();
            if (TextUtils.equals(wpIdTmp, wpId)) {
                removeCardAt(i);
            }
        }
    }

    /**
     * -1 is the position of an item view that was never bound; out-of-range indexes return without
     * change.
     */
    private void removeCardAt(int i) {
        if (i >= wantedEntity.getList().size() || i == -1) {
            return;
        }
        // The first queued card takes the freed slot at the end and is marked isNewAdd for the
        // highlight and joggle. Example: visible [A, B, C], close B, queue [D, E] gives visible
        // [A, C, D] and queue [E].
        if (cardQueue.size() > 0) {
            FriendWantedEntity.CardEntity temp = cardQueue.remove(0);
            temp.isNewAdd = true;
            wantedEntity.getList().remove(i);
            adapter.notifyItemRemoved(i);
            wantedEntity.getList().add(temp);
            adapter.notifyItemInserted(wantedEntity.getList().size() - 1);
        } else {
            wantedEntity.getList().remove(i);
            adapter.notifyItemRemoved(i);
        }

        // Rebinds every item from i on, so each item view's stored position matches its new index
        // before its close button is used again.
        adapter.notifyItemRangeChanged(i, adapter.getItemCount() - i);
        if (cardQueue.size() < SPAN_COUNT) {
            getWantedList();
        }
        // Only reached as zero when the queue was empty, so the default empty view appears.
        if (wantedEntity.getList().size() == 0) {
            updateEmptyState(false, false);
        }
        saveCache(true);
    }

    /**
     * One view type; every item is an item view filled through bind.
     */
    private class CardAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FriendWantedItemView view = new FriendWantedItemView(parent.getContext());
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FriendWantedItemView view = (FriendWantedItemView) holder.itemView;
            // An index past the list binds (-1, null), which bind ignores, so the view keeps its
            // previous content.
            if (wantedEntity != null && wantedEntity.getList() != null && position < wantedEntity.getList().size()) {
                view.bind(position, wantedEntity.getList().get(position));
            } else {
                view.bind(-1, null);
            }
        }

        @Override
        public int getItemCount() {
            // Caps the grid at SPAN_COUNT even if the visible list grows longer.
            return Math.min(wantedEntity.getList().size(), SPAN_COUNT);
        }
    }

    private class FriendWantedItemView extends JoggleCard {

        /**
         * Indexed by a card's lableBackground, which parseCard sets to 0, 1 or 2.
         */
        private final int[] backgroundResIds = {R.drawable.shouye_jiebang
                , R.drawable.shouye_si
                , R.drawable.shouye_qiang};
        private TextView totalView;
        private RoundImageView headImage;
        private TextView awardView;
        private TextView labelView;
        private TextView tagView;
        /**
         * The index used by the close button; -1 until bound, which removeCardAt ignores.
         */
        private int position = -1;
        private ImageView newBackground;

        private FriendWantedEntity.CardEntity currentCard;

        public FriendWantedItemView(Context context) {
            super(context);
        }

        public FriendWantedItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FriendWantedItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public FriendWantedItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        /**
         * Left empty because content arrives through bind, not through a card entity.
         */
        @Override
        protected void refresh() {
        }

        @Override
        protected View createCardView() {
            View inflate = inflate(getContext(), R.layout.card_friend_wanted_inner, null);
            labelView = (TextView) inflate.findViewById(R.id.txt_label);
            headImage = (RoundImageView) inflate.findViewById(R.id.img_head);
            tagView = (TextView) inflate.findViewById(R.id.txt_tag);
            totalView = (TextView) inflate.findViewById(R.id.txt_total);
            awardView = (TextView) inflate.findViewById(R.id.txt_award);

            newBackground = (ImageView) inflate.findViewById(R.id.img_new_background);
            newBackground.setVisibility(GONE);

            inflate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loads the current user's own info first. A profile percentage below 50 shows
                    // a dialog pointing to profile editing instead of opening the chat.
                    if (currentCard != null) {
                        UserInfo2 userInfo = SessionManager.getInstance().getAccount();
                        ContactManager.getInstance().loadUserInfo(userInfo.getUserId(), new DataCallback() {
                            @Override
                            public void onSuccess(@Nullable Object o) {
                                handleUserInfo((UserInfo) o);
                            }

                            public void handleUserInfo(@Nullable UserInfo userInfo) {
                                // A null user info skips the dialog and opens the chat.
                                if (userInfo != null && StringUtils.str2Int(userInfo.getProfilePercentage()) < 50) {
                                    AlertDialog dialog = AlertDialogFactory.dialogWithCancelAndOk(R.string.tip, R.string.discover_menu_13);
                                    dialog.setButtons(Integer.valueOf(R.string.peipei_009), Integer.valueOf(R.string.peipei_010));
                                    dialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                                        @Override
                                        public void onButtonClick(BaseDialog dialog, int which) {
                                            // Only the -2 button opens the profile editor; the
                                            // other button does nothing here.
                                            if (which == -2) {
                                                ActivityManager.getActivityManager().startWithAction(".activity.information.MyInformationEdit");
                                            }
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    openWantedChat();
                                }
                            }

                            @Override
                            public void onFailure(@Nullable Object o) {
                                handleFailure((Exception) o);
                            }

                            // Load failures are ignored, so the click then has no visible effect.
                            public void handleFailure(@Nullable Exception e) {

                            }
                        });
                    }
                }
            });

            inflate.findViewById(R.id.btn_colse).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the card at this view's stored position and records the close in
                    // analytics.
                    if (wantedEntity.getList().size() > 0) {
                        removeCardAt(position);
                        AnalyticsManager.getInstance().onEvent("通缉令流程", "关闭通缉令");
                    }
                }
            });
            return inflate;
        }

        private void openWantedChat() {
            AnalyticsManager.getInstance().onEvent("通缉令流程", "进入通缉令揭榜");
            // The chat title joins nickname and tag, e.g. nickname "Ann" and tag "runner" give
            // "Ann(runner)".
            ChatLauncher.startFriendChat(currentCard.getWpId(), currentCard.getUserId(), SessionManager.getInstance().getAccount().getUserId(), String.format("%s(%s)", currentCard.getNickName(), currentCard.getTag()));
        }

        public void bind(int position, FriendWantedEntity.CardEntity card) {
            // A null card leaves every field showing the previous content.
            if (card != null) {

                currentCard = card;
                this.position = position;
                labelView.setBackgroundResource(backgroundResIds[currentCard.lableBackground]);
                Glide.with(Application.getInstance()).load(BusinessRequest.resolveImageUrl(card.getHeadImg())).error(R.drawable.card_default_person).into(headImage);

                try {
                    // awardPhotos has to be a JSON object; only its "num" goes into the text. On a
                    // parse error the award text is not updated.
                    JSONObject jsonObject = new JSONObject(card.getAwardPhotos());
                    int num = jsonObject.optInt("num");
                    awardView.setText(getResources().getString(R.string.warrant_007, num));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                totalView.setText(card.getTag());
                // Plays only while the first-add flag is true and the card was just moved in from
                // the queue: the overlay shows for 3 s, fades out over 700 ms and is then hidden.
                if (showFirstAddAnimation && currentCard.isNewAdd) {
                    showFirstAddAnimation = false;
                    newBackground.setVisibility(VISIBLE);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AnimationHelper.animateProperty(newBackground, "alpha", 1.0F, 0.0F, 700L, new AnimatorEndListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    newBackground.setVisibility(GONE);
                                }
                            });
                        }
                    }, 3000);
                }
            }
        }

        /**
         * Clears isNewAdd after the first layout, so later rebinds do not highlight again. bind
         * has to read the flag before this runs. The card joggles 600 ms later.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (currentCard != null && currentCard.isNewAdd) {
                currentCard.isNewAdd = false;
                // Persisting false means cards created later start with the highlight switched
                // off.
                SessionManager.getInstance().getAccount().putCacheObject(FIRST_ADD_KEY, false);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startJoggle(null);
                    }
                }, 600);
            }
        }
    }
}
