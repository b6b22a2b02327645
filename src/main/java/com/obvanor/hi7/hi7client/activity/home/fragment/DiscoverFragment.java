package com.obvanor.hi7.hi7client.activity.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.widget.UnReadCountTextView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.home.HomeActivity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import org.json.JSONObject;

/**
 * 首页"发现"Tab
 */
public class DiscoverFragment extends BaseTabFragment implements View.OnClickListener {

    /**
     * Key for updateUnreadCount that selects the peipei badge. It is matched by string equality in
     * the switch.
     */
    public static final String TYPE_PEIPEI = "peipei";

    //通缉令的key
    public static final String TYPE_WANTED = "wanted";

    private LinearLayout timeMenu;   // 时光漂流瓶
    private LinearLayout betMenu;    // 飘流瓶答题
    private LinearLayout groupMenu;  // Hi7群
    private LinearLayout warrantMenu;// 通缉令
    private LinearLayout peipeiMenu;

    private TextView betCountText;   // 飘流瓶答题个数
    private TextView wantedCountText;// 通缉令个数
    private TextView groupCountText; // 群个数
    private TextView timeCountText;// 时光漂流瓶个数
    private TextView peipeiCountText;

    private HomeActivity activity;

    private UnReadCountTextView peipeiUnreadText;
    private UnReadCountTextView wantedUnreadText;

    long lastResumeTime=0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. The fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_home_discover, null);
        warrantMenu = (LinearLayout) view.findViewById(R.id.ll_menu_warrant);
        groupMenu = (LinearLayout) view.findViewById(R.id.ll_menu_group);
        timeMenu = (LinearLayout) view.findViewById(R.id.ll_menu_time);
        betMenu = (LinearLayout) view.findViewById(R.id.ll_menu_bet);
        peipeiMenu = (LinearLayout) view.findViewById(R.id.ll_menu_peipei);

        timeCountText = (TextView) view.findViewById(R.id.tv_menu_time_count);
        betCountText = (TextView) view.findViewById(R.id.tv_menu_bet_count);
        wantedCountText = (TextView) view.findViewById(R.id.tv_menu_wanted_count);
        groupCountText = (TextView) view.findViewById(R.id.tv_menu_group_count);
        peipeiCountText = (TextView) view.findViewById(R.id.tv_menu_peipei_count);
        peipeiUnreadText = (UnReadCountTextView) view.findViewById(R.id.txt_peipei_unread_count);
        wantedUnreadText = (UnReadCountTextView) view.findViewById(R.id.txt_wanted_unread_count);

        // The host must be a HomeActivity; any other host throws ClassCastException here.
        activity = (HomeActivity) getActivity();


        warrantMenu.setOnClickListener(this);
        groupMenu.setOnClickListener(this);

        timeMenu.setOnClickListener(this);
        betMenu.setOnClickListener(this);

        peipeiMenu.setOnClickListener(this);


        return view;
    }

    public void hideNavigationLeftButton(HomeActivity main) {
        main.setNavigationLeftButtonVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfVisible();
        // Runs on every resume, so each return to this tab sends a new count request.
        loadMenuCounts();
    }

    /**
     * Fills the five menu count labels from one request. A missing section object gives null,
     * which TextView shows as empty text. A section without "msg" gives "" from optString.
     */
    private void loadMenuCounts() {
        BusinessRequest request = ApiRequests.foundCommonRequest();

        request.setCallback(new HttpCallbackEmptyImplements() {

            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                if(data!=null){
                    // The callback data must be a JSONObject; any other type throws
                    // ClassCastException.
                    JSONObject dataJson= (JSONObject) data;

                    String betMsg = dataJson.optJSONObject("bottleBet") == null ? null : dataJson.optJSONObject("bottleBet").optString("msg");
                    String timeMsg = dataJson.optJSONObject("bottleTime") == null ? null : dataJson.optJSONObject("bottleTime").optString("msg");
                    String peipeiMsg = dataJson.optJSONObject("pei") == null ? null : dataJson.optJSONObject("pei").optString("msg");
                    String wantedMsg = dataJson.optJSONObject("wanted") == null ? null : dataJson.optJSONObject("wanted").optString("msg");
                    String groupMsg = dataJson.optJSONObject("chatroom") == null ? null : dataJson.optJSONObject("chatroom").optString("msg");


                    timeCountText.setText(timeMsg);
                    peipeiCountText.setText(peipeiMsg);
                    betCountText.setText(betMsg);
                    wantedCountText.setText(wantedMsg);
                    groupCountText.setText(groupMsg);


                }

            }
            @Override
            public void onFailure(MSHttpRequest request, MSHttpException error, @Nullable Object tag) {
                // Failure is only passed to the base handler, so the labels keep whatever text
                // they had before.
                super.onFailure(request, error, tag);
            }
        });

        request.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_menu_warrant:
                com.obvanor.hi7.hi7client.callback.AnalyticsManager.getInstance().onEvent("通缉令流程", "进入我的通缉令");
                ActivityManager.getActivityManager().startWithAction(".activity.warrant.MyWarrant");
                break;
            case R.id.ll_menu_group://我的群
                ActivityManager.getActivityManager().startWithAction(".activity.group.MoreGroup");
                break;
            case R.id.ll_menu_bet://我得答题
                ActivityManager.getActivityManager().startWithAction(".activity.bottle.MyBetBottle");
                break;
            case R.id.ll_menu_time://我得漂流瓶
                ActivityManager.getActivityManager().startWithAction(".activity.bottle.MyBottleList");
                break;
            case R.id.ll_menu_peipei://我的配配
                ActivityManager.getActivityManager().startWithAction(".activity.peipei.MyPeipeiList");
                break;

            default:
                break;
        }
    }

    /**
     * Only TYPE_PEIPEI and TYPE_WANTED are acted on; other types are ignored and a null type
     * throws NullPointerException. Call it only after onCreateView, because the badge views are
     * null before that. The badge is hidden only at exactly 0, so any other value, negative
     * included, stays visible.
     */
    public void updateUnreadCount(String type, int count) {
        switch (type) {
            case TYPE_PEIPEI:
                peipeiUnreadText.setValue(count);
                peipeiUnreadText.setVisibility(count ==0 ? View.GONE : View.VISIBLE);
                break;
            case TYPE_WANTED:
                wantedUnreadText.setValue(count);
                wantedUnreadText.setVisibility(count ==0 ? View.GONE : View.VISIBLE);
                break;
        }
    }


    private void refreshIfVisible() {
        // Does nothing unless the fragment is both resumed and visible.
        if (!isResumed() || !isVisible() ) {
            return;
        }
        if (timeMenu != null) {

        }
    }

}
