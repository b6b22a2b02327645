/*
 * Drives the app's group screens end to end under Robolectric against a local server whose data
 * lives in Store, checking both what the screens show and the rows they leave behind. setUp resets
 * the Store, registers three users and leaves A logged in. Tests then move between users with
 * AppRunner.switchTo to act as creator, member or applicant. Screens are opened through
 * ActivityManager actions or taken from AppRunner.next, and AppRunner.settle and settleUntil
 * advance time until the asynchronous server calls land. The private helpers read group and
 * membership rows, find list rows by the nickname they show, and walk view trees by text.
 */
package com.obvanor.hi7.hi7client;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.hi7client.activity.group.ApplyJoinGroupActivity;
import com.obvanor.hi7.hi7client.activity.group.CreateGroupActivity;
import com.obvanor.hi7.hi7client.activity.group.GroupDataActivity;
import com.obvanor.hi7.hi7client.activity.group.fragment.HotGroupFragment;
import com.obvanor.hi7.hi7client.activity.group.fragment.NewGroupFragment;
import com.obvanor.hi7.hi7client.activity.im.ChatActivity;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.activity.login.LoginHelper;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.cards.card.HotGroupCard;
import com.obvanor.hi7.hi7client.activity.im.adapter.MessageAdapter;
import com.obvanor.hi7.hi7client.widget.ContactItemView;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Groups, as three new users A, B and C get them. */
@RunWith(AppTestRunner.class)
public class GroupTest {

    /**
     * Three distinct phones give three separate users; setUp looks each one's id up by phone after
     * registering.
     */
    private static final String PHONE_A = "13800000091";
    private static final String PHONE_B = "13800000092";
    private static final String PHONE_C = "13800000093";

    /**
     * Home screen of A, the last user registered, so A is the logged-in user when every test
     * starts.
     */
    private Activity home;
    /**
     * Ids are kept as strings because the group and groupMember rows are compared with equals
     * against string values.
     */
    private String idA;
    private String idB;
    private String idC;

    @Before
    public void setUp() {
        // Store.reset then clears rows left by earlier tests, so group counts and lists start
        // empty each time.
        AppRunner.server();
        Store.reset();
        // C and B are registered first and each is logged out with clearLoginState, so the next
        // register call starts logged out; finish closes the home screen each one left open.
        AppRunner.register(PHONE_C, "secretc", "小丙").finish();
        LoginHelper.clearLoginState();
        AppRunner.register(PHONE_B, "secretb", "小乙").finish();
        LoginHelper.clearLoginState();
        // A is registered last and stays logged in, which is why the creation tests act as A
        // without calling switchTo.
        home = AppRunner.register(PHONE_A, "secreta", "小甲");
        idA = String.valueOf(Store.userByPhone(PHONE_A).id);
        idB = String.valueOf(Store.userByPhone(PHONE_B).id);
        idC = String.valueOf(Store.userByPhone(PHONE_C).id);
    }

    @After
    public void tearDown() {
        // Lets pending callbacks run out before the next setUp resets the Store.
        AppRunner.settle(2000);
    }

    /** Opens a screen by the action the app's own callers use. */
    private static Activity open(String action, Intent intent) {
        // startWithAction starts the screen from the action string, AppRunner.next returns that
        // screen, and settle lets its first server calls finish, so callers get a screen that has
        // already loaded.
        ActivityManager.getActivityManager().startWithAction(action, intent);
        Activity screen = AppRunner.next();
        AppRunner.settle(1500);
        return screen;
    }

    /**
     * Linear scan that returns the first row with that exact name, or null; after a rename the
     * group is found only under its new name.
     */
    private static Map<String, Object> groupRow(String name) {
        for (Map<String, Object> row : Store.rows("group")) {
            if (name.equals(row.get("name"))) return row;
        }
        return null;
    }

