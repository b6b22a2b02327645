/*
 * Shows another user's topics under a header with their avatar, nickname and counts, and the
 * header can slide away. onCreate reads the user id, nickname and avatar path from the intent,
 * starts the avatar load and the count request, and attaches a MyTopicListFragment for that user.
 * dispatchTouchEvent decides for each touch event whether SlideScroll moves the header while the
 * list is locked, or the fragment's list scrolls. onLayoutChange keeps the list container as tall
 * as the scroll view minus the info view. BlurAvatarTarget shows the sharp avatar at once and a
 * blurred copy when a worker thread finishes.
 */
package com.obvanor.hi7.hi7client.activity.forum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.utils.ImageUtils;
import com.obvanor.hi7.foundation.utils.SlideScroll;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.forum.fragment.MyTopicListFragment;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import org.json.JSONObject;

/**
 * 查看他人话题页面
 */
public class TaTopicActivity extends ToolbarActivity {

    private String userId;
    private FrameLayout topicContainer;
    private MyTopicListFragment topicFragment;
    private View topicScrollView;
    private SlideScroll slideScroll;
    /**
     * Downward drag, in pixels, that the finger must pass before SlideScroll takes touches back
     * while it sits at its minimum. onCreate sets it to 20dp.
     */
    private int scrollThreshold;
    /**
     * Raw Y of the last ACTION_DOWN. Drag distance is measured from this point, not from the
     * previous move.
     */
    private float lastTouchY = 0;
    private BlurAvatarTarget avatarTarget;
    private CircleImageView avatarView;
    private TextView nickNameView;
    private TextView commentCountView,shareCountView,readCountView;
    private ImageView blurAvatarView;
    private View taInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ta_topic_list);

        AnalyticsManager.getInstance().onPageStart("查看他人话题界面");

        topicScrollView = findViewById(R.id.topic_scroll_view);
        avatarView = (CircleImageView) findViewById(R.id.user_avatar);
        blurAvatarView = (ImageView) findViewById(R.id.user_blur_avatar);
        nickNameView = (TextView) findViewById(R.id.user_nick_name);

        shareCountView = (TextView) findViewById(R.id.txt_share_count);
        commentCountView = (TextView) findViewById(R.id.txt_comment_count);
        readCountView = (TextView) findViewById(R.id.txt_read_count);

        taInfoView = findViewById(R.id.topic_ta_view);

        topicContainer = (FrameLayout) findViewById(R.id.topic_container);

        slideScroll = new SlideScroll(this);
        slideScroll.setOrientation(SlideScroll.VERTICAL);
        slideScroll.setView(topicScrollView);
        // The scroll range is -275dp to 0. dispatchTouchEvent checks whether the minimum has been
        // reached.
        slideScroll.setScrollMinMaxValue(-Dimension.dip2px(275), 0);
        scrollThreshold = Dimension.dip2px(20);

        // Zero saturation makes the background avatar grayscale, and it is drawn at half opacity.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        blurAvatarView.setColorFilter(filter);
        blurAvatarView.setAlpha(0.5f);

        Intent intent = getIntent();
        // Without an intent, userId stays null, and the count request and the fragment both
        // receive null.
        if (intent != null) {
            userId = intent.getStringExtra("intent_key_user_id");
            setTitle(intent.getStringExtra("intent_key_user_nick_name"));
            avatarTarget = new BlurAvatarTarget(blurAvatarView);
            String imageUrl = intent.getStringExtra("intent_key_user_Avatar");
            if (!TextUtils.isEmpty(imageUrl)) {
                Glide.with(Application.getInstance())
                        .load(BusinessRequest.resolveImageUrl(imageUrl)).asBitmap().into(avatarTarget);
            }
            updateVirtualKeyHeight();
        }
        // After a recreation the fragment manager already holds the tagged fragment, so it is
        // reused and no second copy is added.
        topicFragment = (MyTopicListFragment) getSupportFragmentManager().findFragmentByTag("topic");
        if (topicFragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("intent_key_user_id", userId);
            topicFragment = new MyTopicListFragment();
            topicFragment.setArguments(bundle);
            transaction.add(R.id.topic_container, topicFragment, "topic");
            transaction.commitAllowingStateLoss();
        }

    }

    @Override
    protected int getRootViewResId() {
        return R.layout.activity_immersive_mode_toolbar_activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        super.onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);

        // Example: a 1200px scroll view with a 300px info view gives the container 900px. The
        // layout params are set only when the height differs, because setting them requests
        // another layout, which would otherwise repeat on every pass.
        int containerHeight = topicScrollView.getHeight() - taInfoView.getHeight();
        if (containerHeight != topicContainer.getHeight()) {
            ViewGroup.LayoutParams layoutParams = topicContainer.getLayoutParams();
            layoutParams.height = containerHeight;
            topicContainer.setLayoutParams(layoutParams);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consumed = false;


        // dy is positive when the finger has moved down since ACTION_DOWN. It stays 0 for the down
        // event itself.
        float dy = 0;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = ev.getRawY();
        } else {
            dy = ev.getRawY() - lastTouchY;
        }

        // While SlideScroll is at its minimum, the list keeps the gesture unless the finger has
        // moved down more than the threshold with the list at its top. Example with a 40px
        // threshold: dy 30 leaves the list free, while dy 50 with the list at its top locks the
        // list and hands the event to SlideScroll. In every other case SlideScroll gets the event
        // first.
        if (slideScroll.isScrollToMinValue() && (!(dy > scrollThreshold) || !topicFragment.isListAtTop())) {
            topicFragment.setScrollLocked(false);
        } else {
            topicFragment.setScrollLocked(true);

            consumed = slideScroll.onTouchEvent(ev);
        }

        // Events that SlideScroll does not consume still reach the normal view hierarchy, so taps
        // keep working while the list is locked.
        if (!consumed) {
            consumed = super.dispatchTouchEvent(ev);
        }
        return consumed;
    }

    /**
     * Glide target bound to the blurred background view. It overrides setResource, so the sharp
     * bitmap goes to avatarView and the bound view receives only the blurred result.
     */
    private class BlurAvatarTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {

        public BlurAvatarTarget(ImageView view) {
            super(view);
        }

        @Override
        protected void setResource(Bitmap bitmap) {
            avatarView.setImageBitmap(bitmap);
            GlobalThreadQueue.shareInstance().postToWork(bitmap, new BackgroundTask() {

                @Nullable
                @Override
                protected Object doInBackground(@Nullable Object input) {
                    return blur((Bitmap) input);
                }

                @Override
                protected void onPostExecute(@Nullable Object output) {
                    showBlurred((Bitmap) output);
                }

                @Nullable
                protected Bitmap blur(@Nullable Bitmap bitmap) {
                    // The blur runs with radius 25 on a mutable ARGB_8888 copy, so the bitmap
                    // Glide delivered, already shown in avatarView, is not the one blurred.
                    return ImageUtils.blurBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true),
                            25f, false);
                }

                protected void showBlurred(@Nullable Bitmap bitmap) {
                    blurAvatarView.setImageBitmap(bitmap);
                }
            });
        }
    }

    private void updateVirtualKeyHeight() {
        // Fetches the user's comment, share and view totals. A missing key shows "0", and a reply
        // that is not a JSON object leaves the views unchanged.
        BusinessRequest request = ApiRequests.dcUserCountRequest(userId);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object response) {

                if (response instanceof JSONObject) {
                    JSONObject jsDc = (JSONObject) response;
                    commentCountView.setText(jsDc.optString("commentNum","0"));       // 评论数量
                    shareCountView.setText(jsDc.optString("shareNum","0"));         // 分享数量
                    readCountView.setText(jsDc.optString("viewNum","0"));          // 阅读数量
                }
            }
        });
        request.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the page timing that onCreate opened with onPageStart.
        AnalyticsManager.getInstance().onPageEnd("查看他人话题界面");
    }
}
