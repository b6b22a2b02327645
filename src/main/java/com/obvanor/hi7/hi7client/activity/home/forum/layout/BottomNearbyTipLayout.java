/*
 * A bottom tip bar for the forum home screen that announces a count and offers a publish button.
 * The rows start hidden. scheduleTip waits one second, then fills both rows with the count, shows
 * them and starts the radar on the publish button. The rows fade in over one second, stay for
 * three seconds, fade out over one second, and are then hidden while the radar stops. The
 * shareCount field serves two purposes: it is the duplicate check for scheduleTip, and it is the
 * value handed to the publish screen when the button is tapped.
 */
package com.obvanor.hi7.hi7client.activity.home.forum.layout;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.animation.AnimatorEndListener;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.widget.RadarView;

public class BottomNearbyTipLayout extends FrameLayout implements View.OnClickListener {

    private LinearLayout broadcastLayout;
    private LinearLayout nearbyCountLayout;
    private TextView broadcastContentText;
    private TextView nearbyCountText;
    private RadarView publishButton;

    /**
     * Starts at -1, meaning no count has been accepted yet; onClick turns that into 0 before
     * passing it on.
     */
    private int shareCount = -1;

    public BottomNearbyTipLayout(Context context) {
        super(context);
        initViews();
    }

    public BottomNearbyTipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BottomNearbyTipLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(21)
    public BottomNearbyTipLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Every constructor ends here, so the child views and the click listener exist whichever way
     * the view is built.
     */
    private void initViews() {
        inflate(getContext(), R.layout.layout_forum_home_bottom_naerby_tip, this);
        broadcastLayout = (LinearLayout) findViewById(R.id.layout_broadcast);
        nearbyCountLayout = (LinearLayout) findViewById(R.id.layout_nearby_count);
        broadcastContentText = (TextView) findViewById(R.id.txt_broadcast_content);
        nearbyCountText = (TextView) findViewById(R.id.txt_nearby_count);
        publishButton = (RadarView) findViewById(R.id.btn_publish);
        publishButton.setOnClickListener(this);
        // The rows use INVISIBLE rather than GONE, so they keep their space and the bar does not
        // shift when the tip appears.
        broadcastLayout.setVisibility(INVISIBLE);
        nearbyCountLayout.setVisibility(INVISIBLE);
    }

    public void scheduleTip(final int count) {
        // Counts of zero or less are dropped, and so is a repeat of the last accepted count. For
        // example, the sequence 5, 5 shows one tip, while 5, 3, 5 shows three.
        if (count <= 0 || shareCount == count) return;
        // The field is updated at once, before the delayed show runs, so a second identical call
        // within the one-second wait is already rejected.
        this.shareCount = count;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showTip(count);
            }
        }, 1000);
    }

    private void showTip(int count) {
        // The count fills the resource template through String.format, while the count row shows
        // only the bare number.
        broadcastContentText.setText(String.format(getResources().getString(R.string.forum_0026), count));
        nearbyCountText.setText(String.format("%s", count));
        broadcastLayout.setVisibility(VISIBLE);
        nearbyCountLayout.setVisibility(VISIBLE);
        publishButton.startRadar();
        // The timeline after the one-second delay is 1000 ms of fade-in, a 3000 ms hold, then 1000
        // ms of fade-out, so the tip is visible for about five seconds in all.
        animateAlpha(0, 1, 1000, new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateAlpha(1, 0, 1000, new AnimatorEndListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                broadcastLayout.setVisibility(INVISIBLE);
                                nearbyCountLayout.setVisibility(INVISIBLE);
                                publishButton.stopRadar();
                            }
                        });
                    }
                }, 3000);
            }
        });
    }


    /**
     * One animator updates the alpha of both rows on each frame so they fade together. The end
     * listener is optional and a null one is simply not attached.
     */
    private void animateAlpha(float startAlpha, float endAlpha, long duration, Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(startAlpha, endAlpha);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                broadcastLayout.setAlpha((float) animation.getAnimatedValue());
                nearbyCountLayout.setAlpha((float) animation.getAnimatedValue());
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.setDuration(duration);
        animator.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_publish:
                AnalyticsManager.getInstance().onEvent("社区流程", "进入发帖");
                Intent intent = new Intent();
                // Any negative value is sent as 0, which covers the case where the button is
                // tapped before any count was scheduled.
                intent.putExtra("shareCount", shareCount < 0 ? 0 : shareCount);
                ActivityManager.getActivityManager().startWithAction(".activity.forum.publish.PublishTopic", intent);
                break;
        }

    }
}
