/*
 * Shows chat emoticons as swipeable pages of grids, with a page indicator kept in step with the
 * pager. Each page holds columns × rows − 1 expressions plus a trailing delete cell. The
 * expression list is static and shared by every panel. While that list is empty, a new panel
 * parses it from the asset brows.xml on a worker thread and fills its pager when the task
 * finishes; once the list is non-empty, new panels build their pages straight from it. Taps on a
 * page go through the pager adapter either to the delete listener or to the expression listener,
 * which receives the tapped expression's code. Grid spacing is recomputed after layout so the
 * fixed-size icons spread evenly over each page.
 */
package com.obvanor.hi7.hi7client.im.emoticon;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.widget.PageIndicator;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.callback.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 聊天输入框控件
 *
 */
public class EmoticonPanel extends FrameLayout implements ViewPager.OnPageChangeListener {
    //列数
    private static int columns = 8;

    //行数
    private static int rows = 4;

    /**
     * Static, so every panel in the process shares it. It stays empty until the first parse
     * finishes, and that emptiness is what makes init start a load. It is replaced wholesale by
     * the parsed list rather than appended to.
     */
    private static ArrayList<Expression> expressions = new ArrayList<>();

    private ViewPager viewPager;
    private PageIndicator pageIndicator;
    //item 宽度
    private int itemWidth;
    //item 高度
    private int itemHeight;
    //表情点击监听
    private ExpressionClickListener expressionClickListener;
    /**
     * Called instead of the expression listener when a cell named "delete" is tapped, such as the
     * delete cell populate appends to each page.
     */
    private DeleteListener deleteListener;

    public EmoticonPanel(Context context) {
        super(context);
        init(context);
    }

    /**
     * Writes the shared static row count, so the value also applies to every other panel in the
     * process. Values below 1 fall back to 4. With 3 rows, each page holds 8 × 3 − 1 = 23
     * expressions.
     */
    public EmoticonPanel(Context context, int rows) {
        super(context);
        if(rows < 1){
            rows = 4;
        }
        EmoticonPanel.rows = rows;
        init(context);
    }

