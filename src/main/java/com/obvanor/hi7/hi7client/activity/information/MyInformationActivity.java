/*
 * Shows the signed-in user's own profile: photos, a sex and age badge, ID number, area, mood,
 * horoscope, profile completion, hometown, job, school, tags, hobbies and the user's topics.
 * onCreate registers with EventBus, looks up the views through updateVirtualKeyHeight and starts
 * loading topics. findRightButtonItem then either binds a cached UserInfo from ContactManager or
 * asks ContactManager to refresh it. A refreshed record comes back as a ContactEvent to
 * onUpdatedUserInfo, which calls bindUserInfo. bindUserInfo refills imageUrls, which MyHeadAdapter
 * and the photo click handler share, and hands tags and hobbies to bindTags and bindHobbies.
 */
package com.obvanor.hi7.hi7client.activity.information;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.information.adapter.MyHeadAdapter;
import com.obvanor.hi7.hi7client.activity.warrant.event.WarrantEvent;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.ImageSelector;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.FlowLayout;
import com.obvanor.hi7.hi7client.widget.flowlayout.TagAdapter;
import com.obvanor.hi7.hi7client.widget.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人资料界面
 */
public class MyInformationActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {

    private TextView sexText;
    private TextView hi7NumberText, areaText, moodText, progressText, hometownText, professionText, schoolText, constellationText;
    private GridView headGrid;
    private TagFlowLayout tagFlowLayout;
    private TextView hobbyCountText;
    private TagFlowLayout hobbyFlowLayout;
    private TextView tagCountText;
    private TextView titleText;

    private UserTopicSection topicView;
    private LinearLayout topicNoneLayout;
    public static final String BUNDLE_KEY_IS_SHOW_HEAD = "isShowHead"; // 是否展开头像
    private LinearLayout rootLayout;

    /**
     * Photo URLs behind headAdapter. The adapter receives this list object once, so bindUserInfo
     * clears and refills it in place rather than replacing it. onItemClick reads it by grid
     * position.
     */
    private List<String> imageUrls = new ArrayList<String>();
    private MyHeadAdapter headAdapter;

    /**
     * Last UserInfo taken from a ContactEvent. Only onUpdatedUserInfo sets it, and onResume clears
     * it.
     */
    private UserInfo userInfo;

    /**
     * Static, so it is shared by every instance. bindHobbies writes it only when the merged hobby
     * list is non-empty, so otherwise it keeps its previous value.
     */
    public static int mHobbyCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before findRightButtonItem means the ContactEvent answering a refresh it may
        // trigger has a subscriber to reach.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_my_information);
        AnalyticsManager.getInstance().onPageStart("个人资料界面");
        setNavigationRightButtonTitle("编辑");
        // Starts with the account nickname. bindUserInfo later replaces it with the nickname from
        // UserInfo.
        setTitle(SessionManager.getInstance().getAccount().getNickName());
        updateVirtualKeyHeight();
        // Topic section for the current account's user id. onResume calls loadTopics again each
        // time the screen returns.
        topicView = new UserTopicSection(findViewById(R.id.user_info_topic),
                SessionManager.getInstance().getAccount().getUserId(),
                null, null);
        topicView.loadTopics((String)null);
        // topicNoneLayout already exists because updateVirtualKeyHeight ran above. The placeholder
        // is shown only while the topic list reports empty.
        topicView.setListener(new UserTopicSection.EmptyStateListener() {
            @Override
            public void onEmptyChanged(boolean isEmpty) {
                if (isEmpty) topicNoneLayout.setVisibility(View.VISIBLE);
                else topicNoneLayout.setVisibility(View.GONE);
            }
        });

