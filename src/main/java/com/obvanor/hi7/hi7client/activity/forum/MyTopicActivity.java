package com.obvanor.hi7.hi7client.activity.forum;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.signature.StringSignature;
import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.utils.ImageUtils;
import com.obvanor.hi7.foundation.utils.SlideScroll;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.foundation.widget.PagerSlidingTabStrip;
import com.obvanor.hi7.foundation.widget.UnReadCountTextView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.forum.fragment.ForumListFragment;
import com.obvanor.hi7.hi7client.activity.forum.fragment.MyReplyListFragment;
import com.obvanor.hi7.hi7client.activity.forum.fragment.MyTopicListFragment;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.database.NotifyCommentDao;
import com.obvanor.hi7.hi7client.entity.NotifyCommentEntity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人话题界面。
 */
public class MyTopicActivity extends ToolbarActivity {

    /**
     * Header views. The sharp avatar, its greyed blurred copy and the three counters are filled
     * asynchronously after onCreate.
     */
    private CircleImageView avatarView;
    private ImageView blurAvatarView;
    private TextView nickNameView;

    private TextView shareCountView;
    private TextView commentCountView;
    private TextView readCountView;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    private TopicPagerAdapter topicPagerAdapter;

    private SlideScroll slideScroll;
    /**
     * Raw Y of the last ACTION_DOWN. Every later event measures its distance from this point, not
     * from the previous move.
     */
    private float lastTouchY = 0;
    /**
     * 20dp in pixels, set in updateVirtualKeyHeight. Only a downward drag longer than this can
     * pull the header back open.
     */
    private int scrollThreshold;
    private View topicScrollView;

    private UnReadCountTextView unreadCountView;


    private BlurAvatarTarget blurTarget;

    private MyTopicListFragment topicFragment;

    private MyReplyListFragment topicRepliesFragment;

