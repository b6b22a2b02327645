/*
 * Drives A's profile editing and B's view of it under Robolectric against the stub server. B is
 * registered first and A second, and A stays logged in at the start of each test. Each editing
 * test goes through the me tab into the editor, changes one group of fields through sub-screens
 * and dialogs, saves, and then checks the rows in Store and what the info screen shows after a
 * fresh login. The helpers share the home field, which every login replaces, and must run in
 * order: open a sub-screen, fill it, hand its result to the caller, then save. The last tests log
 * in as B to check what a stranger and a friend see on A's profile.
 */
package com.obvanor.hi7.hi7client;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.activity.contacts.SelectObjectsActivity;
import com.obvanor.hi7.hi7client.activity.im.ChatActivity;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.activity.information.AddFriendActivity;
import com.obvanor.hi7.hi7client.activity.information.CommonInformationActivity;
import com.obvanor.hi7.hi7client.activity.information.MyInformationActivity;
import com.obvanor.hi7.hi7client.activity.information.MyInformationEditActivity;
import com.obvanor.hi7.hi7client.activity.information.RemarksActivity;
import com.obvanor.hi7.hi7client.activity.login.LoginHelper;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.cards.card.AddContactsCard;

import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A edits their profile from the me tab; B sees A's profile. */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    private static final String PHONE_A = "13800000141";
    private static final String PHONE_B = "13800000142";

    /**
     * The current home screen; every login replaces it, so helpers that click on it must run after
     * the login they depend on.
     */
    private Activity home;
    /**
     * Server ids of A and B as strings, read from Store once both accounts exist; they serve as
     * chat targets and as the expected user id in the report intent.
     */
    private String idA;
    private String idB;

    @Before
    public void setUp() {
        // Starts the stub server and then empties its store, so no users or rows from an earlier
        // test reach this one.
        AppRunner.server();
        Store.reset();
        // B is registered first and its home screen is finished at once, so only A's session is
        // left on screen.
        AppRunner.register(PHONE_B, "secretb", "小红").finish();
        // Drops B's login, so the next registration runs as a new user rather than inside B's
        // session.
        LoginHelper.clearLoginState();
        home = AppRunner.register(PHONE_A, "secreta", "阿明");
        idA = String.valueOf(Store.userByPhone(PHONE_A).id);
        idB = String.valueOf(Store.userByPhone(PHONE_B).id);
    }

    @After
    public void tearDown() {
        // Gives work still queued by the last step up to 2000 ms to run before the next test
        // resets the store.
        AppRunner.settle(2000);
    }

    /** The profile editor, opened from the me tab's information row and its edit button. */
    private Activity editor() {
        // Picks the me tab by its tag. The short settle lets the me fragment attach before it is
        // looked up by the same tag.
        home.findViewById(R.id.home_tab_bar).findViewWithTag("me").performClick();
        AppRunner.settle(300);
        ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("me").getView()
                .findViewById(R.id.home_me_info).performClick();
        // The info screen loads its data first, hence the longer wait before its toolbar button is
        // clicked.
        Activity info = AppRunner.next();
        assertEquals(MyInformationActivity.class, info.getClass());
        AppRunner.settle(1500);
        shadowOf(info).clickMenuItem(R.id.tool_bar_right_button);
        Activity edit = AppRunner.next();
        assertEquals(MyInformationEditActivity.class, edit.getClass());
        AppRunner.settle(1500);
        return edit;
    }

    /** The class of the screen the app asked to start, without starting it. */
    private static String started() {
        // Waits for the click's work, then reads the class name of the next intent the app asked
        // for; if nothing was asked for, the chained call throws instead of returning a name.
        AppRunner.settle(600);
        return AppRunner.nextStarted().getComponent().getClassName();
    }

    /** Saves the editor and waits for it to close. */
    private static void save(Activity edit) {
        // The editor's toolbar button saves. The save is not immediate, so the loop polls in 100
        // ms steps until the activity finishes or 5000 ms pass, and the assertion fails if it
        // never closed.
        shadowOf(edit).clickMenuItem(R.id.tool_bar_right_button);
        for (int waited = 0; !edit.isFinishing() && waited < 5000; waited += 100) {
            AppRunner.settle(100);
        }
        assertTrue(edit.isFinishing());
    }

    /**
     * Reads a view's current text by id; the cast fails if the id is not a TextView in that
     * activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The profile as A reads it back from the server after logging out and in again. */
    private Activity profileAfterRelogin() {
        // Logs A out and in again, so home is replaced and the info screen loads what the server
        // holds. It then opens the me tab the same way editor() does.
        LoginHelper.clearLoginState();
        home = AppRunner.logIn(PHONE_A, "secreta");
        home.findViewById(R.id.home_tab_bar).findViewWithTag("me").performClick();
        AppRunner.settle(300);
        ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("me").getView()
                .findViewById(R.id.home_me_info).performClick();
        Activity info = AppRunner.next();
        // A longer wait than in editor(), since the callers read the info screen's text views
        // straight away.
        AppRunner.settle(2000);
        return info;
    }

    /** Opens the editor row's screen. */
    private static Activity open(Activity edit, int row) {
        // The click must start a screen. The screen is left open so that done() or deliverResult
        // can hand its result back to the editor.
        edit.findViewById(row).performClick();
        Activity screen = AppRunner.next();
        AppRunner.settle(1000);
        return screen;
    }

    /** Presses the screen's toolbar button and hands its result to the screen that opened it. */
    private static void done(Activity caller, Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.tool_bar_right_button);
        // The click sets the screen's result, and deliverResult passes it on to the caller.
        // Without this step the caller would never see the picked value.
        AppRunner.deliverResult(caller, screen);
    }

    /** Taps the row of the list (a ListView or a RecyclerView) that shows the text, waiting up to 5 s. */
    private static void tap(Activity screen, int listId, String text) {
        // Each pass forces a layout at a fixed 720 by 4000 pixels, so rows loaded since the last
        // pass are bound as children before they are searched.
        ViewGroup list = screen.findViewById(listId);
        for (int waited = 0; waited < 5000; waited += 250) {
            AppRunner.settle(250);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 4000);
            // Only the first child that contains the text is tapped. findViewsWithText matches a
            // case-insensitive substring, so any row whose text contains the search text counts.
            for (int i = 0; i < list.getChildCount(); i++) {
                ArrayList<View> found = new ArrayList<>();
                list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                if (found.isEmpty()) continue;
                // ListView rows report taps through the list's item listener, which
                // performItemClick calls with the row's adapter position. RecyclerView rows are
                // clicked directly.
                if (list instanceof AdapterView) {
                    AdapterView<?> adapterView = (AdapterView<?>) list;
                    adapterView.performItemClick(list.getChildAt(i), adapterView.getPositionForView(list.getChildAt(i)), 0);
                } else {
                    list.getChildAt(i).performClick();
                }
                AppRunner.settle(300);
                return;
            }
        }
        // Reached only after 20 passes of 250 ms in which no row showed the text.
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void nicknameSexAndMoodAreSavedAndReadBack() {
        Activity edit = editor();
        ((TextView) edit.findViewById(R.id.my_edit_information_nick_text)).setText("阿明明");
        edit.findViewById(R.id.my_edit_information_sex).performClick();
        AppRunner.settle(300);
        // The sex dialog's options carry integer tags. The assertions below show that tag 0 ends
        // up as 男 on screen and as "1" in the stored userSex.
        AppRunner.dialogView(edit).findViewWithTag(0).performClick();
        AppRunner.settle(300);
        AppRunner.dialogView(edit).findViewById(R.id.alert_dialog_button_ok).performClick();
        AppRunner.settle(300);
        assertEquals("男", text(edit, R.id.my_edit_information_sex_text));
        Activity mood = open(edit, R.id.my_edit_information_mood);
        AppRunner.type(mood, R.id.mood_edit, "今天很开心");
        // done clicks the mood screen's button and delivers its result, so the mood is on the
        // editor before the assertion and before save.
        done(edit, mood);
        assertEquals("今天很开心", text(edit, R.id.my_edit_information_mood_text));
        save(edit);
        // Read from Store only after save() has seen the editor finish.
        assertEquals("阿明明", Store.userByPhone(PHONE_A).profile.get("nickName"));
        assertEquals("1", Store.userByPhone(PHONE_A).profile.get("userSex"));
        Activity info = profileAfterRelogin();
        // The info screen puts a label before the mood and shows the nickname as its title.
        assertEquals("心情：今天很开心", text(info, R.id.my_information_mood_text));
        assertEquals("阿明明", info.getTitle().toString());
    }

    @Test
    public void anotherUsersInfoArrivingWhileEditingIsNotSavedAsMine() {
        // Gives B's server profile a mood that A never set, so it can be recognised if it leaks
        // into A's save.
        Store.userByPhone(PHONE_B).profile.put("userMood", "小红的心情");
        Activity edit = editor();
        // Fetches B's info while A's editor is open. The editor must keep A's own fields and not
        // take B's that arrive meanwhile.
        ContactManager.getInstance().refreshUserInfo(idB);
        AppRunner.settle(1500);
        edit.findViewById(R.id.my_edit_information_sex).performClick();
        AppRunner.settle(300);
        AppRunner.dialogView(edit).findViewWithTag(0).performClick();
        AppRunner.settle(300);
        AppRunner.dialogView(edit).findViewById(R.id.alert_dialog_button_ok).performClick();
        // Only the sex is changed, so the save carries the editor's other fields as they stand.
        // assertFalse is used because A has no mood value of its own to compare with.
        save(edit);
        assertFalse("小红的心情".equals(Store.userByPhone(PHONE_A).profile.get("userMood")));
    }

    @Test
    public void aBirthdayUnderTwelveIsRefusedAndAnOlderOneIsSaved() {
        Activity edit = editor();
        Activity birthday = open(edit, R.id.my_edit_information_birthday);
        DatePicker picker = birthday.findViewById(R.id.my_edit_information_birthday_dp);
        // Five years before the current year is under the twelve-year minimum, so the button shows
        // a toast and leaves the screen open.
        picker.updateDate(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 5, 0, 1);
        shadowOf(birthday).clickMenuItem(R.id.tool_bar_right_button);
        // The toast uses a custom view, so its text is read from the toast_tips view inside it.
        assertEquals("此应用需要你年满12岁", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tips)).getText().toString());
        assertFalse(birthday.isFinishing());
        // DatePicker counts months from 0, so month 6 is July and the editor shows 1995-7-14 with
        // no leading zeros.
        picker.updateDate(1995, 6, 14);
        done(edit, birthday);
        assertEquals("1995-7-14", text(edit, R.id.my_edit_information_birthday_text));
        save(edit);
        assertEquals("1995-7-14", Store.userByPhone(PHONE_A).profile.get("birthday"));
        // 14 July gives 巨蟹座, which the info screen shows as the constellation for the stored
        // birthday.
        assertEquals("巨蟹座", text(profileAfterRelogin(), R.id.my_information_constellation_text));
    }

    @Test
    public void areaAndHometownArePickedFromTheRegionList() {
        Activity edit = editor();
        Activity region = open(edit, R.id.my_edit_information_area);
        // Each tap goes one level down the region list: country, then province, then city.
        tap(region, R.id.list, "中国");
        tap(region, R.id.list, "广东");
        tap(region, R.id.list, "广州");
        // No toolbar button is pressed here. The Store check that follows, made before save, shows
        // the area is sent as soon as the result arrives.
        AppRunner.deliverResult(edit, region);
        AppRunner.settle(1000);
        assertEquals("广东广州", text(edit, R.id.my_edit_information_area_text));
        assertEquals("广东广州", Store.userByPhone(PHONE_A).profile.get("locationDesc"));
        Activity hometown = open(edit, R.id.my_edit_information_hometown);
        tap(hometown, R.id.list, "美国");
        tap(hometown, R.id.list, "加利福尼亚");
        tap(hometown, R.id.list, "洛杉矶");
        AppRunner.deliverResult(edit, hometown);
        save(edit);
        // The hometown is stored as country, province and city joined with no separator.
        assertEquals("美国加利福尼亚洛杉矶", Store.userByPhone(PHONE_A).profile.get("regionName"));
        Activity info = profileAfterRelogin();
        // endsWith because the info rows put a label before the value.
        assertTrue(text(info, R.id.my_information_area_text).endsWith("广东广州"));
        assertTrue(text(info, R.id.my_information_hometown_text).endsWith("美国加利福尼亚洛杉矶"));
        AppRunner.switchTo(PHONE_B, "secretb");
        assertEquals("", Store.userByPhone(PHONE_B).profile.get("locationDesc")); // B's device has no fix, and A's area stays A's
    }

    @Test
    public void aSchoolWithItsYearIsSavedAsTheUsersSchool() {
        Activity edit = editor();
        Activity schools = open(edit, R.id.my_edit_information_school);
        // The school list's add row opens a detail screen, and the detail's name row opens a
        // search screen.
        tap(schools, R.id.add_school_list, "添加学校");
        Activity detail = AppRunner.next();
        detail.findViewById(R.id.add_school_detail_text).performClick();
        Activity search = AppRunner.next();
        AppRunner.type(search, R.id.et_school_name, "复旦");
        tap(search, R.id.rv_school, "复旦大学");
        // The picked school goes back to the detail screen, which stays open for the year.
        AppRunner.deliverResult(detail, search);
        // The year row opens an AlertDialog. Its positive button accepts the preset value, which
        // the next assertion shows is the current year.
        detail.findViewById(R.id.add_school_detail_ll).performClick();
        AppRunner.settle(300);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle(300);
        String year = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
        assertEquals(year, text(detail, R.id.add_school_detail_time_text));
        // Results go back up the chain in order: detail to school list, then school list to
        // editor.
        done(schools, detail);
        done(edit, schools);
        assertEquals("复旦大学", text(edit, R.id.my_edit_information_school_text));
        save(edit);
        // Schools are kept in their own userSchool table, not in the profile map. After the reset,
        // the first row can only be this one.
        Map<String, Object> row = Store.rows("userSchool").get(0);
        assertEquals("复旦大学", row.get("schoolName"));
        assertEquals(year, row.get("enrollmentTime"));
        assertTrue(text(profileAfterRelogin(), R.id.my_information_school_text).endsWith("复旦大学"));
    }

    @Test
    public void aProfessionIsPickedFromTheIndustryList() {
        Activity edit = editor();
        // Opening the profession screen starts the industry picker at once, so the next activity
        // is the picker and not a screen opened by a click.
        Activity profession = open(edit, R.id.my_edit_information_profession);
        Activity select = AppRunner.next();
        // Two levels: an industry type, then a detail type within it.
        tap(select, R.id.rv_profession_type, "金融");
        tap(select, R.id.rv_profession_detail_type, "证券");
        AppRunner.deliverResult(profession, select);
        AppRunner.type(profession, R.id.et_company_name, "嗨七科技");
        AppRunner.type(profession, R.id.et_profession_name, "分析师");
        done(edit, profession);
        save(edit);
        assertEquals("嗨七科技", Store.userByPhone(PHONE_A).profile.get("company"));
        assertEquals("分析师", Store.userByPhone(PHONE_A).profile.get("profession"));
        // industryId is set only by the two picks, not by the typed company or title.
        assertEquals("202", Store.userByPhone(PHONE_A).profile.get("industryId"));
        // The info row joins company and title with a space.
        assertTrue(text(profileAfterRelogin(), R.id.my_information_profession_text).endsWith("嗨七科技 分析师"));
    }

    @Test
    public void booksFilmsMusicAndTagsComeFromTheLibrariesPlusACustomOne() {
        Activity edit = editor();
        Activity books = open(edit, R.id.my_edit_information_book);
        tap(books, R.id.add_edit_book_list, "三体");
        // The custom entry screen adds a title of the user's own.
        books.findViewById(R.id.edit_information_custom_text).performClick();
        Activity custom = AppRunner.next();
        AppRunner.type(custom, R.id.edit_information_book_detail_et, "我的日记");
        done(books, custom);
        // The custom title joins the list only after its result is delivered, and it is then
        // tapped to pick it like a library item.
        tap(books, R.id.add_edit_book_list, "我的日记");
        done(edit, books);
        Activity films = open(edit, R.id.my_edit_information_movie);
        tap(films, R.id.add_edit_movie_list, "千与千寻");
        done(edit, films);
        Activity music = open(edit, R.id.my_edit_information_music);
        music.findViewById(R.id.edit_information_custom_text).performClick();
        Activity song = AppRunner.next();
        AppRunner.type(song, R.id.edit_information_book_detail_et, "后来的我们");
        done(music, song);
        tap(music, R.id.add_edit_music_list, "后来的我们");
        done(edit, music);
        done(edit, open(edit, R.id.my_edit_information_music)); // closed without a tap: the library's 后来 stays unpicked
        Activity tags = open(edit, R.id.my_edit_information_character);
        tap(tags, R.id.add_edit_book_list, "吃货");
        done(edit, tags);
        save(edit);
        Map<String, Object> profile = Store.userByPhone(PHONE_A).profile;
        // Books are stored comma-joined, with the custom title before the library pick that was
        // made earlier.
        assertEquals("我的日记,三体", profile.get("hobbyBook"));
        assertEquals("千与千寻", profile.get("hobbyMovie"));
        assertEquals("后来的我们", profile.get("hobbyMusic"));
        assertEquals("吃货", profile.get("tag"));
        Activity info = profileAfterRelogin();
        // Four hobbies: two books, one film and one song. The tag is counted on its own.
        assertEquals("4", text(info, R.id.tl_hobby_count_text));
        assertEquals("1", text(info, R.id.tl_tag_count_text));
    }

    /** A's profile as B, a stranger, opens it from the phone contacts of the contacts screen. */
    private Activity strangerProfileOfA() {
        // Puts A into the device's phone book, so B's phone-contacts list can offer A.
        AppRunner.phoneBook("阿明", PHONE_A);
        // Logs A out and B in; home becomes B's home screen.
        LoginHelper.clearLoginState();
        home = AppRunner.logIn(PHONE_B, "secretb");
        home.findViewById(R.id.home_tab_bar).findViewWithTag("contacts").performClick();
        AppRunner.contactCard(home, AddContactsCard.class::isInstance).performClick();
        Activity contacts = AppRunner.next();
        AppRunner.settle(1500);
        // Opens the screen of phone contacts, where A is tapped by nickname.
        contacts.findViewById(R.id.item_contacts_home_nof_friend).performClick();
        Activity local = AppRunner.next();
        tap(local, R.id.contacts_search_result_list, "阿明");
        Activity profile = AppRunner.next();
        AppRunner.settle(1500);
        assertEquals(CommonInformationActivity.class, profile.getClass());
        return profile;
    }

    @Test
    public void aStrangerOpensTheProfileFromTheContactsListAndSeesTheAddButton() {
        Activity profile = strangerProfileOfA();
        assertEquals("阿明", text(profile, R.id.friend_name));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.stranger_add).getVisibility());
        // A stranger's layout has no chat button at all, so the lookup returns null rather than a
        // hidden view.
        assertNull(profile.findViewById(R.id.friend_chat));
        profile.findViewById(R.id.stranger_add).performClick();
        assertEquals(AddFriendActivity.class, AppRunner.next().getClass());
    }

    /** The report screen and report/edit are the forum's (ForumTest): this checks what the profile hands them. */
    @Test
    public void reportingFromTheProfileAsksTheReportScreenForThatUser() {
        strangerProfileOfA().findViewById(R.id.stranger_report).performClick();
        AppRunner.settle(600);
        Intent asked = AppRunner.nextStarted();
        // The report screen may be asked for by class or by action, so the target is read from
        // whichever the intent carries. The pattern accepts Report with or without the Activity
        // suffix.
        String target = asked.getComponent() != null ? asked.getComponent().getClassName() : asked.getAction();
        assertTrue(target, target.matches(".*\\.activity\\.information\\.Report(Activity)?"));
        // The report must be about A, the profile's owner, not about B, who is reporting.
        assertEquals(idA, asked.getStringExtra("intent_key_user_id"));
    }

    @Test
    public void aFriendOpensTheProfileFromAChatAndSeesRemarkChatAndShareCard() {
        // Each call makes one direction of the friendship, so both are needed.
        AppRunner.befriend(idA, idB);
        AppRunner.befriend(idB, idA);
        // A first sends B a message, so that B's chat with A holds a message from A whose head
        // image can be clicked.
        ChatLauncher.startPrivateChat(idB, "小红");
        // startPrivateChat only asks for the chat screen; start builds the asked intent into a
        // running activity.
        Activity chatOfA = AppRunner.start(AppRunner.nextStarted());
        ((TextView) chatOfA.findViewById(R.id.et_content)).setText("你好");
        chatOfA.findViewById(R.id.btn_send).performClick();
        AppRunner.settle(1000);
        chatOfA.finish();
        LoginHelper.clearLoginState();
        home = AppRunner.logIn(PHONE_B, "secretb");
        ChatLauncher.startPrivateChat(idA, "阿明");
        Activity chat = AppRunner.start(AppRunner.nextStarted());
        AppRunner.settle(1000);
        View head = null;
        RecyclerView list = chat.findViewById(R.id.listView);
        // Polls for up to 5000 ms, forcing a layout each pass, until the first message cell
        // exists; it is taken as A's message.
        for (int waited = 0; head == null && waited < 5000; waited += 250) {
            AppRunner.settle(250);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 2000);
            head = list.getChildCount() > 0 ? list.getChildAt(0).findViewById(R.id.cell_message_head_image) : null;
        }
        // If no cell appeared, head is still null and the click throws.
        head.performClick();
        Activity profile = AppRunner.next();
        AppRunner.settle(1500);
        assertEquals(CommonInformationActivity.class, profile.getClass());
        profile.findViewById(R.id.friend_remarks).performClick();
        // started() reads intents without starting them, so the profile stays the screen that
        // receives the next clicks.
        assertEquals(RemarksActivity.class.getName(), started());
        profile.findViewById(R.id.friend_chat).performClick();
        assertEquals(ChatActivity.class.getName(), started());
        shadowOf(profile).clickMenuItem(R.id.tool_bar_right_button);
        AppRunner.settle(300);
        // The toolbar's dialog lists its options by tag, and tag 0 is the recommend-to-a-friend
        // entry.
        View share = AppRunner.dialogView(profile).findViewWithTag(0);
        assertEquals("推荐给好友", ((TextView) share).getText().toString());
        share.performClick();
        assertEquals(SelectObjectsActivity.class.getName(), started());
    }
}
