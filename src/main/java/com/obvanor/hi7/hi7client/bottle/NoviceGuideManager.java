/*
 * Shows one-time spotlight guides over the current screen. showGuide checks the conditions,
 * records the pending key and step, and opens the SpotlightOverlay around an anchor view. When the
 * overlay reports where the target sits, onTargetPositioned builds the step's image, places it by
 * the step's offsets and animates it in. On dismissal, the key is marked as shown in a JSON object
 * cached on the account, the state is cleared and a GuideDismissedEvent is posted with the key. A
 * non-empty pending key blocks further guides, and a step may require another guide to have been
 * shown first.
 */
package com.obvanor.hi7.hi7client.bottle;

import android.app.Activity;
import android.graphics.Point;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.app.BaseToolbarActivity;
import com.obvanor.hi7.foundation.app.EventBusEvent;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.overlay.SpotlightOverlay;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.session.UserInfo2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NoviceGuideManager implements SpotlightOverlay.DismissListener, SpotlightOverlay.SpotlightListener {

    public static class GuideDismissedEvent extends EventBusEvent {
        public final static int ACTION_DISMISS = 1;

        public GuideDismissedEvent(int what, Object data) {
            super(what, data);
        }
    }

    /**
     * Offsets are encoded in dp. X from 0 to 9999 is measured from the page's left edge, -1 to
     * -9999 from its right edge, 10000 and above places the image right of the target with a gap
     * of offsetX - 10000, and -10000 and below places it left of the target with a gap of -10000 -
     * offsetX. Y uses the same bands for the top edge, the bottom edge, below the target and above
     * the target. guideKey names a guide that must already have been shown.
     */
    private static class GuideStep {
        @DrawableRes int iconRes;
        int offsetX;
        int offsetY;
        int width;
        int height;
        String guideKey;

        GuideStep(@DrawableRes int iconRes, int offsetX, int offsetY, int width, int height, @Nullable String guideKey) {
            this.iconRes = iconRes;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.width = width;
            this.height = height;
            this.guideKey = guideKey;
        }
    }

    private static NoviceGuideManager instance = null;

    public static NoviceGuideManager getInstance() {
        synchronized (NoviceGuideManager.class) {
            if (instance == null) {
                instance = new NoviceGuideManager();
            }
        }
        return instance;
    }

    private SpotlightOverlay spotlight;
    private String pendingKey;
    private GuideStep currentStep;
    private ImageView guideImage;
    private HashMap<String, GuideStep> guideSteps;

    private NoviceGuideManager() {
        spotlight = new SpotlightOverlay();
        spotlight.setSpotlightListener(this);
        spotlight.setDismissListener(this);

        guideImage = new ImageView(Application.getInstance());
        guideImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        initSteps();
    }

    public boolean isGuideShown(String key) {
        Object obj = SessionManager.getInstance().getAccount().getCacheObject(getGuideKey());
        JSONObject shownGuides = obj instanceof JSONObject ? (JSONObject)obj : null;
        return shownGuides != null && shownGuides.optBoolean(key);
    }

    /**
     * Waits 500 ms on the main thread before trying, and all of showGuide's checks run at that
     * later time.
     */
    public void showGuideDelayed(String key, View anchor, float width) {
        final String fKey = key;
        final View fAnchor = anchor;
        final float fWidth = width;
        GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                showGuide(fKey, fAnchor, fWidth);
            }
        }, 500);
    }

    public void showGuide(String key, View anchor, float width) {
        // A pending key means a guide is still on screen, so this request is dropped rather than
        // queued.
        if (!TextUtils.isEmpty(pendingKey)) {
            return;
        }

        if (ActivityManager.isBackgroundRunning()) {
            return;
        }

        Activity activity = ActivityManager.getActivityManager().getTopActivity();
        // Guides appear only on a resumed BaseToolbarActivity at the top of the stack.
        if (!(activity instanceof BaseToolbarActivity) || !((BaseToolbarActivity)activity).isResumed2()) {
            return;
        }

        if (!SessionManager.getInstance().isLoggedIn()) {
            return;
        }

        Object obj = SessionManager.getInstance().getAccount().getCacheObject(getGuideKey());
        // With nothing cached yet, an empty object is used, so no guide counts as shown.
        JSONObject guideObj = obj instanceof JSONObject ? (JSONObject)obj : new JSONObject();
        if (guideObj.optBoolean(key, false)) {//本页面的指引已经显示过,不再显示
            return;
        }
        //在用户的数据中该key没有标记，则要显示
        GuideStep step = guideSteps.get(key);
        if (step == null) {//该key没有设置新手图片说明
            return;
        }
        //检测是否有依赖关系
        if (!TextUtils.isEmpty(step.guideKey) && !guideObj.optBoolean(step.guideKey, false)) {
            //依赖关系未设置显示 不再显示
            return;
        }
        // These are set before the overlay opens because the overlay callbacks read them to build
        // and record the guide.
        pendingKey = key;
        currentStep = step;
        //设置镂空的尺寸
        float radius = Dimension.dip2px(width);
        spotlight.show(anchor, radius);
    }

    private void initSteps() {
        guideSteps = new HashMap<>();
        // "contact" sits left of the target with no gap and top-aligned at the target's bottom.
        // "pizza" and "discover" sit 60 dp from the page's left edge and 10 dp below the target.
        guideSteps.put("contact", new GuideStep(R.drawable.novice_contact, -10000, 10000, 249, 276, null));
        guideSteps.put("pizza", new GuideStep(R.drawable.novice_pizza, 60, 10010, 220, 278, null));
        guideSteps.put("discover", new GuideStep(R.drawable.novice_discover, 60, 10010, 220, 278, null));
    }

    private ImageView createGuideImage(Point point) {
        ImageView image = null;
        // Returns null when no step is pending or the overlay has no hollow view, and
        // onTargetPositioned then adds nothing.
        if (currentStep != null && spotlight.getHollowView() != null) {
            image = new ImageView(spotlight.getHollowView().getContext());
            image.setImageResource(currentStep.iconRes);

            int width = currentStep.width;
            int height = currentStep.height;
            // Negative sizes are passed through unscaled, so layout constants such as WRAP_CONTENT
            // keep their meaning.
            if (width >= 0) {
                width = Dimension.dip2px(width);
            }
            if (height >= 0) {
                height = Dimension.dip2px(height);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;

            int startX = point.x;
            int startY = point.y;
            // The end coordinates add the target's size to its position, giving the target's right
            // and bottom edges.
            int endX = point.x + spotlight.getTarget().getWidth();
            int endY = point.y + spotlight.getTarget().getHeight();
            //相对页面左边
            if (currentStep.offsetX >= 0 && currentStep.offsetX < 10000) {
                left = Dimension.dip2px(currentStep.offsetX);
                lp.gravity = Gravity.LEFT;
            }
            //相对页面右边
            else if (currentStep.offsetX < 0 && currentStep.offsetX > -10000) {
                right = Dimension.dip2px(-currentStep.offsetX);
                right = spotlight.getHollowView().getWidth() - right;
                lp.gravity = Gravity.RIGHT;
            }
            //目标区域左侧
            else if (currentStep.offsetX <= -10000) {
                // A right-gravity margin is measured from the page's right edge. Example: with the
                // target at x=300 px, a 0 gap and a 1080 px wide page, right = 1080 - 300 = 780,
                // so the image ends exactly at the target's left edge.
                right = Dimension.dip2px(-10000 - currentStep.offsetX);
                right = startX - right; //right表示距离整个页面的右边的距离
                right = spotlight.getHollowView().getWidth() - right;
                lp.gravity = Gravity.RIGHT;
            }
            //目标区域右侧
            else if (currentStep.offsetX >= 10000) {
                // Example: pizza's 60 has no target-relative X, but an offsetX of 10020 would give
                // a left margin of endX plus 20 dp.
                left = Dimension.dip2px(currentStep.offsetX - 10000);
                left = endX + left; //left表示距离整个页面的左边的距离
                lp.gravity = Gravity.LEFT;
            }



            //相对页面上边
            if (currentStep.offsetY >= 0 && currentStep.offsetY < 10000) {
                top = Dimension.dip2px(currentStep.offsetY);
                lp.gravity |= Gravity.TOP;
            }
            //相对页面下边
            else if (currentStep.offsetY < 0 && currentStep.offsetY > -10000) {
                bottom = Dimension.dip2px(-currentStep.offsetY);
                bottom = spotlight.getHollowView().getWidth() - bottom;
                lp.gravity |= Gravity.BOTTOM;
            }
            //目标区域上方
            else if (currentStep.offsetY <= -10000) {
                // The gap above the target is -10000 - offsetY in dp, subtracted from the target's
                // top edge before conversion to a bottom margin.
                bottom = Dimension.dip2px(-10000 - currentStep.offsetY);
                bottom = startY - bottom; //bottom表示距离整个页面的下边的距离
                bottom = spotlight.getHollowView().getWidth() - bottom;
                lp.gravity |= Gravity.BOTTOM;
            }
            //目标区域下方
            else if (currentStep.offsetY >= 10000) {
                // Example: pizza's 10010 places the image's top 10 dp below the target's bottom
                // edge.
                top = Dimension.dip2px(currentStep.offsetY - 10000);
                top = endY + top; //top表示距离整个页面的上边的距离
                lp.gravity |= Gravity.TOP;
            }

            lp.setMargins(left, top, right, bottom);
            
            image.setLayoutParams(lp);
        }

        return image;
    }

    /**
     * All shown-guide flags live under this one cache key; changing it makes every guide count as
     * not yet shown.
     */
    private String getGuideKey() {
        return "NoviceGuideV2.6.2";
    }

    @Override
    public void onDismiss(SpotlightOverlay overlay) {
        //先移除所有的view
        if (spotlight.getHollowView() != null) {
            spotlight.getHollowView().removeAllViews();
        }

        // The key is captured before pendingKey is cleared, so it can be recorded and posted
        // afterwards.
        String key = pendingKey;

        UserInfo2 account = SessionManager.getInstance().getAccount();
        Object obj = account.getCacheObject(getGuideKey());
        JSONObject shownGuides = obj instanceof JSONObject ? (JSONObject)obj : new JSONObject();

        try {
            shownGuides.put(key, true);
        } catch (JSONException e) {
        }
        // Writes the updated map back so the key counts as shown from now on.
        account.putCacheObject(getGuideKey(), shownGuides);

        pendingKey = null;
        currentStep = null;

        // Listeners receive the dismissed guide's key as the event data, for example to start a
        // dependent guide.
        org.greenrobot.eventbus.EventBus.getDefault().post(new GuideDismissedEvent(GuideDismissedEvent.ACTION_DISMISS, key));
    }

    @Override
    public void onTargetClick(SpotlightOverlay overlay, Point point) {

    }

    @Override
    public void onTargetPositioned(SpotlightOverlay overlay, Point point) {
        ImageView view = createGuideImage(point);
        if (view != null) {
            spotlight.getHollowView().addView(view);
            // The image grows from half size to full size around its centre over 300 ms, slowing
            // at the end.
            ScaleAnimation animation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(300);
            view.startAnimation(animation);
        }
    }
}
