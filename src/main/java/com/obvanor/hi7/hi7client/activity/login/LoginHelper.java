/*
 * Turns server login and registration responses into the stored account, clears that account on
 * logout, and sends the user to the guide/login screen or restarts the app at the main screen.
 * Registration and login requests both end in saveLoginUserInfo, followed by a LoginStateEvent
 * posted on EventBus, so subscribers learn of session changes without polling. The offline, banned
 * and re-login dialogs share one static flag so only one of them is up at a time, and each moves
 * to the main thread before touching UI. Account verification is throttled by a timestamp plus a
 * ResourceLock: overlapping calls don't start a second request, and a new one starts only after
 * five minutes unless forced.
 */
package com.obvanor.hi7.hi7client.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.app.EventBusEvent;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.thread.ResourceLock;
import com.obvanor.hi7.foundation.widget.AlertDialogFactory;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.home.ExpressionManager;
import com.obvanor.hi7.hi7client.activity.start.GuideImgActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.bottle.NotificationHelper;
import com.obvanor.hi7.hi7client.bottle.PeiPeiRecommendManager;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.BitmapCache;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.http.BusinessRequestException;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.session.UserInfo2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LoginHelper {
    /**
     * Shared by showOfflineDialog, showBannedDialog and showReloginDialog. It is set when one of
     * them shows its dialog and cleared when that dialog's button is clicked or when show()
     * reports failure, so a second trigger while a dialog is up does nothing.
     */
    private static Boolean dialogShowing = false;

    /**
     * Held from the start of a verify request until its onFinally, so overlapping calls to
     * refreshUserInfoIfStale don't send a second request.
     */
    private static ResourceLock refreshLock = new ResourceLock();
    /**
     * Completion time of the last verify request in ms. Its initial value of 0 makes the first
     * staleness check pass, and refreshUserInfo(true) resets it to 0 for the same effect.
     */
    private static long lastRefreshTime;
    /**
     * Written by setInChat and read by isRefreshing; nothing else in this class sets it.
     */
    private static boolean refreshing = false;
    private static Activity currentActivity;

    /**
     * Uses whatever activity the ActivityManager reports as topmost as the Context, so a top
     * activity must exist; the guide screen is told to go to login through the GotoLogin extra.
     */
    public static void gotoLogin() {
        Activity activity = ActivityManager.getActivityManager().getTopActivity();
        Intent guideIntent = new Intent(activity, GuideImgActivity.class);
        guideIntent.putExtra("GotoLogin", true);
        activity.startActivities(new Intent[]{guideIntent});
    }

    /**
     * 重启至首页
     *
     * @param intent 首页携带的参数
     */
    public static void restartToMain(@Nullable Intent intent) {
        // The activity list is fetched before the main screen is started, and every activity in it
        // is finished afterwards; a null intent is replaced by an empty one so start always
        // receives an Intent.
        List<Activity> activityList = ActivityManager.getActivityManager().getActivities();
        if (intent == null) {
            intent = new Intent();
        }

        ActivityManager.getActivityManager().start("main", intent);

        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static void setInChat(boolean refreshing) {
        LoginHelper.refreshing = refreshing;
    }

    public static boolean isRefreshing() {
        return refreshing;
    }

    public static void completeRegisterInfo(@NonNull String verifySms,
                                            @NonNull final String nickName,
                                            @NonNull String sex,
                                            @NonNull String birthday,
                                            @NonNull String area,
                                            @Nullable String headUrl,
                                            @NonNull String description) {
        // On success the response becomes the stored account, the account cache gets the key
        // firsRegister set to true, and a STATE_LOGIN event carrying intArg STATE_ACTIVE is posted
        // before the analytics calls.
        ApiRequests.registerRequest(verifySms, nickName, sex, birthday, area, headUrl, description)
                .setCallback(new HttpCallbackEmptyImplements() {
                    @Override
                    public void onSuccess(MSHttpRequest bRequest, Object result) {
                        JSONObject jsonObject = (JSONObject) result;
                        LoginHelper.saveLoginUserInfo(jsonObject);
                        SessionManager.getInstance().getAccount().putCacheObject("firsRegister", true);
                        LoginStateEvent event = new LoginStateEvent(LoginStateEvent.STATE_LOGIN);
                        event.intArg = LoginStateEvent.STATE_ACTIVE;
                        EventBus.getDefault().post(event);
                        //注册-完善个人信息成功率
                        AnalyticsManager.getInstance().onEventWithLabel("注册流程",
                                "完善个人信息", nickName);
                        //统计注册账号
                        AnalyticsManager.getInstance().onRegister(String.valueOf(SessionManager.getInstance().getAccount().getMobileNumber()));
                    }

                    @Override
                    public void onFailure(MSHttpRequest request, MSHttpException throwable, @Nullable Object extra) {
                        // Failures only feed analytics, split into business errors
                        // (BusinessRequestException) and everything else, which is counted as a
                        // network error; no message is shown here.
                        if (throwable instanceof BusinessRequestException) {
                            //注册-完善个人信息业务异常
                            AnalyticsManager.getInstance().onEvent("注册流程", "完善个人信息业务异常");
                        } else {
                            //注册-完善个人信息网络异常
                            AnalyticsManager.getInstance().onEvent("注册流程", "完善个人信息网络异常");
                        }
                    }
                }).execute();
    }

    /**
     * Sends a login request with the number, area code and password. Success logs the user in, and
     * a business error whose result is "1" is treated as an unregistered number and offers a jump
     * to registration.
     */
    public static void checkPhoneRegistered(@NonNull final String mobileNo, @NonNull String areaCode, @NonNull String pwd) {
        ApiRequests.loginRequest(mobileNo, areaCode, pwd)
                .setCallback(new HttpCallbackEmptyImplements() {
                    @Override
                    public void onFailure(MSHttpRequest request, MSHttpException throwable, @Nullable Object extra) {
                        super.onFailure(request, throwable, extra);
                        // Only the business result "1" opens the dialog; other failures get
                        // nothing beyond the superclass handling called above.
                        if (throwable instanceof BusinessRequestException && ((BusinessRequestException) throwable).getResult().equals("1")) {
                            AlertDialogFactory
                                    .dialogWithCancelAndOk("", "该手机号尚未注册")
                                    .setButtons("取消", "立即注册")
                                    .setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                                        @Override
                                        public void onButtonClick(BaseDialog dialog, int which) {
                                            // Only the button reported as -2 acts: it opens the
                                            // phone-number input screen with tagFrom REGISTER and
                                            // the typed number passed along as mobileNo.
                                            if (which == -2) {
                                                Intent intent = new Intent();
                                                intent.putExtra("mobileNo", mobileNo);
                                                intent.putExtra("intent_key_loginFromTag", "LoginFrom");
                                                intent.putExtra("tagFrom", "REGISTER");

                                                ActivityManager.getActivityManager().startWithAction(".activity.login.PhoneNumInput", intent);
                                            }
                                        }
                                    })
                                    .show();
                        }
                    }

                    @Override
                    public void onSuccess(MSHttpRequest bRequest, Object result) {
                        //登录成功
                        JSONObject values = (JSONObject) result;
                        // The account and contact data are saved and the recommendation list load
                        // is started before STATE_LOGIN is posted, so listeners already see the
                        // new session.
                        LoginHelper.saveLoginUserInfo(values);
                        ContactManager.getInstance().saveUserFromJson(values);
                        //加载推荐列表首页
                        PeiPeiRecommendManager.getInstance().loadRecommendList(null);
                        EventBus.getDefault().post(new LoginStateEvent(LoginStateEvent.STATE_LOGIN));
                    }
                }).execute();
    }

    /**
     * Replaces the stored account with the server's login payload. It resets the account, reloads
     * the record keyed by userId (optLong yields 0 when absent) and copies each field. It then
     * applies settings from the same JSON, persists, and clears the bitmap cache so bitmaps cached
     * for the previous account are dropped.
     */
    public static void saveLoginUserInfo(JSONObject values) {
        UserInfo2 user = SessionManager.getInstance().getAccount();
        user.reset();
        user.load(values.optLong("userId"));
        user.setUserName(values.optString("loginName"));
        user.setUserId(values.optString("userId"));
        // STOKEN is applied only when non-empty, so a payload without it keeps the token left
        // after reset and load rather than writing an empty string; clientToken, by contrast, is
        // written as given.
        if (!TextUtils.isEmpty(values.optString("STOKEN"))) {
            user.setToken(values.optString("STOKEN"));
        }
        user.setImToken(values.optString("clientToken"));
        user.setAvatar(values.optString("headImg"));
        user.setSex(values.optInt("userSex"));
        user.setNickName(values.optString("nickName"));
        user.setAvatarPreview(values.optString("headImgPreview"));
        user.setMobileNumber(values.optString("mobileNo"));
        user.setHi7Number(values.optString("bubbleNumber"));
        user.setArea(values.optString("locationDesc"));
        user.setIntro(values.optString("userMood"));
        user.getSettings().applyJson(values);
        SessionManager.getInstance().save();
        BitmapCache.getInstance().clear();
    }

    /**
     * Same sequence as saveLoginUserInfo but without STOKEN, clientToken and mobileNo, so those
     * account fields keep whatever reset and load leave them with.
     */
    public static void saveUserInfoBasic(JSONObject values) {
        UserInfo2 user = SessionManager.getInstance().getAccount();
        user.reset();
        user.load(values.optLong("userId"));
        user.setUserName(values.optString("loginName"));
        user.setUserId(values.optString("userId"));
        user.setAvatar(values.optString("headImg"));
        user.setSex(values.optInt("userSex"));
        user.setNickName(values.optString("nickName"));
        user.setAvatarPreview(values.optString("headImgPreview"));
        user.setHi7Number(values.optString("bubbleNumber"));
        user.setArea(values.optString("locationDesc"));
        user.setIntro(values.optString("userMood"));
        user.getSettings().applyJson(values);
        SessionManager.getInstance().save();
        BitmapCache.getInstance().clear();
    }

    @MainThread
    public static void showOfflineDialog() {
        // From any thread other than the main one, the call re-posts itself to the main queue and
        // returns; the reposted run passes this check and continues.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    showOfflineDialog();
                }
            });
            return;
        }
        // If another of the three warning dialogs is already up, the whole call does nothing,
        // including the session clearing below.
        if (!dialogShowing) {

            dialogShowing = true;
            // The dialog can't be cancelled, so its button is the only way out; clicking it logs
            // out, opens the login flow and releases the shared flag.
            boolean result = AlertDialogFactory.dialogWithOk(R.string.warning, R.string.app_013).canCancel(false).setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(BaseDialog dialog, int which) {
                    logoutAndGoLogin();
                    dialogShowing = false;
                }
            }).show();
            // show() returning false means no dialog appeared: the flag is released and the
            // session is left intact, so a later call can try again.
            if (!result) {
                dialogShowing = false;
                return;
            }
        } else {
            return;
        }


        // Reached only when the dialog was shown: the session is cleared right away, before the
        // user clicks, and the click clears it again through logoutAndGoLogin.
        clearLoginState();
    }

    /**
     * Same flow as showOfflineDialog with the app_003 message: main-thread hop, shared
     * dialogShowing guard, and session clearing only after a successful show().
     */
    @MainThread
    public static void showBannedDialog() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    showBannedDialog();
                }
            });
            return;
        }
        if (!dialogShowing) {

            dialogShowing = true;
            boolean result = AlertDialogFactory.dialogWithOk(R.string.warning, R.string.app_003)
                    .canCancel(false).setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(BaseDialog dialog, int which) {
                            logoutAndGoLogin();
                            dialogShowing = false;
                        }
                    })
                    .show();
            if (!result) {
                dialogShowing = false;
                return;
            }
        } else {
            return;
        }
        clearLoginState();
    }

    /**
     * Same flow as showOfflineDialog with the app_002 message: main-thread hop, shared
     * dialogShowing guard, and session clearing only after a successful show().
     */
    @MainThread
    public static void showReloginDialog() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    showReloginDialog();
                }
            });
            return;
        }
        if (!dialogShowing) {

            dialogShowing = true;

            boolean result = AlertDialogFactory.dialogWithOk(R.string.warning, R.string.app_002)
                    .canCancel(false).setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(BaseDialog dialog, int which) {
                            logoutAndGoLogin();
                            dialogShowing = false;
                        }
                    })
                    .show();
            if (!result) {
                dialogShowing = false;
                return;
            }
        } else {
            return;
        }
        clearLoginState();
    }

    /**
     * Clearing runs before navigation, so the logout event is posted before GuideImgActivity is
     * started.
     */
    public static void logoutAndGoLogin() {
        clearLoginState();
        gotoLogin();
    }

    /**
     * Resets and persists the account, posts STATE_LOGOUT for subscribers, then cancels all
     * notifications through NotificationHelper.
     */
    public static void clearLoginState() {

        SessionManager.getInstance().getAccount().reset();
        SessionManager.getInstance().save();
        EventBus.getDefault().post(new LoginStateEvent(LoginStateEvent.STATE_LOGOUT));
        NotificationHelper.getInstance().cancelAll();


    }

    /**
     * Forcing sets lastRefreshTime to 0, so the elapsed time equals the current epoch ms, far
     * beyond the 300000 ms window; a request already holding the lock still blocks a new one.
     */
    public static void refreshUserInfo(boolean forceUpate) {
        if (forceUpate) {
            lastRefreshTime = 0;
        }
        refreshUserInfoIfStale();
    }

    /**
     * Sends the verify request only when at least 300000 ms have passed since the last one
     * finished and the lock is free. Because && short-circuits, obtain() is tried only after the
     * time check passes. Example: last finish at t=1000000 and a call at t=1180000 gives 180000 <
     * 300000, so nothing is sent; at t=1300000 the difference is exactly 300000 and the request
     * goes out.
     */
    public static void refreshUserInfoIfStale() {
        // 5 minutes
        if (System.currentTimeMillis() - lastRefreshTime >= 300000 && refreshLock.obtain()) {

            BusinessRequest bRequest = ApiRequests.verifyStokenRequest();
            bRequest.setCallback(new HttpCallbackEmptyImplements() {
                @Override
                public void onSuccess(MSHttpRequest bRequest, Object result) {
                    // A successful verification only triggers an expression fetch; no account
                    // fields are touched here.
                    ExpressionManager.getInstance().fetchExpression();
                }

                @Override
                public void onFinally(MSHttpRequest bRequest) {
                    // The timestamp is taken when the request ends, not when it starts, so the
                    // five-minute window counts from completion; releasing the lock here lets the
                    // next stale call proceed.
                    lastRefreshTime = System.currentTimeMillis();
                    refreshLock.finish();
                }
            });

            bRequest.execute();
        }
    }

    /**
     * EventBus payload for session changes: what holds STATE_LOGIN or STATE_LOGOUT, and
     * registration success additionally sets intArg to STATE_ACTIVE.
     */
    public static class LoginStateEvent extends EventBusEvent {
        /**
         * Source-retained and without members, so it is dropped at compile time and only tags the
         * constructor's int parameter.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface LoginStateMarker {
        }

        public static final int STATE_LOGIN = 0x1;
        public static final int STATE_LOGOUT = 0x2;

        /**
         * Shares the value 0x1 with STATE_LOGIN; in this class it is only put in intArg, never in
         * what, so the two don't collide.
         */
        public static final int STATE_ACTIVE = 0x1;

        public LoginStateEvent(@LoginStateEvent.LoginStateMarker int what) {
            super(what);
        }
    }
}
