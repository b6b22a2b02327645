/*
 * Shows the chat "more" actions as a pager of grids, 4 columns by 2 rows, with each cell showing a
 * MoreItem's icon and title. init creates the fixed item list but sets no adapter. setTimeEnabled
 * completes the list and calls setData, which copies it into allItems and builds a new
 * MorePagerAdapter that slices allItems into pages of eight. A tap passes a fast-click check and
 * then goes to the single OnMoreContentClickListener with the tapped MoreItem. The page indicator
 * is hidden, although its count and current page are still updated.
 */
package com.obvanor.hi7.hi7client.im.more;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.BaseToolbarActivity;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.widget.PageIndicator;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.callback.ResourceUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入框控件
 *
 */
public class MorePanel extends FrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * Item types that the click listener reads back to choose an action; the values only need to
     * be distinct.
     */
    public static final int TYPE_PICTURE    = 1;
    public static final int TYPE_CAMERA     = 2;
    public static final int TYPE_VIDEO      = 3;
    public static final int TYPE_CARD       = 4;
    public static final int TYPE_TIME       = 5;
    public static final int TYPE_BET        = 6;
    public static final int TYPE_TOPIC      = 7;

    /**
     * Working list built in init and extended by setTimeEnabled; the pager reads the copy in
     * allItems.
     */
    private List<MoreItem> items;

    private ViewPager viewPager;
    private PageIndicator pageIndicator;
    private OnMoreContentClickListener listener;
    /**
     * The list MorePagerAdapter slices into pages; only setData fills it.
     */
    private ArrayList<MoreItem> allItems;

    // 行列数
    private int columns = 4;
    /**
     * columns × rows sets the cells per pager page, 4 × 2 = 8; setData's indicator count uses one
     * less, 7.
     */
    private int rows = 2;

    public MorePanel(Context context) {
        super(context);
        allItems = new ArrayList<>();
        init(context);
    }

    public MorePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        allItems = new ArrayList<>();
        init(context);
    }

    public MorePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        allItems = new ArrayList<>();
        init(context);
    }

    @TargetApi(21)
    public MorePanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        allItems = new ArrayList<>();
        init(context);
    }

    /**
     * 页面初始化
     *
     * @param context 上下文
     */
    private void init(final Context context) {
        View view = View.inflate(context, R.layout.layout_chat_keyboard_base_page, this);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        pageIndicator = (PageIndicator) view.findViewById(R.id.page_indicator);
        // Hidden, but onPageSelected and setData still update it.
        pageIndicator.setVisibility(GONE);

        // The order of additions sets the grid order: picture, camera, video, card, bet, topic.
        items = new ArrayList<>();

        MoreItem item = new MoreItem();
        item.setIcon(ResourceUtils.getDrawable(R.drawable.chat_tupian));
        item.setTitle(ResourceUtils.getString(R.string.chat_keyboard_more_picture));
        item.setType(TYPE_PICTURE);
        items.add(item);

        item = new MoreItem();
        item.setIcon(ResourceUtils.getDrawable(R.drawable.chat_xiangji));
        item.setTitle(ResourceUtils.getString(R.string.chat_keyboard_more_camera));
        item.setType(TYPE_CAMERA);
        items.add(item);

        item = new MoreItem();
        item.setIcon(ResourceUtils.getDrawable(R.drawable.chat_shipin));
        item.setTitle(ResourceUtils.getString(R.string.chat_keyboard_more_video));
        item.setType(TYPE_VIDEO);
        items.add(item);

        item = new MoreItem();
        item.setIcon(ResourceUtils.getDrawable(R.drawable.chat_mingpian));
        item.setTitle(ResourceUtils.getString(R.string.chat_keyboard_more_card));
        item.setType(TYPE_CARD);
        items.add(item);

        item = new MoreItem();
        item.setIcon(ResourceUtils.getDrawable(R.drawable.chat_dadu));
        item.setTitle(ResourceUtils.getString(R.string.chat_keyboard_more_bet));
        item.setType(TYPE_BET);
        items.add(item);

        item = new MoreItem();
        item.setIcon(ResourceUtils.getDrawable(R.drawable.chat_topic));
        item.setTitle(ResourceUtils.getString(R.string.chat_keyboard_more_topic));
        item.setType(TYPE_TOPIC);
        items.add(item);
    }

    public void setOnMoreContentClickListener(OnMoreContentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageSelected(int position) {
        this.pageIndicator.setCurrentPage(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Inserts the time item only when enabled is false, at index 3, between video and card; true
     * leaves the six default items. Either way it calls setData, which builds the pager, so
     * nothing is shown until this runs. Each call with false inserts one more time item.
     */
    public void setTimeEnabled(boolean enabled) {
        if (!enabled) {
            MoreItem item = new MoreItem();
            item.setIcon(ResourceUtils.getDrawable(R.drawable.chat_pingzi));
            item.setTitle(ResourceUtils.getString(R.string.chat_keyboard_more_time));
            item.setType(TYPE_TIME);
            items.add(3, item);
        }
        setData(items);
    }

    /**
     * 设置选项数据并刷新页面
     * @param allItems  数据列表
     */
    private void setData(List<MoreItem> allItems) {
        // Clears first so the pager shows only the given list. A null list leaves allItems empty
        // and keeps the previous adapter.
        this.allItems.clear();
        if (allItems != null) {
            this.allItems.addAll(allItems);
            viewPager.setAdapter(new MorePagerAdapter());
        }
        int max = columns * rows - 1;
        // Integer ceiling of size / 7: six items give 1 page and eight give 2.
        int count = this.allItems.size() / max + ((this.allItems.size() % max == 0) ? 0 : 1);
        pageIndicator.setPageCount(count);
        pageIndicator.setCurrentPage(0);
    }

    /**
     * 其它个数定义
     */
    public static class MoreItem {
        /**
         * type chooses the action in the listener; title and icon only feed the cell view.
         */
        private String title;
        private int type;
        private Drawable icon;

        public MoreItem(int type, String title, Drawable icon) {
            this.type = type;
            this.title = title;
            this.icon = icon;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public MoreItem() {
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Drawable getIcon() {
            return icon;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MoreContentMarker {}

    public interface OnMoreContentClickListener{
        /**
         * 点击结果
         *
         * @param item  点击结果
         */
        void onMoreContentClick(MoreItem item);
    }


    /**
     * 更多选项网格页内的数据适配器
     */
    class MoreItemAdapter extends BaseAdapter {
        /**
         * One page's slice of allItems.
         */
        private List<MoreItem> items;

        public MoreItemAdapter(List<MoreItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public List<MoreItem> getItems() {
            return items;
        }

        @Override
        public Object getItem(int position) {
            // Returns null, and getItemId returns 0; onItemClick reads the tapped item through
            // getItems instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MoreItem item = items.get(position);
            final ItemHolder holder;

            // Inflates a cell once and caches its icon and label views in a tag holder, so
            // recycled cells reuse the holder instead of looking the views up again.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_listview_more_content, null);
                holder = new ItemHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.label = (TextView) convertView.findViewById(R.id.txt_name);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.icon.setImageDrawable(item.getIcon());
            holder.label.setText(item.getTitle());
            return convertView;
        }


        class ItemHolder {
            ImageView icon;
            TextView label;
        }
    }


    /**
     * 更多选项网格选择器的适配器
     */
    class MorePagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {
        private List<GridView> pages;

        public MorePagerAdapter() {
            this.pages = new ArrayList<>();
            // Eight items per page. With seven items, size = ceil(7 / 8) = 1 and the single page
            // takes indexes 0–6. With nine items there are two pages, 0–7 and 8.
            int pageCount = columns * rows;
            int count = allItems == null ? 0 : allItems.size();
            int size = (int) Math.ceil(count / (float) pageCount);
            for (int i = 0; i < size; i++) {
                GridView gridView = new GridView(getContext());
                GridView.LayoutParams params = new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.MATCH_PARENT);
                gridView.setGravity(Gravity.CENTER);
                gridView.setLayoutParams(params);
                gridView.setNumColumns(columns);
                gridView.setPadding(0, Dimension.dip2px(10), 0, 0);
                gridView.setOnItemClickListener(this);
                final List<MoreItem> subItems = new ArrayList<>();
                // The last page stops at count so a partial page gets no empty slots; earlier
                // pages stop at (i + 1) × 8.
                final int end = i == size - 1 ? count : (i + 1) * pageCount;
                for (int ii = i * pageCount; ii < end; ii++) {
                    subItems.add(allItems.get(ii));
                }
                gridView.setAdapter(new MoreItemAdapter(subItems));
                gridView.setSelector(android.R.color.transparent);
                gridView.setVerticalSpacing(Dimension.dip2px(3));
                pages.add(gridView);
            }
        }

        public int getPageCount() {
            return pages.size();
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 删除页卡
            container.removeView((View) object);
        }

        /**
         *
         * 这个方法用来实例化页卡
         *
         * @param container     viewGroup
         * @param position      当前位置
         * @return              view
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built in the constructor and only attached here, so the same GridView is
            // reused when the pager shows that page again.
            GridView pageView = pages.get(position);
            container.addView(pageView);
            return pageView;
        }

        /**
         *  item点击
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            //如果点击太快丢弃关闭
            if(listener == null || BaseToolbarActivity.isFastMultiClick(view)){
                // A tap is also dropped when no listener is set.
                return;
            }
            // Each page has its own MoreItemAdapter, so i indexes that page's slice; the item is
            // passed to the listener unchanged.
            MoreItemAdapter adapter = (MoreItemAdapter) adapterView.getAdapter();
            final MoreItem expression = adapter.getItems().get(i);
            listener.onMoreContentClick(expression);

        }
    }
}
