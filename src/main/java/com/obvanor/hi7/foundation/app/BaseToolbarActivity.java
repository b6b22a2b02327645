/*
 * Base activity that wraps each screen's content in a shared root layout holding a toolbar, a
 * toolbar shadow, a content container and a custom keyboard container, and that tracks the system
 * and custom soft keyboards. onCreate resolves default colours from the theme and calls
 * initBaseLayout, which inflates the root once, sets up the toolbar and status bar, and registers
 * layout listeners; the setContentView overloads then put subclass content inside the container.
 * Root layout passes run computeKeyboardHeight, which updates systemKeyboardShown and fires the
 * will-change and changed hooks. A custom keyboard asked for while the system keyboard is up is
 * held in customKeyboardPending until the system keyboard hides, and lifecycle callbacks set state
 * flags and report each step to ActivityManager.
 */
package com.obvanor.hi7.foundation.app;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.obvanor.hi7.foundation.R;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.utils.RuntimePermissionRequest;
import com.obvanor.hi7.foundation.widget.StatusBarColorLinearLayout;

public class BaseToolbarActivity extends AppCompatActivity implements View.OnClickListener, View.OnLayoutChangeListener,
        StatusBarColorLinearLayout.OnWillLayoutListener {

    /**
     * Request code whose permission results go to RuntimePermissionRequest; any other code goes to
     * the superclass.
     */
    public static final int REQUEST_CODE_PERMISSIONS_REQUEST = 99;
    /**
     * Minimum gap in milliseconds between two accepted clicks on the same view, used by the
     * one-argument isFastMultiClick.
     */
    private static final long FAST_CLICK_INTERVAL = 800;
    private boolean navigationLeftVisible = true;
    private boolean rightButtonVisible;
    private Drawable leftButtonIcon;
    private CharSequence leftButtonTitle;
    private Drawable rightButtonIcon;
    private CharSequence rightButtonTitle;

    private Toolbar toolbar;
    private View toolbarShadow;
    private boolean toolbarShown = true;
    private boolean toolbarShadowShown;

    private boolean fitsSystemWindows = true;
    private View rootView;
    private View containerView;
    private FrameLayout customKeyboardContainer;
    /**
     * -1 marks not yet measured; updateVirtualKeyHeight only notifies when a new measurement
     * differs from the stored value.
     */
    private int virtualKeyHeight = -1;
    /**
     * The value 1 marks the colour as not set; onCreate replaces it with the theme's
     * colorPrimaryDark, or black if that is absent, unless setStatusBarColor stored a colour
     * first.
     */
    private int statusBarColor = 1;//默认未设置
    /**
     * Same sentinel as statusBarColor, resolved in onCreate from the theme's colorPrimary, or
     * black if that is absent.
     */
    private int virtualKeyboardBackgroundColor = 1;//默认未设置

    private boolean created;
    private boolean systemKeyboardShown;
    /**
     * Set while onCustomSoftKeyboardChanged runs, so show or hide calls made from inside that hook
     * are ignored instead of re-entering.
     */
    private boolean switchingCustomKeyboard;
    /**
     * True when showCustomSoftKeyboard was called while the system keyboard was up;
     * dispatchSystemKeyboardChanged shows the queued keyboard once the system keyboard reports
     * hidden.
     */
    private boolean customKeyboardPending;
    private boolean savedState;
    private boolean destroyed;
    private boolean resumed;
    private boolean stopped;

    public static boolean isFastMultiClick(View view) {
        return isFastMultiClick(view, FAST_CLICK_INTERVAL);
    }

    /**
     * Keeps the time of the last accepted click in the view's tag under view_fast_multi_click. A
     * click less than interval ms after that time is reported as fast, and fast clicks do not
     * refresh the time, so with 800 ms, clicks at 0, 500 and 900 ms give accepted, fast, accepted.
     * A null view or an interval below 1 is never fast.
     */
    public static boolean isFastMultiClick(View view, long interval) {
        if (view == null || interval < 1) {
            return false;
        }
        Long lastClickTime = (Long) view.getTag(R.id.view_fast_multi_click);
        boolean fastClick = lastClickTime != null && (System.currentTimeMillis() - lastClickTime) < interval;
        if (!fastClick) {
            view.setTag(R.id.view_fast_multi_click, System.currentTimeMillis());
        }
        return fastClick;
    }

    /**
     * Keyboard height is the app height minus the room left for content inside v's padding.
     * Example: display 1920 with a translucent status and top padding 60 gives app height 1860; a
     * layout from 0 to 1920 leaves content 1860 and a result of 0, while a layout shrunk to bottom
     * 1120 leaves 1060 and a result of 800.
     */
    private int computeKeyboardHeight(View v, int left, int top, int right, int bottom) {
        // Refreshes the navigation key height first, so the root layout and onVirtualKeyVisible
        // see the current value before this measurement.
        updateVirtualKeyHeight();
        // When the window is not fullscreen and v fits system windows but has no top padding yet,
        // the status-bar height becomes its top padding so content starts below the status bar;
        // getAppHeight reads this same padding back under a translucent status.
        if (v.getPaddingTop() == 0 && !isFullScreen() && v.getFitsSystemWindows()) {
            v.setPadding(v.getPaddingLeft(), getStatusBarHeight(), v.getPaddingRight(), v.getPaddingBottom());
        }
        int contentHeight;
        int keyboardHeight;
        contentHeight = bottom - top - v.getPaddingTop() - v.getPaddingBottom();
        keyboardHeight = getAppHeight() - contentHeight;
        return keyboardHeight;
    }

    /**
     * Returns null when there is no toolbar or before onCreateOptionsMenu has added the item, and
     * updateRightButton then does nothing.
     */
    private MenuItem findRightButtonItem() {
        if (toolbar != null && toolbar.getMenu() != null) {
            return toolbar.getMenu().findItem(R.id.tool_bar_right_button);
        }
        return null;
    }

    /**
     * The shadow shows only when both the shadow and the toolbar are meant to be shown.
     */
    void updateToolbarShadowVisibility() {
        if (toolbarShadow != null) {
            toolbarShadow.setVisibility(toolbarShadowShown && toolbarShown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Picks the left navigation content by priority: when hidden, both icon and title are cleared;
     * a custom icon wins over a custom title; with neither, a back icon appears only when
     * ActivityManager lists two or more activities, and otherwise there is no icon. Titles need
     * the foundation Toolbar subclass, so a plain Toolbar only gets icons.
     */
    private void updateNavigationButtons() {
        if (toolbar != null) {
            final com.obvanor.hi7.foundation.widget.Toolbar foundationToolbar =
                    toolbar instanceof com.obvanor.hi7.foundation.widget.Toolbar
                            ? (com.obvanor.hi7.foundation.widget.Toolbar) toolbar : null;
            if (navigationLeftVisible) {
                if (leftButtonIcon != null || leftButtonTitle != null) {
                    if (leftButtonIcon != null) {
                        toolbar.setNavigationIcon(leftButtonIcon);
                    } else if (foundationToolbar != null) {
                        foundationToolbar.setNavigationTitle(leftButtonTitle);
                    }
                } else {
                    // Example: with one listed activity the screen gets no navigation icon; with
                    // two it gets getBackButtonResId().
                    int activityCount = ActivityManager.getActivityManager().getActivities().size();
                    if (activityCount >= 2) {
                        toolbar.setNavigationIcon(getBackButtonResId());
                        if (foundationToolbar != null) {
                            foundationToolbar.setNavigationTitle("");
                        }
                    } else {
                        toolbar.setNavigationIcon(null);
                        if (foundationToolbar != null) {
                            foundationToolbar.setNavigationTitle("");
                        }
                    }
                }
            } else {
                if (foundationToolbar != null) {
                    foundationToolbar.setNavigationTitle(null);
                }
                toolbar.setNavigationIcon(null);
            }
        }
    }

    /**
     * When marked visible, the item shows only if it has an icon or a non-empty title; with
     * neither it stays hidden even though rightButtonVisible is true.
     */
    private void updateRightButton(MenuItem rightButtonItem) {
        if (rightButtonItem != null) {
            if (rightButtonVisible) {
                rightButtonItem.setIcon(rightButtonIcon);
                rightButtonItem.setTitle(rightButtonTitle);
                if (rightButtonIcon == null && TextUtils.isEmpty(rightButtonTitle)) {
                    rightButtonItem.setVisible(false);
                } else {
                    rightButtonItem.setVisible(true);
                }
            } else {
                rightButtonItem.setVisible(false);
            }
        }
    }

    /**
     * Toggles FLAG_FULLSCREEN, which isFullScreen reads back; that changes getAppHeight and the
     * status-bar padding step in computeKeyboardHeight.
     */
    protected void fullScreen(boolean fullScreen) {
        if (fullScreen) {
            Window _window = getWindow();
            _window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 非全屏模式下为不包含状态栏的App高度
     */
    public int getAppHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Three cases: fullscreen uses the whole display height; a translucent status subtracts
        // the root view's top padding, which is the status-bar inset set in computeKeyboardHeight,
        // or subtracts nothing before the root exists; otherwise getStatusBarHeight is subtracted.
        // Example: display 1920 with top padding 60 under a translucent status gives 1860.
        return isFullScreen() ? metrics.heightPixels : (isTranslucentStatus() ? rootView != null ? metrics.heightPixels - rootView.getPaddingTop() : metrics.heightPixels : metrics.heightPixels - getStatusBarHeight());
    }

    @DrawableRes
    protected int getBackButtonResId() {
        return R.drawable.selector_btn_left_back;
    }

    protected View getContainerView() {
        return containerView;
    }

    public com.obvanor.hi7.foundation.widget.Toolbar getFoundationToolbar() {
        return toolbar instanceof com.obvanor.hi7.foundation.widget.Toolbar
                ? (com.obvanor.hi7.foundation.widget.Toolbar) toolbar : null;
    }

    protected View getRootView() {
        return rootView;
    }

    protected int getRootViewResId() {
        return R.layout.activity_base_toolbar_activity;
    }

    /**
     * @return 状态栏高度
     */
    public int getStatusBarHeight() {
        // Falls back to 20 dp through Dimension.dip2px when the platform status_bar_height dimen
        // is not found, that is, when the identifier is 0.
        int height = Dimension.dip2px(20.0F);
        Resources resources = getResources();
        int rid = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (rid > 0) {
            height = getResources().getDimensionPixelSize(rid);
        }
        return height;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public int getVirtualKeyHeight() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        defaultDisplay.getMetrics(dm);
        DisplayMetrics realDm = new DisplayMetrics();
        defaultDisplay.getRealMetrics(realDm);
        // Navigation key height is the gap between the real display height and the usable height,
        // for example 1920 real minus 1794 usable gives 126.
        return realDm.heightPixels - dm.heightPixels;
    }

    public void hideAllKeyboard() {
        // Clears the pending flag first, so a custom keyboard queued behind the system keyboard is
        // not shown when the system keyboard closes.
        customKeyboardPending = false;
        hideCustomSoftKeyboard();
        hideSystemSoftKeyboard();
    }

    public void hideCustomSoftKeyboard() {
        // Skipped while switchingCustomKeyboard is set, so calls from inside
        // onCustomSoftKeyboardChanged do nothing. Otherwise it removes the keyboard view,
        // relayouts the content container and calls the hook with false, whether or not a custom
        // keyboard was visible.
        if (!switchingCustomKeyboard) {
            customKeyboardPending = false;
            customKeyboardContainer.setVisibility(View.GONE);
            customKeyboardContainer.removeAllViews();
            containerView.requestLayout();
            switchingCustomKeyboard = true;
            onCustomSoftKeyboardChanged(false);
            switchingCustomKeyboard = false;
        }
    }

    public void hideSystemSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the root view's window token, so initBaseLayout must have run first.
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    protected void initBaseLayout() {
        // Runs once, because the rootView check turns the later calls from onCreate and each
        // setContentView overload into no-ops. The root is inflated through super.setContentView
        // because this class's overrides call initBaseLayout again while rootView is still null.
        // The toolbar and status bar are set up after the root exists because their colour setters
        // push values into it.
        if (rootView == null) {
            super.setContentView(getRootViewResId());
            rootView = findViewById(R.id.activity_root_view);
            // Applies any value given to setFitsSystemWindows before the root existed.
            setFitsSystemWindows(fitsSystemWindows);
            customKeyboardContainer = (FrameLayout) findViewById(R.id.activity_custom_keyboard_container);
            customKeyboardContainer.setVisibility(View.GONE);
            initToolbar();
            initStatusBar();
            containerView = findViewById(R.id.activity_fragment_container);
            // Only a StatusBarColorLinearLayout root reports onWillLayout, which drives the
            // will-change hook; onLayoutChange works with any root.
            if (rootView instanceof StatusBarColorLinearLayout) {
                ((StatusBarColorLinearLayout) rootView).setOnWillLayoutListener(this);
            }
            rootView.addOnLayoutChangeListener(this);
        }
    }

    protected void initStatusBar() {
        Window window = getWindow();
        // On Lollipop and newer the window draws its own bar backgrounds, both bars are
        // transparent and content is laid out behind them, keeping only an existing
        // light-status-bar bit; these layout bits make isTranslucentStatus true. On API 19 and 20
        // the translucent flags are used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            //保留状态栏字色变黑的设置
            int vis = (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(vis);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Hands the stored colour to the root layout, now that it exists.
        setStatusBarColor(statusBarColor);
    }

    protected void initToolbar() {
        // A layout without activity_tool_bar leaves toolbar null, and the toolbar helpers then
        // skip their work.
        toolbar = (Toolbar) findViewById(R.id.activity_tool_bar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayUseLogoEnabled(false);
        }
        // Applies the stored toolbarShown state without animation; the stored navigation key
        // background colour is handed to the root layout below.
        showToolbar(toolbarShown);

        toolbarShadow = findViewById(R.id.activity_toolbar_shadow);
        updateToolbarShadowVisibility();
        setVirtualKeyboardBackgroundColor(virtualKeyboardBackgroundColor);
    }

    public boolean isCreated() {
        return created;
    }

    public boolean isCustomSoftKeyboardShown() {
        // Reads the container's visibility, so initBaseLayout must have run.
        return customKeyboardContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isFitsSystemWindows() {
        // Gives the view's current setting once the root exists, and the stored value before that.
        return rootView != null ? rootView.getFitsSystemWindows() : fitsSystemWindows;
    }

    protected boolean isFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        int flagFullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        return (attrs.flags & flagFullscreen) != 0;
    }

    public boolean isResumed2() {
        return resumed;
    }

    public boolean isSavedState() {
        return savedState;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isSystemKeyboardShown() {
        return systemKeyboardShown;
    }

    public boolean isTranslucentStatus() {
        int fullscreenFlag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        int uiFlag = getWindow().getDecorView().getSystemUiVisibility();
        int immersiveUiFlag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        // True when FLAG_TRANSLUCENT_STATUS is set or either layout-behind-bars flag is set, which
        // initStatusBar does on Lollipop and newer.
        return (attrs.flags & fullscreenFlag) != 0 || (uiFlag & immersiveUiFlag) != 0;
    }

    protected void keepScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void lightStatusBarMode(boolean isLightStatusBarMode) {
        final View decorView = getWindow().getDecorView();
        // Changes only the light-status-bar bit and leaves the other system UI flags set by
        // initStatusBar as they are; initStatusBar keeps this bit if it runs again.
        int vis = decorView.getSystemUiVisibility();
        if (isLightStatusBarMode) {
            //状态栏字色变黑
            vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(vis);
    }

    @Override
    public void onBackPressed() {
        // Back closes things in order: a visible custom keyboard, then an open navigation menu of
        // a foundation Toolbar, and only then the activity.
        if (isCustomSoftKeyboardShown()) {
            hideCustomSoftKeyboard();
        } else if (toolbar != null && toolbar instanceof com.obvanor.hi7.foundation.widget.Toolbar) {
            com.obvanor.hi7.foundation.widget.Toolbar toolbar = (com.obvanor.hi7.foundation.widget.Toolbar) this.toolbar;
            if (toolbar.isNavigationMenuShowing()) {
                toolbar.dismissNavigationMenu();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(final View v) {
        // Clicks on the same view within 800 ms of the last accepted one are dropped before
        // onViewClick.
        if (isFastMultiClick(v)) {
            return;
        }
        onViewClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int softInputMode = getWindow().getAttributes().softInputMode;
        // When no soft input state was specified, the keyboard is forced hidden when the window
        // opens; an explicit state is kept.
        if ((softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE) == 0) {
            getWindow().setSoftInputMode(softInputMode | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        ActivityManager.getActivityManager().activityOnCreate(this, savedInstanceState);
        // A title from saved state under "acTitle" takes precedence over the launching intent's
        // extra, and an empty or missing title leaves the default.
        String title = null;
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("acTitle");
        } else if (getIntent() != null) {
            title = getIntent().getStringExtra("acTitle");
        }
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        created = true;
        if (statusBarColor == 1) {
            TypedArray ta = getTheme().obtainStyledAttributes(new int[]{android.support.v7.appcompat.R.attr.colorPrimaryDark});
            statusBarColor = ta.getColor(0, Color.BLACK);
            ta.recycle();
        }
        if (virtualKeyboardBackgroundColor == 1) {
            TypedArray ta = getTheme().obtainStyledAttributes(new int[]{android.support.v7.appcompat.R.attr.colorPrimary});
            virtualKeyboardBackgroundColor = ta.getColor(0, Color.BLACK);
            ta.recycle();
        }
        // The colours are resolved before this call because initToolbar and initStatusBar push the
        // stored values into the root layout.
        initBaseLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //toolbar右上角按钮
        MenuItem rightButton = menu.add(0, R.id.tool_bar_right_button, 0, null);
        // The item's icon, title and visibility come from the stored fields, so setters called
        // before the menu exists still take effect here.
        rightButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        updateRightButton(rightButton);
        return true;
    }

    /**
     * 自定义键盘显示隐藏回调
     *
     * @param visible iff visible（true显示键盘 false 隐藏键盘）
     */
    protected void onCustomSoftKeyboardChanged(boolean visible) {

    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        ActivityManager.getActivityManager().activityOnDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        // Changes are reported only on transitions: a positive height while hidden marks the
        // keyboard shown and dispatches true with that height, and a height of 0 or less while
        // shown marks it hidden and dispatches false with 0. Each positive height is kept for
        // onWillLayout's hide notice.
        int keyboardHeight = computeKeyboardHeight(v, left, top, right, bottom);
        if (keyboardHeight > 0) {
            lastKeyboardHeight = keyboardHeight;
            if (!systemKeyboardShown) {
                systemKeyboardShown = true;
                dispatchSystemKeyboardChanged(true, keyboardHeight);
            }
        } else {
            if (systemKeyboardShown) {
                systemKeyboardShown = false;
                dispatchSystemKeyboardChanged(false, 0);
            }
        }
    }

    /**
     * Returning true lets the home button finish the activity; an override that returns false
     * keeps it open.
     */
    protected boolean onNavigationLeftButtonClick() {
        return true;
    }

    protected void onNavigationRightButtonClick(MenuItem menu) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The right button goes to onNavigationRightButtonClick, and home finishes only when
        // onNavigationLeftButtonClick returns true; both are consumed.
        int id = item.getItemId();
        if (id == R.id.tool_bar_right_button) {
            onNavigationRightButtonClick(item);
            return true;
        } else if (id == android.R.id.home) {
            if (onNavigationLeftButtonClick()) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        ActivityManager.getActivityManager().activityOnPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSIONS_REQUEST) {
            RuntimePermissionRequest.invokeOnRequestPermissionsResultCallback(permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Each resume clears savedState and refreshes the left button, because the back icon
        // depends on how many activities ActivityManager lists, and then rechecks the navigation
        // key height.
        savedState = false;
        updateNavigationButtons();
        ActivityManager.getActivityManager().activityOnResume(this);
        updateVirtualKeyHeight();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Set before the superclass saves, and cleared only on the next onResume.
        savedState = true;
        ActivityManager.getActivityManager().activityOnSaveInstanceState(this, outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityManager.getActivityManager().activityOnStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        ActivityManager.getActivityManager().activityOnStop(this);
    }

    /**
     * 系统键盘显示隐藏回调
     *
     * @param visible iff visible（true显示键盘 false 隐藏键盘）
     * @param height  键盘高度
     */
    protected void onSystemSoftKeyboardChanged(boolean visible, int height) {
    }

    protected void onSystemSoftKeyboardWillChange(boolean visible, int height) {
    }

    protected void onViewClick(View v) {
    }

    private int updateVirtualKeyHeight() {
        int newVirtualKeyHeight = getVirtualKeyHeight();
        // Notifies the root layout and onVirtualKeyVisible only when the measurement changes; a
        // height above 0 counts as visible.
        if (newVirtualKeyHeight != virtualKeyHeight) {
            virtualKeyHeight = newVirtualKeyHeight;
            if (rootView instanceof StatusBarColorLinearLayout) {
                StatusBarColorLinearLayout rootLayout = (StatusBarColorLinearLayout) rootView;
                rootLayout.setVirtualKeyboardHeight(virtualKeyHeight);
            }
            onVirtualKeyVisible(newVirtualKeyHeight > 0, newVirtualKeyHeight);
        }
        return newVirtualKeyHeight;
    }

    protected void onVirtualKeyVisible(boolean visible, int height) {

    }

    private void dispatchSystemKeyboardChanged(boolean visible, int height) {
        // A system keyboard appearing hides any custom keyboard. When it disappears and
        // showCustomSoftKeyboard queued a keyboard, that keyboard is shown now, with the hook
        // guarded by switchingCustomKeyboard. The system-keyboard hook runs last in both cases.
        if (visible) {
            hideCustomSoftKeyboard();
        } else {
            if (customKeyboardPending) {
                customKeyboardPending = false;
                customKeyboardContainer.setVisibility(View.VISIBLE);
                containerView.requestLayout();
                switchingCustomKeyboard = true;
                onCustomSoftKeyboardChanged(true);
                switchingCustomKeyboard = false;
            }
        }
        onSystemSoftKeyboardChanged(visible, height);
    }

    /**
     * Last positive height seen by onLayoutChange; it is passed with the hide notice because the
     * computed height is 0 or less at that point.
     */
    private int lastKeyboardHeight = 0;

    @Override
    public void onWillLayout(View v, boolean changed, int left, int top, int right, int bottom) {
        // Uses the same height calculation as onLayoutChange but leaves systemKeyboardShown alone,
        // so it fires on each pass until onLayoutChange records the new state.
        int keyboardHeight = computeKeyboardHeight(v, left, top, right, bottom);
        if (keyboardHeight > 0) {
            if (!systemKeyboardShown) {
                onSystemSoftKeyboardWillChange(true, keyboardHeight);
            }
        } else {
            if (systemKeyboardShown) {
                onSystemSoftKeyboardWillChange(false, lastKeyboardHeight);
            }
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // All three overloads put content inside activity_fragment_container instead of replacing
        // the window content, building the base layout first if onCreate has not yet done so.
        initBaseLayout();
        ViewGroup containerView = (ViewGroup) this.containerView;
        ViewGroup.inflate(this, layoutResID, containerView);
    }

    @Override
    public void setContentView(View view) {
        initBaseLayout();
        ViewGroup containerView = (ViewGroup) this.containerView;
        containerView.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        initBaseLayout();
        ViewGroup containerView = (ViewGroup) this.containerView;
        containerView.addView(view, params);
    }

    public void setFitsSystemWindows(boolean fitsSystemWindows) {
        // Stored so that initBaseLayout can apply it when the root is created later.
        this.fitsSystemWindows = fitsSystemWindows;
        if (rootView != null) {
            rootView.setFitsSystemWindows(fitsSystemWindows);
        }
    }

    public void setNavigationLeftButtonIcon(int resId) {
        // Resource id 0 clears the icon, so the title or the default back-button rule applies
        // again.
        if (resId == 0) {
            setNavigationLeftButtonIcon(null);
        } else {
            setNavigationLeftButtonIcon(getResources().getDrawable(resId));
        }
    }

    public void setNavigationLeftButtonIcon(Drawable drawable) {
        this.leftButtonIcon = drawable;
        updateNavigationButtons();
    }

    public void setNavigationLeftButtonTitle(int resId) {
        if (resId == 0) {
            setNavigationLeftButtonTitle(null);
        } else {
            setNavigationLeftButtonTitle(getString(resId));
        }
    }

    public void setNavigationLeftButtonTitle(CharSequence text) {
        this.leftButtonTitle = text;
        updateNavigationButtons();
    }

    public void setNavigationLeftButtonVisible(boolean visible) {
        this.navigationLeftVisible = visible;
        updateNavigationButtons();
    }

    public void setNavigationRightButtonIcon(int resId) {
        if (resId == 0) {
            setNavigationRightButtonIcon(null);
        } else {
            setNavigationRightButtonIcon(getResources().getDrawable(resId));
        }
    }

    public void setNavigationRightButtonIcon(Drawable drawable) {
        this.rightButtonIcon = drawable;
        // A non-null icon marks the button visible, but clearing the icon does not hide it;
        // updateRightButton hides it only when the title is empty too.
        if (this.rightButtonIcon != null) {
            rightButtonVisible = true;
        }
        updateRightButton(findRightButtonItem());
    }

    public void setNavigationRightButtonTitle(int resId) {
        if (resId == 0) {
            setNavigationRightButtonTitle(null);
        } else {
            setNavigationRightButtonTitle(getString(resId));
        }
    }

    public void setNavigationRightButtonTitle(CharSequence text) {
        rightButtonTitle = text;
        // A non-empty title marks the button visible; a null or empty title leaves the flag as it
        // was.
        if (rightButtonTitle != null && rightButtonTitle.length() > 0) {
            rightButtonVisible = true;
        }
        updateRightButton(findRightButtonItem());
    }

    public void setNavigationRightButtonVisible(boolean visible) {
        rightButtonVisible = visible;
        updateRightButton(findRightButtonItem());
    }

    protected void setStatusBarColor(@ColorInt int statusBarColor) {
        // Before the root exists only the field changes, and initStatusBar applies it later.
        this.statusBarColor = statusBarColor;
        if (rootView instanceof StatusBarColorLinearLayout) {
            StatusBarColorLinearLayout rootLayout = (StatusBarColorLinearLayout) rootView;
            rootLayout.setStatusBarColor(this.statusBarColor);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
        super.setTitle(title);
    }

    protected void setVirtualKeyboardBackgroundColor(@ColorInt int virtualKeyboardBackgroundColor) {
        // Before the root exists only the field changes, and initToolbar applies it later.
        this.virtualKeyboardBackgroundColor = virtualKeyboardBackgroundColor;
        if (rootView instanceof StatusBarColorLinearLayout) {
            StatusBarColorLinearLayout rootLayout = (StatusBarColorLinearLayout) rootView;
            rootLayout.setVirtualKeyboardBackgroundColor(this.virtualKeyboardBackgroundColor);
        }
    }

    /**
     * 显示自定义键盘
     */
    public void showCustomSoftKeyboard(View keyboardView, int height) {
        if (keyboardView == null || height <= 0) {//高度不大于0时键盘不展示
            return;
        }
        // Ignored while inside onCustomSoftKeyboardChanged. The view is sized to the root's full
        // width and the given height; if it is already installed it is only resized, and otherwise
        // it replaces the container's contents.
        if (!switchingCustomKeyboard) {
            {
                View oldKeyboard = customKeyboardContainer.getChildAt(0);
                FrameLayout.LayoutParams layoutParams;
                if (oldKeyboard == keyboardView) {//两个键盘相同
                    layoutParams = new FrameLayout.LayoutParams(rootView.getWidth(), height, Gravity.TOP | Gravity.LEFT);
                    layoutParams.setMargins(0, 0, 0, 0);
                    oldKeyboard.setLayoutParams(layoutParams);
                } else {
                    customKeyboardContainer.removeAllViews();
                    layoutParams = new FrameLayout.LayoutParams(rootView.getWidth(), height, Gravity.TOP | Gravity.LEFT);
                    layoutParams.setMargins(0, 0, 0, 0);
                    customKeyboardContainer.addView(keyboardView, layoutParams);
                }
            }
            // While the system keyboard is up, the custom keyboard is queued and the system
            // keyboard hidden; dispatchSystemKeyboardChanged shows the queued keyboard once
            // onLayoutChange sees the system keyboard gone.
            if (systemKeyboardShown) {
                customKeyboardPending = true;
                hideSystemSoftKeyboard();
            } else {
                customKeyboardContainer.setVisibility(View.VISIBLE);
                containerView.requestLayout();
                switchingCustomKeyboard = true;
                onCustomSoftKeyboardChanged(true);
                switchingCustomKeyboard = false;
            }
        }
    }

    protected void showToolbar(boolean shown) {
        showToolbar(shown, false);
    }

    protected void showToolbar(boolean shown, boolean animation) {
        // The flag is stored first so that both the non-animated path and the animation's end read
        // the latest request.
        toolbarShown = shown;
        if (toolbar != null) {
            updateToolbarShadowVisibility();
            boolean isToolbarShown = toolbar.getVisibility() == View.VISIBLE;
            // Does nothing visual when the current visibility already matches the request. Example
            // with toolbar height 168: hiding slides from 0 to -168 and showing slides from -168
            // to 0.
            if (isToolbarShown != shown) {
                int beginTranslationY = 0;
                int endTranslationY = 0;
                if (shown) {
                    // getHeight is 0 before the first layout, so an early call slides nothing.
                    beginTranslationY = -toolbar.getHeight();
                    endTranslationY = 0;
                } else {
                    endTranslationY = -toolbar.getHeight();
                }
                // Without animation the end offset and visibility are set at once; with animation
                // the toolbar stays visible for 300 ms and gets its final visibility from
                // toolbarShown when the slide ends.
                if (!animation) {
                    toolbar.setTranslationY(endTranslationY);
                    toolbar.setVisibility(toolbarShown ? View.VISIBLE : View.GONE);
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                    ValueAnimator va = ValueAnimator.ofInt(beginTranslationY, endTranslationY);
                    va.setDuration(300);
                    va.setInterpolator(new DecelerateInterpolator());
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            toolbar.setTranslationY((int) animation.getAnimatedValue());
                        }
                    });
                    va.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            toolbar.setVisibility(toolbarShown ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    va.start();
                }
            }
        }
    }

    protected void showToolbarShadow(boolean shown) {
        toolbarShadowShown = shown;
        updateToolbarShadowVisibility();
    }

    protected boolean windowIsTranslucent() {
        // Reads the theme's windowIsTranslucent attribute, which is false when absent.
        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        boolean translucent = typedArray.getBoolean(0, false);
        typedArray.recycle();
        return translucent;
    }
}
