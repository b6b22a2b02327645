/*
 * Wraps three analytics SDKs behind one lazily created singleton: TCAgent handles page timing and
 * custom events, TalkingDataAppCpa handles register and login tracking, and Umeng's MobclickAgent
 * handles pause and resume. init must run first, because it initializes TCAgent and then calls
 * initTalkingData and initUmeng. The other methods forward straight to the SDKs, mostly with the
 * Application instance as context. Each SDK gets its own app key from AppConfig and the same
 * channel value from BusinessRequest.executePost().
 */
package com.obvanor.hi7.hi7client.callback;

import android.content.Context;

import com.obvanor.hi7.hi7client.app.AppConfig;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

public class AnalyticsManager {

    /**
     * Returns the shared instance, creating it on the first call under a class lock.
     */
    public static AnalyticsManager getInstance() {
        if (null == instance) {
            synchronized (AnalyticsManager.class) {
                instance = new AnalyticsManager();
            }
        }
        return instance;
    }

    private static AnalyticsManager instance;

    /**
     * 自定义统计事件触发需要初始化TCAgent对象
     */
    public void init(boolean isOnLogCat, Context cxt, boolean isReportException) {
        TCAgent.LOG_ON = isOnLogCat; // 是否在控制台打印talking data的日志(联调模式)
        TCAgent.init(cxt, AppConfig.getTalkingDataStatisticsAppKey()/* app id */,
                BusinessRequest.executePost()/* channelid */);
        // 是否统计异常
        TCAgent.setReportUncaughtExceptions(isReportException);

        // The ad-tracking and Umeng SDKs are started only from here, after TCAgent, so one call to
        // init sets up all three.
        initTalkingData();
        initUmeng();
    }

    /**
     * 此方法用于统计用户使用app的某个页面时长
     */
    public void onPageStart(String pageName) {
        // Pairs with onPageEnd under the same pageName, and TCAgent measures the time between the
        // two calls.
        TCAgent.onPageStart(Application.getInstance(), pageName);
    }

    public void onPageEnd(String pageName) {
        TCAgent.onPageEnd(Application.getInstance(), pageName);
    }

    //  事件分析
    public void onEvent(String eventId, String params) {
        TCAgent.onEvent(Application.getInstance(), eventId, params);
    }

    public void onEventWithLabel(String eventId, String params, String itemName) {
        TCAgent.onEvent(Application.getInstance(), eventId, params);
    }

    /**********************
     * TalkingData
     ************************************************************************************/
    public void initTalkingData() {
        TalkingDataAppCpa.init(Application.getInstance(), AppConfig.getTalkingDataAdTrackingAppKey(), BusinessRequest.executePost());
    }

    //  事件注册
    public void onRegister(String userId) {
        TalkingDataAppCpa.onRegister(userId);
    }

    public void onLogin(String userId) {
        TalkingDataAppCpa.onLogin(userId);
    }

    /********************** UMeng **************************************************************************/
    public void initUmeng() {
        // Builds the Umeng config from the Application context, its own app key and the shared
        // channel value, using the normal scenario type, and then starts the agent with it.
        com.umeng.analytics.MobclickAgent.UMAnalyticsConfig builder = new com.umeng.analytics.MobclickAgent.UMAnalyticsConfig(Application.getInstance(), AppConfig.getUmAppKey(), BusinessRequest.executePost(), com.umeng.analytics.MobclickAgent.EScenarioType.E_UM_NORMAL);
        com.umeng.analytics.MobclickAgent.startWithConfigure(builder);
    }

    /**
     * Forwards activity lifecycle to Umeng. Callers pass their own context here, unlike the
     * TCAgent methods, which always use the Application.
     */
    public void onPause(Context context) {
        com.umeng.analytics.MobclickAgent.onPause(context);
    }

    public void onResume(Context context) {
        com.umeng.analytics.MobclickAgent.onResume(context);
    }
}