    /**
     * True when one groupMember row pairs both ids; both sides compare as strings, so ids must be
     * passed in string form.
     */
    private static boolean member(String groupId, String userId) {
        for (Map<String, Object> row : Store.rows("groupMember")) {
            if (groupId.equals(row.get("groupId")) && userId.equals(row.get("userId"))) return true;
        }
        return false;
    }

    /** The row showing the name in the list of the More groups screen's fragment of that type, or null. */
    private static View listRow(Activity more, Class<? extends Fragment> type, String name) {
        // The new and hot fragments use the same list id, so the fragment type alone decides which
        // list is read.
        for (Fragment fragment : ((FragmentActivity) more).getSupportFragmentManager().getFragments()) {
            if (!type.isInstance(fragment)) continue;
            RecyclerView list = fragment.getView().findViewById(R.id.rv_hot_anon_group);
            // Polls 24 rounds of 250 ms, 6000 ms in all, because the list fills from an
            // asynchronous load; each round measures and lays the list out at a fixed 720 by 2000
            // px so the RecyclerView binds its child rows before they are read.
            for (int waited = 0; waited < 6000; waited += 250) {
                AppRunner.settle(250);
                list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 720, 2000);
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView nick = list.getChildAt(i).findViewById(R.id.item_holder_contact_nick);
                    // The whole row is returned, not the nickname view, because the tests click
                    // the row.
                    if (nick != null && name.equals(nick.getText().toString())) return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    @Test
    public void creatingAGroupTakesAnAvatarAndANameAndUsesOneOfTheCreatableGroups() {
        // Reaches creation the way a user does, through the More groups screen's create icon.
        Activity more = open(".activity.group.MoreGroup", null);
        more.findViewById(R.id.iv_create_new_anon_group).performClick();
        Activity create = AppRunner.next();
        AppRunner.settle(1000);
        assertEquals(CreateGroupActivity.class, create.getClass());
        Button button = create.findViewById(R.id.btn_create_group);
        // With no groups yet, the button offers three; the count falls by one for each group A
        // creates.
        assertEquals("创建群（还可创建3个）", button.getText().toString());
        // The test sets both an avatar and a name before the click, and expects the group row to
        // carry a non-empty headImg.
        AppRunner.pickPhoto(create, R.id.iv_group_avatar);
        AppRunner.type(create, R.id.et_group_name, "周末爬山");
        button.performClick();
        // settleUntil keeps settling until the row exists, and the assert fails if it never
        // appears.
        assertTrue(AppRunner.settleUntil(() -> groupRow("周末爬山") != null));
        Map<String, Object> group = groupRow("周末爬山");
        assertEquals(idA, group.get("creator"));
        assertFalse(String.valueOf(group.get("headImg")).isEmpty());
        assertTrue(AppRunner.settleUntil(create::isFinishing));
        // The new group's detail screen is expected to open with this switch already checked.
        assertTrue(((CompoundButton) groupData((String) group.get("groupId")).findViewById(R.id.sc_groupdata_nodisturb)).isChecked());
        // Reopening the create screen makes it read the count again: one group used leaves two.
        Button again = open(".activity.group.CreateGroup", null).findViewById(R.id.btn_create_group);
        assertEquals("创建群（还可创建2个）", again.getText().toString());
    }

    @Test
    public void noGroupCanBeCreatedOnceTheCreatableGroupsAreUsedUp() {
        // Three groups with A as creator use up the allowance, so the label reads zero and the
        // button is disabled.
        for (int i = 0; i < 3; i++) AppRunner.group("群" + i, "-1", idA);
        Button button = open(".activity.group.CreateGroup", null).findViewById(R.id.btn_create_group);
        assertEquals("创建群（还可创建0个）", button.getText().toString());
        assertFalse(button.isEnabled());
    }

    @Test
    public void anEmptyGroupNameIsRefusedBeforeAnythingIsSent() {
        Activity create = open(".activity.group.CreateGroup", null);
        AppRunner.pickPhoto(create, R.id.iv_group_avatar);
        // The test expects a name made only of spaces to be refused the same way as an empty one.
        AppRunner.type(create, R.id.et_group_name, "   ");
        create.findViewById(R.id.btn_create_group).performClick();
        AppRunner.settle(1000);
        assertEquals("请输入群名称", AppRunner.toastText());
        // No group row and an unfinished screen show the refusal came before anything reached the
        // server.
        assertTrue(Store.rows("group").isEmpty());
        assertFalse(create.isFinishing());
    }

    @Test
    public void aNewGroupShowsInTheNewAndHotLists() {
        // An older group with B and C as members and a newer group holding only A: the new list
        // must show the newer one, the hot list both, and the B and C group's hint must read two
        // people.
        AppRunner.group("老群", "0", idB, idC);
        AppRunner.group("新群", "-1", idA);
        Activity more = open(".activity.group.MoreGroup", new Intent().putExtra("type_group", 1));
        assertNotNull(listRow(more, NewGroupFragment.class, "新群"));
        assertNotNull(listRow(more, HotGroupFragment.class, "新群"));
        assertNotNull(listRow(more, HotGroupFragment.class, "老群"));
        TextView count = listRow(more, HotGroupFragment.class, "老群").findViewById(R.id.item_holder_contact_hint);
        assertEquals("2人", count.getText().toString());
    }

    /** The list's row that shows the name, or null. */
    private static ContactItemView listRow(ViewGroup list, String name) {
        // Unlike the fragment overload, this lays the list out once at 720 by 3000 px without
        // waiting; only ContactItemView children are matched, so other child views that carry the
        // same nickname id are skipped.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView nick = child.findViewById(R.id.item_holder_contact_nick);
            if (child instanceof ContactItemView && nick != null && name.equals(nick.getText().toString())) {
                return (ContactItemView) child;
            }
        }
        return null;
    }

    /** The list's row that shows the name, waiting up to 10 s for it. */
    private static ContactItemView shownRow(ViewGroup list, String name) {
        // Waits through settleUntil and then looks once more to return the view, because the
        // lambda can only report whether the row was found.
        assertTrue(AppRunner.settleUntil(() -> listRow(list, name) != null));
        return listRow(list, name);
    }

    /** Reveals the row's swipe button and clicks it. */
    private static void swipeAndClick(ContactItemView row) {
        // showButton(false) brings the swipe button out directly instead of dragging the row, and
        // the click then goes to that button.
        row.showButton(false);
        row.findViewById(R.id.swipe_frame_layout_button).performClick();
    }

    /** The group's detail screen, opened as the group chat's right button opens it. */
    private static Activity groupData(String groupId) {
        // The group id travels under the extra key the detail screen reads.
        return open(".activity.group.GroupData", new Intent().putExtra("intent_key_group_id", groupId));
    }

    @Test
    public void aMemberJoinsAPublicGroupAtOnceAndWhatHeSaysThereReachesTheCreator() {
        // In this test a group made with "0" is joined as soon as B taps it, with no application
        // screen in between.
        String groupId = AppRunner.group("读书会", "0", idA);
        AppRunner.switchTo(PHONE_B, "secretb");
        Activity more = open(".activity.group.MoreGroup", new Intent().putExtra("type_group", 1));
        listRow(more, NewGroupFragment.class, "读书会").performClick();
        Activity chat = AppRunner.next();
        AppRunner.settle(1000);
        assertEquals(ChatActivity.class, chat.getClass());
        // B's membership is already in the Store by the time the chat screen is up.
        assertTrue(member(groupId, idB));
        AppRunner.type(chat, R.id.et_content, "大家好");
        chat.findViewById(R.id.btn_send).performClick();
        AppRunner.settle(1000);
        chat.finish();

        AppRunner.switchTo(PHONE_A, "secreta");
        // ChatLauncher only issues the intent; AppRunner.start runs it, so A's chat screen loads
        // the group's messages.
        ChatLauncher.startGroupChat(groupId, "读书会");
        Activity chatOfA = AppRunner.start(AppRunner.nextStarted());
        AppRunner.settle(1000);
        RecyclerView list = chatOfA.findViewById(R.id.listView);
        List<Message> shown = ((MessageAdapter) list.getAdapter()).getMessages();
        // Waits until the adapter's last message is a TextMessage, then checks its text and that B
        // sent it, so the message went from B's session to A's.
        assertTrue(AppRunner.settleUntil(() -> !shown.isEmpty() && shown.get(shown.size() - 1).getContent() instanceof TextMessage));
        Message last = shown.get(shown.size() - 1);
        assertEquals("大家好", ((TextMessage) last.getContent()).getContent());
        assertEquals(idB, last.getSenderUserId());
    }

    @Test
    public void anApplicantWithAReasonBecomesAMemberOnceTheCreatorAgrees() {
        // A group made with "-1" makes C's tap open the application screen instead of the chat.
        String groupId = AppRunner.group("摄影群", "-1", idA);
        AppRunner.switchTo(PHONE_C, "secretc");
        Activity more = open(".activity.group.MoreGroup", new Intent().putExtra("type_group", 1));
        listRow(more, NewGroupFragment.class, "摄影群").performClick();
        Activity apply = AppRunner.next();
        assertEquals(ApplyJoinGroupActivity.class, apply.getClass());
        AppRunner.type(apply, R.id.et_group_apply_reason, "我也喜欢拍照");
        apply.findViewById(R.id.bt_group_apply).performClick();
        assertTrue(AppRunner.settleUntil(apply::isFinishing));
        // The toast, together with the missing membership row, shows the request is waiting for
        // the creator.
        assertEquals("申请已发送，请等待群主审核", AppRunner.toastText());
        assertFalse(member(groupId, idC));

        AppRunner.switchTo(PHONE_A, "secreta");
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // After switching to A, exactly one notification must exist, and its text names C as the
        // one asking to join.
        assertTrue(AppRunner.settleUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1));
        assertEquals("小丙 请求添加群组", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());
        // The request screen is given the group id, creator id and group name as extras.
        Activity requests = open(".activity.group.GroupApply", new Intent().putExtra("mGroupId", groupId)
                .putExtra("mCreator", idA).putExtra("mGroupName", "摄影群"));
        ContactItemView row = shownRow((ViewGroup) requests.findViewById(R.id.group_apply_list), "小丙");
        // The reason C typed shows as the row's hint.
        assertEquals("我也喜欢拍照", ((TextView) row.findViewById(R.id.item_holder_contact_hint)).getText().toString());
        // The row's right button accepts the request, after which C's membership row must appear.
        row.findViewById(R.id.item_holder_contact_right_button).performClick();
        assertTrue(AppRunner.settleUntil(() -> member(groupId, idC)));
    }