        // Needs the views from updateVirtualKeyHeight, because it may call bindUserInfo straight
        // away.
        findRightButtonItem();
    }

    /**
     * Looks up every view and wires the photo adapter and click listeners. Each labelled row then
     * gets an empty argument, so only its label shows until bindUserInfo fills in real values.
     */
    private void updateVirtualKeyHeight(){
        rootLayout = (LinearLayout) findViewById(R.id.activity_friend_information);
        rootLayout.setPadding(0,0,0,0);

        sexText = (TextView) findViewById(R.id.my_information_sex_text);
        areaText = (TextView) findViewById(R.id.my_information_area_text);
        moodText = (TextView) findViewById(R.id.my_information_mood_text);
        progressText = (TextView) findViewById(R.id.my_information_progress_text);
        hi7NumberText = (TextView) findViewById(R.id.my_information_hi7number_text);
        hometownText = (TextView) findViewById(R.id.my_information_hometown_text);
        professionText = (TextView) findViewById(R.id.my_information_profession_text);
        schoolText = (TextView) findViewById(R.id.my_information_school_text);
        constellationText = (TextView) findViewById(R.id.my_information_constellation_text);
        hobbyCountText = (TextView) findViewById(R.id.tl_hobby_count_text);
        tagCountText = (TextView) findViewById(R.id.tl_tag_count_text);
        titleText = (TextView) findViewById(R.id.tv_person_information_title);
        headGrid = (GridView) findViewById(R.id.my_information_head);
        tagFlowLayout = (TagFlowLayout) findViewById(R.id.tl_tag_list);
        hobbyFlowLayout = (TagFlowLayout) findViewById(R.id.tl_hobby_list);
        topicNoneLayout = (LinearLayout) findViewById(R.id.user_info_topic_none);
        // The click goes to onViewClick, which opens the topic publishing screen for this
        // placeholder.
        topicNoneLayout.setOnClickListener(this);
        headAdapter = new MyHeadAdapter(this,imageUrls);
        headGrid.setAdapter(headAdapter);
        headGrid.setOnItemClickListener(this);
        // Passing "" fills each row's format argument, so for example the area row shows only its
        // label text.
        areaText.setText(getString(R.string.edit_information_017,""));
        moodText.setText(getString(R.string.edit_information_018,""));
        hi7NumberText.setText(getString(R.string.edit_information_013,""));
        hometownText.setText(getString(R.string.edit_information_014,""));
        professionText.setText(getString(R.string.edit_information_015,""));
        schoolText.setText(getString(R.string.edit_information_016,""));
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        // Only the empty-topic placeholder is handled here. Every other id gets just the
        // superclass handling.
        switch (v.getId()){
            case R.id.user_info_topic_none://没有发布的话题,点击发布
                ActivityManager.getActivityManager().startWithAction(".activity.forum.publish.PublishTopic");
                break;
        }
    }

    @Override
    protected void onNavigationRightButtonClick(MenuItem item) {
        super.onNavigationRightButtonClick(item);
        // The right toolbar button, titled 编辑 in onCreate, opens the profile edit screen by its
        // action name.
        ActivityManager.getActivityManager().startWithAction(".activity.information.MyInformationEdit");
    }

    @Override
    protected void onResume() {
        super.onResume();
        topicView.loadTopics((String) null);
        // Drops the last event's record. Display is not touched, because the next matching
        // ContactEvent sets and binds a fresh one.
        userInfo = null;
    }

    /**
     * A cached entry counts as usable only if its profile percentage is non-empty. For example, a
     * cached user with an empty percentage is refetched rather than shown. The refreshed data
     * arrives later in onUpdatedUserInfo.
     */
    private void findRightButtonItem(){
        String userId = SessionManager.getInstance().getAccount().getUserId();
        UserInfo userInfo = ContactManager.getInstance().getUserInfo(userId);
        if (userInfo == null || TextUtils.isEmpty(userInfo.getProfilePercentage())) {
            ContactManager.getInstance().refreshUserInfo(userId);
        } else {
            bindUserInfo(userInfo);
        }
    }

    private void bindUserInfo(UserInfo userInfo) {
        setTitle(userInfo.getNickName());
        // When the user has no photo list, the account avatar becomes the only entry, so the grid
        // always has at least one item.
        ArrayList<String> userImg = userInfo.getUserImgList();
        if (userImg != null && userImg.size() > 0) {
            imageUrls.clear();
            imageUrls.addAll(userImg);
        } else {
            imageUrls.clear();
            imageUrls.add(SessionManager.getInstance().getAccount().getAvatar());
        }
        headAdapter.notifyDataSetChanged();
        Drawable drawable = null;
        // "0" selects the female icon and background, and "1" the male ones. Any other value
        // leaves drawable null, which clears the icon but keeps whatever background was set
        // before.
        if ("0".equals(userInfo.getUserSex())) {
            drawable = getResources().getDrawable(R.drawable.geren_nv);
            sexText.setBackground(getResources().getDrawable(R.drawable.shape_information_bg_nv));
        } else if ("1".equals(userInfo.getUserSex())) {
            drawable = getResources().getDrawable(R.drawable.geren_nan);
            sexText.setBackground(getResources().getDrawable(R.drawable.shape_information_bg_nan));
        }
        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set here to
            // its natural size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        sexText.setCompoundDrawables(drawable, null, null, null);
        sexText.setText(userInfo.getAge());
        if (TextUtils.isEmpty(userInfo.getBubbleNumber())) {
            hi7NumberText.setVisibility(View.GONE);
        }else{
            hi7NumberText.setText(getString(R.string.edit_information_013,userInfo.getBubbleNumber()));
            hi7NumberText.setVisibility(View.VISIBLE);
        }

        // 所在地区
        if (TextUtils.isEmpty(userInfo.getLocationDesc())) {
            areaText.setVisibility(View.GONE);
        }else{
            areaText.setText(getString(R.string.edit_information_017,userInfo.getLocationDesc()));
            areaText.setVisibility(View.VISIBLE);
        }

        // 心情
        if (TextUtils.isEmpty(userInfo.getUserMood())) {
            moodText.setVisibility(View.GONE);
        }else{
            moodText.setText(getString(R.string.edit_information_018,userInfo.getUserMood()));
            moodText.setVisibility(View.VISIBLE);
        }
        // 星座
        if (TextUtils.isEmpty(userInfo.getHoroscope())) {
            constellationText.setVisibility(View.GONE);
        }else{
            constellationText.setText(userInfo.getHoroscope());
            constellationText.setVisibility(View.VISIBLE);
        }
        // 资料完善度
        if (!TextUtils.isEmpty(userInfo.getProfilePercentage())) {
            // The stored number gets "%" appended, so "60" shows as "60%". An empty value shows
            // the fixed "20%".
            progressText.setText(userInfo.getProfilePercentage() + "%");
        } else {
            progressText.setText("20%");
        }

        // True once hometown, job or school is shown. The section title hides when all three are
        // hidden.
        boolean isShow = false;
        // 家乡
        if (!TextUtils.isEmpty(userInfo.getRegionName())) {
            hometownText.setText(getString(R.string.edit_information_014,userInfo.getRegionName()));
            hometownText.setVisibility(View.VISIBLE);
            isShow = true;
        }else {
            hometownText.setVisibility(View.GONE);
        }
        // 职位
        if (!TextUtils.isEmpty(userInfo.getProfession()) && !TextUtils.isEmpty(userInfo.getCompany())) {
            professionText.setText(getString(R.string.edit_information_015,userInfo.getCompany()
                    + " " + userInfo.getProfession()));
            professionText.setVisibility(View.VISIBLE);
            isShow = true;
        }else {
            professionText.setVisibility(View.GONE);
        }
        // 学校
        if (TextUtils.isEmpty(userInfo.getSchoolName())) {
            schoolText.setVisibility(View.GONE);
        }else{
            schoolText.setText(getString(R.string.edit_information_016,userInfo.getSchoolName()));
            schoolText.setVisibility(View.VISIBLE);
            isShow = true;
        }
        if (isShow){
            titleText.setVisibility(View.VISIBLE);
        }else {
            titleText.setVisibility(View.GONE);
        }

        // The tag block is hidden for an empty tag string. Otherwise bindTags fills it and sets
        // its count.
        if (TextUtils.isEmpty(userInfo.getTag())) {
            findViewById(R.id.ll_tag).setVisibility(View.GONE);
        }else{
            findViewById(R.id.ll_tag).setVisibility(View.VISIBLE);
            bindTags(userInfo.getTag());
        }

        // The hobby block shows if any one of movie, book or music is non-empty.
        if (TextUtils.isEmpty(userInfo.getHobbyMovie()) && TextUtils.isEmpty(userInfo.getHobbyBook()) && TextUtils.isEmpty(userInfo.getHobbyMusic())) {
            findViewById(R.id.ll_hobby).setVisibility(View.GONE);
        }else{
            findViewById(R.id.ll_hobby).setVisibility(View.VISIBLE);
            bindHobbies(userInfo);
        }
    }

    /**
     * Merges the comma-separated movie, book and music strings into one list, in that order. For
     * example, movie "A,B" and music "C" give [A, B, C] and a count of 3. An inner empty entry
     * such as in "A,,B" is kept and counted, but getView returns null for it.
     */
    private void bindHobbies(UserInfo userInfo) {
        final ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(userInfo.getHobbyMovie())) {
            String[] split = userInfo.getHobbyMovie().split(",");
            Collections.addAll(list, split);
        }
        if (!TextUtils.isEmpty(userInfo.getHobbyBook())) {
            String[] split = userInfo.getHobbyBook().split(",");
            Collections.addAll(list, split);
        }
        if (!TextUtils.isEmpty(userInfo.getHobbyMusic())) {
            String[] split = userInfo.getHobbyMusic().split(",");
            Collections.addAll(list, split);
        }
        // A value made only of commas splits to nothing, so the list can still be empty here. In
        // that case the count text and adapter keep what was shown before.
        if (list.size() > 0) {
            mHobbyCount = list.size();
            hobbyCountText.setText(String.valueOf(list.size()));
            hobbyFlowLayout.setAdapter(new TagAdapter<String>(list) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    View view = null;
                    if (!TextUtils.isEmpty(s)) {
                        view = LayoutInflater.from(MyInformationActivity.this).
                                inflate(R.layout.item_tag_flow_layout_light_bg_color, hobbyFlowLayout, false);
                        TextView tv = (TextView) view;
                        tv.setText(s);
                    }
                    return view;
                }
            });

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(WarrantEvent event){
        // Only "success" events are handled. Their extra is used as the user id to refresh, and
        // the result comes back through onUpdatedUserInfo.
        if (event.type.equals("success")) {
            String userId = event.extra;
            ContactManager.getInstance().refreshUserInfo(userId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatedUserInfo(ContactManager.ContactEvent event) {
        // Ignores updates once the state has been saved or the activity is destroyed, so views are
        // not touched after that point.
        if (isSavedState() || isDestroyed()) return;
        // Only events with what == 4 carry a UserInfo in objArg here. Every other code returns
        // without binding.
        if (event.what == 4)
            userInfo = (UserInfo) event.objArg;
        else
            return;
        // Records for users other than the signed-in account are dropped, even though
        // ContactManager may broadcast them.
        if (userInfo == null || !userInfo.getUserId().equals(SessionManager.getInstance().getAccount().getUserId()))
            return;
        bindUserInfo(userInfo);
    }

    /**
     * The tag count is the number of split parts. For example, "a,b,c" shows 3 with three chips.
     * As with hobbies, empty parts get a null view.
     */
    private void bindTags(String tags) {
        if (!TextUtils.isEmpty(tags)) {
            final String[] tagArray = tags.split(",");
            if (tagArray.length > 0) {
                tagCountText.setText(String.valueOf(tagArray.length));
                tagFlowLayout.setAdapter(new com.obvanor.hi7.hi7client.widget.flowlayout.TagAdapter<String>(tagArray) {
                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        View view = null;
                        if (!TextUtils.isEmpty(s)) {
                            view = LayoutInflater.from(MyInformationActivity.this).
                                    inflate(R.layout.item_tag_flow_layout_light_bg_color, tagFlowLayout, false);
                            if (view != null) {
                                TextView tv = (TextView) view;
                                tv.setText(s);
                            }
                        }
                        return view;
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so this activity stops receiving events after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        AnalyticsManager.getInstance().onPageEnd("个人资料界面");
        // Stops any topic request still running, so its result does not reach the destroyed
        // screen.
        if (topicView != null) topicView.cancelRequest();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < imageUrls.size(); i++) {
            list.add(BusinessRequest.resolveImageUrl(imageUrls.get(i)));
        }
        ImageSelector.previewImagesAt(list, position);
    }
}
