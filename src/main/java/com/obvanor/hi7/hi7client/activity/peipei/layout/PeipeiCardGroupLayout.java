/*
 * Shows two card stacks side by side and turns a tap on one card into a like request carrying that
 * user's id plus the other card's current user. Both cards share one callback shape that routes
 * taps back here. An expanded card must be collapsed first: selectActiveCard starts the collapse
 * and returns false, and the card's onCollapseFinished then resumes the deferred batch switch
 * (pendingAction) or the deferred like (pendingUserInfo). The host feeds data through showCards
 * and receives refresh, exposure and load-more requests through DatasListener.
 */
package com.obvanor.hi7.hi7client.activity.peipei.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.peipei.entity.PeipeiUserInfo;
import com.obvanor.hi7.hi7client.app.WebViewActivityManager;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.widget.PeiPeiDialog;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 用户卡片组合
 */
public class PeipeiCardGroupLayout extends FrameLayout {

    private LinearLayout rootLayout;

    private PeipeiCardLayout leftCard, rightCard;

    /**
     * 数据监听
     */
    public interface DatasListener {
        void onRefreshRequested();

        void onCardsExposed(List<PeipeiUserInfo> leftCards, List<PeipeiUserInfo> rightCards); // 当前两组卡片数据

        void onMoreRequested();
    }

    /**
     * Set through setDatasListener; while null, load-more and exposure notifications are dropped.
     */
    private DatasListener datasListener;

    private boolean pendingAction; // 有卡片展开时暂缓换批，收起后再执行

    private PeipeiUserInfo pendingUserInfo; // 待操作的用户数据

    public PeipeiCardGroupLayout(Context context) {
        super(context);
        initView();
    }

    public PeipeiCardGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PeipeiCardGroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PeipeiCardGroupLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's children directly to this FrameLayout,
        // so the lookups below search that tree.
        View view = View.inflate(getContext(), R.layout.layout_peipei_cards_group, this);
        rootLayout = (LinearLayout) view.findViewById(R.id.rootView);
        leftCard = (PeipeiCardLayout) view.findViewById(R.id.layout_card1);
        rightCard = (PeipeiCardLayout) view.findViewById(R.id.layout_card2);

        // Wired both ways so each card can reach its partner.
        leftCard.setOtherCard(rightCard);
        rightCard.setOtherCard(leftCard);

        leftCard.setOnClickEventListener(new PeipeiCardLayout.OnCardActionListener() {
            @Override
            public void onCollapseFinished() {
                // The collapse was started by selectActiveCard. If nextCards was blocked it runs
                // now; otherwise likeCurrentCard runs, which only logs an analytics event when no
                // like was recorded.
                if (pendingAction) {
                    nextCards();
                } else {
                    likeCurrentCard();
                }
            }

            @Override
            public void onExpandFinished() {

            }

            @Override
            public void onCardLiked(PeipeiUserInfo userInfo) {
                if (userInfo != null) {
                    // Stored before the collapse check so likeCurrentCard can pick it up either
                    // now or from onCollapseFinished once the expanded card has folded.
                    pendingUserInfo = userInfo;
                    // 有卡片展开时先收起，收起完成后再处理喜欢
                    if (selectActiveCard()) {
                        likeCurrentCard();
                    }
                }
            }

            @Override
            public void onAvatarClicked(PeipeiUserInfo userInfo) {
                AnalyticsManager.getInstance().onEvent("配配流程", "点击用户卡牌放大查看");
                // Acts only when nothing was expanded; otherwise this tap just collapses the open
                // card. The opposite card's user is sent as unLikeId, and "left" marks the tapped
                // side.
                if (selectActiveCard()) {
                    PeipeiUserInfo unLikeInfo = rightCard.getUserInfo();
                    if (userInfo != null && unLikeInfo != null) {
                        openUserInfo(userInfo, unLikeInfo.getUserId(), "left");
                    }
                }
            }

            @Override
            public void onNewCardShown() {
                // Each newly shown entry on a card asks the host for more data.
                if (datasListener != null) {
                    datasListener.onMoreRequested();
                }
            }
        });

