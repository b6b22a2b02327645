/*
 * Drives the app's contacts screens end to end against the stub server that AppRunner.server
 * starts and the tables it keeps in Store. setUp rebuilds the same world for every test: B
 * registered first, then a phone book holding B's number and an unregistered one, then A
 * registered and logged in. Helpers lead from the home screen's contacts tab to the contacts
 * screen, poll list rows by displayed name and change the logged-in user. Tests then check both
 * what the screens show and the friend and friendRequest rows in Store. setUp fills home, idA and
 * idB, which the helpers and tests read.
 */
package com.obvanor.hi7.hi7client;

import android.app.Activity;
import android.app.NotificationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.activity.contacts.LocalContactActivity;
import com.obvanor.hi7.hi7client.activity.contacts.NewFriendAddActivity;
import com.obvanor.hi7.hi7client.activity.contacts.SelectFriendsActivity;
import com.obvanor.hi7.hi7client.activity.im.ChatActivity;
import com.obvanor.hi7.hi7client.activity.information.AddFriendActivity;
import com.obvanor.hi7.hi7client.activity.information.CommonInformationActivity;
import com.obvanor.hi7.hi7client.activity.information.RemarksActivity;
import com.obvanor.hi7.hi7client.activity.login.LoginHelper;
import com.obvanor.hi7.hi7client.cards.card.AddContactsCard;
import com.obvanor.hi7.hi7client.cards.card.BaseCard;
import com.obvanor.hi7.hi7client.cards.card.FriendCard;
import com.obvanor.hi7.hi7client.widget.ContactItemView;
import com.obvanor.hi7.hi7client.widget.SearchBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts and friends, as two new users A and B get them. */
@RunWith(AppTestRunner.class)
public class ContactsTest {

    /**
     * Phone numbers double as login names for register and switchTo; PHONE_B is also the number in
     * A's phone book that matches a registered user.
     */
    private static final String PHONE_A = "13800000081";
    private static final String PHONE_B = "13800000082";

    /**
     * The current home screen. switchTo replaces it whenever the logged-in user changes, so
     * contactsHome starts from that user's home.
     */
    private Activity home;
    /**
     * Store user ids held as strings, because they are compared with friend rows by equals and
     * written into request rows.
     */
    private String idA;
    private String idB;

    @Before
    public void setUp() {
        AppRunner.server();
        // Clears rows left by earlier tests before any user is registered.
        Store.reset();
        // B exists before A's phone book is matched. B's home screen is finished at once.
        AppRunner.register(PHONE_B, "secretb", "小红").finish();
        // Clears B's login so A's registration does not start from B's session.
        LoginHelper.clearLoginState();
        // Set before A registers: B's number under the local name 红红, and a number no user has
        // under 老王.
        AppRunner.phoneBook("红红", PHONE_B, "老王", "13900000000");
        home = AppRunner.register(PHONE_A, "secreta", "阿明");
        // Ids are read from Store after both sign-ups, so they are the server's own.
        idA = String.valueOf(Store.userByPhone(PHONE_A).id);
        idB = String.valueOf(Store.userByPhone(PHONE_B).id);
    }

    @After
    public void tearDown() {
        // Gives pending posted work two seconds to run before the next test resets the store.
        AppRunner.settle(2000);
    }

    /** The contacts screen, opened from the home screen's "add contacts" card. */
    private Activity contactsHome() {
        // Switches the home screen to its contacts tab before the card is looked up on it.
        home.findViewById(R.id.home_tab_bar).findViewWithTag("contacts").performClick();
        View card = AppRunner.contactCard(home, AddContactsCard.class::isInstance);
        card.performClick();
        // The screen the card opened. The 1.5 s settle gives its lists time to load before callers
        // read them.
        Activity contacts = AppRunner.next();
        AppRunner.settle(1500);
        return contacts;
    }

