/*
 * Shows hot and new group lists as two swipeable tabs, with buttons to close the screen and to
 * open group creation. Both fragments are created when the activity object is built and are
 * registered with the pager adapter in hot-then-new order. The intent's type extra picks which tab
 * opens first. The tab strip is attached last, after the adapter and the starting page are set.
 */
package com.obvanor.hi7.hi7client.activity.group;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.widget.PagerSlidingTabStrip;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.group.fragment.HotGroupFragment;
import com.obvanor.hi7.hi7client.activity.group.fragment.NewGroupFragment;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;

import java.util.ArrayList;
import java.util.List;

public class MoreGroupActivity extends ToolbarActivity implements ViewPager.OnPageChangeListener {

  public static final String TYPE_GROUP_CODE = "type_group";
  public static final int HOT_GROUP_CODE = 0;
  public static final int NEW_GROUP_CODE = 1;

  private HotGroupFragment hotGroupsFragment;
  private NewGroupFragment newGroupsFragment;

  private ViewPager viewPager;
  private MoreGroupPagerAdapter pagerAdapter;
  private PagerSlidingTabStrip tabStrip;
  { hotGroupsFragment = new HotGroupFragment();
    newGroupsFragment = new NewGroupFragment();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_more_anon_group);
    showToolbar(false);
    updateVirtualKeyHeight();
  }

  private void updateVirtualKeyHeight() {
    // A value of 0, or a missing extra, opens the hot tab. Any other value, such as 1 or 5, opens
    // the new tab.
    int type = getIntent().getIntExtra(TYPE_GROUP_CODE, 0);
    viewPager = findViewById(R.id.more_anon_group_viewPager);
    tabStrip = findViewById(R.id.more_anon_group_pager_indicator);
    pagerAdapter = new MoreGroupPagerAdapter(getSupportFragmentManager());
    pagerAdapter.addPage(hotGroupsFragment,getString(R.string.anonymous_more_hot_title_002));
    pagerAdapter.addPage(newGroupsFragment,getString(R.string.anonymous_more_new_title_003));

    viewPager.addOnPageChangeListener(MoreGroupActivity.this);
    viewPager.setAdapter(pagerAdapter);

    findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    findViewById(R.id.iv_create_new_anon_group).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ActivityManager.getActivityManager().startWithAction(".activity.group.CreateGroup");
      }
    });
    switch (type) {
      case HOT_GROUP_CODE:
        viewPager.setCurrentItem(0);
        break;
      default:
          viewPager.setCurrentItem(1);
        break;
    }
    tabStrip.setViewPager(viewPager);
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

  /**
   * Holds pages and titles in two parallel lists, where page i comes from the i-th addPage call.
   */
  private static class MoreGroupPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private List<CharSequence> titles = new ArrayList<>();

    public MoreGroupPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
      // Positions past the end return null instead of throwing.
      return getCount() > position ? fragments.get(position) : null;
    }

    /**
     * The adapter contributes no saved state, and restoreState ignores whatever it receives.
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
      return titles.get(position);
    }

    /**
     * Adding to both lists in one call keeps fragments and titles the same length, which
     * getPageTitle relies on.
     */
    public void addPage(Fragment fragment, CharSequence title) {
      this.fragments.add(fragment);
      this.titles.add(title);
    }

  }
}