        rightCard.setOnClickEventListener(new PeipeiCardLayout.OnCardActionListener() {
            @Override
            public void onCollapseFinished() {
                if (pendingAction) {
                    nextCards();
                } else {
                    likeCurrentCard();
                }
            }

            @Override
            public void onExpandFinished() {

            }

            @Override
            public void onCardLiked(PeipeiUserInfo userInfo) {
                if (userInfo != null) {
                    pendingUserInfo = userInfo;
                    // 有卡片展开时先收起，收起完成后再处理喜欢
                    if (selectActiveCard()) {
                        likeCurrentCard();
                    }
                }
            }

            @Override
            public void onAvatarClicked(PeipeiUserInfo userInfo) {
                AnalyticsManager.getInstance().onEvent("配配流程", "点击用户卡牌放大查看");
                // Mirror of the left handler with the sides swapped: the left card's user becomes
                // unLikeId and the direction is "right".
                if (selectActiveCard()) {
                    PeipeiUserInfo unLikeInfo = leftCard.getUserInfo();
                    if (userInfo != null && unLikeInfo != null) {
                        openUserInfo(userInfo, unLikeInfo.getUserId(), "right");
                    }
                }
            }

            @Override
            public void onNewCardShown() {
                if (datasListener != null) {
                    datasListener.onMoreRequested();
                }
            }
        });
    }

    /**
     * Launches the profile screen by action name, passing the tapped user, a flag for this flow,
     * the other card's user id and the tapped side as extras.
     */
    private void openUserInfo(PeipeiUserInfo userInfo, String unLikeId, String direction) {
        Intent data = new Intent();
        data.putExtra("intent_key_user_id", userInfo.getUserId());
        data.putExtra("isFromPeipei", true);
        data.putExtra("unLikeId", unLikeId);
        data.putExtra("direction", direction);
        WebViewActivityManager.getActivityManager().startWithAction(".activity.information.CommonInformation", data);
    }

    /**
     * Builds a new list on each call, with left-card entries first and then right-card ones;
     * adding to or removing from it leaves the cards' own lists alone.
     */
    public List<PeipeiUserInfo> getData() {
        List<PeipeiUserInfo> datas = new ArrayList<>();
        datas.addAll(leftCard.getDatas());
        datas.addAll(rightCard.getDatas());
        return datas;
    }

    public void setDatasListener(DatasListener listener) {
        datasListener = listener;
    }

    /**
     * Splits the list into two equal halves, one per card. With 5 items, size is 2: the left card
     * gets indices 0–1, the right card gets 2–3, and item 4 is not used. With 0 or 1 item nothing
     * is passed.
     */
    public void showCards(List<PeipeiUserInfo> data) {
        if (data == null) {
            return;
        }

        int size = data.size() / 2;
        if (size < 1) {
            return;
        }

        leftCard.addDatas(data.subList(0, size));
        rightCard.addDatas(data.subList(size, size * 2));
    }

    /**
     * If a card is expanded, only pendingAction is set, and the collapse already started calls
     * back into this method. Otherwise the host gets both cards' data. A left card holding at most
     * one entry shows a toast; with two or more entries, both cards show their selected hint.
     */
    public void nextCards() {
        if (selectActiveCard()) {
            pendingAction = false;
            if (datasListener != null) {
                datasListener.onCardsExposed(leftCard.getDatas(), rightCard.getDatas());
            }
            if (leftCard.getDatas().size() <= 1) {
                ToastHelper.showToast(R.string.matching_0010);
            } else {
                leftCard.showSelectedHint();
                rightCard.showSelectedHint();
            }
        } else {
            pendingAction = true;
        }
    }

    /**
     * 收起展开中的卡片
     *
     * @return 没有展开中的卡片时为 true
     */
    private boolean selectActiveCard() {
        // Left is checked first, so if both cards were expanded only the left one collapses in
        // this call.
        if (leftCard.isExpanded()) {
            rootLayout.setGravity(Gravity.LEFT);
            leftCard.collapse();
            return false;
        }
        if (rightCard.isExpanded()) {
            rootLayout.setGravity(Gravity.RIGHT);
            rightCard.collapse();
            return false;
        }
        return true;
    }

    /**
     * Aligns the row toward the card, then expands it.
     */
    private void alignLeftCard() {
        rootLayout.setGravity(Gravity.LEFT);
        leftCard.expand();
    }

    private void alignRightCard() {
        rootLayout.setGravity(Gravity.RIGHT);
        rightCard.expand();
    }

    private void likeCurrentCard() {
        AnalyticsManager.getInstance().onEvent("配配流程", "点击喜欢按钮");
        // Cleared before the request so a later collapse callback cannot like the same user twice.
        if (pendingUserInfo != null) {
            final PeipeiUserInfo clickedUserInfo = pendingUserInfo;
            pendingUserInfo = null;

            PeipeiUserInfo unlikedUserInfo = null;
            // Compared by identity with each card's current entry. If neither matches because the
            // cards have moved on, the like is dropped.
            if (clickedUserInfo == leftCard.getCurrUserInfo()) {
                unlikedUserInfo = rightCard.getCurrUserInfo();
            } else if (clickedUserInfo == rightCard.getCurrUserInfo()) {
                unlikedUserInfo = leftCard.getCurrUserInfo();
            } else {
                return;
            }

            final PeipeiUserInfo finalUnlikedUserInfo = unlikedUserInfo;
            // The batch switch runs before the network call, so the cards move on without waiting
            // for the server.
            nextCards();

            new PeiPeiDialog().setUserId(clickedUserInfo.getPhoto()).show();

            ApiRequests.likePeiRequest(clickedUserInfo.getUserId(), finalUnlikedUserInfo.getUserId())
                    .setCallback(new HttpCallbackEmptyImplements() {
                        @Override
                        public void onSuccess(MSHttpRequest request, Object data) {
                            // The response is stringified and compared. "2" opens the MutualPraise
                            // screen with the liked user's photo, id and nickname, and "3" asks
                            // the host to refresh. "0" and any other value change nothing.
                            if ("2".equals("" + data)) {
                                Intent msg = new Intent();
                                msg.putExtra("url", clickedUserInfo.getPhoto());
                                msg.putExtra("id", clickedUserInfo.getUserId());
                                msg.putExtra("nickName", clickedUserInfo.getNickName());
                                ActivityManager.getActivityManager().startWithAction(".activity.peipei.MutualPraise", msg);
                            } else if ("0".equals("" + data)) {
                                // 返回 0 时不处理
                            } else if ("3".equals("" + data)) {
                                PeipeiCardGroupLayout.this.datasListener.onRefreshRequested();
                            }
                        }

                        @Override
                        public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object data) {
                            // Failures without an exception show nothing.
                            if(exception != null){
                                ToastHelper.showToast(exception.getMessage());
                            }
                        }
                    }).execute();
        }

    }
}
