/*
 * Hosts two swipeable tabs: sent bottles first and received bottles second. Each tab is a fragment
 * given the same sendUserId from the launching intent, and when that id is present the toolbar
 * title becomes the passed nickname. The private TabPagerAdapter keeps fragments and titles in
 * parallel lists, which are filled before the pager is attached; the tab strip then follows the
 * pager.
 */
package com.obvanor.hi7.hi7client.activity.bottle;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;

import com.obvanor.hi7.foundation.widget.PagerSlidingTabStrip;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.bottle.list.BottleListFragment;
import com.obvanor.hi7.hi7client.activity.bottle.list.BottleListFragment2;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.BottleActions;

import java.util.ArrayList;
import java.util.List;

/**
 * 瓶子管理
 */

public class MyBottleListActivity extends ToolbarActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;

    private TabPagerAdapter pagerAdapter;

    private PagerSlidingTabStrip tabStrip;

    /**
     * Created with the activity, so the same instances receive their arguments and are registered
     * with the adapter in updateVirtualKeyHeight.
     */
    private BottleListFragment sentFragment = new BottleListFragment();
    private BottleListFragment2 receivedFragment = new BottleListFragment2();
    String sendUserId;
    String nickName;
    int tabIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationRightButtonIcon(R.drawable.bottle_add_img);
        setContentView(R.layout.activity_mybottle_list);

        updateVirtualKeyHeight();

    }

    @Override
    protected void onNavigationRightButtonClick(MenuItem item) {
        super.onNavigationRightButtonClick(item);
        // The toolbar add button starts the time-bottle flow through BottleActions.
        BottleActions.getInstance().startTimeBottle(null);
    }

    private void updateVirtualKeyHeight() {

        sendUserId = getIntent().getStringExtra("sendUserId");
        nickName = getIntent().getStringExtra("nickName");
        //动态判空来更改title
        if (!TextUtils.isEmpty(sendUserId)) {
            // Concatenating with an empty literal makes the title a String even when the nickName
            // extra was absent.
            setTitle(nickName + "");
        } else {
            setTitle("");
        }

        // One Bundle is shared by both fragments, so both receive the same sendUserId, or both get
        // null when no id was passed.
        Bundle bundle = new Bundle();
        bundle.putString("sendUserId", sendUserId);
        receivedFragment.setArguments(bundle);
        sentFragment.setArguments(bundle);
        this.viewPager = (ViewPager) findViewById(R.id.bottle_viewPager);
        this.tabStrip = (PagerSlidingTabStrip) findViewById(R.id.bottle_pager_indicator);

        this.pagerAdapter = new TabPagerAdapter(this.getSupportFragmentManager());
        // Insertion order is tab order: position 0 is the sent list and position 1 the received
        // list.
        this.pagerAdapter.addTab(sentFragment, getString(R.string.bottle_028));
        this.pagerAdapter.addTab(receivedFragment, getString(R.string.bottle_029));


        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);

        // The strip is linked only after the adapter is set, so the pages and titles are already
        // in place when it attaches.
        tabStrip.setViewPager(viewPager);

    }


    /**
     * These page callbacks are registered but do nothing.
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


    private static class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Parallel lists: the fragment and the title at the same index belong to the same tab.
         */
        private List<Fragment> fragments = new ArrayList<Fragment>();
        private List<CharSequence> titles = new ArrayList<CharSequence>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }


        @Override
        public Fragment getItem(int position) {
            // Returns null for any position past the last tab instead of throwing.
            if (getCount() > position) {
                return this.fragments.get(position);
            }
            return null;
        }

        /**
         * Returning null means the adapter saves no state of its own, and restoreState ignores
         * anything handed back.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // There is no bounds check, so an out-of-range position throws from the list.
            return this.titles.get(position);
        }

        /**
         * Adds one tab without notifying the pager, so tabs are added before setAdapter is called.
         */
        public void addTab(Fragment fragment, CharSequence title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }
    }


}
