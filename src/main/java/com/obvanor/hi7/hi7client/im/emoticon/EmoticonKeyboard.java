/*
 * Builds the chat emoticon keyboard: a white frame holding a ViewPager of three prebuilt pages (a
 * recent-expressions grid, a magic-expressions grid and an emoticon panel) and three tab labels
 * that follow the current page. Tab clicks and page swipes both go through setSelected, which
 * moves the pager and marks the tab that matches the index. The recent grid is filled on the
 * calling thread from ExpressionManager. The full magic list is loaded on GlobalThreadQueue's work
 * thread and handed back to the main thread before it touches the grid. Callers attach click and
 * delete listeners after construction, and magic clicks also append the expression to the recent
 * grid.
 */
package com.obvanor.hi7.hi7client.im.emoticon;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.bottle.ExpressionManager;
import com.obvanor.hi7.hi7client.entity.ExpressionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面的表情窗口
 */
public class EmoticonKeyboard extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Page views in pager order; the adapter reads this list by position, so index 0 is recent, 1
     * is magic and 2 is the emoticon panel, matching the indices used by setSelected and onClick.
     */
    private List<View> pages = new ArrayList<View>();
    private TextView normalTab;
    private TextView advancedTab;
    private ExpressionGrid recentGrid;
    private EmoticonPanel normalKeyboard;
    private ExpressionGrid magicGrid;
    private ViewPager viewPager;
    private TextView recentTab;

    public EmoticonKeyboard(Context context) {
        super(context);
        init(context);
    }

    public EmoticonKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmoticonKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EmoticonKeyboard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor funnels here; the layout is inflated into this frame first, so the pager
     * and tabs exist before setSelected(1) runs below.
     */
    private void init(Context context) {
        setBackgroundColor(Color.WHITE);

        final EmoticonPagerAdapter adapter = new EmoticonPagerAdapter();
        View rootView = View.inflate(context, R.layout.layout_chat_keyboard, this);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);

        recentTab = (TextView) rootView.findViewById(R.id.btn_recently);
        recentTab.setOnClickListener(this);
        normalTab = (TextView) rootView.findViewById(R.id.btn_normal);
        normalTab.setOnClickListener(this);
        advancedTab = (TextView) rootView.findViewById(R.id.btn_advanced);
        advancedTab.setOnClickListener(this);

        recentGrid = new ExpressionGrid(context, "mRecently");
        List<ExpressionEntity> entities = ExpressionManager.getInstance().queryExpressions(0L, 24L);
        recentGrid.setData(entities);

        normalKeyboard = new EmoticonPanel(context);
        magicGrid = new ExpressionGrid(context, "mMagic");

        // The add order fixes each page's position; changing it would put the pages out of step
        // with the tab indices.
        pages.add(recentGrid);
        pages.add(magicGrid);
        pages.add(normalKeyboard);

        // The adapter is set before setSelected so the pager has pages and can open on page 1, the
        // magic grid.
        viewPager.setAdapter(adapter);
        setSelected(1);

        // 初始化数据
        GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
            @Override
            public void run() {
                final List<ExpressionEntity> entities = ExpressionManager.getInstance().getAllExpressions();
                GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                    @Override
                    public void run() {
                        magicGrid.setData(entities);
                    }
                });
            }
        });

        refreshRecent();
    }

    /**
     * Index 1 highlights the advanced tab and shows the magic page. A tab click comes back here
     * through onPageSelected with the same index, which leaves the same tab state.
     */
    public void setSelected(int index) {
        viewPager.setCurrentItem(index);

        recentTab.setSelected(index == 0);
        advancedTab.setSelected(index == 1);
        normalTab.setSelected(index == 2);
    }

    /**
     * Re-queries the recent list and replaces the grid contents in place; the query runs on the
     * caller's thread.
     */
    public void refreshRecent() {
        List<ExpressionEntity> entities = ExpressionManager.getInstance().queryExpressions(0L, 24L);
        recentGrid.setData(entities);
    }

    public void setNormalExpressionClickListener(EmoticonPanel.ExpressionClickListener listener) {
        normalKeyboard.setOnExpressionClickListener(listener);
    }

    public void setNormalExpressionClickDeleteListener(EmoticonPanel.DeleteListener listener) {
        normalKeyboard.setOnNormalExpressionClickDeleteListener(listener);
    }

    /**
     * Magic clicks are wrapped so the expression is appended to the recent grid after the caller's
     * listener runs; with a null listener the click does nothing and nothing is added. The recent
     * grid gets the listener directly, so clicking a recent item does not add it again.
     */
    public void setMagicExpressionClickListener(final ExpressionGrid.ExpressionClickListener listener) {
        magicGrid.setOnMagicExpressionClickListener(new ExpressionGrid.ExpressionClickListener() {
            @Override
            public void onExpressionClick(ExpressionEntity expression) {
                if (listener != null) {
                    listener.onExpressionClick(expression);
                    recentGrid.addExpression(expression);
                }
            }
        });

        recentGrid.setOnMagicExpressionClickListener(listener);
    }


    @Override
    public void onClick(View v) {
        // Tab ids map to the same page indices as the pages list; clicks from any other view fall
        // through with no change.
        switch (v.getId()) {
            case R.id.btn_recently:
                setSelected(0);
                break;
            case R.id.btn_advanced:
                setSelected(1);
                break;
            case R.id.btn_normal:
                setSelected(2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves the three prebuilt views from pages instead of creating new ones. instantiateItem
     * re-adds the same view object that destroyItem removed, and the view itself is the key that
     * isViewFromObject compares.
     */
    class EmoticonPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            container.addView(view);
            return view;
        }
    }

}
