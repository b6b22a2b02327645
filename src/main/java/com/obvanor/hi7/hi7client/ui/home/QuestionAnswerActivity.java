/*
 * Runs the home screen. onCreate stores the application, copies the screen size into CommuConst
 * and inflates the layout. It then registers a broadcast receiver for login, logout, location and
 * nickname events, builds the left drag drawer and wires the bottom buttons. Login-state
 * broadcasts are passed to the drawer's MenuFragment, so the drawer must exist before they are
 * handled. The back key closes the drawer or moves the task to the background, and WeChat request
 * and response callbacks show as toasts. Helpers offer an update dialog that starts
 * DownloadService, video recording gated on login and permissions, and a profile or
 * phone-verification prompt.
 */
package com.obvanor.hi7.hi7client.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.commu.net.HandlerException;
import com.bravobex.studio.commu.net.NetWorkTask;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.service.DownloadService;
import com.bravobex.studio.utils.DateUtil;
import com.bravobex.studio.utils.PermissionUtil;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;
import com.obvanor.hi7.hi7client.activity.common.MediaRecorderActivity;
import com.obvanor.hi7.hi7client.network.CommuConst;
import com.obvanor.hi7.hi7client.ucenter.uinfo.UserInfoEditActivity;
import com.obvanor.hi7.hi7client.ui.elements.PubNoticeElement;
import com.obvanor.hi7.hi7client.ui.elements.TaskElement;
import com.obvanor.hi7.hi7client.ui.elements.UserElement;
import com.obvanor.hi7.hi7client.ui.elements.VersionElement;
import com.obvanor.hi7.hi7client.ui.login.ForgetPwdActivity;
import com.obvanor.hi7.hi7client.ui.login.UserLoginActivity;
import com.obvanor.hi7.hi7client.ui.works.ProductionListActivity;
import com.obvanor.hi7.hi7client.utils.BitmapUtil;
import com.obvanor.hi7.hi7client.view.dragview.DragLayout;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressWarnings("deprecation")
public class QuestionAnswerActivity extends SNavigationActivity implements IWXAPIEventHandler {
    /**
     * dp5 is 5 dp converted to pixels by BitmapUtil.dip2px in registerComponent; dp10 is doubled
     * from it rather than converted again, so any rounding in dp5 is doubled too.
     */
    private int dp5, dp10;
    protected SNSApplication mApp;
    /**
     * 底部所有按钮布局View
     */
    protected View layoutBottom;
    public DragLayout drawerLayout;
    private ImageView hintImg;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because Android reports a leaked receiver for a missing unregister and throws for an
     * unregister without a register.
     */
    private ShowMeBroadcastReceiver mShowmeReceiver;
    /**
     * Created in registerSlidingMenu; the receiver calls setUserLogin and setUserLoginOut on it,
     * so it must be non-null before any login, logout or userName broadcast is handled.
     */
    private MenuFragment leftFragment;//菜单窗口
    private View bottomView;
    //登录用户信息管理
    UserElement beelUserElement;
    //提示公告集合
    private ArrayList<PubNoticeElement> noticeArr;
    /**
     * Set to today's date string in onWindowFocusChanged and compared against the stored
     * "VERSION_DATE" preference.
     */
    private String curDate;  //判断是否更新
    public boolean fromTask = false;//是否来自任务提示页面
    public TaskElement taskElement;
    int curOrder = 0;
    int showTime;//消息显示时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (SNSApplication) getApplication();
        // Publishes the measured screen size into static CommuConst fields so other code can read
        // it without its own activity.
        CommuConst.screenHeight = mHeight;
        CommuConst.screenWidth = mWidth;
        setContentView(R.layout.screen_question_answer);
        mShowmeReceiver = new ShowMeBroadcastReceiver();
        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction("com.gps.location.notify");
        myFilter.addAction("com.user.login.notify");
        myFilter.addAction("com.user.loginout.notify");
        myFilter.addAction("com.user.icon.notify");
        myFilter.addAction("com.user.across.notify");
        myFilter.addAction("notify");
        myFilter.addAction("com.user.regist.notify");
        myFilter.addAction("com.user.change.notify");
        myFilter.addAction("scene");
        myFilter.addAction("userName");
        myFilter.addAction("task");
        // Only the location, login, logout and "userName" actions are acted on by
        // ShowMeBroadcastReceiver. The other actions are received and logged only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later the flags overload marks the receiver not exported, so it
            // only gets broadcasts from inside the app; older versions lack that overload and use
            // the plain call.
            registerReceiver(mShowmeReceiver, myFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mShowmeReceiver, myFilter);
        }
        //注册SlidingMenu窗口
        registerSlidingMenu();
        registerComponent();
    }

    /**
     * 动画关闭和打开的抽屉式界面设置
     */
    private void registerSlidingMenu() {
        drawerLayout = (DragLayout) findViewById(R.id.drawer_layout);
        //设置左侧抽屉
        leftFragment = new MenuFragment();
        // Puts the MenuFragment into the leftMenuLayoutId container through the platform fragment
        // manager; commit() is asynchronous, so the fragment's views attach only after the
        // transaction runs.
        getFragmentManager().beginTransaction().replace(R.id.leftMenuLayoutId, leftFragment).commit();
        drawerLayout.setDragListener(new DragLayout.DragListener() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onDrag(float percent) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the static SNSApplication.mainShow flag on every resume; nothing in this class sets
        // it back to false.
        SNSApplication.mainShow = true;
    }

    protected void registerComponent() {
        dp5 = BitmapUtil.dip2px(this, 5);
        dp10 = dp5 * 2;
        progressPanel = findViewById(R.id.screen_loading_layout);
        bottomView = findViewById(R.id.view_bottom);
        View mLayout = findViewById(R.id.layout_block);
        findViewById(R.id.iv_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ProductionListActivity.class);
            }
        });
        findViewById(R.id.iv_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.open(true);
            }
        });
        layoutBottom = findViewById(R.id.layout_bottom);////底部按钮布局
        // 菜单项用户个人未读提示图标
        hintImg = (ImageView) findViewById(R.id.tab_item_user_hint);
        noticeArr = new ArrayList<PubNoticeElement>();
        // When the location helper already holds a city name, the location action is sent again so
        // the receiver handles it as it would a fresh fix. The receiver is already registered in
        // onCreate at this point, so the broadcast reaches it.
        if (!StringTools.isNull(mApp.locaitonUtil.cityName)) {
            Intent myIntent = new Intent("com.gps.location.notify");
            sendBroadcast(myIntent);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Acts only when the window gains focus and CommuConst.Status_First is false, which the
        // login broadcast sets. The date strings are compared lexically, which orders days
        // correctly only if DateUtil.toDateStr gives fixed-width, year-first text.
        if (hasFocus && !CommuConst.Status_First) {
            curDate = DateUtil.toDateStr(Calendar.getInstance());
            String lastDate = sharedPreferencesUtil.getValue("VERSION_DATE");
            if (curDate.compareTo(lastDate) > 0) {
            }
        }
    }

    // 微信回调接口-------------------------------------------

    @Override
    public void onReq(BaseReq baseReq) {
        // The WeChat request type picks one of three fixed toasts; any type other than 3 or 4
        // falls to the default one.
        switch (baseReq.getType()) {
            case 3:
                showToast("11111111");
                break;
            case 4:
                showToast("22222222");
                break;
            default:
                showToast("33333333");
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        String result;
        // Maps the WeChat response code to a long toast: 0 reports sent, -2 cancelled, -4 refused,
        // and any other code a generic "returned" message.
        switch (baseResp.errCode) {
            case 0:
                result = "发送成功";
                break;
            case -2:
                result = "发送取消";
                break;
            case -4:
                result = "发送被拒绝";
                break;
            default:
                result = "发送返回";
        }
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }

    private void requestSceneByName(String title) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and sent to onBackPressed, so the default key handling
        // never finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // The drawer takes priority: with it open, back only closes it. Otherwise
        // moveTaskToBack(true) keeps this activity alive in the background instead of destroying
        // it.
        if (drawerLayout != null && drawerLayout.getIsOpen()) {
            drawerLayout.close();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Umeng share SDK first, whatever the request code, so its share
        // and login flows get their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if (requestCode == 200 && resultCode == 189) {

        } else if (requestCode == 291) {
            if (resultCode == RESULT_OK) {
                String mUrl = data.getStringExtra("path");
                if (StringTools.isNull(mUrl)) {
                } else {
                }
            } else {
            }
        }

    }

    @Override
    protected void onErrorAction(int cmd, HandlerException exception) {
        // super runs first so the base class's own error handling is kept; commands 5010 and 5011
        // are also logged.
        super.onErrorAction(cmd, exception);

        if (cmd == 5010 || cmd == 5011) {
            Log.i("tracer","onerror");
        }
    }

    @Override
    public void onFinished(NetWorkTask task, Response response) {
        // As with errors, the base class handles the finished task first, and commands 5010 and
        // 5011 are also logged.
        super.onFinished(task, response);

        if (task.getCommandId() == 5010 || task.getCommandId() == 5011) {
            Log.i("tracer", "onfinish");
        }
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
    }

    private class ShowMeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context content, final Intent intent) {
            String action = intent.getAction();
            Log.i("tracer", "获取到广播" + action);
            if (action.equals("com.gps.location.notify")) {
                Log.i("tracer", "定位：" + mApp.locaitonUtil.cityName);
            } else if (action.equals("com.user.login.notify")) {
                // Login clears the first-start flag, which lets the date check in
                // onWindowFocusChanged run, then refreshes the drawer's user display.
                CommuConst.Status_First = false;
                leftFragment.setUserLogin();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 2000);
            } else if (action.equals("com.user.loginout.notify")) {
                // On logout the drawer is reset to its logged-out state and the login screen is
                // opened on top.
                leftFragment.setUserLoginOut();
                startActivity(UserLoginActivity.class);
            } else if (action.equals("userName")) {
                // The new nickname from the "userName" extra is written into the application's
                // user object before the drawer refreshes, so the drawer shows the updated name.
                mApp.getUser_2().setNickName(intent.getStringExtra("userName"));
                leftFragment.setUserLogin();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mShowmeReceiver);
    }

    /**
     * Builds a centred popup whose positive button downloads verItem.url. With force true the
     * negative button reads "退出" and finishes this activity; otherwise it reads "取消" and only
     * closes the dialog. The message shows the new version, the installed version from
     * getVersionName and the release notes.
     */
    private void showUpdateDialog(final VersionElement verItem, final boolean force) {
        PopupDialog infoDialog = new PopupDialog(this);
        infoDialog.setGravity(Gravity.CENTER);
        infoDialog.setPositiveButton("更新", new PopupDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v) {
                onStartDownload(verItem.url);
            }
        });
        infoDialog.setNegativeButton(force ? "退出" : "取消", new PopupDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v) {
                if (force) {
                    QuestionAnswerActivity.this.finish();
                }
            }
        });
        infoDialog.setMessage("最新版本：v" + verItem.vername + "\n当前版本：v" + getVersionName() + "\n更新说明:" + verItem.descrip + "\n\n"
                + "是否更为最新版本?");
        infoDialog.show(getWindow().getDecorView(), -1, -1);
    }

    /**
     * Reads this package's versionName from PackageManager; any failure is printed and an empty
     * string returned, so the update dialog then shows a bare "v" for the current version.
     */
    private String getVersionName() {
        String version = "";
        try {
            PackageManager packageManager = getPackageManager();
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Hands the download to DownloadService with the url, app name and app description as extras.
     * The toast appears as soon as the service is started, before any download progress.
     */
    private void onStartDownload(final String url) {
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("url", url);
        intent.putExtra("name", getResources().getString(R.string.app_name));
        intent.putExtra("descrip", getResources().getString(R.string.app_descrip));
        startService(intent);
        showToast("正在下载...");
    }

    /**
     * Logged-in users go to MediaRecorderActivity with request code 291, whose result
     * onActivityResult reads; others go to UserLoginActivity with request code 100.
     */
    public void startRecodeVideo() {
        if (mApp.isLogin()) {
            startActivityForResult(MediaRecorderActivity.class, 291);
        } else {
            startActivityForResult(UserLoginActivity.class, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil permissionUtil = PermissionUtil.getInstance(this);
        // Only request code 111 is handled: if every permission was granted, recording starts
        // through startRecodeVideo; otherwise a dialog names camera and microphone as missing.
        if (requestCode == 111) {
            if (permissionUtil.hasAllPermissionsGranted(grantResults)) {
                startRecodeVideo();
            } else {
                permissionUtil.showMissingPermissionDialog("使用相机,使用麦克风");
            }
        }
    }

    /**
     * Type 0 shows the real-person avatar prompt, and its button opens UserInfoEditActivity. Type
     * 1 shows the phone-verification prompt, and its button opens ForgetPwdActivity with auth
     * "phone" and type 2. The text is chosen by type == 0 but the click by type == 1, so both
     * tests must change together if types are added.
     */
    private void showPhonePopupWindow(final int type) {
        View view = inflate(R.layout.popupwindow_tips_phone);
        TextView title1 = (TextView) view.findViewById(R.id.tips_t_tv1);
        TextView title2 = (TextView) view.findViewById(R.id.tips_t_tv2);
        TextView tips = (TextView) view.findViewById(R.id.tips_d_title);
        TextView content = (TextView) view.findViewById(R.id.tips_d_con);
        TextView btn = (TextView) view.findViewById(R.id.tips_d_bt);
        if (type == 0) {
            title1.setText("您的资料没有使用真人照片");
            title2.setText("您将无法展示到其他人面前");
            tips.setText("请更改真人头像");
            content.setText("您需要先上传真人头像哦~");
            btn.setText("立即更改");
        } else {
            title1.setText("您的手机号码还未验证");
            title2.setText("您将无法使用IM通讯");
            tips.setText("请验证手机号码");
            content.setText("您需要先通过手机号码验证哦~");
            btn.setText("立即绑定");
        }
        showPopupWindow(bottomView, view);
        // A null listener still makes the view clickable, so taps on that area are consumed and do
        // not reach the views behind it.
        view.findViewById(R.id.ll_points).setOnClickListener(null);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    Intent intent = new Intent(QuestionAnswerActivity.this, ForgetPwdActivity.class);
                    intent.putExtra("auth", "phone");
                    intent.putExtra("type", 2);
                    startActivity(intent);
                } else {
                    startActivity(UserInfoEditActivity.class);
                }
            }
        });
    }
}