    public EmoticonPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmoticonPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public EmoticonPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * 页面初始化
     *
     * @param context 上下文
     */
    private void init(final Context context) {
        //表情加载的页面选择器
        View view = View.inflate(context, R.layout.layout_chat_keyboard_base_page, this);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        pageIndicator = (PageIndicator) view.findViewById(R.id.page_indicator);
        viewPager.addOnPageChangeListener(this);

        // Icons are a fixed 30 dp square; the layout listener in populate divides the space left
        // over around them.
        itemWidth = Dimension.dip2px(30, context);

        itemHeight = Dimension.dip2px(30, context);

        // The adapter is set while it has no pages, so the pager starts empty and is refreshed
        // with notifyDataSetChanged once populate has run.
        final ExpressionPagerAdapter pagerAdapter = new ExpressionPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        try {
            // A panel created while an earlier load is still running also sees an empty list and
            // starts its own load.
            if (expressions.size() == 0) {
                // If opening the asset throws an IOException, it is caught below and loading is
                // skipped, leaving this panel with no pages.
                InputStream inputStream = context.getResources().getAssets().open("brows.xml");
                // The opened stream is handed to the task as its parameter; doInBackground parses
                // it and onPostExecute applies the result.
                GlobalThreadQueue.shareInstance().postToWork(inputStream, new BackgroundTask() {
                    @Nullable
                    @Override
                    protected Object doInBackground(@Nullable Object param) {
                        return parseStream((InputStream) param);
                    }

                    @Override
                    protected void onPostExecute(@Nullable Object data) {
                        applyExpressions((ArrayList<Expression>) data);
                    }

                    @Nullable
                    protected ArrayList<Expression> parseStream(@Nullable InputStream inputStream) {
                        return parseExpressions(inputStream);
                    }

                    // Stores the parsed list in the shared static field first so later panels
                    // reuse it. It then builds this panel's pages, tells the pager they changed
                    // and sets the indicator count.
                    protected void applyExpressions(@Nullable ArrayList<Expression> expressionArrayList) {
                        expressions = expressionArrayList;
                        pagerAdapter.populate(expressionArrayList);
                        pagerAdapter.notifyDataSetChanged();
                        updatePageCount();
                    }
                });

            } else {
                // On the cached path the indicator count is set before populate, and populate then
                // resets the indicator to page 0.
                updatePageCount();
                pagerAdapter.populate(expressions);
                pagerAdapter.notifyDataSetChanged();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置表情的点击监听
     *
     * @param listener 表情的点击监听
     */
    public void setOnExpressionClickListener(ExpressionClickListener listener) {
        this.expressionClickListener = listener;
    }

    /**
     * 设置删除按钮的点击监听
     *
     * @param listener 删除按钮的点击监听
     */
    public void setOnNormalExpressionClickDeleteListener(DeleteListener listener) {
        this.deleteListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator's highlighted page in step with the pager as the user swipes.
        this.pageIndicator.setCurrentPage(position);
    }

    /**
     * 删除按钮点击监听
     */
    public interface DeleteListener {
        void onDeleteClick();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // 绑定表情类
    public static class Expression {
        /**
         * code is used both as the drawable resource name for the cell icon and as the text handed
         * to the click listener. name is only compared against "delete" to detect the delete cell.
         */
        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * 表情点击监听类
     */
    public interface ExpressionClickListener {
        /**
         * Receives the tapped expression's code, not its name.
         */
        void onExpressionClick(String originText);
    }

    /**
     * 表情网格页内的数据适配器
     */
    class ExpressionListAdapter extends BaseAdapter {

        /**
         * One page's slice of expressions, delete cell included; getCount treats null as an empty
         * page.
         */
        private List<Expression> items;

        public ExpressionListAdapter(List<Expression> items) {
            this.items = items;
        }

        public List<Expression> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ImageView iconView;
            // Reuses the ImageView the grid passes back. A new one gets the fixed item size, so
            // every cell matches the spacing calculation in populate.
            if (convertView == null) {
                iconView = new ImageView(getContext());
                GridView.LayoutParams params = new GridView.LayoutParams(itemWidth, itemHeight);
                iconView.setLayoutParams(params);
            } else {
                iconView = (ImageView) convertView;
            }
            // The icon is resolved by treating the expression code as a drawable resource name.
            iconView.setImageResource(ResourceUtils.getDrawableId(items.get(position).getCode()));
            return iconView;
        }
    }

    /**
     * 表情网格选择器的适配器
     */
    class ExpressionPagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {
        /**
         * One GridView per page, all built up front in populate. instantiateItem only attaches an
         * existing page, so a page is not rebuilt when the pager shows it again.
         */
        private List<GridView> pages;

        public ExpressionPagerAdapter() {
            this.pages = new ArrayList<>();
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

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 这个方法用来实例化页卡
            GridView pageView = pages.get(position);
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
            // Each page has its own ExpressionListAdapter, so position i indexes that page's
            // slice, not the whole list.
            ExpressionListAdapter adapter = (ExpressionListAdapter) adapterView.getAdapter();
            final Expression expression = adapter.getItems().get(i);
            // 如果是删除.
            if ("delete".equals(expression.getName())) {
                // 调用删除方法
                if (deleteListener != null) {
                    deleteListener.onDeleteClick();
                }
            } else {
                // 添加数据
                if (expressionClickListener != null) {
                    expressionClickListener.onExpressionClick(expression.getCode());
                }
            }
        }

        /**
         * Builds one grid page for every max expressions, where max is one less than the cell
         * count so the last cell can be the delete key. With 8 columns, 4 rows and 70 expressions:
         * max = 31, pageCount = ceil(70 / 31) = 3, and the pages hold indexes 0–30, 31–61 and
         * 62–69, each followed by a delete cell. An empty list gives zero pages. New pages are
         * appended to the pages already in the list.
         */
        public void populate(ArrayList<Expression> expressions) {
            final int size = expressions.size();
            final int max = columns * rows - 1;
            int pageCount = (int) Math.ceil(size / (float) max);
            pageIndicator.setCurrentPage(0);

            for (int i = 0; i < pageCount; i++) {
                GridView gridView = new GridView(getContext());
                GridView.LayoutParams params = new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.MATCH_PARENT);
                gridView.setGravity(Gravity.CENTER);
                gridView.setLayoutParams(params);
                gridView.setNumColumns(columns);
                gridView.setPadding(0, 0, 0, 0);
                gridView.setOnItemClickListener(this);
                gridView.setColumnWidth(itemWidth);
                final List<Expression> subItems = new ArrayList<>();
                // On the last page end can run past the list; the r < size guard stops the copy
                // there, so that page just has fewer icons before its delete cell.
                final int end = i * max + max;
                for (int r = i * max; r < end && r < size; r++) {
                    subItems.add(expressions.get(r));
                }
                // 增加最后的删除 item
                Expression item = new Expression();
                item.code = "biaoqing_shanchu";
                item.name = "delete";
                subItems.add(item);
                gridView.setAdapter(new ExpressionListAdapter(subItems));
                gridView.setSelector(android.R.color.transparent);
                gridView.setVerticalSpacing(Dimension.dip2px(1));
                pages.add(gridView);
                // After each layout, spreads the width left over from the icons across columns + 1
                // gaps (both edges plus between columns), and the leftover height across rows + 1
                // gaps. Each value is used both as padding and as grid spacing. Example: a 1080 px
                // page with 90 px icons and 8 columns leaves 1080 − 720 = 360 px, so the
                // horizontal spacing is 360 / 9 = 40 px.
                gridView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        int sw = v.getWidth() - (itemWidth * columns);
                        final int horizontalSpacing = sw / (columns + 1);
                        int sh = v.getHeight() - (itemHeight * rows);
                        final int verticalSpacing = sh / (rows + 1);
                        // Skips the update when both values are below one pixel, for example when
                        // the page has no size yet or the icons already fill it.
                        if (horizontalSpacing >= 1 || verticalSpacing >= 1) {
                            // Posts only when the values differ. If applying them triggers another
                            // layout, that pass computes the same spacing and stops here instead
                            // of posting again.
                            if (verticalSpacing != ((GridView) v).getVerticalSpacing() || horizontalSpacing != ((GridView) v).getHorizontalSpacing()) {
                                // Posting to the main queue defers the padding and spacing changes
                                // until after the current layout pass, rather than altering the
                                // grid while it is being laid out.
                                GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        v.setPadding(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacing);
                                        ((GridView) v).setHorizontalSpacing(horizontalSpacing);
                                        ((GridView) v).setVerticalSpacing(verticalSpacing);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 表情页内容解释
     *
     * @param stream 表情页内容
     */
    @WorkerThread
    private ArrayList<Expression> parseExpressions(InputStream stream) {
        // Reads brow elements in document order. A brow start tag creates an Expression, nested
        // code and name tags fill it from their text, and the brow end tag adds it to the list.
        // All other tags are ignored.
        XmlPullParser parser = Xml.newPullParser();
        Expression item = null;
        ArrayList<Expression> items = null;
        try {
            parser.setInput(stream, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    //文件开始
                    case XmlPullParser.START_DOCUMENT:
                        // The list is created on the start-document event, so if setInput throws
                        // before that, the method returns null.
                        items = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("brow".equals(parser.getName())) {
                            item = new Expression();
                        } else if ("code".equals(parser.getName())) {
                            // A code or name tag outside a brow finds item null. The resulting
                            // exception is caught below, and the items gathered up to that point
                            // are returned.
                            item.setCode(parser.nextText());
                        } else if ("name".equals(parser.getName())) {
                            item.setName(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("brow".equals(parser.getName())) {
                            items.add(item);
                            item = null;
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * 刷新页面个数
     */
    private void updatePageCount() {
        // Integer ceiling of size / max, the same page count populate computes. With max 31, 70
        // expressions give 2 + 1 = 3 pages and 62 give exactly 2.
        int max = columns * rows - 1;
        int size = expressions.size();
        int count = size / max + ((size % max == 0) ? 0 : 1);
        pageIndicator.setPageCount(count);
        pageIndicator.setCurrentPage(0);
    }
}
