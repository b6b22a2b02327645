/*
 * Shows two tabs, a ContactsHomeFragment and a FindGroupFragment titled by contacts_035 and
 * contacts_036, in a ViewPager tied to a PagerSlidingTabStrip. Above them sits a search bar that
 * opens the global search screen instead of taking typed input. Both fragments are created with
 * the activity and handed to the local TabPagerAdapter in page order. The page-change callbacks
 * are registered but have empty bodies.
 */
package com.obvanor.hi7.hi7client.activity.contacts;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.widget.PagerSlidingTabStrip;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.contacts.fragment.ContactsHomeFragment;
import com.obvanor.hi7.hi7client.activity.contacts.fragment.FindGroupFragment;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友和群界面
 */
public class FindFriendAndGroupActivity extends ToolbarActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private SearchBar searchBar;


    /**
     * These instances are made when the activity is constructed, and the adapter hands back
     * exactly these objects by position.
     */
    private ContactsHomeFragment addFriendFragment = new ContactsHomeFragment();
    private FindGroupFragment findGroupFragment = new FindGroupFragment();

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_find_friend_group);
        setTitle(getString(R.string.add));
        setupViews();
    }

    private void setupViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager_find_friend_group);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.find_friend_group);

        searchBar = (SearchBar) findViewById(R.id.contacts_search_search_bar);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        // The order of these calls sets the tab order: the friend page is 0 and the group page is
        // 1.
        pagerAdapter.addPage(addFriendFragment, getString(R.string.contacts_035));
        pagerAdapter.addPage(findGroupFragment, getString(R.string.contacts_036));

        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);

        // The tab strip is linked only after the adapter is set, so it can read the page count and
        // titles.
        tabStrip.setViewPager(viewPager);

        // The close button is hidden on this screen.
        findViewById(R.id.contacts_search_btn_close).setVisibility(View.GONE);
        // TYPE_NULL keeps the keyboard from opening, so lifting the finger on the bar opens the
        // global search instead; returning false leaves the touch to the view's normal handling.
        searchBar.setInputType(InputType.TYPE_NULL);
        searchBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    ActivityManager.getActivityManager().startWithAction(".activity.contacts.GlobalSearch");
                    overridePendingTransition(0, R.anim.activity_bottom_to_top_in);
                }
                return false;
            }
        });
    }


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
        private List<Fragment> fragments = new ArrayList<>();
        private List<CharSequence> titles = new ArrayList<>();

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A position past the end returns null instead of throwing.
            if (getCount() > position) {
                return fragments.get(position);
            }
            return null;
        }

        /**
         * Returns no state, and restoreState ignores whatever it receives, so the adapter carries
         * nothing across recreation.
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
            // Titles are indexed in step with fragments, so position i reads the title added with
            // fragment i.
            return titles.get(position);
        }

        /**
         * Both lists grow together, which keeps them the same length. Pages are added before
         * setAdapter, and this method does not call notifyDataSetChanged.
         */
        public void addPage(Fragment fragment, CharSequence title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
