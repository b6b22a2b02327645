/*
 * The home screen: a bottom tab bar for contacts, forum and me, where each tab's fragment is
 * created by reflection on first selection and then shown or hidden under its tag. onCreate sends
 * a user who is not logged in to login. Otherwise it clears the contact card listeners, reloads
 * the cards, registers with EventBus and sets up the tabs. When the launch intent has already
 * opened another screen, tab setup is deferred 100 ms, and intentPending makes onResume skip its
 * work in the meantime. handleLaunchIntent maps notification actions to screens. EventBus handlers
 * switch the network banner on and off and set the forum dot. Unread counts are kept per tab tag.
 */
package com.obvanor.hi7.hi7client.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.app.FoundationEvents;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.home.fragment.BaseTabFragment;
import com.obvanor.hi7.hi7client.activity.home.fragment.ForumFragment;
import com.obvanor.hi7.hi7client.activity.home.fragment.HomeContactsFragment;
import com.obvanor.hi7.hi7client.activity.home.fragment.MeFragment;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.activity.login.LoginHelper;
import com.obvanor.hi7.hi7client.app.CheckAppUpdate;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.BottleManager;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.bottle.ContactSyncManager;
import com.obvanor.hi7.hi7client.bottle.NoviceGuideManager;
import com.obvanor.hi7.hi7client.bottle.NotificationHelper;
import com.obvanor.hi7.hi7client.im.ImManager;
import com.obvanor.hi7.hi7client.im.command.CommandEvent;
import com.obvanor.hi7.hi7client.h.LocationProvider;
import com.obvanor.hi7.hi7client.callback.Permissions;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.TabBarItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class HomeActivity extends ToolbarActivity {
    /**
     * Each tag is used four ways: as the key in tabClasses and tabViews, as the view tag read by
     * onViewClick, and as the fragment tag in the FragmentManager.
     */
    public static final String TAB_TAG_CONTACTS = "contacts";
    public static final String TAB_TAG_FORUM = "forum";
    public static final String TAB_TAG_ME = "me";
    //动态红点
    public static final String EXTRA_FORUM_DOT = "froumDot";

    /**
     * 存放所有的tab对应的fragment class；
     */
    private Map<String, Class<? extends BaseTabFragment>> tabClasses = new HashMap<>();

    /**
     * 存放所有的tab对应的View;
     */
    private Map<String, TabBarItem> tabViews = new HashMap<>();

    private LinearLayout tabBar;
    private FrameLayout toolbarContainer;

    /**
     * Makes the delayed contact sync and the friend-card load run only on the first resume of this
     * activity instance that is logged in and has no intent pending.
     */
    private boolean firstResume = true;
    private View networkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        getRootView().setBackgroundResource(R.color.colorDefaultWindowBackground);

        tabBar = (LinearLayout) findViewById(R.id.home_tab_bar);
        networkView = findViewById(R.id.layout_network);
        networkView.setOnClickListener(this);
        toolbarContainer = (FrameLayout) findViewById(R.id.home_tab_toolbar);
        // Contacts are fetched here on every create, and fetched again 2000 ms after the first
        // eligible resume.
        ContactSyncManager.getInstance().getContacts();


        // On recreation, every restored fragment is removed. currentTab starts null after
        // recreation, so switchTab would not hide restored fragments, and findFragmentByTag would
        // return stale instances.
        if (savedInstanceState != null) {
            findRightButtonItem();
        }

        // This check comes before EventBus registration and tab setup, so an activity that is
        // finishing here never builds tabs.
        if (!SessionManager.getInstance().isLoggedIn()) {
            LoginHelper.gotoLogin();
            finish();
            return;
        }

        // Clearing the singleton's listeners before the reload means the new reload notifies none
        // of the listeners added earlier.
        ContactCardManager.getInstance().clearListeners();
        ContactCardManager.getInstance().reloadContacts();


        EventBus.getDefault().register(this);

        setNavigationLeftButtonVisible(false);

        //通知栏、聊天记录等跳转
        if (handleLaunchIntent(getIntent())) {
            // While tab setup waits 100 ms, intentPending stays true, so onResume skips location,
            // the update check, the guide and the first-resume loads.
            intentPending = true;
            GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    setupTabs();
                    intentPending = false;
                }
            }, 100);
            return;
        }

        setupTabs();


    }



    @Override
    protected void onSystemSoftKeyboardChanged(boolean show, int height) {
        super.onSystemSoftKeyboardChanged(show, height);
        // Hiding the tab bar while the keyboard is shown frees its space. The requestLayout on the
        // parent makes the views below it reposition.
        tabBar.setVisibility(show ? View.GONE : View.VISIBLE);
        //强制刷新tabBar下方的view的位置
        tabBar.getParent().requestLayout();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The result is ignored because the tabs already exist; the intent only opens its target
        // screen.
        handleLaunchIntent(intent);
    }

    /**
     * Only calls BottleManager.refresh(); nothing else happens here.
     */
    private void updateVirtualKeyHeight() {
        BottleManager.getInstance().refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean loggedIn = SessionManager.getInstance().isLoggedIn();
        // Nothing here runs until the user is logged in and any deferred tab setup has finished.
        if (loggedIn && !intentPending) {
            LocationProvider.getInstance().locate(null);
            CheckAppUpdate.checkForUpdate(false);
            // The user's info, and with it the day's expression, is refreshed only once the
            // guide over the contacts tab has been dismissed.
            boolean guideShown = NoviceGuideManager.getInstance().isGuideShown("contact");
            if (guideShown) {
                LoginHelper.refreshUserInfoIfStale();
            } else {
                NoviceGuideManager.getInstance().showGuideDelayed("contact", tabViews.get(TAB_TAG_CONTACTS), 40);
            }

            // The sync is posted 2000 ms later, while the friend cards load at once. The flag is
            // cleared so that later resumes skip both.
            if (firstResume) {
                GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                    @Override
                    public void run() {
                        ContactSyncManager.getInstance().getContacts();
                    }
                }, 2000);
                ContactManager.getInstance().loadFriendCards();
                firstResume = false;
            }
        }
    }

    @Override
    protected void onViewClick(View view) {
        if (view instanceof TabBarItem) {
            switchTab((String) view.getTag());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added; returning true still lets the options menu be created.
        return true;
    }

    /**
     * Removes every fragment the FragmentManager holds and applies the removal at once, so the
     * next findFragmentByTag in switchTab finds none of them.
     */
    private void findRightButtonItem() {
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        FragmentTransaction ft = manager.beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                ft.remove(fragment);
            }
        }
        ft.commit();
        manager.executePendingTransactions();
    }

    /**
     * Set only in onCreate when handleLaunchIntent returns true, and cleared by the delayed
     * setupTabs runnable.
     */
    private boolean intentPending;

    /**
     * Tabs are appended in the order contacts, forum, me. The forum dot is restored from the
     * session flag that onCommandEvent and switchTab keep up to date.
     */
    private void updateNavigationButtons() {

        addTab(TAB_TAG_CONTACTS, R.drawable.selector_home_tabbar_item_contacts, R.string.home_contacts,
                HomeContactsFragment.class);

        addTab(TAB_TAG_FORUM, R.drawable.selector_home_tabbar_item_forum, R.string.home_forum,
                ForumFragment.class);
        addTab(TAB_TAG_ME, R.drawable.selector_home_tabbar_item_me, R.string.I,
                MeFragment.class);

        Boolean dot = (Boolean) SessionManager.getInstance().getValueOrDefault(EXTRA_FORUM_DOT, false);
        if (dot) {
            showDot(TAB_TAG_FORUM, true);
        }
    }


    @Override
    protected boolean onNavigationLeftButtonClick() {
        // Forwards the left-button click to the visible tab's fragment. Nothing happens before any
        // tab has been selected.
        if (!TextUtils.isEmpty(currentTab)) {
            BaseTabFragment fragment = (BaseTabFragment) getSupportFragmentManager()
                    .findFragmentByTag(currentTab);
            fragment.onNavigationLeftClick();
        }
        return false;
    }


    /**
     * The tag of the visible tab. It is null until the first switchTab, and onCommandEvent reads
     * it to avoid marking the forum while it is open.
     */
    private String currentTab;

    private void setupTabs() {
        updateVirtualKeyHeight();
        updateNavigationButtons();

        // The forum opens first only while the account's cached FirstShowSquare is Boolean true.
        // The flag is stored as false right after, so later setups open contacts; a value that is
        // missing or not a Boolean also opens contacts.
        Object firstShow = SessionManager.getInstance().getAccount().getCacheObjectOrDefault("FirstShowSquare",true);
        if ((firstShow instanceof Boolean)&&(boolean)firstShow) {
            switchTab(TAB_TAG_FORUM);
            SessionManager.getInstance().getAccount().putCacheObject("FirstShowSquare",false);
        }else{
            switchTab(TAB_TAG_CONTACTS);
        }

        ImManager.getInstance().connect();
        Permissions.requestStorage(null);
        setNavigationLeftButtonVisible(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void networkStateChange(FoundationEvents event) {
        // An event with what equal to 6 shows the network banner. One with what equal to 5 hides
        // it and reloads the friend cards; any other value changes nothing.
        if (event.what == 6) {
            networkView.setVisibility(View.VISIBLE);
        } else if (event.what == 5) {
            networkView.setVisibility(View.GONE);
            ContactManager.getInstance().loadFriendCards();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommandEvent(CommandEvent event) {
        // Commands "60", "62" and "63" mark the forum tab and persist the mark, unless the forum
        // is the current tab. switchTab clears both the mark and the flag when the forum is
        // opened.
        if (TextUtils.equals(event.key, "60") ||
                TextUtils.equals(event.key, "62") ||
                TextUtils.equals(event.key, "63")) {
            if (!TAB_TAG_FORUM.equals(currentTab)) {
                showDot(TAB_TAG_FORUM, true);
                SessionManager.getInstance().putValue(EXTRA_FORUM_DOT, true);
            }
        }
    }

    /**
     * An entry is written only when a view exists for the tag, so a count for an unknown tag
     * always reads as 0.
     */
    private Map<String, Integer> unreadCounts = new HashMap<>();

    public int getUnreadCount(String tabTag) {
        Integer unreadCount = unreadCounts.get(tabTag);
        return unreadCount != null ? unreadCount : 0;
    }

    /**
     * For example, with the contacts count at 3, adding 2 gives 5 on both the badge and in the
     * map. For a tag without a view, the sum is dropped.
     */
    public void addUnreadCount(String tabTag, int count) {
        setUnreadCount(tabTag, getUnreadCount(tabTag) + count);
    }

    public void setUnreadCount(String tabTag, int count) {
        TabBarItem tabBarItem = tabViews.get(tabTag);
        if (tabBarItem != null) {
            tabBarItem.setUnreadCount(count);
            unreadCounts.put(tabTag, count);
        }
    }

    public void showDot(String tabTag, boolean show) {
        TabBarItem tabBarItem = tabViews.get(tabTag);
        if (tabBarItem != null) {
            tabBarItem.setDotVisible(show);
        }
    }

    /**
     * The width of 0 with weight 1 splits the bar equally, so each of the three tabs gets a third
     * of the width.
     */
    private void addTab(String index, @DrawableRes int icon, @StringRes int title,
                        Class<? extends BaseTabFragment> fragmentClass) {
        tabClasses.put(index, fragmentClass);
        TabBarItem item = new TabBarItem(this);
        item.setIcon(icon);
        item.setText(title);
        item.setOnClickListener(this);
        item.setTag(index);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        tabViews.put(index, item);
        tabBar.addView(item, params);
    }

    private void switchTab(String tabIndex) {

        // Selecting the current tab again does nothing. An unknown tag returns from selectTabView
        // before any fragment or state changes.
        if (TextUtils.equals(currentTab, tabIndex)) {
            return;
        }

        if (!selectTabView(tabIndex)) {
            return;
        }


        FragmentManager fragmentManager = getSupportFragmentManager();
        BaseTabFragment newFragment = (BaseTabFragment) fragmentManager.
                findFragmentByTag(tabIndex);

        BaseTabFragment currentFragment = null;

        if (!TextUtils.isEmpty(currentTab)) {
            currentFragment = (BaseTabFragment) fragmentManager.
                    findFragmentByTag(currentTab);
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The left button is reset before attachFragment, so the new tab's toolbar does not
        // inherit the previous tab's icon or title.
        setNavigationLeftButtonTitle(0);
        setNavigationLeftButtonIcon(0);

        // Whichever branch is taken, the previous fragment is hidden. A fragment seen for the
        // first time is created and added under its tag, while an existing one is re-bound and
        // shown.
        if (newFragment == null) {
            if (currentFragment != null) {
                fragmentTransaction.hide(currentFragment);
            }
            newFragment = createTabFragment(tabIndex);

            if (newFragment != null) {
                newFragment.bindActivity(this);
                attachFragment(newFragment);
                fragmentTransaction.add(R.id.home_tab_content, newFragment, tabIndex);
            }

        } else {
            if (currentFragment != null) {
                fragmentTransaction.hide(currentFragment);
            }
            newFragment.bindActivity(this);
            attachFragment(newFragment);
            fragmentTransaction.show(newFragment);
        }

        // Allowing state loss lets switches from deferred runnables commit even after the state
        // has been saved. executePendingTransactions below then applies the change synchronously,
        // so findFragmentByTag sees it on the next switch.
        fragmentTransaction.commitAllowingStateLoss();
        currentTab = tabIndex;
        // Opening the forum clears both its dot and the persisted flag, so the dot does not come
        // back on the next setup.
        if (currentTab.equals(TAB_TAG_FORUM)) {
            showDot(TAB_TAG_FORUM, false);
            SessionManager.getInstance().putValue(EXTRA_FORUM_DOT, false);
        }
        fragmentManager.executePendingTransactions();
    }

    private BaseTabFragment createTabFragment(@NonNull String tabIndex) {
        // Finds the class registered for the tag and creates it through its public no-arg
        // constructor. A reflection failure is printed and gives null, and a tag with no entry
        // also gives null.
        for (Map.Entry<String, Class<? extends BaseTabFragment>> entry : tabClasses.entrySet()) {
            if (!tabIndex.equals(entry.getKey())) {
                continue;
            }
            BaseTabFragment fragment = null;
            try {
                fragment = entry.getValue().getConstructor().newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fragment;
        }
        return null;
    }

    private boolean selectTabView(String tabIndex) {
        TabBarItem item = tabViews.get(tabIndex);
        if (item == null) {
            return false;
        }

        if (!TextUtils.isEmpty(currentTab)) {
            TabBarItem current = tabViews.get(currentTab);
            // currentTab can only hold a tag that selectTabView accepted, so a view exists for it.
            current.setSelected(false);
        }

        item.setSelected(true);
        setTitle(item.getText());

        return true;
    }

    private void attachFragment(BaseTabFragment fragment) {
        // A fragment that allows back navigation uses the activity toolbar, and the container is
        // hidden. Any other fragment gets the container cleared and then filled through
        // attachNavigation.
        boolean allowsNavigationBack = fragment.allowsBackNavigation();
        showToolbar(allowsNavigationBack);

        if (!allowsNavigationBack) {
            toolbarContainer.removeAllViews();
            fragment.attachNavigation(toolbarContainer);
            toolbarContainer.setVisibility(View.VISIBLE);
        } else {
            toolbarContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when an action opened another screen or a push command was dispatched. It
     * returns false when the user is logged out, when targetId or chatType is empty, or when the
     * chat type is neither private nor group.
     */
    private boolean handleLaunchIntent(Intent intent) {
        boolean handled = false;
        if (SessionManager.getInstance().isLoggedIn()) {
            String action = NotificationHelper.getAction(intent);
            Bundle bundle = NotificationHelper.getParameter(intent);
            if ("FriendRequest".equals(action)) {
                ActivityManager.getActivityManager().startWithAction(".activity.contacts.NewFriendAdd");
                handled = true;
                //新朋友通知
            } else if ("GroupApply".equals(action)) {
                Intent _intent = new Intent();
                // The group's id, creator and name are passed under the extras keys the GroupApply
                // screen reads.
                _intent.putExtra("mGroupId", bundle.getString("groupId"));
                _intent.putExtra("mCreator", bundle.getString("groupCreator"));
                _intent.putExtra("mGroupName", bundle.getString("groupName"));
                ActivityManager.getActivityManager().startWithAction(".activity.group.GroupApply", _intent);
                handled = true;
                //群验证
            } else if ("NewFriend".equals(action)) {
                ActivityManager.getActivityManager().startWithAction(".activity.contacts.ContactsHome");
                handled = true;
                //新的朋友
            }else if ("PushCommand".equals(action)) {
                String extra = bundle.getString("commandData");
                // A payload that is malformed or missing is ignored, but the intent still counts
                // as handled, so onCreate defers the tab setup anyway.
                try {
                    JSONObject commandData = new JSONObject(extra);
                    PushCommandDispatcher.dispatch(commandData);
                } catch (Exception e) {
                    // ignore
                }
                handled = true;
                //跳转控制
            } else {
                // Any action not matched above is treated as a chat launch. For example, chatType
                // "group" with a non-empty targetId opens a group chat with targetName.
                String targetId = bundle.getString("targetId");
                String chatType = bundle.getString("chatType");
                String targetName = bundle.getString("targetName");
                if (!TextUtils.isEmpty(targetId) && !TextUtils.isEmpty(chatType)) {
                    if (chatType.equals("private")) {
                        ChatLauncher.startPrivateChat(targetId, targetName);
                    } else if (chatType.equals("group")) {
                        ChatLauncher.startGroupChat(targetId, targetName);
                    } else {
                        return false;
                    }
                    handled = true;
                    //聊天跳转
                }
            }
        }
        return handled;
    }
}
