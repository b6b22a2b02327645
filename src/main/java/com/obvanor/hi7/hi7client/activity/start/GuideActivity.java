/*
 * Shows a swipeable guide in which each page plays a video, with login and register buttons below
 * it. onCreate sets up the pager, indicator and buttons, then adds a page-change listener. The
 * inner adapter inflates each page and tags its view with the page's position. It also loads a
 * cover frame off the main thread and sizes the video once it is prepared. playingIndex is the
 * shared state: playVideo sets it, and the pause and stop paths clear it. Selecting a page pauses
 * the old video and, 500 ms later, restarts the current one from the beginning.
 */
package com.obvanor.hi7.hi7client.activity.start;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.widget.PageIndicator;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.login.LoginHelper;
import com.obvanor.hi7.hi7client.app.WhiteToolbarActivity;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.session.SessionManager;

public class GuideActivity extends WhiteToolbarActivity {
    private ViewPager pager;
    private GuidePagerAdapter pagerAdapter;
    private PageIndicator pageIndicator;
    /**
     * Source URIs, one per page; its length sets both the adapter's page count and the indicator's
     * page count.
     */
    private String[] videoUrls;
    /**
     * Adapter position of the video playVideo last started, or -1 when none is playing.
     */
    private int playingIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        AnalyticsManager.getInstance().onPageStart("引导页");
        showToolbar(false);
        fullScreen(true);

        // Must run before findRightButtonItem, which adds its listener to the pager assigned
        // inside this call.
        updateVirtualKeyHeight();
        findRightButtonItem();