    @Test
    public void theCreatorRenamesTheGroupEditsItsNoticeAndTurnsItsMessagesOff() {
        String groupId = AppRunner.group("旧名字", "-1", idA, idB);
        AppRunner.switchTo(PHONE_A, "secreta");
        Activity data = groupData(groupId);
        CompoundButton messages = data.findViewById(R.id.sc_groupdata_nodisturb);
        assertTrue(messages.isChecked());
        // Unchecking the switch is expected to set A's msgSwitch to "0" in the groupMember row.
        messages.setChecked(false);
        Map<String, Object> mine = null;
        // Keeps the last groupMember row of A; A belongs to only this group here, so that is its
        // row.
        for (Map<String, Object> row : Store.rows("groupMember")) {
            if (idA.equals(row.get("userId"))) mine = row;
        }
        // A final copy is needed because the lambda cannot capture mine, which is assigned more
        // than once.
        final Map<String, Object> ofA = mine;
        assertTrue(AppRunner.settleUntil(() -> "0".equals(ofA.get("msgSwitch"))));

        data.findViewById(R.id.ll_groupdata_groupnotic).performClick();
        Activity notice = AppRunner.next();
        AppRunner.type(notice, R.id.et_anonymousgroup_notice, "周六早上八点集合");
        notice.findViewById(R.id.btn_anonymous_notice_ok).performClick();
        // The notice screen's result code and intent are passed back through the shadow, using the
        // intent the detail screen started it with; only then is the announcement expected in the
        // group row.
        shadowOf(data).receiveResult(shadowOf(data).getNextStartedActivityForResult().intent,
                shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());
        assertTrue(AppRunner.settleUntil(() -> "周六早上八点集合".equals(groupRow("旧名字").get("announcement"))));

        // The new name is typed into the detail screen and saved with the toolbar's right button,
        // after which the old name must be gone from the Store.
        AppRunner.type(data, R.id.tv_groupdata_name, "新名字");
        shadowOf(data).clickMenuItem(R.id.tool_bar_right_button);
        assertTrue(AppRunner.settleUntil(() -> groupRow("新名字") != null));
        assertNull(groupRow("旧名字"));
    }

