/*
 * Checks the home screen, its tabs, the "me" tab and the settings screens for a newly registered
 * user against the local server, with Store holding the server's data. setUp registers one user
 * and keeps the home screen. tab switches tabs by tag and asserts that the fragment with that tag
 * is visible, and contactCard builds on it to find cards. Other screens are started directly by
 * class, or through AppRunner from the intent a click started, then settled so their loads finish
 * before the checks. Some tests stop the server to see how the app handles failure, then start it
 * again in finally.
 */
package com.obvanor.hi7.hi7client;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.activity.home.HomeActivity;
import com.obvanor.hi7.hi7client.activity.home.fragment.ForumFragment;
import com.obvanor.hi7.hi7client.activity.home.fragment.HomeContactsFragment;
import com.obvanor.hi7.hi7client.activity.home.fragment.MeFragment;
import com.obvanor.hi7.hi7client.activity.login.LoginHelper;
import com.obvanor.hi7.hi7client.activity.settings.FeedBackActivity;
import com.obvanor.hi7.hi7client.activity.settings.NotificationSettingsActivity;
import com.obvanor.hi7.hi7client.activity.settings.PrivacyActivity;
import com.obvanor.hi7.hi7client.activity.settings.SettingsActivity;
import com.obvanor.hi7.hi7client.app.CheckAppUpdate;
import com.obvanor.hi7.hi7client.cards.card.AddContactsCard;
import com.obvanor.hi7.hi7client.cards.card.FriendCard;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.ucenter.usetting.AboutUsSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home screen, its tabs, the "me" tab and settings, as a new user gets them. */
@RunWith(AppTestRunner.class)
public class HomeTest {

    private static final String PHONE = "13800000051";

    private Activity home;

    @Before
    public void setUp() {
        AppRunner.server();
        Store.reset();
        // register leaves the new user logged in and returns the home screen the tests use.
        home = AppRunner.register(PHONE, "secret1", "小明");
    }

