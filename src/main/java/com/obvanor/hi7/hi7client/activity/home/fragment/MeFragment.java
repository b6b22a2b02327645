package com.obvanor.hi7.hi7client.activity.home.fragment;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.app.BaseToolbarActivity;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.ImageUtils;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.UserInfo2;
import com.obvanor.hi7.hi7client.session.SessionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的Tab
 */

public class MeFragment extends BaseTabFragment implements View.OnClickListener {

    private ImageView avatarView;//头像
    private ImageView sexIcon;//性别
    private TextView nameText;//昵称
    private TextView numberText;//Hi7号


    /**
     * Created once per view in onCreateView and reused by every refreshProfile call.
     */
    private AvatarTarget avatarTarget;//头像下载跟踪对象

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_me, null);

        avatarView = (ImageView) rootView.findViewById(R.id.home_me_avatar);
        sexIcon = (ImageView) rootView.findViewById(R.id.friend_sex);
        nameText = (TextView) rootView.findViewById(R.id.home_me_name);
        numberText = (TextView) rootView.findViewById(R.id.home_me_number);
        ColorMatrix matrix =new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter=new ColorMatrixColorFilter(matrix);
        rootView.findViewById(R.id.home_me_info).setOnClickListener(this);
        rootView.findViewById(R.id.home_me_settings).setOnClickListener(this);
        rootView.findViewById(R.id.home_me_report).setOnClickListener(this);

        rootView.findViewById(R.id.home_me_topic).setOnClickListener(this);//话题
        rootView.findViewById(R.id.home_me_warrant).setOnClickListener(this);//通缉令
        rootView.findViewById(R.id.home_me_bottle).setOnClickListener(this);//时光漂流瓶
        rootView.findViewById(R.id.home_me_bet).setOnClickListener(this);//飘流瓶答题

        // Registered here and unregistered in onDestroyView, so events that refresh the views
        // arrive only while those views exist.
        EventBus.getDefault().register(this);//注册观察类

        avatarTarget = new AvatarTarget(avatarView);

        // Must come after the view lookups and the avatarTarget creation, because refreshProfile
        // uses both.
        refreshProfile();//刷新头像、姓名、Hi7号

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);//取消注册观察类
    }

    @Override
    public void onClick(View v) {
        // Repeated rapid taps are dropped so one tap does not open the same screen twice.
        if (BaseToolbarActivity.isFastMultiClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.home_me_info:
                ActivityManager.getActivityManager().startWithAction(".activity.information.MyInformation");
                break;
            case R.id.home_me_topic:// 话题
                ActivityManager.getActivityManager().startWithAction(".activity.forum.MyTopic");
                break;
            case R.id.home_me_warrant://通缉令
                AnalyticsManager.getInstance().onEvent("通缉令流程", "进入我的通缉令");
                ActivityManager.getActivityManager().startWithAction(".activity.warrant.MyWarrant");
                break;
            case R.id.home_me_bottle:// 时光漂流瓶
                ActivityManager.getActivityManager().startWithAction(".activity.bottle.MyBottleList");
                break;
            case R.id.home_me_bet:// 答题
                ActivityManager.getActivityManager().startWithAction(".activity.bottle.MyBetBottle");
                break;
            case R.id.home_me_settings://系统设置
                ActivityManager.getActivityManager().startWithAction(".activity.settings.Settings");
                break;
            case R.id.home_me_report://用户反馈
                ActivityManager.getActivityManager().startWithAction(".activity.settings.FeedBack");
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyInfoUpdated(UserInfo2.UserEvent userEvent) {
        refreshProfile();//刷新头像、姓名、Hi7号
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatedUserInfo(ContactManager.ContactEvent contactEvent) {
        // Only what == 4 is handled. The profile is refreshed only when the event's user has the
        // same userId as the logged-in account, and a null userInfo is ignored.
        switch (contactEvent.what) {
            case 4://个人信息
                UserInfo userInfo = (UserInfo) contactEvent.objArg;
                if (userInfo != null && userInfo.getUserId().equals(SessionManager.getInstance().getAccount().getUserId())) {
                    refreshProfile();//刷新头像、姓名、Hi7号
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads everything from the current session account, which must be non-null.
     */
    private void refreshProfile() {
        Glide.with(Application.getInstance())
                .load(BusinessRequest.resolveImageUrl(SessionManager.getInstance().getAccount().getAvatar()))
                .asBitmap().signature(new com.bumptech.glide.signature.StringSignature(SessionManager.getInstance().getAccount().getAvatar())).into(avatarTarget);

        nameText.setText(SessionManager.getInstance().getAccount().getNickName());


        // Only sex == 1 gets the male icon and background. Every other value, including 0, gets
        // the female ones.
        if (SessionManager.getInstance().getAccount().getSex() == 1) {
            Glide.with(this).load(R.drawable.user_sex_man).into(sexIcon);
            sexIcon.setBackground(getResources().getDrawable(R.drawable.shape_home_bg_nan));
        } else {
            Glide.with(this).load(R.drawable.user_sex_woman).into(sexIcon);
            sexIcon.setBackground(getResources().getDrawable(R.drawable.shape_home_bg_nv));
        }

        // Formatted as label, colon, number; for example a number of 12345 gives "<label>:12345".
        numberText.setText(String.format("%s:%s", getString(R.string.hi7Number),
                SessionManager.getInstance().getAccount().getHi7Number()));//Hi7号
    }

    /**
     * 头像下载
     */
    private class AvatarTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
        public AvatarTarget(ImageView view) {
            super(view);
        }

        @Override
        protected void setResource(Bitmap bitmap) {
            // The original bitmap is shown at once, and a blurred version is produced off the UI
            // thread.
            avatarView.setImageBitmap(bitmap);
            GlobalThreadQueue.shareInstance().postToWork(bitmap, new BackgroundTask() {
                @Nullable
                @Override
                protected Object doInBackground(@Nullable Object context) {
                    return blurAvatar((Bitmap) context);
                }

                @Override
                protected void onPostExecute(@Nullable Object result) {
                    onBlurred((Bitmap) result);
                }

                @Nullable
                protected Bitmap blurAvatar(@Nullable Bitmap context) {
                    // The blur runs on a mutable ARGB_8888 copy, so the bitmap already set on
                    // avatarView is left unchanged.
                    return ImageUtils.blurBitmap(context.copy(Bitmap.Config.ARGB_8888, true), 25, true);
                }

                protected void onBlurred(@Nullable Bitmap result) {

                }
            });
        }
    }
}
