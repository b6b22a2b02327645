/*
 * Waits for a location fix, fetches one page of recommendations and then hands the raw response to
 * the Peipei screen. onCreate shows the avatar passed as "photoUrl" and starts
 * LocationProvider.locate. Only a successful fix leads to getData; a failure toasts and closes.
 * getData reads and advances the page index cached in the account under
 * PeipeiActivity.LAST_DATA_PAGE_INDEX, the same key PeipeiActivity uses, so both screens continue
 * one shared paging sequence. Both the success and failure paths close this screen after a 1500 ms
 * delay, and onDestroy cancels any request still running.
 */
package com.obvanor.hi7.hi7client.activity.peipei;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.location.MSLocation;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.peipei.entity.PeipeiUserInfo;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.h.LocationProvider;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 配配加载界面
 */
public class MatchingActivity extends ToolbarActivity implements View.OnClickListener {
    /**
     * 配配的信息
     */
    private List<PeipeiUserInfo> userInfos;
    /**
     * 关闭按钮
     */
    private ImageView closeButton;
    /**
     * 图片的头地址
     */
    private String photoUrl;
    /**
     * 头像图片
     */
    private CircleImageView headImage;
    /**
     * Kept so onDestroy can cancel it; it stays null if location failed and getData never ran.
     */
    private BusinessRequest requestTask;

    /**
     * The fully qualified class name, used as the intent extra key for the response JSON both here
     * and in PeipeiActivity.handleCards.
     */
    public static final String PEIPEI = MatchingActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showToolbar(false);
        setContentView(R.layout.activity_matching);
        AnalyticsManager.getInstance().onPageStart("配配加载界面");
        initViews();
        // The MSLocation result is not read here; a successful fix only gates the recommendation
        // request.
        LocationProvider.getInstance().locate(new DataCallback() {
            @Override
            public void onSuccess(@Nullable Object arg) {
                handleSuccess((MSLocation) arg);
            }

            @Override
            public void onFailure(@Nullable Object arg) {
                handleFailure((Exception) arg);
            }

            public void handleSuccess(@Nullable MSLocation arg) {
                getData();
            }

            public void handleFailure(@Nullable Exception e) {
                ToastHelper.showToast(R.string.matching_0012);
                finish();
            }
        });
    }

    /**
     * 初始化view
     */
    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.iv_matching_close);
        photoUrl = getIntent().getStringExtra("photoUrl");
        userInfos = new ArrayList<>();
        headImage = (CircleImageView) findViewById(R.id.civ_center);
        // placeholder and error both use default_avatar, so a slow or failed image load shows the
        // default avatar in the centre.
        Glide.with(Application.getInstance())
                .load(BusinessRequest.resolveImageUrl(photoUrl))
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(headImage);


        closeButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_matching_close:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * 获取配配列表
     */
    public void getData() {
        // The page index defaults to 1 when nothing is cached; a cached "3" makes this request
        // page 3.
        int pageIndex = 1;
        String cLastPageIndex = (String) SessionManager.getInstance().getAccount().getCacheObject(PeipeiActivity.LAST_DATA_PAGE_INDEX);
        if (!TextUtils.isEmpty(cLastPageIndex)) {
            pageIndex = StringUtils.str2Int(cLastPageIndex);
        }
        Logger.d("获取配配列表" + pageIndex);
        requestTask = ApiRequests.recommendRequest(5000, 20,
                pageIndex);
        requestTask.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                // A non-JSONObject response toasts matching_0010 and closes without advancing the
                // cached page index.
                if (!(data instanceof JSONObject)) {
                    toast(R.string.matching_0010);
                    finish();
                    return;
                }
                // 记录下一页的页码
                JSONObject dataObj = (JSONObject) data;
                // The next page is the returned pageNo plus one: pageNo 2 stores "3", and a
                // missing pageNo falls back to 0 and stores "1".
                int pageNo = dataObj.optInt("pageNo", 0);
                int pageIndex = pageNo + 1;
                // The index is saved before the lifecycle check, so paging still advances even if
                // the user closed this screen while the request was in flight.
                SessionManager.getInstance().getAccount().putCacheObject(PeipeiActivity.LAST_DATA_PAGE_INDEX, "" + pageIndex);

                if (isDestroyed() || isFinishing()) {
                    return;
                }
                // The hand-off is delayed 1500 ms, so the finishing check is repeated inside the
                // runnable because the close button may end the activity during the wait.
                GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed() || isFinishing()) {

                        } else {
                            Intent intent = new Intent();
                            // The JSONObject is serialised to a string for the intent;
                            // PeipeiActivity.handleCards parses it back with new JSONObject.
                            intent.putExtra(PEIPEI, data.toString());
                            ActivityManager.getActivityManager().startWithAction(".activity.peipei.Peipei", intent);
                            finish();
                        }
                    }
                }, 1500);
            }


            @Override
            public void onFailure(MSHttpRequest request, MSHttpException error, @Nullable Object data) {
                // On failure the screen closes after the same 1500 ms delay, with no message
                // shown.
                GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);

            }
        }).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a request still running after the screen is gone.
        if (null != requestTask) {
            requestTask.cancel();
        }
        AnalyticsManager.getInstance().onPageEnd("配配加载界面");
    }

}
