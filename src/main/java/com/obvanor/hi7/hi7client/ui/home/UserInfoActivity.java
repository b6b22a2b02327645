/*
 * Shows one user's profile page: nickname, signature, sex icon, a paged photo strip with dot
 * indicators and a dynamics section. onCreate picks the user to show: the "userId" intent extra,
 * overridden by a UserElement stored in the session under "userel". It then binds the views, and
 * checkRelation decides whether this is the signed-in user's own page before request() starts
 * loading. Replies come back through onNetworkAction, keyed by command: 3000 is user info, 7000 is
 * photos and 7010 is dynamics. The isSelf flag changes both how initData renders the page and what
 * the right head-bar action does.
 */
package com.obvanor.hi7.hi7client.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.adapter.GeneralPagerAdapter;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.PopupMenuAdapter;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ucenter.uinfo.UserInfoEditActivity;
import com.obvanor.hi7.hi7client.ui.elements.DynamicElement;
import com.obvanor.hi7.hi7client.ui.elements.PhotoElement;
import com.obvanor.hi7.hi7client.ui.elements.UserElement;
import com.obvanor.hi7.hi7client.ui.login.UserLoginActivity;
import com.obvanor.hi7.hi7client.ui.response.DynamicResponse;
import com.obvanor.hi7.hi7client.ui.response.PhotoResponse;
import com.obvanor.hi7.hi7client.ui.response.UserInfoResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class UserInfoActivity extends SNavigationActivity {
    private TextView userNickName, userSignature,
            dynamicText;
    private TextView userChat, userFollow, userRelation,dynamicHint;
    private ImageView sexImg, userHintImg;
    private ArrayList<DynamicElement> bubbleArr = new ArrayList<DynamicElement>();
    /**
     * Starts as an empty UserElement so that initData can read its fields when logged out and no
     * session user was stored.
     */
    private UserElement user = new UserElement();
    private String userId;
    private String relationStr="";
    private SNSApplication app;
    private ArrayList<PopupMenuAdapter.StringItem> menuArr = new ArrayList<PopupMenuAdapter.StringItem>();
    private PopupWindow popupWindow, popupWindowUpdate;
    private ListView listView;
    private boolean isSelf = false;
    private LinearLayout pointLayout,dynamicView;
    private GeneralPagerAdapter pagerAdapter;
    private ViewPager mPager;
    private RecyclerView recyclerView;
    private EditText contentEdt;
    private String userNewNickName,relation;

    /**
     * Built in initDisplayImageOption, which onCreate runs before any request, so it is ready
     * before initViewPager passes it to the image loader.
     */
    protected DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackgroundDrawable(R.color.color9);
        app = (SNSApplication) getApplication();
        userId = getIntent().getStringExtra("userId");
        // A session user replaces both the user object and the intent's userId, so the session
        // entry takes precedence whenever both are present.
        UserElement sessionUser = (UserElement) Session.getSession().get("userel");
        if (null != sessionUser) {
            user = sessionUser;
            userId = user.userId;
        }
        // registerComponent must run after setContentView, because findViewById needs the layout,
        // and before request, because it sets isSelf, which initData reads.
        setContentView(R.layout.screen_user_information);
        registerHeadComponent();
        initDisplayImageOption();
        registerComponent();
        request();
    }

    @Override
    protected void onRightAction() {
        // Only a signed-in user viewing their own page opens the editor, with request code 9,
        // whose result reloads the data. Every other case, including a logged-out visitor, gets
        // the popup menu under the head bar.
        if (app.isLogin()) {
            if (isSelf) {
                startActivityForResult(UserInfoEditActivity.class, 9);
            } else {
                showPopWindow(getHeadBar());
            }
        } else {
            showPopWindow(getHeadBar());
        }
    }

    /**
     * Logged in, the photo and dynamics requests are chained from the 3000 reply. Logged out,
     * initData runs at once on the user taken from the session, or on an empty one if none is
     * stored.
     */
    private void request() {
        if (app.isLogin()) {
            ConnectionManager.getInstance().requestLoadUserInfo(
                    app.getUser_2().getSTOKEN(), userId, this);
        }
        else{
            initData();
            ConnectionManager.getInstance().requestUserPhoto(userId, 1, this);
            ConnectionManager.getInstance().requestUserDynamicPhoto(userId,1,this);
        }
    }

    private void registerComponent() {
        userHintImg = (ImageView) findViewById(R.id.user_hint_img);
        userNickName = (TextView) findViewById(R.id.user_nickname);
        userRelation = (TextView) findViewById(R.id.user_relation);
        dynamicText = (TextView) findViewById(R.id.dynamic_text);
        sexImg = (ImageView) findViewById(R.id.user_sex);
        userSignature = (TextView) findViewById(R.id.user_signature);
        userChat = (TextView) findViewById(R.id.user_chat);
        userFollow = (TextView) findViewById(R.id.user_follow);
        userChat.setOnClickListener(clickListener);
        userFollow.setOnClickListener(clickListener);
        mPager = (ViewPager) findViewById(R.id.user_vPager);
        pointLayout = (LinearLayout) findViewById(R.id.user_point_layout);
        pagerAdapter = new GeneralPagerAdapter();
        mPager.setOnPageChangeListener(pagerListener);
        mPager.setAdapter(pagerAdapter);
        dynamicHint = (TextView) findViewById(R.id.user_hint_dynamic);
        dynamicView = (LinearLayout) findViewById(R.id.user_ifFlow_view);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Ends with checkRelation so that userId is already resolved to the signed-in user's own
        // id when request() sends it.
        bubbleArr = new ArrayList<>();
        checkRelation();
    }

    private void gotoUserDynamic() {
        // Returns early when the empty-dynamics hint is showing, or when a signed-in user is on
        // their own page. Otherwise it stores the viewed user under the same "userel" session key
        // that onCreate reads.
        if (dynamicHint.getVisibility()==View.VISIBLE ||(app.isLogin()&&isSelf)) {
            return;
        }
        Session.getSession().put("userel", user);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_follow:
                    if (app.isLogin()) {
                        // The follow request names the viewed user by userId and user.nickName, so
                        // it relies on the 3000 reply having already replaced user.
                        ConnectionManager.getInstance()
                                .requestAddFollowUser(
                                        app.getUser_2().getSTOKEN(),
                                        app.getUser_2().getSTOKEN(),
                                        userId,
                                        app.getUser_2().getNickName(),
                                        user.nickName,
                                        true, UserInfoActivity.this);
                    } else {
                        // Request code 200 is handled in onActivityResult, which dismisses the
                        // menu popup and re-runs checkRelation after login.
                        startActivityForResult(UserLoginActivity.class, 200);
                    }
                    break;
                // update_submit and update_main_view are bound only inside showPopWindowUpdatePwd,
                // the same place that assigns contentEdt, so contentEdt is set whenever these
                // cases run.
                case R.id.update_submit:
                    userNewNickName = contentEdt.getText().toString();
                    // An empty note name only shows a toast that the note name cannot be empty,
                    // and no request is sent.
                    if (StringTools.isNull(userNewNickName)) {
                        showToast("备注名不能为空");
                        break;
                    }
                    ConnectionManager.getInstance().requestUpdateFriendNote(
                            app.getUser_2().getSTOKEN(), app.getUser_2()
                                    .getSTOKEN(), userId, userNewNickName,
                            true, UserInfoActivity.this);
                    break;
                case R.id.update_main_view:
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (null != imm) {
                        Log.i("jordan", "dismiss");
                        // The flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS. The keyboard is
                        // hidden before the full-screen update popup is dismissed.
                        imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), 2);
                    }
                    if (popupWindowUpdate.isShowing()) {
                        popupWindowUpdate.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {
            // Relies on initViewPager adding exactly one dot to pointLayout per page, so child i
            // exists for every page index. Both counts are capped at 9.
            int count = pagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                ImageView imgView = (ImageView) pointLayout.getChildAt(i);
                if (i == index) {
                    imgView.setImageResource(R.mipmap.point_ic_s);
                } else {
                    imgView.setImageResource(R.mipmap.point_ic);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void initData() {
        // On the user's own page, the nickname and mood come from the signed-in account held by
        // the app, not from the fetched user. For anyone else, only the signature is set.
        if (isSelf) {
            userNickName.setText(app.getUser_2().getNickName());
            userSignature.setText(app.getUser_2().getUserMood());
        } else {
            // The literal string "null" counts as empty, so both a missing mood and "null" show
            // the default placeholder signature.
            if (!StringTools.isNull(user.userMood) &&!user.userMood.equals("null")) {
                userSignature.setText(user.userMood);
            }else userSignature.setText("该用户很懒，什么也没有留下~");
        }
        // Any sex value other than "男", including null on an empty UserElement, takes the female
        // branch. On one's own page the icon sits left of userRelation and sexImg is hidden; for
        // others, sexImg is shown and the compound drawable is cleared.
        if ("男".equals(user.userSex)) {
            if (isSelf) {
                Drawable drawable= getResources().getDrawable(R.mipmap.icon_sex_man);
                // setCompoundDrawables does not size a drawable itself, so the bounds must be set
                // here or the icon would not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                userRelation.setCompoundDrawables(drawable,null,null,null);
                sexImg.setVisibility(View.GONE);
            }else{
                sexImg.setVisibility(View.VISIBLE);
                sexImg.setImageResource(R.mipmap.ta_boy);
                userRelation.setCompoundDrawables(null,null,null,null);
            }
        } else {
            if(isSelf){
                Drawable drawable= getResources().getDrawable(R.mipmap.icon_sex_lady);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                userRelation.setCompoundDrawables(drawable,null,null,null);
                sexImg.setVisibility(View.GONE);
            }
            else {
                sexImg.setVisibility(View.VISIBLE);
                sexImg.setImageResource(R.mipmap.ta_girl);
                userRelation.setCompoundDrawables(null,null,null,null);
            }
        }
    }

    private void checkRelation() {
        // No userId (the drawer's own page) or the signed-in user's own id: one's own page.
        if (app.isLogin() && (userId == null || userId.equals(app.getUser_2().getUserId()))) {
            isSelf = true;
            userId = app.getUser_2().getUserId();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 200 returns from login, code 9 from the profile editor, and code 10 triggers a
        // reload of dynamics only.
        if (requestCode == 200) {
            if (null != popupWindow) {
                popupWindow.dismiss();
            }
            checkRelation();
        } else if (requestCode == 9) {
            initData();
            ConnectionManager.getInstance().requestUserPhoto(userId, 1, this);
        } else if (requestCode == 10) {
            ConnectionManager.getInstance().requestUserDynamicPhoto(userId, 1, this);
        }
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        if (cmd == 3000) {
            UserInfoResponse resp = (UserInfoResponse) response;
            // On success the server's user replaces the current one before rendering, and the
            // photo and dynamics requests follow. On failure the page shows the message and
            // closes, so nothing is shown for a user who could not be loaded.
            if (resp.getSuccess()) {
                user = resp.userEl;
                initData();
                ConnectionManager.getInstance().requestUserPhoto(userId, 1, this);
                ConnectionManager.getInstance().requestUserDynamicPhoto(userId, 1, this);
            } else {
                showToast(resp.getMsg());
                finish();
            }
        } else if (cmd == 7000) {
            PhotoResponse resp=(PhotoResponse)response;
            if(resp.getSuccess()){
                // The hint image stays visible both when the photo list is empty and when the
                // request fails. Only a non-empty success builds the pager.
                if(resp.photoArr.size()!=0){
                    userHintImg.setVisibility(View.GONE);
                    initViewPager(resp.dataArr);
                }
                else userHintImg.setVisibility(View.VISIBLE);
            }else userHintImg.setVisibility(View.VISIBLE);
        } else if (cmd == 7010) {
            DynamicResponse resp=(DynamicResponse)response;
            // A successful reply shows the dynamics hint and hides the flow view. On one's own
            // page the hint text becomes "no dynamics yet". A failed reply leaves both views as
            // they were.
            if(resp.getSuccess()){
                dynamicHint.setVisibility(View.VISIBLE);
                if(isSelf) dynamicHint.setText("还没有动态");
                dynamicView.setVisibility(View.GONE);
            }
        }
    }

    private void initViewPager(ArrayList<PhotoElement> photoArr) {
        // Clears the old pages and dots first, so a reload after editing, such as request code 9,
        // does not append to the previous set.
        if (pagerAdapter != null) {
            pagerAdapter.clear();
        }
        if (pointLayout != null) {
            pointLayout.removeAllViews();
        }
        for (int i = 0; i <photoArr.size(); i++) {
            // Only the first nine photos get a page and a dot. With 12 photos the loop still runs
            // 12 times, but it builds 9 pages and 9 dots.
            if(i<9) {
                View v = inflate(R.layout.page_preview_image);
                PhotoElement photoEl = photoArr.get(i);
                ImageView img = (ImageView) v.findViewById(R.id.title_img);
                if (StringTools.isNull(photoEl.photoPreviewUrl)) {
                    img.setImageResource(R.mipmap.icon_default_big);
                } else {
                    // The preview URL is relative and is prefixed with the image server host. An
                    // empty URL shows the default icon directly without calling the loader.
                    ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + photoEl.photoPreviewUrl,
                            img, options, animateFirstListener);
                }
                ImageView pointView = new ImageView(this);
                // The first dot starts selected, which matches the setCurrentItem(0) after the
                // loop, because onPageSelected may not fire for the initial page.
                if (i == 0) {
                    pointView.setImageResource(R.mipmap.point_ic_s);
                } else {
                    pointView.setImageResource(R.mipmap.point_ic);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 0, 5, 5);
                pointLayout.addView(pointView, params);
                pagerAdapter.addView(v);
            }
        }
        if (mPager != null) {
            mPager.setCurrentItem(0);
        }
    }

    private void showPopWindow(View parentView) {
        // The popup and its ListView are created once and reused. The adapter is rebuilt from
        // menuArr on every call.
        if (popupWindow == null) {
            View popupWindowView = inflate(R.layout.popupwindow_to_moreaction);
            popupWindow = new PopupWindow(popupWindowView, mWidth / 2,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 设置背景大小，一定要设置否则无效果
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            listView = (ListView) popupWindowView.findViewById(R.id.list_menu);
        }
        PopupMenuAdapter adapter = new PopupMenuAdapter(this);
        listView.setAdapter(adapter);
        adapter.addItems(menuArr);
        if (!popupWindow.isShowing()) {
            // 首次弹框显示在headBar下方
            popupWindow.showAsDropDown(parentView, mWidth - mWidth / 3 - 5, 5);
        }
    }

    private void showPopWindowUpdatePwd() {
        // Created once as a full-screen popup. The background root dismisses it, via
        // update_main_view, and the submit button sends the note through update_submit.
        if (popupWindowUpdate == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View popupWindowView = inflater.inflate(
                    R.layout.popupwindow_to_update, null);
            // 创建PopupWindow对象，指定宽度和高度
            popupWindowUpdate = new PopupWindow(popupWindowView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            // 设置背景大小，一定要设置否则无效果
            popupWindowUpdate.setBackgroundDrawable(new BitmapDrawable());

            RelativeLayout mainView = (RelativeLayout) popupWindowView.findViewById(R.id.update_main_view);
            mainView.setOnClickListener(clickListener);
            contentEdt = (EditText) popupWindowView.findViewById(R.id.update_content);
            TextView submit = (TextView) popupWindowView.findViewById(R.id.update_submit);
            submit.setOnClickListener(clickListener);
        }
        // 设置好参数之后再show
        popupWindowUpdate.showAtLocation(contentEdt, Gravity.CENTER_VERTICAL, 0, 0);
    }

    protected void initDisplayImageOption() {
        // The same default icon covers loading, empty URIs and failures. Images are cached in
        // memory and on disk, and EXIF orientation is applied.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.icon_default_big)
                .showImageForEmptyUri(R.mipmap.icon_default_big)
                .showImageOnFail(R.mipmap.icon_default_big)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).build();
    }

    protected static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * The list is static, so it is shared by every listener instance and outlives this
         * activity. An image fades in only the first time its URI finishes loading in the process.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A load that returns no bitmap is never recorded, so a later successful load of
                // that URI still fades in.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // The fade takes 500 ms, and the URI is recorded right after it starts so that
                    // later displays of the same image appear at once.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
}