    /** The row of the list that shows the name, waiting up to 8 s; else null. */
    private static ContactItemView row(ListView list, String name) {
        // Polls in 250 ms steps, at most 32 rounds (8000 / 250), because rows can appear only
        // after server replies arrive.
        for (int waited = 0; waited < 8000; waited += 250) {
            AppRunner.settle(250);
            // Measures and lays out the list at 720 x 4000 px each round, because a ListView only
            // creates child views for rows that fit its laid-out height; a row past 4000 px would
            // never be found.
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                // Exact match on the nick text. Children that are not ContactItemView, such as
                // group headers, are skipped.
                if (child instanceof ContactItemView && name.equals(text(child, R.id.item_holder_contact_nick))) {
                    return (ContactItemView) child;
                }
            }
        }
        // Returns null once time runs out. assertNull relies on this to prove a row is gone, and
        // callers chaining findViewById on it fail with a NullPointerException.
        return null;
    }

    /** Taps the list's row that shows the name. */
    private static void tap(ListView list, String name) {
        ContactItemView row = row(list, name);
        // performItemClick with the row's adapter position runs the list's item-click listener,
        // which a plain click on the child would not reach.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /**
     * The cast is unchecked, so the id must name a TextView inside the view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void phoneContactsShowTheRegisteredContactWithAnAddButton() {
        Activity contacts = contactsHome();
        // This entry opens the phone contacts screen, as the class check confirms.
        contacts.findViewById(R.id.item_contacts_home_nof_friend).performClick();
        Activity local = AppRunner.next();
        assertEquals(LocalContactActivity.class, local.getClass());
        ContactItemView b = row(local.findViewById(R.id.contacts_search_result_list), "红红");
        assertNotNull(b);
        // B is registered, so B's row keeps the local name as its title and shows the app label
        // with B's own nickname, plus an add button.
        assertEquals("嗨7: 小红", text(b, R.id.item_holder_contact_right_text));
        assertEquals("添加", text(b, R.id.item_holder_contact_right_button));
        assertEquals(View.VISIBLE, b.findViewById(R.id.item_holder_contact_right_button).getVisibility());
        ContactItemView stranger = row(local.findViewById(R.id.contacts_search_result_list), "老王");
        // The unregistered number gets an invite button instead; tapping it opens an invitation
        // screen for that number.
        assertEquals("邀请", text(stranger, R.id.item_holder_contact_right_button));
        stranger.findViewById(R.id.item_holder_contact_right_button).performClick();
        Activity invitation = AppRunner.next();
        assertEquals("13900000000", text(invitation.getWindow().getDecorView(), R.id.invitation_mobile));
        invitation.findViewById(R.id.invitation_send).performClick();
        // Sending the invitation starts an intent whose data is an smsto: URI with the number.
        assertEquals("smsto:13900000000", AppRunner.nextStarted().getDataString());
    }

    /** Logs out and logs in as the other user. */
    private void switchTo(String phone, String password) {
        home = AppRunner.switchTo(phone, password);
        // Later AppRunner.next calls then see only screens the test itself opens.
        while (AppRunner.nextStarted() != null) {
            // drops what the login started besides the home screen
        }
    }

    /** Makes A and B friends on the server, then logs A in again so the app loads them. */
    private void befriendAndLogInA() {
        // Both directions are written because a friendship is checked as one friend row per side
        // (see friends).
        AppRunner.befriend(idA, idB);
        AppRunner.befriend(idB, idA);
        switchTo(PHONE_A, "secreta");
    }

    private Activity newFriends() {
        contactsHome().findViewById(R.id.contacts_search_new_friend).performClick();
        Activity screen = AppRunner.next();
        assertEquals(NewFriendAddActivity.class, screen.getClass());
        return screen;
    }

    private static boolean friends(String userId, String friendId) {
        // Iterates over a copy so rows added meanwhile cannot break the loop with a
        // ConcurrentModificationException.
        for (Map<String, Object> row : new ArrayList<>(Store.rows("friend"))) {
            // Directed check: friends(a, b) matches only the row whose userId is a and whose
            // friendId is b.
            if (userId.equals(row.get("userId")) && friendId.equals(row.get("friendId"))) return true;
        }
        return false;
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.contacts_search_result_list);
    }

    @Test
    public void friendRequestWithItsMessageShowsOnTheOtherUsersNewFriendsScreen() {
        Activity contacts = contactsHome();
        contacts.findViewById(R.id.item_contacts_home_nof_friend).performClick();
        Activity local = AppRunner.next();
        row(list(local), "红红").findViewById(R.id.item_holder_contact_right_button).performClick();
        Activity add = AppRunner.next();
        assertEquals(AddFriendActivity.class, add.getClass());
        // An empty verify message comes first: the send is refused, the screen stays open and no
        // friendRequest row is written.
        AppRunner.type(add, R.id.add_friend_verify_msg, "");
        shadowOf(add).clickMenuItem(R.id.tool_bar_right_button);
        AppRunner.settle(500);
        assertFalse(add.isFinishing());
        assertTrue(Store.rows("friendRequest").isEmpty());
        AppRunner.type(add, R.id.add_friend_verify_msg, "我是阿明，加个好友");
        shadowOf(add).clickMenuItem(R.id.tool_bar_right_button);
        AppRunner.settle(1500);
        assertTrue(add.isFinishing());
        // 2002 is the result the add screen finishes with after sending. Delivering it to the
        // phone contacts screen makes that screen hide B's add button.
        assertEquals(2002, shadowOf(add).getResultCode());
        AppRunner.deliverResult(local, add);
        assertTrue(AppRunner.settleUntil(() -> row(list(local), "红红").findViewById(R.id.item_holder_contact_right_button).getVisibility() == View.GONE, 5000));

        // As B, the request must arrive as exactly one notification naming A.
        switchTo(PHONE_B, "secretb");
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertTrue(AppRunner.settleUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1));
        assertEquals("阿明 请求添加您为好友", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());
        // The new-friend badge on B's contacts screen counts the one pending request.
        assertEquals("1", text(contactsHome().getWindow().getDecorView(), R.id.contacts_search_new_friend_count));
        ListView requests = newFriends().findViewById(R.id.listView);
        ContactItemView a = row(requests, "阿明");
        // The request row shows A's message as its hint next to an accept button. Tapping the row
        // itself opens A's profile, which must show the message too.
        assertEquals("我是阿明，加个好友", text(a, R.id.item_holder_contact_hint));
        assertEquals("接受", text(a, R.id.item_holder_contact_right_button));
        tap(requests, "阿明");
        Activity profile = AppRunner.next();
        assertTrue(AppRunner.settleUntil(() -> AppRunner.shows(profile.getWindow().getDecorView(), "我是阿明，加个好友"), 5000));
    }

    @Test
    public void acceptingARequestMakesBothFriendsAndOpensTheirChat() {
        // The request is written straight into Store as A asking B, so the test starts on B's side
        // without driving A's screens.
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("userId", idA);
        request.put("friendId", idB);
        request.put("msg", "你好");
        Store.rows("friendRequest").add(request);
        switchTo(PHONE_B, "secretb");
        Activity newFriends = newFriends();
        // Accept opens a chat and finishes the new-friends screen. Both directed friend rows must
        // then exist, and A must be listed on B's contacts screen.
        row(newFriends.findViewById(R.id.listView), "阿明").findViewById(R.id.item_holder_contact_right_button).performClick();
        Activity chat = AppRunner.next();
        assertEquals(ChatActivity.class, chat.getClass());
        assertTrue(newFriends.isFinishing());
        assertTrue(friends(idA, idB));
        assertTrue(friends(idB, idA));
        assertNotNull(row(list(contactsHome()), "阿明"));
    }

    @Test
    public void aRequestAcceptedOnTheOtherDeviceShowsTheNewFriendOnTheOpenContactsScreen() throws Exception {
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("userId", idA);
        request.put("friendId", idB);
        Store.rows("friendRequest").add(request);
        Activity contacts = contactsHome();
        // Accepts as B through the API with the token AppRunner.otherDeviceToken gives for B,
        // while A's contacts screen stays open. B's row must then appear without reopening that
        // screen.
        AppRunner.post("userFriend/addFriend.action", "userFriendId=" + idA + "&STOKEN=" + AppRunner.otherDeviceToken(PHONE_B));
        assertNotNull(row(list(contacts), "小红"));
    }

    @Test
    public void friendListsShowEachOtherUnderTheirLetterWithTheCountAndTheContactsTabShowsTheCard() {
        befriendAndLogInA();
        Activity contacts = contactsHome();
        ContactItemView b = row(list(contacts), "小红");
        // Rows are grouped by the pinyin initial of the name: 小红 under X here, 阿明 under A below.
        assertEquals("X", text(b, R.id.item_holder_contact_group));
        assertEquals(View.VISIBLE, b.findViewById(R.id.item_holder_contact_group).getVisibility());
        // The count line reads 1位联系人 for one friend; the removal test expects 0位联系人.
        assertEquals("1位联系人", ((TextView) contacts.findViewById(R.id.contacts_search_result_count)).getText().toString());
        // Once A has a friend, the contacts tab of A's home screen offers a FriendCard.
        assertNotNull(AppRunner.contactCard(home, FriendCard.class::isInstance));

        switchTo(PHONE_B, "secretb");
        assertEquals("A", text(row(list(contactsHome()), "阿明"), R.id.item_holder_contact_group));
    }

    @Test
    public void remarkSetOnTheFriendsProfileShowsInTheList() {
        befriendAndLogInA();
        tap(list(contactsHome()), "小红");
        Activity profile = AppRunner.next();
        assertEquals(CommonInformationActivity.class, profile.getClass());
        AppRunner.settle(1500);
        profile.findViewById(R.id.friend_remarks).performClick();
        Activity remarks = AppRunner.next();
        assertEquals(RemarksActivity.class, remarks.getClass());
        AppRunner.type(remarks, R.id.remarks_nickname, "红姐");
        shadowOf(remarks).clickMenuItem(R.id.tool_bar_right_button);
        AppRunner.settle(1500);
        assertTrue(remarks.isFinishing());
        // The list then shows the remark 红姐 in place of B's nickname.
        assertNotNull(row(list(contactsHome()), "红姐"));
    }

    @Test
    public void globalSearchFindsAFriendByNicknameAndAUserByNumberAndSaysWhenNobodyHasTheNumber() {
        befriendAndLogInA();
        Activity contacts = contactsHome();
        // A synthetic ACTION_UP at (0, 0) is dispatched to the search bar to open the search
        // screen.
        contacts.findViewById(R.id.contacts_search_search_bar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Activity search = AppRunner.next();
        SearchBar bar = search.findViewById(R.id.contacts_search_search_bar);
        bar.setText("小红");
        // A friend's nickname lists that friend under a 好友 group header, with no search action
        // needed.
        assertEquals("好友", text(row(list(search), "小红"), R.id.item_holder_contact_group));

        bar.setText(PHONE_B);
        AppRunner.settle(500);
        // A full registered number, searched with the IME search action, opens that user's
        // profile, identified by its intent_key_user_id extra.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity profile = AppRunner.next();
        assertEquals(idB, profile.getIntent().getStringExtra("intent_key_user_id"));

        bar.setText("13900000000");
        AppRunner.settle(500);
        // For a number no user has, the invitation view is GONE until the search runs and VISIBLE
        // after it, and no screen is started.
        View invitation = search.findViewById(R.id.contacts_search_invitation);
        assertEquals(View.GONE, invitation.getVisibility());
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRunner.settle(1500);
        assertEquals(View.VISIBLE, invitation.getVisibility());
        assertNull(AppRunner.nextStarted());
    }

    @Test
    public void globalSearchFindsAFriendWithARemarkByHisHi7Number() {
        AppRunner.befriend(idA, idB);
        // Puts the remark on the last friend row after befriend(idA, idB), which the test takes to
        // be A's row for B, before the reverse row is added.
        Store.rows("friend").get(Store.rows("friend").size() - 1).put("remark", "红姐");
        AppRunner.befriend(idB, idA);
        switchTo(PHONE_A, "secreta");
        Activity contacts = contactsHome();
        contacts.findViewById(R.id.contacts_search_search_bar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Activity search = AppRunner.next();
        ((SearchBar) search.findViewById(R.id.contacts_search_search_bar)).setText((String) Store.userByPhone(PHONE_B).profile.get("bubbleNumber"));
        // Searched by B's bubbleNumber profile field; the row must be titled by the remark.
        assertNotNull(row(list(search), "红姐"));
    }

    @Test
    public void friendPickerHandsTheChosenFriendToTheChatsCardDialog() {
        befriendAndLogInA();
        home.findViewById(R.id.home_tab_bar).findViewWithTag("contacts").performClick();
        ((BaseCard) AppRunner.contactCard(home, FriendCard.class::isInstance)).onCardClick();
        // onCardClick is called on the FriendCard directly instead of a view click, and the screen
        // it opens is taken as the chat.
        Activity chat = AppRunner.next();
        chat.findViewById(R.id.btn_more).performClick();
        AppRunner.settle(300);
        // 名片 is an item in the chat's more panel; clickItem climbs from its text up to the adapter
        // row.
        clickItem(chat.getWindow().getDecorView(), "名片");
        Activity picker = AppRunner.next();
        assertEquals(SelectFriendsActivity.class, picker.getClass());
        tap(picker.findViewById(R.id.listView), "小红");
        AppRunner.settle(500);
        ArrayList<View> shown = new ArrayList<>();
        // Choosing a friend shows a dialog on the picker that must contain the friend's nickname.
        AppRunner.dialogView(picker).findViewsWithText(shown, "小红", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(shown.isEmpty());
    }

    /** Clicks the adapter item that shows the text. */
    private static void clickItem(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match and climbs parents to the direct child of an AdapterView, since
        // performItemClick needs that child and its position.
        View item = found.get(0);
        while (!(item.getParent() instanceof AdapterView)) item = (View) item.getParent();
        AdapterView<?> adapterView = (AdapterView<?>) item.getParent();
        adapterView.performItemClick(item, adapterView.getPositionForView(item), 0);
        AppRunner.settle(300);
    }

    @Test
    public void removingAFriendDropsThemFromTheList() {
        befriendAndLogInA();
        tap(list(contactsHome()), "小红");
        Activity profile = AppRunner.next();
        AppRunner.settle(1500);
        // The toolbar menu opens a sheet. Its item tagged 2 followed by the confirm dialog's OK
        // removes the friend and closes the profile.
        shadowOf(profile).clickMenuItem(R.id.tool_bar_right_button);
        AppRunner.settle(300);
        AppRunner.dialogView(profile).findViewWithTag(2).performClick();
        AppRunner.settle(300);
        AppRunner.dialogView(profile).findViewById(R.id.alert_dialog_button_ok).performClick();
        AppRunner.settle(1500);
        assertTrue(profile.isFinishing());
        // Only A's side is checked: the row from idA to idB must be gone.
        assertFalse(friends(idA, idB));
        Activity contacts = contactsHome();
        assertNull(row(list(contacts), "小红"));
        assertEquals("0位联系人", ((TextView) contacts.findViewById(R.id.contacts_search_result_count)).getText().toString());
    }
}
