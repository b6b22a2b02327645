/*
 * Acts as the process-wide application object that holds login state, the current user and shared
 * SDK handles for the rest of the app. At startup it restores the saved token and starts location,
 * push, analytics and WeChat registration. Login and logout run through the two loginUser
 * overloads, which persist or clear the user, publish the token in CommuConst and broadcast the
 * change so other components can react. Helper methods build per-user storage paths, post a
 * notification, and ask ActivityManager for the current process, the foreground task and running
 * services. The per-user paths read userEl or the stored user name, so they assume a user has been
 * set.
 */
package com.obvanor.hi7.hi7client.baseapp;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.bravobex.studio.client.EKApplication;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.utils.Encrypt;
import com.bravobex.studio.utils.PermissionUtil;
import com.bravobex.studio.utils.Session;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.network.CommuConst;
import com.obvanor.hi7.hi7client.receiver.UpdateService;
import com.obvanor.hi7.hi7client.ui.beanentity.UserBean;
import com.obvanor.hi7.hi7client.ui.elements.ChatGratuityMessage;
import com.obvanor.hi7.hi7client.ui.elements.ChatIntegralMessage;
import com.obvanor.hi7.hi7client.ui.elements.ChatVideoMessage;
import com.obvanor.hi7.hi7client.ui.elements.ShareMsgObj;
import com.obvanor.hi7.hi7client.ui.login.UserLoginActivity;
import com.obvanor.hi7.hi7client.utils.LocationUtil;
import com.obvanor.hi7.hi7client.utils.SharedPreferencesUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class SNSApplication extends EKApplication {

    public static boolean mainShow = false;
    /**
     * Only read in this class, never assigned here, so the logout and shutdown paths skip it while
     * it is null.
     */
    public RongIMClient mRongIMClient;
    private boolean login;// 判断用户是否登录
    private UserBean userEl;
    private ShareMsgObj shareMessage;
    private String chatUserId;
    private SharedPreferences appPrefernce;

    public LocationUtil locaitonUtil;
    private boolean isPlayVoice = false;
    public IWXAPI WXApi;
    public PermissionUtil permissionUtil;
    public UMShareAPI mShareAPI = null;
    SharedPreferencesUtil sharedPreferencesUtil;


    @Override
    public void onCreate() {
        super.onCreate();
        // The token is restored from preferences before anything else, so CommuConst.token already
        // holds the previous session's value when the SDKs start; setUserDatabase writes the same
        // key.
        sharedPreferencesUtil = SharedPreferencesUtil.getInstances(getApplicationContext());
        CommuConst.token = sharedPreferencesUtil.getValue(DBaseConst.USER_TOKEN);
        permissionUtil = new PermissionUtil(this);
       //  初始化百度地图SDK
        SDKInitializer.initialize(this);
        // The registration result is ignored because both callbacks are empty.
        XGPushManager.registerPush(getApplicationContext(),
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                    }
                });

        // 动态启动Service
        Intent service = new Intent(getApplicationContext(),
                XGPushService.class);
        startService(service);
        //获取当前经纬度
        locaitonUtil = locaitonUtil.getInstance(this);
        locaitonUtil.startLocation();
        //友盟
        MobclickAgent.setDebugMode( true );
        // SDK在统计Fragment时，需要关闭Activity自带的页面统计，
        // 然后在每个页面中重新集成页面统计的代码(包括调用了 onResume 和 onPause 的Activity)。
        MobclickAgent.openActivityDurationTrack(false);
        // 设置session 时间间隔
        MobclickAgent.setSessionContinueMillis(60*1000);

        MyBroadcastReceiver receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this exact action reach the receiver.
        filter.addAction("com.session.login.notify");
        registerReceiver(receiver, filter);
        initWXApi();
    }
    /**
     * 广播
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private void initWXApi() {
        // The null check makes repeated calls reuse one handle, so the app registers with WeChat
        // at most once per process.
        if (WXApi == null) {
            WXApi = WXAPIFactory.createWXAPI(this,
                    "YOUR_WECHAT_APP_ID", true);
            WXApi.registerApp("YOUR_WECHAT_APP_ID");
        }

    }

    private void initRongYun() {
        // The current process name decides whether anything runs: only the app's main process or
        // the io.rong.push process continue, and a null name from getCurProcessName skips the
        // whole block.
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) ||
                "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
            if (RongIMClient.getInstance() != null && RongIMClient.getInstance() != null) {
                RongIMClient.getInstance().setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
                    @Override
                    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
                        switch (connectionStatus) {
                            // When another device takes over the account, the local session is
                            // cleared first, and then the login screen opens with the otherlogin
                            // extra. FLAG_ACTIVITY_NEW_TASK is needed because an Activity is
                            // started from the application context.
                            case KICKED_OFFLINE_BY_OTHER_CLIENT:
                                CommuConst.Login_Again = true;
                                loginUser(false);
                                Intent intent = new Intent(SNSApplication.this, UserLoginActivity.class);
                                intent.putExtra("otherlogin", true);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                                if(mRongIMClient!=null){
                                    mRongIMClient.logout();
                                    mRongIMClient.disconnect();
                                }
                                break;
                        }
                    }
                });
            }
            // The custom message types are registered only in the main process, after the
            // listener. A failure here is printed and does not undo the listener set above.
            if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))) {
                try {
                    RongIMClient.registerMessageType(ChatVideoMessage.class);
                    RongIMClient.registerMessageType(ChatIntegralMessage.class);
                    RongIMClient.registerMessageType(ChatGratuityMessage.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public interface UserLoginCallback {
        void getSqlContent();
    }

    /**
     * 用户登陆成功后进行用户信息存储
     *
     * @param userElement
     * @param pwd
     */
    public void loginUser(UserBean userElement, String pwd) {
        // The steps run in this order: save the profile and hashed password, publish the token,
        // set the user, then broadcast login. Receivers of Broadcast_Login therefore already see
        // the new user and token.
        setUserDatabase(userElement, pwd);
        CommuConst.token = userElement.getSTOKEN();
        setUser(userElement);
        initUser();
    }

    /**
     * 手动登录
     * @param status
     */
    public void loginUser(boolean status){
        // true only marks the user as logged in and broadcasts it. false clears the session id,
        // logs out of Rong and broadcasts logout.
        if(status){
            initUser();
        }else{
            login = false;
            CommuConst.SessionId = "";
            if(mRongIMClient!=null){
                mRongIMClient.logout();
                mRongIMClient.disconnect();
            }
            Intent myIntent = new Intent(BroadcastConst.Broadcast_LoginOut);
            // The current user is saved into the session under muser before the field is cleared;
            // putting setUser(null) first would store null.
            Session.getSession().put("muser", userEl);
            setUser(null);
            // The logout broadcast is sent after the user is cleared, so receivers that call
            // getUser_2 get null.
            sendBroadcast(myIntent);
        }
    }

    /**
     * 初始化用户登陆
     *
     */
    public void initUser() {
        // The flag is set before the broadcast, so any receiver that calls isLogin sees true.
        login = true;
        Intent myIntent = new Intent(BroadcastConst.Broadcast_Login);
        sendBroadcast(myIntent);
    }

    /**
     * 设置是否登陆
     *
     * @param is
     */
    public void setIsLogin(boolean is) {
        login = is;
    }

    /**
     * 返回是否登陆..
     *
     * @return
     */
    public boolean isLogin() {
        return login;
    }

    /**
     * 设置当前登陆用户
     *
     * @param el
     */
    public void setUser(UserBean el) {
        userEl = el;
    }

    public ShareMsgObj getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(ShareMsgObj message) {
        this.shareMessage = message;
    }

    public void setUserDatabase(UserBean userElement, String pwd) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(DBaseConst.USER_NAME, userElement.getLoginName());
        // Only the hash of the password is stored, never the plain text.
        map.put(DBaseConst.USER_PWD, Encrypt.passwordHash(pwd));
        map.put(DBaseConst.USER_NICK, userElement.getNickName());
        map.put(DBaseConst.USER_ICON, userElement.getHeadImg());
        // Numbers become strings by concatenation, for example a value of 12 is stored as "12".
        map.put(DBaseConst.USER_H2VALUE, userElement.getUserH2Value() + "");
        map.put(DBaseConst.USER_BUBBLE_NUMBER, userElement.getBubbleNumber()+"");
        map.put(DBaseConst.USER_SEX, userElement.getUserSex());
        // This is the key that onCreate reads back into CommuConst.token on the next start.
        map.put(DBaseConst.USER_TOKEN, userElement.getSTOKEN());
        map.put(DBaseConst.USER_SIGNATURE, userElement.getUserMood());
        map.put(DBaseConst.USER_OPENKEY, userElement.getOpenKey());
        map.put(DBaseConst.USER_TOPICURL, userElement.getTopicUrl());
        // This entry is keyed by the login name itself, not by a constant, so each account that
        // logs in leaves its own preview image entry.
        map.put(userElement.getLoginName(), userElement.getHeadImgPreview());
        sharedPreferencesUtil.setValues(map);
    }

    public UserBean getUser_2() {
        return userEl;
    }

    private void createFile() {
        File fileRoot = new File(Environment.getExternalStorageDirectory() + File.separator + "com.obvanor.sns" + File.separator +userEl.getLoginName());
        if (!fileRoot.exists()) {
            fileRoot.mkdirs();
        }
    }

    public void createMessageFile(String userId) {
        // Precondition: userEl must be set. For a user id u the file is
        // root/com.obvanor.sns/login/u/message.txt. An existing file is left as it is, and parent
        // folders are created first so createNewFile can succeed.
        String filePath=	FileHandler.getInstance().getRootPath()+"/"+ "com.obvanor.sns" + "/"
        		+userEl.getLoginName()+"/"+userId+"/message.txt";
        File fileModel = new File(filePath);
        if (!fileModel.exists()) {
            try {
                fileModel.getParentFile().mkdirs();
                fileModel.createNewFile();
            } catch (IOException e) {
                // An IOException is printed and swallowed, so callers cannot tell that the file is
                // missing.
                e.printStackTrace();
            }
        }
    }

    public String getMeidoPath() {
        // The path uses the user name saved in preferences rather than userEl, so it still
        // resolves after logout, and it ends with a separator so a file name can be appended
        // directly.
        return Environment.getExternalStorageDirectory() + File.separator + "com.obvanor.hi7" +File.separator+sharedPreferencesUtil.getValue(DBaseConst.USER_NAME)+File.separator;
    }


    /**
     * Application has no onDestroy callback, so this cleanup runs only when some caller invokes
     * it.
     */
    public void onDestroy() {
        if (locaitonUtil != null) {
            locaitonUtil.stopLocation();
        }
        if (mRongIMClient != null){
            mRongIMClient.disconnect();
        }
        if (isServiceWork(this, UpdateService.class.getName())) {
            stopService(new Intent(this, UpdateService.class));
        }

    }

    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running processes for the one whose pid matches this process and returns its
        // name; if none matches, the result is null.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public void showNotify(Context context, String msg,String isPlayVoice) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
        mBuilder.setContentText(msg);
        mBuilder.setAutoCancel(true);
        Intent resultIntent = new Intent("com.obvanor.sns.receiver.BringToFront");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and tapping sends the
        // BringToFront broadcast rather than opening an activity.
        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 1 makes every new notification replace the previous one instead of
        // stacking.
        mNotificationManager.notify(1, mBuilder.build());
        // Only the exact string "true" plays the default notification sound; "TRUE" or "1" stay
        // silent.
        if (isPlayVoice.equals("true")){
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
            r.play();
        }
    }

    public boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the top activity of the most recent task and returns true when it belongs
        // to this app's package.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
            return true;
        }
        return false;

    }
    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 40 running services are requested, so a matching service beyond that count is
        // not found and the result is false. The class name must match exactly, e.g.
        // UpdateService.class.getName().
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName().toString();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }
}
