/*
 * Shows recommendation cards, loads more pages as cards run low and tracks how many people liked
 * the user. handleCards first shows cards cached under LAST_DATA if their cached sex still matches
 * the account, then adds the batch MatchingActivity passed under MatchingActivity.PEIPEI. When
 * fewer than 10 cards remain, requestMoreCards fetches the next page, guarded by resourceLock, and
 * advances the LAST_DATA_PAGE_INDEX cache shared with MatchingActivity. Back and the close text
 * save the current cards and sex for the next visit. EventBus events, registered in onCreate and
 * unregistered in onDestroy, advance cards and raise a "LikerUserBeatNum" counter that onResume
 * shows and then clears.
 */
package com.obvanor.hi7.hi7client.activity.peipei;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.ResourceLock;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.peipei.entity.PeipeiUserInfo;
import com.obvanor.hi7.hi7client.activity.peipei.b.PeipeiStringEvent;
import com.obvanor.hi7.hi7client.activity.peipei.layout.PeipeiCardGroupLayout;
import com.obvanor.hi7.hi7client.activity.warrant.event.WarrantEvent;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.app.WebViewActivityManager;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeipeiActivity extends ToolbarActivity {

    /**
     * 配配层
     */
    private PeipeiCardGroupLayout cardLayout;
    /**
     * 有人喜欢的弹窗
     */
    private RelativeLayout popupLayout;
    /**
     * 喜欢背景头像
     */
    private CircleImageView likerHeadImage;
    /**
     * 喜欢头像数量
     */
    private TextView beatNumText;
    /**
     * 提示消息
     */
    private TextView unreadTipText;
    /**
     * 上次查看的配配卡片数据
     */
    public static final String LAST_DATA = "peipeiLastDatas";
    /**
     * 个人最后一次查看配配的页码
     */
    public static final String LAST_DATA_PAGE_INDEX = "peipeiLastDatasPageIndex";
    /**
     * 上次保存配配卡片数据时的性别
     */
    public static final String LAST_DATA_SEX = "peipeiLastDatasSex";
    /**
     * 防重复获取锁，同一时间只允许一个请求去获取配配列表
     */
    private ResourceLock resourceLock = new ResourceLock();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showToolbar(false);
        setContentView(R.layout.activity_peipei);
        // Registration pairs with the unregister in onDestroy; without it the activity would keep
        // receiving events after it is gone.
        EventBus.getDefault().register(this);
        AnalyticsManager.getInstance().onPageStart("配配首页");
        initViews();
        initListeners();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        View rootView = getContainerView();
        if (null != rootView) {
            rootView.setBackgroundResource(R.color.colorTransparent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsManager.getInstance().onPageEnd("配配首页");
        EventBus.getDefault().unregister(this);
    }


    private void initListeners() {
        // This runs after initViews because handleCards needs cardLayout.
        handleCards(getIntent().getStringExtra(MatchingActivity.PEIPEI));
        cardLayout.setDatasListener(new PeipeiCardGroupLayout.DatasListener() {
            @Override
            public void onCardsExposed(List<PeipeiUserInfo> preData, List<PeipeiUserInfo> data) {

                AnalyticsManager.getInstance().onEvent("配配流程", "单击换一换按钮");
                Logger.d("配配数据变化" + preData.size());
                // More cards are requested once fewer than 10 remain, so 9 left triggers a fetch
                // and 10 does not.
                if (preData.size() < 10) {
                    boolean obtained = resourceLock.obtain();
                    Logger.d("mResourceLock.obtain() = " + obtained);
                    // When obtain fails, a request is already in flight and this exposure is
                    // skipped.
                    if (obtained) requestMoreCards();
                }
            }

            @Override
            public void onRefreshRequested() {
                findViewById(R.id.rl_cap).setVisibility(View.VISIBLE);
            }

            @Override
            public void onMoreRequested() {
                getRootView().postInvalidate();
            }
        });
        // Card clicks go to the same click handling as the other views.
        cardLayout.setOnClickListener(this);
    }

    /**
     * 处理卡片数据
     *
     * @param cards 配配列表的JSON数据
     */
    private void handleCards(String cards) {
        // 先获取上次查看的卡片数据
        String lastDatas = (String) SessionManager.getInstance().getAccount().getCacheObject(LAST_DATA);
        String lastDatasSex = (String) SessionManager.getInstance().getAccount().getCacheObject(LAST_DATA_SEX);
        // With nothing cached, the cache is left alone and only the new batch is shown.
        if (TextUtils.isEmpty(lastDatas) || TextUtils.isEmpty(lastDatasSex)) {
        } else {
            // If the account sex differs from the one saved with the cache, the cache is reset to
            // "[]" and the page index to "1". The old cards are not shown.
            if (!TextUtils.equals(lastDatasSex, SessionManager.getInstance().getAccount().getSex() + "")) {
                // 性别变了，清除缓存，全部重新获取
                SessionManager.getInstance().getAccount().putCacheObject(LAST_DATA, "[]");
                SessionManager.getInstance().getAccount().putCacheObject(LAST_DATA_PAGE_INDEX, "1");
            } else {
                // Cached cards reach showCards before the new batch from the intent.
                List<PeipeiUserInfo> localCards = JSON.parseArray(lastDatas, PeipeiUserInfo.class);
                cardLayout.showCards(localCards);
            }
        }
        // 显示新的一批卡片
        try {
            List<PeipeiUserInfo> data = new ArrayList<>();
            // Any parse error is caught below and only printed, leaving whatever cached cards were
            // already shown.
            JSONObject ret = new JSONObject(cards);
            JSONArray arr = ret.optJSONArray("list");
            // An empty list still toasts matching_0010 and then shows an empty batch.
            if (arr.length() == 0) {
                ToastHelper.showToast(R.string.matching_0010);
            }
            for (int i = 0; i < arr.length(); i++) {
                PeipeiUserInfo cardItem = PeipeiUserInfo.fromJson(arr.getJSONObject(i));
                // Entries that PeipeiUserInfo.fromJson returns as null are dropped.
                if (cardItem != null)
                    data.add(cardItem);
            }
            // 把所有卡片都显示
            cardLayout.showCards(data);
            // The no-more tip depends on the layout's whole list, including cached cards, not just
            // this batch.
            if (cardLayout.getData().size() == 0) {
                showNoMoreTip();
            }
            Logger.d("雷达数据:" + data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initViews() {
        cardLayout = (PeipeiCardGroupLayout) findViewById(R.id.layout_cards);
        beatNumText = (TextView) findViewById(R.id.tv_peipei_beat_num);
        likerHeadImage = (CircleImageView) findViewById(R.id.iv_peipei_liker_head);
        popupLayout = (RelativeLayout) findViewById(R.id.rl_show_like_popwindow);
        findViewById(R.id.txt_close).setOnClickListener(this);
        findViewById(R.id.txt_my_match).setOnClickListener(this);
        findViewById(R.id.txt_me).setOnClickListener(this);
        findViewById(R.id.btn_switch).setOnClickListener(this);
        unreadTipText = (TextView) findViewById(R.id.txt_unread_peipei_tip);
    }

    /**
     * 获取列表
     */
    private void requestMoreCards() {

        // This follows the same page-index rule as MatchingActivity.getData: it defaults to 1,
        // otherwise uses the cached index.
        int pageIndex = 1;
        String cLastPageIndex = (String) SessionManager.getInstance().getAccount().getCacheObject(LAST_DATA_PAGE_INDEX);
        if (!TextUtils.isEmpty(cLastPageIndex)) {
            pageIndex = StringUtils.str2Int(cLastPageIndex);
        }
        Logger.d("获取配配列表" + pageIndex);
        ApiRequests.recommendRequest(5000, 20, pageIndex)
                .setCallback(new HttpCallbackEmptyImplements() {
                    @Override
                    public void onSuccess(MSHttpRequest request, Object data) {
                        if (!(data instanceof JSONObject)) {
                            // A non-JSON response is dropped silently; the lock is still released
                            // in onFinally.
                            return;
                        }
                        JSONObject ret = (JSONObject) data;
                        try {
                            JSONArray arr = ret.optJSONArray("list");
                            // 记录下一页的页码
                            int pageNo = ret.optInt("pageNo", 0);
                            // As in MatchingActivity, pageNo 4 stores "5" for the next fetch.
                            int pageIndex = pageNo + 1;
                            SessionManager.getInstance().getAccount().putCacheObject(LAST_DATA_PAGE_INDEX, "" + pageIndex);

                            List<PeipeiUserInfo> data2 = new ArrayList<>();
                            for (int i = 0; i < arr.length(); i++) {
                                PeipeiUserInfo cardItem = PeipeiUserInfo.fromJson(arr.getJSONObject(i));
                                if (cardItem != null)
                                    data2.add(cardItem);
                            }
                            // 把所有卡片都显示
                            cardLayout.showCards(data2);
                            // The tip appears only when this page was empty and at most 2 cards
                            // remain: 0 new cards with 2 left shows it, with 3 left it does not.
                            if (data2.size() == 0 && cardLayout.getData().size() <= 2) {
                                showNoMoreTip();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(MSHttpRequest request, MSHttpException error, @Nullable Object data) {
                        if (null != error) {
                            // Failures only toast the error message when one is present.
                            toast(error.getMessage());
                        }
                    }

                    @Override
                    public void onFinally(MSHttpRequest request) {
                        // Releasing the lock here lets the next low-card exposure fetch again.
                        resourceLock.finish();
                        Logger.d("mResourceLock.finish() ");
                    }
                })
                .execute();
    }

    /**
     * 已经没有更多了
     */
    private void showNoMoreTip() {
        findViewById(R.id.fl_no_more_peipei).setVisibility(View.VISIBLE);
    }

    /**
     * 保存卡片状态
     */
    private void saveCardsState() {
        // 存储上次卡片列表，再次打开时从此处获取
        String datas = JSON.toJSONString(cardLayout.getData());
        // This is the only writer of LAST_DATA and LAST_DATA_SEX, and it runs only from the back
        // button and the close text.
        SessionManager.getInstance().getAccount().putCacheObject(LAST_DATA, datas);
        SessionManager.getInstance().getAccount().putCacheObject(LAST_DATA_SEX,
                SessionManager.getInstance().getAccount().getSex() + "");
    }

    @Override
    public void onBackPressed() {
        saveCardsState();
        super.onBackPressed();
    }

    @Override
    protected void onViewClick(View v) {
        // super.onClick runs before this class's own id dispatch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.txt_close:
                saveCardsState();
                finish();
                break;
            case R.id.txt_my_match:
                AnalyticsManager.getInstance().onEvent("配配流程", "点击我的匹配");
                ActivityManager.getActivityManager().startWithAction(".activity.peipei.MyPeipeiList");
                break;
            case R.id.txt_me:
                AnalyticsManager.getInstance().onEvent("配配流程", "点击进入我的界面按钮");
                popupLayout.setVisibility(View.GONE);
                // Opening the profile screen clears the like counter and hides the popup, so
                // onResume will not show it again.
                SessionManager.getInstance().getAccount().putCacheObject("LikerUserBeatNum", "");
                ActivityManager.getActivityManager().startWithAction(".activity.peipei.MatchMyInfo");
                break;
            case R.id.btn_switch:
                AnalyticsManager.getInstance().onEvent("配配流程", "单击换一换按钮");
                cardLayout.nextCards();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLikeEvent(WarrantEvent event) {
        if (event.type.equals("direction")) {
            // Only WarrantEvents whose type is "direction" advance the cards.
            cardLayout.nextCards();
        }

    }

    private static final String PEIPEI_LIKE_ME_TYPE = "31";

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveOthersPeopleLikeMe(PeipeiStringEvent msg) {
        // Only messages equal to PEIPEI_LIKE_ME_TYPE are handled; the argument is a JSON string
        // whose "hate" object supplies the liker's photo.
        if (msg.message.equals(PEIPEI_LIKE_ME_TYPE)) {  // 有人喜欢你了
            String id = (String) msg.objArg;
            try {
                JSONObject o = new JSONObject(id);
                o = o.optJSONObject("hate");
                SessionManager.getInstance().getAccount().putCacheObject("LikerUserHead", o.optString("photo"));
            /* 累计喜欢我的人数
			 */
                String beatNum = (String) SessionManager.getInstance().getAccount().getCacheObject("LikerUserBeatNum");
                // The counter starts at "1" when unset and otherwise increments, so "2" becomes
                // "3".
                if (StringUtils.isNull(beatNum)) {
                    SessionManager.getInstance().getAccount().putCacheObject("LikerUserBeatNum", "1");
                } else {
                    int num = StringUtils.str2Int(beatNum);
                    SessionManager.getInstance().getAccount().putCacheObject("LikerUserBeatNum", String.valueOf(num + 1));
                }
                // The popup is only updated while this activity is on top; otherwise the count
                // keeps accumulating and onResume shows it later.
                if (WebViewActivityManager.getActivityManager().getTopActivity() instanceof PeipeiActivity) {
                    // 只有在配配页面才显示
                    popupLayout.setVisibility(View.VISIBLE);
                    String beatNum2 = (String) SessionManager.getInstance().getAccount().getCacheObject("LikerUserBeatNum");
                    beatNumText.setText(getString(R.string.match_share_008, beatNum2));
                    Glide.with(this)
                            .load(BusinessRequest.resolveImageUrl(o.optString("photo")))
                            .into(likerHeadImage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    /* 累计喜欢我的人数
	 */
        String beatNum = (String) SessionManager.getInstance().getAccount().getCacheObject("LikerUserBeatNum");
        // A positive count shows the popup with that count and the last liker's photo, then resets
        // the counter to "". A stored "3" shows 3 once, and the next resume shows nothing until a
        // new like arrives.
        if (!StringUtils.isNull(beatNum)) {
            int num = StringUtils.str2Int(beatNum);
            if (num > 0) {
                popupLayout.setVisibility(View.VISIBLE);
                String beatNum2 = (String) SessionManager.getInstance().getAccount().getCacheObject("LikerUserBeatNum");
                beatNumText.setText(getString(R.string.match_share_008, beatNum2));

                String photoUrl = (String) SessionManager.getInstance().getAccount().getCacheObject("LikerUserHead");
                Glide.with(this)
                        .load(BusinessRequest.resolveImageUrl(photoUrl))
                        .into(likerHeadImage);
                Logger.i("onResume:" + beatNum2 + BusinessRequest.resolveImageUrl(photoUrl));
                SessionManager.getInstance().getAccount().putCacheObject("LikerUserBeatNum", "");
            }
        }
    }

}