        // A logged-in user is sent on to the main screen, after the guide views above have already
        // been set up.
        if (SessionManager.getInstance().isLoggedIn()) {
            LoginHelper.restartToMain(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // force is false, so a video that is already playing is left alone and only a stopped or
        // paused one restarts from 0.
        playVideo(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the video recorded in playingIndex and clears the index, so the next playVideo
        // call starts from the beginning.
        updateNavigationButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsManager.getInstance().onPageEnd("引导页");
        // Stops playback on every page still attached to the pager, not just the one recorded as
        // playing.
        stopVideos();
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.activity_guide_btn_login: {
                Intent intent = new Intent();
                // Both buttons mark the flow with the same "GuideFrom" source; register adds a
                // "REGISTER" tag as well.
                intent.putExtra("intent_key_loginFromTag", "GuideFrom");
                ActivityManager.getActivityManager().startWithAction(".activity.login.Login", intent);
                break;
            }
            case R.id.activity_guide_btn_register: {
                Intent intent = new Intent();
                intent.putExtra("intent_key_loginFromTag", "GuideFrom");
                intent.putExtra("tagFrom", "REGISTER");
                ActivityManager.getActivityManager().startWithAction(".activity.login.PhoneNumInput", intent);
                AnalyticsManager.getInstance().onEvent("注册流程", "进入注册界面");
                break;
            }
        }
    }

    private void updateVirtualKeyHeight() {
        pager = (ViewPager) findViewById(R.id.activity_guide_viewpager);
        pagerAdapter = new GuidePagerAdapter();
        pager.setAdapter(pagerAdapter);

        pageIndicator = (PageIndicator) findViewById(R.id.activity_guide_indicator);
        // Kept equal to the adapter's getCount so the dots match the pages.
        pageIndicator.setPageCount(videoUrls.length);

        findViewById(R.id.activity_guide_btn_login).setOnClickListener(this);
        findViewById(R.id.activity_guide_btn_register).setOnClickListener(this);
    }

    private void findRightButtonItem() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageIndicator.setCurrentPage(position);
                // Pauses the previously playing page before the new page is scheduled to play.
                updateNavigationButtons();
                // playVideo reads getCurrentItem when it runs, so if the user swipes on within the
                // 500 ms only the page current at that moment starts; force restarts it even if it
                // is already playing.
                GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                    @Override
                    public void run() {
                        playVideo(true);
                    }
                }, 500);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void playVideo(boolean force) {
        // Delayed runnables can arrive after the activity is finishing or destroyed; nothing is
        // touched then.
        if (isDestroyed() || isFinishing()) {
            return;
        }

        int current = pager.getCurrentItem();
        VideoView video = findVideoView(current);
        // The page must be attached (otherwise findVideoView gives null) and canPause must report
        // true; with force false, a video that is already playing is skipped.
        if (video != null && (force || !video.isPlaying()) && video.canPause()) {
            video.seekTo(0);
            video.start();
            // Recorded so that onPause or the next page change knows which video to pause.
            playingIndex = current;
        }
    }

    private void updateNavigationButtons() {
        if (playingIndex >= 0) {
            VideoView video = findVideoView(playingIndex);
            // Cleared before the null check, so a page that is no longer attached still resets the
            // state.
            playingIndex = -1;
            if (video != null) {
                video.pause();
            }
        }
    }

    private void stopVideos() {
        // Only pages currently attached to the pager are reached; pages the adapter has destroyed
        // are not.
        int count = pager.getChildCount();
        playingIndex = -1;
        for (int i = 0; i < count; ++i) {
            VideoView video = getVideoView(i);
            if (video != null) {
                video.stopPlayback();
            }
        }
    }

    @Nullable
    private VideoView findVideoView(int position) {
        // Maps an adapter position to the attached child tagged with it in instantiateItem.
        for (int i = 0; i < pager.getChildCount(); ++i) {
            if (Integer.valueOf(position).equals(pager.getChildAt(i).getTag())) {
                return getVideoView(i);
            }
        }
        // null when no attached child carries that position's tag, i.e. the page is not currently
        // held by the pager.
        return null;
    }

    @Nullable
    private VideoView getVideoView(int index) {
        View view = pager.getChildAt(index);
        // A child index past the child count gives a null view and therefore a null result.
        return view == null ? null : (VideoView) view.findViewById(R.id.video_view);
    }

    private class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return videoUrls.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added and returned.
            if (object != null) {
                container.removeView((View) object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Inflated without a parent and added to container by hand, because instantiateItem
            // itself must add the page view.
            View view = LayoutInflater.from(GuideActivity.this).inflate(R.layout.activity_guide_item, null);
            final VideoView videoView = (VideoView) view.findViewById(R.id.video_view);
            final ImageView coverImage = (ImageView) view.findViewById(R.id.video_image);
            // The position tag is what findVideoView matches to find this page later.
            view.setTag(position);
            container.addView(view);

            final Uri videoUri = Uri.parse(videoUrls[position]);

            // Frame extraction runs on a worker; onPostExecute then puts the bitmap on this page's
            // cover image.
            GlobalThreadQueue.shareInstance().postToWork(null, new BackgroundTask() {
                @Nullable
                @Override
                protected Object doInBackground(@Nullable Object param) {
                    return loadFrame(param);
                }

                @Override
                protected void onPostExecute(@Nullable Object result) {
                    showFrame((Bitmap) result);
                }

                @Nullable
                protected Bitmap loadFrame(@Nullable Object param) {
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    media.setDataSource(GuideActivity.this, videoUri);
                    // With no time given, the retriever picks the frame; a null result clears the
                    // cover image in showFrame.
                    Bitmap bitmap = media.getFrameAtTime();
                    try {
                        media.release();
                    } catch (java.io.IOException ignored) {
                        // release() declares IOException from SDK 29 on.
                    }
                    return bitmap;
                }

                protected void showFrame(@Nullable Bitmap bitmap) {
                    coverImage.setImageBitmap(bitmap);
                }
            });

            videoView.setVideoURI(videoUri);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Rewinds so that playback, when playVideo starts it, begins at the first
                    // frame.
                    mp.seekTo(0);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                    params.width = container.getWidth();
                    // Height keeps the video's aspect ratio at full container width: a 720x1280
                    // video in a 1080-wide container gives ratio 0.5625 and height 1920.
                    params.height = (int) (params.width / ((float) mp.getVideoWidth() / (float) mp.getVideoHeight()));
                    videoView.setLayoutParams(params);
                    // playVideo(false) acts on the pager's current page, which is not necessarily
                    // the page that just prepared.
                    GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                        @Override
                        public void run() {
                            playVideo(false);
                        }
                    }, 500);
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    coverImage.setVisibility(View.VISIBLE);
                    // Returning true marks the error handled, so VideoView shows no error dialog;
                    // the cover image is shown instead.
                    return true;
                }
            });
            return view;
        }
    }

}