    private NotifyCommentDao notifyLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytopic_list);
        AnalyticsManager.getInstance().onPageStart("我的话题页面");
        AnalyticsManager.getInstance().onEvent("社区流程","进入我的话题");
        showToolbar(false);
        updateVirtualKeyHeight();
    }

    /**
     * Binds every view, then starts the avatar load, the pager, the statistics request and the
     * unread-count query.
     */
    private void updateVirtualKeyHeight() {
        findViewById(R.id.btn_option).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        unreadCountView = (UnReadCountTextView) findViewById(R.id.txt_unread_tip);
        avatarView = (CircleImageView) findViewById(R.id.user_avatar);
        topicScrollView = findViewById(R.id.topic_scroll_view);
        blurAvatarView = (ImageView) findViewById(R.id.user_blur_avatar);
        nickNameView = (TextView) findViewById(R.id.user_nick_name);

        shareCountView = (TextView) findViewById(R.id.txt_share_count);
        commentCountView = (TextView) findViewById(R.id.txt_comment_count);
        readCountView = (TextView) findViewById(R.id.txt_read_count);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.topic_viewpager_title);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        slideScroll = new SlideScroll(this);
        slideScroll.setOrientation(SlideScroll.VERTICAL);
        slideScroll.setView(topicScrollView);
        // The header offset is limited to -275dp..0. isScrollToMinValue() in dispatchTouchEvent
        // checks the -275dp end.
        slideScroll.setScrollMinMaxValue(-Dimension.dip2px(275), 0);
        scrollThreshold = Dimension.dip2px(20);

        nickNameView.setText(SessionManager.getInstance().getAccount().getNickName());
        // Saturation 0 makes the backdrop greyscale, and alpha 0.5 draws it at half opacity.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        blurAvatarView.setColorFilter(filter);
        blurAvatarView.setAlpha(0.5F);
        blurTarget = new BlurAvatarTarget(blurAvatarView);


        Glide.with(Application.getInstance())
                .load(BusinessRequest.resolveImageUrl(SessionManager.getInstance().getAccount().getAvatar()))
                .asBitmap()
                .signature(new StringSignature(SessionManager.getInstance().getAccount().getAvatar()))
                .into(blurTarget);

        // Page order fixes tab order: 0 is topics, 1 is replies. dispatchTouchEvent casts the
        // current page to ForumListFragment, which addPage's parameter type guarantees.
        topicPagerAdapter = new TopicPagerAdapter(getSupportFragmentManager());
        topicFragment = new MyTopicListFragment();
        topicRepliesFragment = new MyReplyListFragment();
        topicPagerAdapter.addPage(topicFragment, getString(R.string.topic_001));
        topicPagerAdapter.addPage(topicRepliesFragment, getString(R.string.topic_002));
        viewPager.setAdapter(topicPagerAdapter);
        tabStrip.setViewPager(viewPager);

        updateNavigationButtons();
        notifyLoader = new NotifyCommentDao();
        // The unread badge shows the number of stored notify comments and is hidden when there are
        // none.
        notifyLoader.loadAllCommentsAsync(new DataCallback() {
            @Override
            public void onFailure(@Nullable Object o) {
                handleError((Exception) o);
            }

            @Override
            public void onSuccess(@Nullable Object o) {
                handleComments((List) o);
            }

            public void handleComments(@Nullable List<NotifyCommentEntity> entities) {
                unreadCountView.setValue(entities.size());
                unreadCountView.setVisibility(entities.isEmpty() ? View.GONE : View.VISIBLE);
            }

            public void handleError(@Nullable Exception e) {
            }

        });
    }
    @Override protected void onViewClick(View view) {
        switch (view.getId()){
            case R.id.btn_option:
                finish();
                break;
            // Opening the message center clears the stored comments and hides the badge at once,
            // without waiting for a reload.
            case R.id.btn_right:
                AnalyticsManager.getInstance().onEvent("社区流程","进入我的话题通知");
                ActivityManager.getActivityManager().startWithAction(".activity.forum.message.MessageCenter");
                notifyLoader.clearComments();
                unreadCountView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        super.onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        // Keeps the pager exactly as tall as the scroll view minus the tab strip, so the pages
        // fill what is left below the tabs. The inequality check skips setLayoutParams when
        // nothing changed, since each call requests a fresh layout pass.
        final int height = topicScrollView.getHeight() - tabStrip.getHeight();
        if (height != viewPager.getHeight()) {
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            layoutParams.height = height;
            viewPager.setLayoutParams(layoutParams);
        }
    }

    /**
     * Decides per event whether the header or the normal view tree gets the touch. The header
     * takes it only while the pager rests on a page and either the header is not yet at -275dp, or
     * the finger is more than 20dp below its down point while the current list is at its top.
     * Example at density 2: the threshold is 40px, so a drag from 500 to 560 gives 60 and
     * qualifies. Anything the header does not consume still goes to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        float distance;
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Only ACTION_DOWN resets the reference point; UP and CANCEL are measured like
                // moves.
                lastTouchY = ev.getRawY();
                distance = 0;
                break;
            default:
                distance = ev.getRawY() - lastTouchY;
                break;
        }

        boolean eventConsumed  = false;
        int currentItem = viewPager.getCurrentItem();

        ForumListFragment fragment = (ForumListFragment) topicPagerAdapter.getItem(currentItem);
        if(findRightButtonItem() && ( !slideScroll.isScrollToMinValue()
                                        || (distance > scrollThreshold
                                                   && fragment.isListAtTop()))){ //滑动未全部展开或滑动距离大于阈值
            // The current page is told on every event whether the header owns it.
            fragment.setScrollLocked(true);
            eventConsumed = slideScroll.onTouchEvent(ev);
        }else{
            fragment.setScrollLocked(false);
        }

        if(!eventConsumed){
            eventConsumed = super.dispatchTouchEvent(ev);
        }

        return eventConsumed;
    }

    /**
     * ViewPager 是否停在整页位置（未处于翻页滑动中）。
     */
    private boolean findRightButtonItem() {

      // Example: with width 1080, scrollX 1080 is page 1 at rest, while 540 is mid-swipe.
      return viewPager.getScrollX() % viewPager.getWidth() == 0;

    }


    /**
     * Fills the share, comment and read counters. A missing field shows "0", and a non-object
     * response leaves all three unchanged.
     */
    private void updateNavigationButtons() {
        BusinessRequest request = ApiRequests.dcUserCountRequest(SessionManager.getInstance().getAccount().getUserId());

        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                if(data instanceof JSONObject){
                    JSONObject jsonObject = (JSONObject) data;
                    commentCountView.setText(jsonObject.optString("commentNum", "0"));
                    shareCountView.setText(jsonObject.optString("shareNum", "0"));
                    readCountView.setText(jsonObject.optString("viewNum", "0"));
                }
            }
        });
        request.execute();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Same label as onPageStart in onCreate, so the two calls pair up.
        AnalyticsManager.getInstance().onPageEnd("我的话题页面");
    }


    /**
     * Titles and fragments are parallel lists filled only by addPage, so index i of each belongs
     * together.
     */
    private static class TopicPagerAdapter extends FragmentPagerAdapter {

        private List<CharSequence> titles = new ArrayList<>();
        private List<Fragment> fragments = new ArrayList<>();

        public TopicPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // An out-of-range position gives null instead of throwing.
            return getCount() > position ? fragments.get(position) : null;
        }

        /**
         * The adapter saves no state and ignores any it is handed back.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {

        }

        @Override
        public CharSequence getPageTitle(int position) {

            return titles.get(position);
        }

        public void addPage(ForumListFragment forumListFragment, CharSequence text) {
            fragments.add(forumListFragment);
            titles.add(text);
        }
    }

    private class BlurAvatarTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
        public BlurAvatarTarget(ImageView view) {
            super(view);
        }

        /**
         * Shows the bitmap sharp in avatarView at once, then blurs a copy on a worker and puts the
         * result in blurAvatarView.
         */
        @Override
        protected void setResource(final Bitmap resource) {
            avatarView.setImageBitmap(resource);
            GlobalThreadQueue.shareInstance()
                             .postToWork(resource, new BackgroundTask() {
                                 @Nullable
                                 @Override protected Object doInBackground(@Nullable Object params) {
                                     return blur((Bitmap) params);
                                 }

                                 @Override protected void onPostExecute(@Nullable Object result) {
                                     showBlurredAvatar((Bitmap) result);
                                 }

                                 @Nullable
                                 protected Bitmap blur(@Nullable Bitmap bitmap) {
                                     // Blurs a mutable ARGB_8888 copy, not the bitmap already
                                     // shown in avatarView.
                                     return ImageUtils.blurBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true),25,false);
                                 }

                                 protected void showBlurredAvatar(@Nullable Bitmap result) {
                                     blurAvatarView.setImageBitmap(result);
                                 }
                             });
        }
    }
}
