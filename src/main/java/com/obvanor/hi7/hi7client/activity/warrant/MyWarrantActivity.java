/*
 * Hosts a two-page tabbed screen whose first page lists the user's own warrants and whose second
 * shows the public list. Both fragments are created with the activity and handed, with their
 * titles, to a private FragmentPagerAdapter in initViews. The toolbar's right button first sends a
 * check request to the server and starts the send screen by its action name only when that request
 * succeeds; a failure shows the error message as a toast. Page analytics start in onCreate and end
 * in onDestroy, both under the same page name.
 */
package com.obvanor.hi7.hi7client.activity.warrant;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.widget.PagerSlidingTabStrip;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.warrant.list.MyWarrantListFragment;
import com.obvanor.hi7.hi7client.activity.warrant.list.PublicWarrantListFragment;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的通缉令界面
 *
 */
public class MyWarrantActivity extends ToolbarActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private WarrantPagerAdapter pagerAdapter;
    /**
     * Both fragments are created once per activity instance, and the order in which initViews adds
     * them decides the tab order.
     */
    private MyWarrantListFragment listFragment = new MyWarrantListFragment();
    private PublicWarrantListFragment recordFragment = new PublicWarrantListFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybottle_list);
        setTitle("我的通缉令");
        AnalyticsManager.getInstance().onPageStart("我的通缉令界面");
        setNavigationRightButtonIcon(R.drawable.guangchang_caidan);
        // initViews must run after setContentView because it looks up the pager and the tab strip
        // in that layout.
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.bottle_viewPager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.bottle_pager_indicator);
        pagerAdapter = new WarrantPagerAdapter(getSupportFragmentManager());
        // Pages and titles are added before setAdapter so the pager sees both pages from the
        // start; this adapter never sends a data-change notification for later additions.
        pagerAdapter.addFragment(listFragment, getString(R.string.warrant_001));
        pagerAdapter.addFragment(recordFragment, getString(R.string.warrant_002));
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        // The tab strip is bound last, once the pager already has its adapter and page titles.
        tabStrip.setViewPager(viewPager);
    }


    @Override
    protected void onNavigationRightButtonClick(MenuItem item) {
        super.onNavigationRightButtonClick(item);

        // 统计
        AnalyticsManager.getInstance().onEvent("通缉令流程", "点击某个我揭榜的通缉令");
        // The check request runs asynchronously, and the send screen opens only from its success
        // callback.
        BusinessRequest businessRequest = ApiRequests.wantedSaveCheckRequest();
        businessRequest.setCallback(new HttpCallbackEmptyImplements() {

            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                // Starts the screen by action string through the shared ActivityManager, with no
                // extras.
                ActivityManager.getActivityManager().startWithAction(".activity.warrant.SendWantedOrder");
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException e, @Nullable Object data) {
                MyWarrantActivity.this.toast(e.getMessage());

            }

        });
        businessRequest.execute();
    }

    /**
     * The page-change callbacks are registered in initViews but all three do nothing.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsManager.getInstance().onPageEnd("我的通缉令界面");
    }

    /**
     * Keeps fragments and titles in two parallel lists filled only by addFragment, so index i in
     * one always matches index i in the other.
     */
    private static class WarrantPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<Fragment>();
        private List<CharSequence> titles = new ArrayList<CharSequence>();


        public WarrantPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for a position at or beyond the count; with two pages, position 2 gives
            // null.
            return getCount() > position ? fragments.get(position) : null;
        }

        @Override
        public Parcelable saveState() {
            // Returns no saved state and ignores any restored state, so the adapter itself carries
            // nothing across recreation.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Appends to both lists together to keep them aligned, and should be called before the
         * adapter is attached to the pager.
         */
        public void addFragment(Fragment fragment, CharSequence title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

}
