/*
 * Draws a full-screen mask in its own window over the top activity, with a hole cut around a
 * target view, and fades it in and out. show stores the target and corner radius, builds or reuses
 * the window root and the HollowBorderLayout, and then fades in. The fade-in's start sizes the
 * hole, and its end reports the target offset to the SpotlightListener; both use one shared
 * location array. A tap on the mask calls dismiss, which fades out, removes the window and then
 * notifies the DismissListener. dismiss needs show to have run first, because hollowView is only
 * created in attachViews.
 */
package com.obvanor.hi7.hi7client.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.hi7client.widget.HollowBorderLayout;

public class SpotlightOverlay implements View.OnClickListener
{
    /**
     * Applied when hollowView is first created, and again on each setMaskColor call once
     * hollowView exists.
     */
    private int maskColor = 0xd0000000;
    protected float cornerRadius;
    /**
     * Set by show and cleared in onDismissed; highlightTarget and computeTargetOffset read it
     * while the fade-in runs.
     */
    View target;
    protected SpotlightListener spotlightListener;
    protected DismissListener dismissListener;

    /**
     * Created once and reused across show calls; it stays null until the first show.
     */
    FrameLayout hollowView;
    /**
     * Container added to the WindowManager; hollowView fills it.
     */
    private FrameLayout windowRoot;

    public void show(View target, float cornerRadius) {
        // Shared by the start and end callbacks below; the offset used to place the hole is
        // computed again just before it is reported.
        final int[] location = new int[2];

        this.target = target;
        this.cornerRadius = cornerRadius;

        // Must come first, because it creates and attaches hollowView before the animation is
        // started on it.
        attachViews();
        hollowView.clearAnimation();
        AlphaAnimation aA = new AlphaAnimation(0, 1);
        aA.setDuration(200);
        aA.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {
                highlightTarget(location);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dispatchTargetClick(location);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hollowView.startAnimation(aA);
    }

    /**
     * Clears the click handler at once, so further taps cannot start more fade-outs. If hollowView
     * is not attached, nothing else happens and no dismiss callback fires.
     */
    public void dismiss() {
        detachListener();
        if (null != hollowView.getParent()) {
            // A fade-in that is still running is stopped before the fade-out replaces it.
            if (null != hollowView.getAnimation()) {
                hollowView.getAnimation().cancel();
            }

            AlphaAnimation aA = new AlphaAnimation(1, 0);
            aA.setDuration(200);
            aA.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onDismissed();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            hollowView.startAnimation(aA);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setSpotlightListener(SpotlightListener spotlightListener) {
        this.spotlightListener = spotlightListener;
    }

    @Nullable
    public FrameLayout getHollowView() {
        return hollowView;
    }

    @Nullable
    public View getTarget() {
        return target;
    }

    public void setMaskColor(@ColorInt int maskColor) {
        this.maskColor = maskColor;
        if (null != hollowView) {
            hollowView.setBackgroundColor(maskColor);
        }
    }

    /**
     * Runs when the 200 ms fade-out ends: it removes the window, drops the target and then tells
     * the DismissListener.
     */
    protected void onDismissed() {
        removeOverlay();

        target = null;
        if (null != dismissListener) {
            dismissListener.onDismiss(this);
        }
    }

    /**
     * Nothing is computed when no SpotlightListener is set; otherwise the offset is refreshed into
     * location and passed on as a Point.
     */
    protected void dispatchTargetClick(final int[] location) {
        if (null != spotlightListener) {
            computeTargetOffset(location);
            spotlightListener.onTargetPositioned(this, new Point(location[0], location[1]));
        }
    }

    /**
     * Writes the target's top-left corner relative to hollowView into location, using the screen
     * coordinates of both views. For example, a target at screen (300, 500) over a mask at (0, 60)
     * gives (300, 440). If either view is null, the result is (0, 0).
     */
    protected void computeTargetOffset(final @Size(2) int[] location) {
        if (null != target && null != hollowView) {
            int[] tl = new int[2];
            int[] tfl = new int[2];

            target.getLocationOnScreen(tl);
            hollowView.getLocationOnScreen(tfl);
            location[0] = tl[0] - tfl[0];
            location[1] = tl[1] - tfl[1];
        } else {
            location[0] = 0;
            location[1] = 0;
        }
    }

    /**
     * Only a HollowBorderLayout gets a hole. Its rect is the offset plus the target's size, so
     * offset (300, 440) and a 200 by 100 target give (300, 440, 500, 540); the target's rotation
     * is copied onto the hole.
     */
    private void highlightTarget(int[] location) {
        this.computeTargetOffset(location);
        if (hollowView instanceof HollowBorderLayout) {
            Rect hollowBounds = new Rect();
            hollowBounds.left = location[0];
            hollowBounds.top = location[1];
            hollowBounds.right = location[0] + target.getWidth();
            hollowBounds.bottom = location[1] + target.getHeight();

            ((HollowBorderLayout) hollowView).setBounds(hollowBounds, cornerRadius);
            ((HollowBorderLayout) hollowView).setHollowRotation(target.getRotation());
        }
    }

    /**
     * Uses the top activity's WindowManager for a full-screen translucent window. Each view is
     * added only when it has no parent, so calling this again while the overlay is shown adds
     * nothing twice.
     */
    private void attachViews() {
        Context activity = ActivityManager.getActivityManager().getTopActivity();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.format = PixelFormat.TRANSLUCENT;
        wmlp.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

        if (null == windowRoot) {
            windowRoot = new FrameLayout(activity);
        }

        if (null == windowRoot.getParent()) {
            wm.addView(windowRoot, wmlp);
        }
        if (null == hollowView) {
            hollowView = new HollowBorderLayout(activity);
            hollowView.setBackgroundColor(maskColor);
        }

        if (hollowView.getParent() == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            windowRoot.addView(hollowView, lp);
        }

        // The listener is dropped before clearing, so an unfinished fade-out cannot end by running
        // onDismissed and removing the overlay now being shown.
        if (null != hollowView.getAnimation()) {
            hollowView.getAnimation().setAnimationListener(null);
            hollowView.clearAnimation();
        }

        hollowView.setOnClickListener(this);
    }

    private void detachListener() {
        hollowView.setOnClickListener(null);
    }

    /**
     * Looks up the top activity again and removes windowRoot only while it is attached; hollowView
     * stays inside it for reuse.
     */
    private void removeOverlay() {
        Context activity = ActivityManager.getActivityManager().getTopActivity();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        hollowView.clearAnimation();
        if (null != windowRoot.getParent()) {
            wm.removeView(windowRoot);
        }
    }

    public interface DismissListener
    {
        void onDismiss(SpotlightOverlay overlay);
    }

    public interface SpotlightListener
    {
        /**
         * Called when the fade-in ends, with the target's offset relative to the mask.
         */
        void onTargetPositioned(SpotlightOverlay overlay, Point point);

        void onTargetClick(SpotlightOverlay overlay, Point point);
    }
}