    @Test
    public void aNewGroupIconWhoseUploadAnswersAfterTheScreenIsGoneIsStillSaved() {
        String groupId = AppRunner.group("桌游", "-1", idA, idB);
        AppRunner.switchTo(PHONE_A, "secreta");
        Activity data = groupData(groupId);
        // The latch holds back the upload's reply until after the detail screen has finished, so
        // the reply arrives with no screen left.
        java.util.concurrent.CountDownLatch left = new java.util.concurrent.CountDownLatch(1);
        // Replaces the upload route with one that blocks on the latch and then answers with a
        // fixed URL.
        stubserver.StubServer.route("appUser/uploadHeadImg.action", request -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return java.util.Collections.singletonMap("url", "head/new.png");
        });
        try {
            AppRunner.pickPhoto(data, R.id.ll_groupdata_groupicon);
            // The screen is finished and settled for 100 ms while the upload is still held.
            data.finish();
            AppRunner.settle(100);
            left.countDown();
            // The group row must take the returned URL even though the screen that asked for it is
            // gone.
            assertTrue(AppRunner.settleUntil(() -> "head/new.png".equals(groupRow("桌游").get("headImg"))));
        } finally {
            // Inside finally, so the replaced route is dropped and a fresh server started even
            // when an assertion fails.
            stubserver.StubServer.stop();
            AppRunner.server(); // with its own routes again
        }
    }

    @Test
    public void aRemovedMemberLandsOnTheBlackListAndCanBeTakenOff() {
        // All three users are in a public group; A, as creator, removes C from the member list.
        String groupId = AppRunner.group("羽毛球", "0", idA, idB, idC);
        AppRunner.switchTo(PHONE_A, "secreta");
        Activity data = groupData(groupId);
        data.findViewById(R.id.ll_groupdata_allpeople).performClick();
        Activity members = AppRunner.next();
        AppRunner.settle(1500);
        // Swiping C's row and tapping its button must leave one groupBlack row and no membership
        // for C.
        swipeAndClick(shownRow((ViewGroup) members.findViewById(R.id.group_members_list), "小丙"));
        assertTrue(AppRunner.settleUntil(() -> Store.rows("groupBlack").size() == 1));
        assertFalse(member(groupId, idC));

        // The detail screen stays open under the member list, so its black list entry can be
        // clicked next.
        data.findViewById(R.id.tv_groupdata_peopleblack).performClick();
        Activity black = AppRunner.next();
        AppRunner.settle(1500);
        // Taking C off must empty the black list table.
        swipeAndClick(shownRow((ViewGroup) black.findViewById(R.id.group_black_list), "小丙"));
        assertTrue(AppRunner.settleUntil(() -> Store.rows("groupBlack").isEmpty()));
    }

    @Test
    public void twoMembersRemovedInTurnBothLandOnTheBlackListAndBothCanBeTakenOff() {
        String groupId = AppRunner.group("乒乓球", "0", idA, idB, idC);
        AppRunner.switchTo(PHONE_A, "secreta");
        Activity data = groupData(groupId);
        data.findViewById(R.id.ll_groupdata_allpeople).performClick();
        Activity members = AppRunner.next();
        AppRunner.settle(1500);
        ViewGroup list = members.findViewById(R.id.group_members_list);
        // Both removals use the same list view, so the second one checks the list still works
        // after the first; the black list grows to two rows.
        swipeAndClick(shownRow(list, "小乙"));
        assertTrue(AppRunner.settleUntil(() -> Store.rows("groupBlack").size() == 1));
        swipeAndClick(shownRow(list, "小丙"));
        assertTrue(AppRunner.settleUntil(() -> Store.rows("groupBlack").size() == 2));
        assertFalse(member(groupId, idC));

        data.findViewById(R.id.tv_groupdata_peopleblack).performClick();
        Activity black = AppRunner.next();
        AppRunner.settle(1500);
        ViewGroup blackList = black.findViewById(R.id.group_black_list);
        // Each user is taken off in turn, the row count going from 2 to 1 to 0.
        swipeAndClick(shownRow(blackList, "小乙"));
        assertTrue(AppRunner.settleUntil(() -> Store.rows("groupBlack").size() == 1));
        swipeAndClick(shownRow(blackList, "小丙"));
        assertTrue(AppRunner.settleUntil(() -> Store.rows("groupBlack").isEmpty()));
    }

    @Test
    public void aMemberWhoQuitsDropsOutOfTheMemberList() {
        String groupId = AppRunner.group("跑步团", "0", idA, idB);
        AppRunner.switchTo(PHONE_B, "secretb");
        Activity data = groupData(groupId);
        // The exit button opens a dialog; clicking its view tagged 0 is expected to remove B and
        // finish the screen.
        data.findViewById(R.id.tv_groupdata_exitdelete).performClick();
        AppRunner.settle(500);
        AppRunner.dialogView(data).findViewWithTag(0).performClick();
        assertTrue(AppRunner.settleUntil(() -> !member(groupId, idB)));
        assertTrue(AppRunner.settleUntil(data::isFinishing));

        AppRunner.switchTo(PHONE_A, "secreta");
        // Back as A, shownRow waits for A's own row so the list has loaded before B's absence is
        // checked.
        groupData(groupId).findViewById(R.id.ll_groupdata_allpeople).performClick();
        Activity members = AppRunner.next();
        AppRunner.settle(1500);
        ViewGroup list = members.findViewById(R.id.group_members_list);
        shownRow(list, "小甲");
        assertNull(listRow(list, "小乙"));
    }

    /** The view under root showing the text, or null. */
    private static View showing(View root, String text) {
        // Depth-first search, root included, that returns the first TextView whose whole text
        // equals the given text.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = showing(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theHotGroupCardOfTheContactsTabJoinsAPublicGroupAndOpensItsChat() {
        String groupId = AppRunner.group("登山俱乐部", "0", idB, idC);
        Activity homeOfA = AppRunner.switchTo(PHONE_A, "secreta");
        homeOfA.findViewById(R.id.home_tab_bar).findViewWithTag("contacts").performClick();
        // Takes the second child of the cards container as the deck and waits up to 8 s, in 250 ms
        // steps, for at least four adapter items.
        RecyclerView deck = (RecyclerView) ((ViewGroup) homeOfA.findViewById(R.id.home_contacts_cards)).getChildAt(1);
        for (int waited = 0; waited < 8000 && (deck.getAdapter() == null || deck.getAdapter().getItemCount() < 4); waited += 250) {
            AppRunner.settle(250);
        }
        // Scrolls to the last item so the cards at the end of the deck are bound before the
        // search.
        deck.scrollToPosition(deck.getAdapter().getItemCount() - 1);
        // Only a HotGroupCard that shows this group's name is accepted.
        View card = AppRunner.contactCard(homeOfA, v -> v instanceof HotGroupCard && showing(v, "登山俱乐部") != null);
        assertNotNull(card);
        // The loop below climbs from the name text to the nearest ancestor with a click listener,
        // because the text view itself may not have one.
        View name = showing(card, "登山俱乐部");
        while (!name.hasOnClickListeners()) name = (View) name.getParent();
        name.performClick();
        Activity chat = AppRunner.next();
        assertEquals(ChatActivity.class, chat.getClass());
        // The tap alone joined A to the public group.
        assertTrue(member(groupId, idA));
    }

    @Test
    public void aGroupChatCreatedFromAPrivateChatsDetailsHoldsBothFriendsAndTheCreatorAndShowsAtOnce() {
        // A already has two groups before the chat group is made; afterwards the test expects the
        // create screen to still offer one.
        AppRunner.group("群0", "-1", idA);
        AppRunner.group("群1", "-1", idA);
        // Friendship is set up in both directions for B and for C.
        for (String friend : new String[]{idB, idC}) {
            AppRunner.befriend(idA, friend);
            AppRunner.befriend(friend, idA);
        }
        AppRunner.switchTo(PHONE_A, "secreta");
        // Opens the private chat details for B; its add button leads to a friend picker.
        Activity details = open(".activity.information.ChatDetails", new Intent().putExtra("intent_key_user_id", idB));
        details.findViewById(R.id.iv_shatdatail_add).performClick();
        Activity picker = AppRunner.next();
        AppRunner.settle(1500);
        ViewGroup friends = picker.findViewById(R.id.listView);
        // C is selected by performItemClick with its position on the AdapterView, as a tap on the
        // row would select it.
        ContactItemView c = shownRow(friends, "小丙");
        ((android.widget.AdapterView<?>) friends).performItemClick(c, ((android.widget.AdapterView<?>) friends).getPositionForView(c), 0);
        picker.findViewById(R.id.txt_ok).performClick();
        // The test expects the new group under this exact id and checks that all three users are
        // members there.
        String groupId = "900002";
        assertTrue(AppRunner.settleUntil(() -> member(groupId, idA) && member(groupId, idB) && member(groupId, idC)));
        // Three group rows: the two made earlier plus the new one.
        assertEquals(3, Store.rows("group").size());
        assertTrue(AppRunner.settleUntil(details::isFinishing));
        // ContactManager must hold the group before the contacts screen opens, so that its search
        // list can show the group.
        assertTrue(AppRunner.settleUntil(() -> ContactManager.getInstance().getGroup(groupId) != null));
        Activity contacts = open(".activity.contacts.ContactsHome", null);
        // The new group's name is read from the third Store row, the one just created.
        shownRow((ViewGroup) contacts.findViewById(R.id.contacts_search_result_list), (String) Store.rows("group").get(2).get("name"));
        Button create = open(".activity.group.CreateGroup", null).findViewById(R.id.btn_create_group);
        assertEquals("创建群（还可创建1个）", create.getText().toString());
    }

    @Test
    public void theCreatorMakesAGroupThatNeededApprovalPublic() {
        String groupId = AppRunner.group("桌游", "-1", idA, idB);
        AppRunner.switchTo(PHONE_A, "secreta");
        Activity data = groupData(groupId);
        TextView label = data.findViewById(R.id.tv_groupdata_privatediscription);
        // A group made with "-1" reads as semi-public; choosing public must write "0" to isPrivate
        // and, once the result is passed back, relabel the screen as public.
        assertEquals("半公开群", label.getText().toString());
        data.findViewById(R.id.ll_groupdata_groupprivate).performClick();
        Activity privacy = AppRunner.next();
        privacy.findViewById(R.id.ll_public_group).performClick();
        // Waits for the privacy screen to set its result, then checks the stored flag.
        assertTrue(AppRunner.settleUntil(() -> shadowOf(privacy).getResultIntent() != null));
        assertEquals("0", groupRow("桌游").get("isPrivate"));
        privacy.finish();
        // Passes the privacy screen's result back by hand, which is what relabels the detail
        // screen.
        shadowOf(data).receiveResult(shadowOf(data).getNextStartedActivityForResult().intent,
                shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
        assertEquals("公开群", label.getText().toString());
    }
}
