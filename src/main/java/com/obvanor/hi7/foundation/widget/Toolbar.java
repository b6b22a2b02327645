/*
 * Extends the support Toolbar with its own inflated back-button label and title and subtitle
 * views, and can turn the title into a drop-down navigation menu. initLayout inflates the two
 * layouts once, then picks the popup theme and width. The setters cache text, appearance and color
 * in fields so that lazily found views get them. A non-empty item list makes the title container
 * clickable and lazily builds a ListPopupWindow anchored on the title. It also shows the selected
 * item as the title and draws a small triangle in the title's corner on each draw.
 */
package com.obvanor.hi7.foundation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvanor.hi7.foundation.R;
import com.obvanor.hi7.foundation.utils.Dimension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Toolbar extends android.support.v7.widget.Toolbar {
    /**
     * Cached texts returned by the getters; titleText is the plain title and stays unchanged while
     * a menu item is shown in its place, so clearing the menu can restore it.
     */
    private CharSequence navigationTitleText;
    private CharSequence titleText;
    private CharSequence subtitleText;

    /**
     * Appearance resources and colors remembered for views found later; 0 means none was set and
     * the ensure methods then leave the view alone.
     */
    private int navTitleTextAppearance;
    private int titleTextAppearance;
    private int subtitleTextAppearance;

    private int navTitleColor;
    private int titleColor;
    private int subtitleColor;

    private TextView navTitleView;
    private ViewGroup titleContainer;
    private TextView titleView;
    private TextView subtitleView;

    private List<CharSequence> navigationMenuItems;
    private ListPopupWindow navigationMenuPopup;
    private NavigationMenuAdapter menuAdapter;
    private AdapterView.OnItemClickListener navigationMenuItemClickListener;

    /**
     * Index of the item shown as title, or -1 while no menu is set.
     */
    private int selectedNavigationMenuItem = -1;
    /**
     * Themed context the menu popup is built with; set in initLayout, which runs before any popup
     * is created.
     */
    private Context popupContext;
    /**
     * Either a pixel width from the theme's dropDownWidth or a negative layout constant such as
     * WRAP_CONTENT; only a value above 0 counts as a fixed width.
     */
    private int popupWidth = ListPopupWindow.WRAP_CONTENT;
    /**
     * Layout gravity read from the menu item layout, or -1 when it was not set or could not be
     * read.
     */
    private int menuGravity;

    public Toolbar(Context context) {
        super(context);
        initLayout(context, null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context, attrs);
    }

    private void applyMenuGravity() {
        // Only the horizontal bits count: START masks to the same value as LEFT, and -1 masks to
        // 0x07, which matches no case and leaves the popup as it was.
        switch (menuGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                if (popupWidth > 0) {
                    navigationMenuPopup.setDropDownGravity(Gravity.LEFT);
                    // A fixed-width popup is left-aligned to the title and shifted so both centers
                    // meet: a popup 300 wide and a title 100 wide give an offset of -(150 - 50) =
                    // -100.
                    navigationMenuPopup.setHorizontalOffset(-(navigationMenuPopup.getWidth() / 2 - titleView.getWidth() / 2));
                }
                else {
                    navigationMenuPopup.setDropDownGravity(Gravity.CENTER);
                    navigationMenuPopup.setHorizontalOffset(0);
                }
                break;
            case Gravity.RIGHT:
                navigationMenuPopup.setDropDownGravity(Gravity.RIGHT);
                navigationMenuPopup.setHorizontalOffset(0);
                break;
            case Gravity.LEFT:
                navigationMenuPopup.setDropDownGravity(Gravity.LEFT);
                navigationMenuPopup.setHorizontalOffset(0);
                break;
            default:
                break;
        }
    }

    /**
     * Unlike setTitle, this leaves titleText unchanged and never hides the view.
     */
    private void setTitleText(CharSequence item) {
        titleView.setText(item);
        titleView.setVisibility(View.VISIBLE);
    }

    private void setupNavigationMenu(List<CharSequence> menuItems, int defaultIndex) {
        // An empty or null list undoes menu mode: the plain title returns, any open popup closes
        // and the item click listener is dropped, so a listener must be set again after a new
        // menu.
        if (menuItems == null || menuItems.size() == 0) {
            titleContainer.setClickable(false);
            titleContainer.setSoundEffectsEnabled(false);
            titleContainer.setOnClickListener(null);
            setTitle(titleText);
            dismissNavigationMenu();
            selectedNavigationMenuItem = -1;
            titleView.setBackgroundDrawable(null);
            navigationMenuItemClickListener = null;
        }
        else {
            titleContainer.setClickable(true);
            titleContainer.setSoundEffectsEnabled(true);
            titleContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNavigationMenu();
                }
            });

            // The popup, its item handler and adapter are built once and reused for later menus;
            // any failure while reading the gravity leaves menuGravity at -1.
            if (navigationMenuPopup == null) {
                navigationMenuPopup = new ListPopupWindow(popupContext);
                navigationMenuPopup.setAnchorView(titleView);
                navigationMenuPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking an item makes it the title, removes the arrow until the next
                        // draw rebuilds it, closes the popup, and only then forwards the click.
                        selectedNavigationMenuItem = position;
                        setTitleText(navigationMenuItems.get(position));
                        titleView.setBackgroundDrawable(null);
                        dismissNavigationMenu();

                        if (navigationMenuItemClickListener != null) {
                            navigationMenuItemClickListener.onItemClick(parent, view, position, id);
                        }
                    }
                });
                menuAdapter = new NavigationMenuAdapter();
                navigationMenuPopup.setAdapter(menuAdapter);

                menuGravity = -1;
                try {
                    getMenuGravity();
                } catch (Exception e) {
                }
            }

            // The adapter gets the field's list, which each caller passes in as menuItems.
            menuAdapter.setItems(navigationMenuItems);
            // An out-of-range default falls back to the first item: with 3 items, both 5 and -1
            // become 0.
            if (defaultIndex < 0 || defaultIndex >= menuItems.size()) {
                defaultIndex = 0;
            }
            selectedNavigationMenuItem = defaultIndex;

            setTitleText(menuItems.get(selectedNavigationMenuItem));
            updateTitleArrowBackground();
        }
    }

    /**
     * Appearance is applied before color because an appearance may carry its own text color, and
     * the cached color must win.
     */
    private void ensureTitleView() {
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.tool_bar_title);
            if (titleTextAppearance != 0) {
                titleView.setTextAppearance(getContext(), titleTextAppearance);
            }
            if (titleColor != 0) {
                titleView.setTextColor(titleColor);
            }
        }
    }

    private void ensureSubtitleView() {
        if (subtitleView == null) {
            subtitleView = (TextView) findViewById(R.id.tool_bar_subtitle);
            // The subtitle view may be absent from the inflated layouts; the field then stays null
            // and the lookup is retried on the next call.
            if (subtitleView == null) {
                return;
            }

            // Top padding comes from the theme's subtitleSpacing, 0 when the theme lacks it, and
            // the other paddings are kept.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    new int[]{R.attr.subtitleSpacing});
            subtitleView.setPadding(subtitleView.getPaddingLeft(),
                    a.getDimensionPixelSize(0, 0),
                    subtitleView.getPaddingRight(),
                    subtitleView.getPaddingBottom());
            a.recycle();

            if (subtitleTextAppearance != 0) {
                subtitleView.setTextAppearance(getContext(), subtitleTextAppearance);
            }
            if (subtitleColor != 0) {
                subtitleView.setTextColor(subtitleColor);
            }
        }
    }

    /**
     * setNavigationMenu calls this before storing a new list, so any current menu is first
     * re-applied with its selected index.
     */
    private void ensureTitleContainer() {
        if (titleContainer == null) {
            titleContainer = (ViewGroup) findViewById(R.id.tool_bar_title_container);
        }
        if (navigationMenuItems != null) {
            setupNavigationMenu(navigationMenuItems, selectedNavigationMenuItem);
        }
    }

    private void ensureNavTitleView() {
        if (navTitleView == null) {
            navTitleView = (TextView) findViewById(R.id.tool_bar_nav_button_text);
            if (navTitleTextAppearance != 0) {
                navTitleView.setTextAppearance(getContext(), navTitleTextAppearance);
            }
            if (navTitleColor != 0) {
                navTitleView.setTextColor(navTitleColor);
            }
        }
    }

    /**
     * Builds a title-sized bitmap with a triangle in its bottom-right corner. For a 200 x 60 title
     * with 40 px text, arrowSize is 16 and the points are (199, 43), (199, 59) and (183, 59),
     * filled in the title's default text color.
     */
    private void updateTitleArrowBackground() {
        int width = titleView.getWidth();
        int height = titleView.getHeight();
        int arrowSize = (int) (titleView.getTextSize() * 0.4f);

        // Before layout the title has no size, and without menu items there is no arrow, so the
        // background is cleared instead.
        if (width < 1 || height < 1 || navigationMenuItems == null || navigationMenuItems.size() == 0) {
            titleView.setBackgroundDrawable(null);
        }
        else {
            Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(b);
            Path path = new Path();
            path.moveTo(width - 1, height - arrowSize - 1);
            path.lineTo(width - 1, height - 1);
            path.lineTo(width - arrowSize - 1, height - 1);
            path.lineTo(width - 1, height - arrowSize - 1);

            Paint paint = new Paint();
            paint.setColor(titleView.getTextColors().getDefaultColor());
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(path, paint);

            BitmapDrawable drawable = new BitmapDrawable(getResources(), b);
            titleView.setBackgroundDrawable(drawable);
        }
    }

    private void getMenuGravity() throws IOException, XmlPullParserException {
        XmlResourceParser parser = getResources().getLayout(R.layout.widget_toolbar_menuitem);
        int type;
        // Skips ahead to the first start tag, the layout's root element.
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }
        String name = parser.getName();
        if (!name.equals("LinearLayout")) {
            menuGravity = -1;
        }
        // LinearLayout.LayoutParams reads layout_gravity from the root's attributes and leaves
        // gravity at -1 when it is absent.
        AttributeSet attrs = Xml.asAttributeSet(parser);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getContext(), attrs);
        menuGravity = params.gravity;
        parser.close();
    }

    public void dismissNavigationMenu() {
        if (navigationMenuPopup != null) {
            // Any exception thrown by dismiss is ignored, and with no popup this does nothing.
            try {
                navigationMenuPopup.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public CharSequence getNavigationTitle() {
        return navigationTitleText;
    }

    public int getSelectedNavigationMenuItem() {
        return selectedNavigationMenuItem;
    }

    @Override
    public CharSequence getSubtitle() {
        return subtitleText;
    }

    @Override
    public CharSequence getTitle() {
        return titleText;
    }

    /**
     * Guards initLayout so the two layouts are inflated only once per instance.
     */
    protected boolean mLoadLayoutOk;
    protected void initLayout(Context context, AttributeSet attrs) {
        if (!mLoadLayoutOk) {
            View.inflate(context, R.layout.widget_toolbar_backbtn, this);
            View.inflate(context, R.layout.widget_toolbar_title, this);

            mLoadLayoutOk = true;

            // Text set by the superclass constructor is shown once the layouts exist.
            ensureTitleView();
            if (titleText != null) {
                setTitle(titleText);
            }
            if (subtitleText != null) {
                setSubtitle(subtitleText);
            }

            // toolbarPopupTheme becomes the toolbar's popup theme; the menu popup prefers
            // navMenuPopupTheme, then toolbarPopupTheme, then the plain context.
            TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {
                    R.attr.toolbarPopupTheme,
                    R.attr.navMenuPopupTheme,
            });
            int id = a.getResourceId(0, 0);
            if (id != 0) {
                setPopupTheme(id);
            }
            int navMenuPopupTheme = a.getResourceId(1, 0);
            if (navMenuPopupTheme != 0) {
                popupContext = new ContextThemeWrapper(getContext(), navMenuPopupTheme);
            }
            else if (id != 0) {
                popupContext = new ContextThemeWrapper(getContext(), id);
            }
            else {
                popupContext = getContext();
            }
            a.recycle();

            // dropDownWidth is looked up in the attributes and the popup theme with
            // listPopupWindowStyle as default style; when nothing supplies it, popupWidth keeps
            // WRAP_CONTENT.
            a = popupContext.getTheme().obtainStyledAttributes(
                    attrs,
                    new int[] { android.R.attr.dropDownWidth },
                    android.support.v7.appcompat.R.attr.listPopupWindowStyle,
                    0);
            popupWidth = a.getLayoutDimension(0, popupWidth);
            a.recycle();
        }
    }

    public boolean isNavigationMenuShowing() {
        return (navigationMenuPopup != null && navigationMenuPopup.isShowing());
    }

    /**
     * The arrow background is rebuilt on each draw, so it follows the title's current size and
     * color.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateTitleArrowBackground();
    }

    /**
     * Out-of-range indexes and a missing menu are ignored, and the item click listener is not
     * called.
     */
    public void selectNavigationMenuItem(int index) {
        if (navigationMenuItems != null) {
            int size = navigationMenuItems.size();
            if (index >= 0 && index < size) {
                selectedNavigationMenuItem = index;
                setTitleText(navigationMenuItems.get(index));
            }
        }
    }

    @Override
    public void setNavigationIcon(@Nullable Drawable icon) {
        super.setNavigationIcon(icon);

        boolean hasIcon = (icon != null);
        if (navTitleView != null) {
            // The text label shows only when there is navigation title text and no icon.
            navTitleView.setVisibility(TextUtils.isEmpty(navigationTitleText) || hasIcon ? GONE : VISIBLE);
        }
    }

    public void setNavigationMenu(@Nullable List<CharSequence> menuItems) {
        setNavigationMenu(menuItems, 0);
    }

    public void setNavigationMenu(@Nullable List<CharSequence> menuItems, int defaultIndex) {
        ensureTitleContainer();
        navigationMenuItems = menuItems;
        setupNavigationMenu(navigationMenuItems, defaultIndex);
    }

    public void setNavigationMenuItemClickListener(@Nullable AdapterView.OnItemClickListener listener) {
        this.navigationMenuItemClickListener = listener;
    }

    @Override
    public void setNavigationOnClickListener(OnClickListener listener) {
        ensureNavTitleView();
        super.setNavigationOnClickListener(listener);
        // One listener serves both the navigation button and its text label.
        navTitleView.setOnClickListener(listener);
    }

    public void setNavigationTitle(int resId) {
        setNavigationTitle(getContext().getText(resId));
    }

    public void setNavigationTitle(@Nullable CharSequence title) {
        ensureNavTitleView();
        if (navTitleView != null) {
            // Empty text hides the label; otherwise it shows only while no navigation icon is set.
            if (TextUtils.isEmpty(title)) {
                navTitleView.setText("");
                navTitleView.setVisibility(GONE);

            }
            else {
                navTitleView.setText(title);
                if (getNavigationIcon() != null) {
                    navTitleView.setVisibility(GONE);
                }
                else {
                    navTitleView.setVisibility(VISIBLE);
                }
            }
        }
        navigationTitleText = title;
    }

    public void setNavigationTitleTextAppearance(Context context, int resId) {
        navTitleTextAppearance = resId;
        if (navTitleView != null) {
            navTitleView.setTextAppearance(context, resId);
        }
    }

    public void setNavigationTitleTextColor(int color) {
        navTitleColor = color;
        if (navTitleView != null) {
            navTitleView.setTextColor(color);
        }
    }

    @Override
    public void setSubtitle(int resId) {
        setSubtitle(getContext().getText(resId));
    }

    @Override
    public void setSubtitle(@Nullable CharSequence title) {
        ensureSubtitleView();
        if (subtitleView != null) {
            // Empty or null text hides the view, and the text is cached even when the view is
            // missing.
            if (TextUtils.isEmpty(title)) {
                subtitleView.setText("");
                subtitleView.setVisibility(GONE);

            }
            else {
                subtitleView.setText(title);
                subtitleView.setVisibility(VISIBLE);
            }
        }
        subtitleText = title;
    }

    @Override
    public void setSubtitleTextAppearance(Context context, int resId) {
        subtitleTextAppearance = resId;
        if (subtitleView != null) {
            subtitleView.setTextAppearance(context, resId);
        }
    }

    @Override
    public void setSubtitleTextColor(int color) {
        subtitleColor = color;
        if (subtitleView != null) {
            subtitleView.setTextColor(color);
        }
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getContext().getText(resId));
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        ensureTitleView();
        if (titleView != null) {
            // A new title replaces any menu item text on screen, and titleText is updated either
            // way.
            if (TextUtils.isEmpty(title)) {
                titleView.setText("");
                titleView.setVisibility(GONE);

            }
            else {
                titleView.setText(title);
                titleView.setVisibility(VISIBLE);
            }
        }
        titleText = title;
    }

    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        titleTextAppearance = resId;
        if (titleView != null) {
            titleView.setTextAppearance(context, resId);
        }
    }

    @Override
    public void setTitleTextColor(int color) {
        titleColor = color;
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    public void showNavigationMenu() {
        // Does nothing until a non-empty menu has been set; width and the 5 dp vertical offset are
        // reapplied on every show.
        if (navigationMenuPopup != null) {
            navigationMenuPopup.setWidth(popupWidth);
            navigationMenuPopup.setVerticalOffset(Dimension.dip2px(5));

            // Gravity is applied before show for a fixed width and after show for WRAP_CONTENT or
            // MATCH_PARENT.
            if (popupWidth > 0) {
                applyMenuGravity();
            }

            navigationMenuPopup.show();

            if (popupWidth <= 0) {
                applyMenuGravity();
            }

            ListView listView = navigationMenuPopup.getListView();
            listView.setSoundEffectsEnabled(true);
            listView.setVerticalScrollBarEnabled(false);
            listView.setHorizontalScrollBarEnabled(false);
            if (getBackground() != null) {
                // The list gets its own Drawable from the toolbar background's constant state
                // instead of sharing the toolbar's Drawable object.
                listView.setBackgroundDrawable(getBackground().getConstantState().newDrawable());
            }
            else {
                listView.setBackgroundDrawable(null);
            }
        }
    }

    /**
     * One row per item, inflated from the menu item layout and showing the item's text; ids are
     * the positions.
     */
    private static class NavigationMenuAdapter extends BaseAdapter {
        private List<CharSequence> items = null;

        public void setItems(List<CharSequence> items) {
            // Copies the list, so later changes to the caller's list show only after setItems runs
            // again; it is only called with non-empty lists.
            this.items = new ArrayList<>(items);
        }

        @Override
        public int getCount() {
            return (items != null ? items.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            return (items != null ? items.get(position) : null);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // inflate here is View's static inflate, reached through the enclosing Toolbar; an
                // existing row is reused and only its text changes.
                convertView = inflate(parent.getContext(), R.layout.widget_toolbar_menuitem, null);
            }
            TextView tv = (TextView)convertView.findViewById(R.id.tool_bar_nav_menu_item_text);
            tv.setText(items.get(position));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
