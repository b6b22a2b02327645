/*
 * Shows a three-image guide pager whose last page reveals the login and register buttons. onCreate
 * first builds the pager and indicator in findRightButtonItem. It then adds the page listener in
 * updateNavigationButtons, which keeps the indicator and the login layout in step with the
 * selected page. When the app version has not changed, the pager opens straight on the last page
 * with the buttons shown. A true GotoLogin extra opens login at once, and pressing back leaves the
 * app.
 */
package com.obvanor.hi7.hi7client.activity.start;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.widget.PageIndicator;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.WhiteToolbarActivity;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;

public class GuideImgActivity extends WhiteToolbarActivity {
    /**
     * Boolean extra read in onCreate; when it is true, the login screen is opened on top of the
     * guide.
     */
    public static final String INTENT_KEY_GOTO_LOGIN = "GotoLogin";

    /**
     * The number of drawables sets the page and dot count; the last index is the page on which
     * login is shown.
     */
    private static final int[] guideImages = {
            R.drawable.qidongye_tu1,
            R.drawable.qidongye_tu2,
            R.drawable.qidongye_tu3
    };

    private ViewPager pager;
    private GuideImgPagerAdapter pagerAdapter;
    private PageIndicator pageIndicator;

    private LinearLayout loginLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        AnalyticsManager.getInstance().onPageStart("引导页");
        showToolbar(false);
        fullScreen(true);

        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra(INTENT_KEY_GOTO_LOGIN, false)) {
            // Forwards this activity's own intent, so its extras reach the login screen; the guide
            // is still built underneath.
            ActivityManager.getActivityManager().startWithAction(".activity.login.Login", intent);
        }

        findRightButtonItem();
        // The listener is added only after the pager may already have jumped in
        // findRightButtonItem.
        updateNavigationButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsManager.getInstance().onPageEnd("引导页");
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.activity_guide_btn_login: {
                Intent intent = new Intent();
                intent.putExtra("intent_key_loginFromTag", "GuideFrom");
                ActivityManager.getActivityManager().startWithAction(".activity.login.Login", intent);
                break;
            }
            case R.id.activity_guide_btn_register: {
                Intent intent = new Intent();
                intent.putExtra("intent_key_loginFromTag", "GuideFrom");
                intent.putExtra("tagFrom", "REGISTER");
                ActivityManager.getActivityManager().startWithAction(".activity.login.PhoneNumInput", intent);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // exitApp(false) is called after super has already handled the back press.
        Application.getInstance().exitApp(false);
    }

    private void findRightButtonItem() {
        pager = (ViewPager) findViewById(R.id.activity_guide_viewpager);
        pagerAdapter = new GuideImgPagerAdapter();
        pager.setAdapter(pagerAdapter);

        pageIndicator = (PageIndicator) findViewById(R.id.activity_guide_indicator);
        pageIndicator.setPageCount(guideImages.length);

        loginLayout = (LinearLayout) findViewById(R.id.ll_login);

        findViewById(R.id.activity_guide_btn_login).setOnClickListener(this);
        findViewById(R.id.activity_guide_btn_register).setOnClickListener(this);

        // The listener is not registered yet, so this jump fires no onPageSelected; the indicator
        // and login layout are set here by hand, at index 2 for three images.
        if (!Application.getInstance().isVersionChanged()) {
            pager.setCurrentItem(guideImages.length - 1);
            pageIndicator.setCurrentPage(guideImages.length - 1);
            loginLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateNavigationButtons() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageIndicator.setCurrentPage(position);

                // For example, position 2 of 3 shows the buttons, while positions 0 and 1 hide
                // them.
                if (position == guideImages.length - 1) {
                    loginLayout.setVisibility(View.VISIBLE);
                }
                else {
                    // INVISIBLE keeps the layout's space, so the page area does not resize while
                    // swiping.
                    loginLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private class GuideImgPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null) {
                container.removeView((View) object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            ImageView view = new ImageView(GuideImgActivity.this);
            // CENTER_CROP fills the whole page, cropping the edges of the image instead of
            // letterboxing it.
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setImageResource(guideImages[position]);
            container.addView(view);
            return view;
        }
    }

}