    private static Activity open(Class<? extends Activity> type) {
        // Starts a screen by class with an explicit intent, skipping the click that would normally
        // open it.
        return AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    private Fragment tab(String tag) {
        // The tab view and its fragment are found by the same tag string, so the two tags must
        // match.
        home.findViewById(R.id.home_tab_bar).findViewWithTag(tag).performClick();
        AppRunner.settle(300);
        Fragment fragment = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(tag);
        // Fails the test if the click did not make that tab's fragment visible.
        assertTrue(fragment.isVisible());
        return fragment;
    }

    @Test
    public void homeOpensOnItsTabBarAndEachTabShowsItsScreen() {
        assertEquals(HomeActivity.class, home.getClass());
        // Exactly three tabs, one for each tag checked below.
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.home_tab_bar)).getChildCount());
        assertTrue(tab("contacts") instanceof HomeContactsFragment);
        assertTrue(tab("me") instanceof MeFragment);
        assertTrue(tab("forum") instanceof ForumFragment);
    }

    @Test
    public void contactsTabShowsTheUsersFriendAsACard() {
        // A second user is registered and befriended in the Store, and the first user logs in
        // again so the contacts load includes the friend.
        AppRunner.register("13800000052", "secret2", "小红").finish();
        AppRunner.befriend(String.valueOf(Store.userByPhone(PHONE).id), String.valueOf(Store.userByPhone("13800000052").id));
        LoginHelper.clearLoginState();
        home = AppRunner.logIn(PHONE, "secret1");
        View card = contactCard(FriendCard.class);
        assertEquals("小红", ((TextView) card.findViewById(R.id.txt_nickName)).getText().toString());
        assertNotNull(contactCard(AddContactsCard.class));
    }

    @Test
    public void closingTheAddContactsCardRemovesItForGood() {
        View card = contactCard(AddContactsCard.class);
        AppRunner.settle(3000); // the contact list's load, which rebuilds the cards, ends first
        card.findViewById(R.id.btn_colse).performClick();
        AppRunner.settle(1000);
        // Closing must both remove the card and store isShowContact as false in default
        // preferences, which keeps it hidden.
        assertNull(contactCard(AddContactsCard.class));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("isShowContact", true));
    }

    /** The first card of that class shown in the contacts tab within 8 s, or null. */
    private View contactCard(Class<? extends View> type) {
        tab("contacts");
        // Switches to the contacts tab first so the cards exist, then lets AppRunner.contactCard
        // find one that passes the class test.
        return AppRunner.contactCard(home, type::isInstance);
    }

    @Test
    public void meTabShowsTheProfileAndItsRowsOpenTheirScreens() {
        View me = tab("me").getView();
        // Settles so the profile load can fill in the avatar, name and number.
        AppRunner.settle(2000);
        assertNotNull(((ImageView) me.findViewById(R.id.home_me_avatar)).getDrawable());
        Store.User user = Store.userByPhone(PHONE);
        assertEquals("小明", ((TextView) me.findViewById(R.id.home_me_name)).getText().toString());
        // Only the part after the last colon is pinned to the stored bubbleNumber, so the label
        // before it can change.
        assertTrue(((TextView) me.findViewById(R.id.home_me_number)).getText().toString().endsWith(":" + user.profile.get("bubbleNumber")));
        me.findViewById(R.id.home_me_settings).performClick();
        // Settings and feedback are checked only by the class name in the started intent; neither
        // screen is started.
        assertEquals("com.obvanor.hi7.hi7client.activity.settings.SettingsActivity", AppRunner.nextStarted().getComponent().getClassName());
        me.findViewById(R.id.home_me_report).performClick();
        assertEquals("com.obvanor.hi7.hi7client.activity.settings.FeedBackActivity", AppRunner.nextStarted().getComponent().getClassName());
        // Mood and a topic row go into the Store before the info screen opens, so its load returns
        // them.
        user.profile.put("userMood", "今天很开心");
        Map<String, Object> topic = new LinkedHashMap<>();
        topic.put("tid", "1");
        topic.put("userId", String.valueOf(user.id));
        topic.put("summary", "周末去爬山");
        topic.put("viewNum", 5);
        Store.rows("dc").add(topic);
        me.findViewById(R.id.home_me_info).performClick();
        // AppRunner.start runs the intent the click started, so the info screen actually loads its
        // data.
        Activity info = AppRunner.start(AppRunner.nextStarted());
        AppRunner.settle(2000);
        assertEquals("心情：今天很开心", ((TextView) info.findViewById(R.id.my_information_mood_text)).getText().toString());
        assertTrue(shows(info, "周末去爬山"));
        me.findViewById(R.id.home_me_topic).performClick();
        Activity topics = AppRunner.start(AppRunner.nextStarted());
        AppRunner.settle(2000);
        // The topic's viewNum of 5 shows as its read count.
        assertEquals("5", ((TextView) topics.findViewById(R.id.txt_read_count)).getText().toString());
        assertTrue(shows(topics, "周末去爬山"));
        // Each of the three remaining rows opens an empty list that shows its placeholder text.
        assertTrue(shows(row(me, R.id.home_me_warrant), "还没有发布过通缉令"));
        assertTrue(shows(row(me, R.id.home_me_bottle), "还没有收到过时光瓶"));
        assertTrue(shows(row(me, R.id.home_me_bet), "还没有发起过打赌"));
    }

    /** Taps a row of the me tab and brings up the screen it opens, loaded. */
    private static Activity row(View me, int id) {
        me.findViewById(id).performClick();
        Activity screen = AppRunner.start(AppRunner.nextStarted());
        AppRunner.settle(2000);
        return screen;
    }

    /** Whether a view of the screen shows the text. */
    private static boolean shows(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches case-insensitively on text that contains the string, so a
        // longer label holding it also counts.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void settingsAboutRowOpensTheAboutScreenWithTheVersion() {
        AppRunner.click(open(SettingsActivity.class), R.id.settings_about);
        Intent about = AppRunner.nextStarted();
        // The about row starts an implicit intent; resolving it through the package manager sets
        // the component so that AppRunner.start can launch it.
        about.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(about, 0).getComponentInfo().getComponentName());
        Activity screen = AppRunner.start(about);
        assertEquals(AboutUsSettingActivity.class, screen.getClass());
        assertEquals("2.6.2", ((TextView) screen.findViewById(R.id.item__label4)).getText().toString());
    }

    @Test
    public void notificationSwitchesAreKeptAcrossARestart() {
        Activity settings = open(NotificationSettingsActivity.class);
        SwitchCompat sound = settings.findViewById(R.id.notification_sound);
        assertTrue(sound.isChecked());
        // The switch is marked pressed before the click, as it would be during a real touch.
        sound.setPressed(true);
        sound.performClick();
        settings.finish();
        // restore reloads the session, and the reopened screen must show sound off, so the change
        // survived.
        SessionManager.getInstance().restore();
        assertFalse(((SwitchCompat) open(NotificationSettingsActivity.class).findViewById(R.id.notification_sound)).isChecked());
    }

    @Test
    public void privacySwitchReachesTheServerAndGoesBackWhenTheServerCannotBeReached() {
        Activity privacy = open(PrivacyActivity.class);
        SwitchCompat search = privacy.findViewById(R.id.privacy_search_by_phone);
        assertTrue(search.isChecked());
        search.performClick();
        AppRunner.settle(1000);
        // The first click reaches the server and must set canSearch to false in the user's
        // profile.
        assertEquals(false, Store.userByPhone(PHONE).profile.get("canSearch"));
        // With the server stopped, the second click must fail and leave the switch off, and the
        // restored session must still hold canSearch false.
        stubserver.StubServer.stop();
        try {
            search.performClick();
            assertTrue(AppRunner.settleUntil(() -> !search.isChecked()));
            SessionManager.getInstance().restore();
            assertFalse(SessionManager.getInstance().getAccount().getSettings().isCanSearch());
        } finally {
            // Inside finally, so later tests get a running server even when an assertion fails.
            AppRunner.server();
        }
    }

    @Test
    public void feedbackIsSentAndStoredButAnEmptyOneIsRefused() {
        Activity feedback = open(FeedBackActivity.class);
        // Submitting with nothing typed must show the prompt toast and store no feedback.
        AppRunner.click(feedback, R.id.btn_submit);
        assertEquals("请填写反馈内容", AppRunner.toastText());
        assertTrue(Store.feedbacks().isEmpty());
        AppRunner.type(feedback, R.id.et_feedback_content, "希望增加夜间模式");
        AppRunner.settle(2500); // a second tap within 800 ms is dropped as a double tap
        AppRunner.click(feedback, R.id.btn_submit);
        AppRunner.settle(1000);
        // The stored feedback carries the typed text and the user's id as a string.
        assertEquals("希望增加夜间模式", Store.feedbacks().get(0).get("content"));
        assertEquals(String.valueOf(Store.userByPhone(PHONE).id), Store.feedbacks().get(0).get("userId"));
        assertEquals("您的反馈已受理", AppRunner.toastText());
    }

    @Test
    public void updateCheckSaysUpToDateUntilTheServerPublishesANewerVersion() {
        // With no release stored, the check must show no dialog; after a newer release is stored,
        // a second check must show one.
        CheckAppUpdate.checkForUpdate(true);
        AppRunner.settle(1000);
        assertTrue(noUpdateDialog());
        // Stores a newer android release so that the next check finds an update.
        Store.setRelease("android", 18, "2.7.0", "http://127.0.0.1/hi7.apk", "修复问题", false);
        CheckAppUpdate.checkForUpdate(true);
        AppRunner.settle(1000);
        assertFalse(noUpdateDialog());
    }

    private boolean noUpdateDialog() {
        // Any DialogFragment on home counts, so a dialog other than the update dialog would also
        // make this return false.
        for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) return false;
        }
        return true;
    }
}
