/*
 * Robolectric tests of time bottles, bet bottles and daily magic expressions, exchanged between
 * two friends against the stub server. Each test starts from setUp: the server tables are emptied,
 * B and then A register, A stays logged in on homeA, and the two befriend each other. Tests drive
 * the real screens through AppRunner, switch users with switchTo, and read or edit Store rows
 * directly. The edits move time forward (openDate, endTime) or seed comments, so the app sees a
 * state it would otherwise reach only after days.
 */
package com.obvanor.hi7.hi7client;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.obvanor.hi7.hi7client.activity.bottle.BetDetailActivity;
import com.obvanor.hi7.hi7client.activity.bottle.BottleDetailActivity;
import com.obvanor.hi7.hi7client.activity.bottle.SendBottleActivity;
import com.obvanor.hi7.hi7client.activity.bottle.adapter.BottleDetailAdapter;
import com.obvanor.hi7.hi7client.activity.bottle.list.BottleListFragment;
import com.obvanor.hi7.hi7client.activity.bottle.list.BottleListFragment2;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.activity.login.LoginHelper;
import com.obvanor.hi7.hi7client.im.more.MorePanel;
import com.obvanor.hi7.hi7client.activity.im.adapter.MessageAdapter;
import com.obvanor.hi7.hi7client.bottle.ExpressionManager;
import com.obvanor.hi7.hi7client.dialog.DailyBonusDialog;
import com.obvanor.hi7.hi7client.im.emoticon.ExpressionGrid;
import com.obvanor.hi7.hi7client.im.message.MagicExpressionMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Message;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Time bottles and bet bottles between two friends, and the magic expressions. */
@RunWith(AppTestRunner.class)
public class BottleTest {

    private static final String PHONE_A = "13800000111";
    private static final String PHONE_B = "13800000112";
    /**
     * Twelve characters, over the ten-character minimum that
     * aBottleTextUnderTenCharactersIsRefused shows the send screen enforcing.
     */
    private static final String WORDS = "十年之后再打开这个瓶子吧";

    /**
     * Server ids of the two users, as strings, because the chat launcher and the Store rows
     * compare them as text.
     */
    private String idA;
    private String idB;
    /**
     * The home screen returned by A's registration; it is still current because A registers last.
     */
    private Activity homeA;

    @Before
    public void setUp() {
        AppRunner.server();
        // Empties every server table, so ids, bottles and comments never leak from one test into
        // the next.
        Store.reset();
        // B's screen is finished and the login state cleared, so A then registers as a fresh user
        // and ends up the one logged in.
        AppRunner.register(PHONE_B, "secretb", "小蓝").finish();
        LoginHelper.clearLoginState();
        homeA = AppRunner.register(PHONE_A, "secreta", "小绿");
        idA = String.valueOf(Store.userByPhone(PHONE_A).id);
        idB = String.valueOf(Store.userByPhone(PHONE_B).id);
        // Friendship is stored in both directions, so each user sees the other as a friend.
        AppRunner.befriend(idA, idB);
        AppRunner.befriend(idB, idA);
        AppRunner.settle(500);
    }

    /** Lets the requests still in flight finish, and drops what they started, before the next test. */
    @After
    public void tearDown() {
        AppRunner.settle(2000);
        // Drains the queue of started intents so the next test's AppRunner.next does not pick up
        // one left over from this test.
        while (AppRunner.nextStarted() != null) {
            // the home screen's location permission request and the like
        }
    }

    /** The chat's "more" item at position (3 time bottle, 5 bet) in a private chat with the user. */
    private static Activity sendBottleScreen(String userId, String name, int position) {
        ChatLauncher.startPrivateChat(userId, name);
        Activity chat = AppRunner.next();
        AppRunner.settle(500);
        chat.findViewById(R.id.btn_more).performClick();
        AppRunner.settle(300);
        // Picks the MorePanel entry by its index, so a change in the panel's order changes which
        // screen opens.
        AppRunner.clickPanelItem(chat, MorePanel.class, position);
        return AppRunner.next();
    }

    private static void send(Activity sendBottle, String words) {
        AppRunner.type(sendBottle, R.id.et_send_bottle_content, words);
        AppRunner.click(sendBottle, R.id.btn_send);
        // Returns once the screen is finishing or after 8 s; callers that care assert isFinishing
        // themselves.
        AppRunner.settleUntil(sendBottle::isFinishing, 8000);
    }

    /** The me tab's row, opened from a fresh home screen of the user logged in. */
    private static Activity meRow(Activity home, int row) {
        // The tab bar items are found by tag, so the tab must be switched before the row id can be
        // clicked.
        home.findViewById(R.id.home_tab_bar).findViewWithTag("me").performClick();
        AppRunner.settle(300);
        home.findViewById(row).performClick();
        Activity screen = AppRunner.next();
        AppRunner.settle(500);
        return screen;
    }

    private static void assertShows(View root, String text) {
        // Polls for up to 5 s and fails with the missing text as the message.
        assertTrue(text, AppRunner.settleUntil(() -> AppRunner.shows(root, text), 5000));
    }

    private static View listOf(Activity myBottles, Class<? extends Fragment> type) {
        // In these tests BottleListFragment2 holds the writer's sent bottles and
        // BottleListFragment the receiver's bottles; this picks one of them by class. It throws if
        // neither fragment is attached.
        for (Fragment fragment : ((FragmentActivity) myBottles).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView().findViewById(R.id.bottle_recyclerView);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Clicks the first row of the list and starts the screen it opens. */
    private static Activity openFirst(View list) {
        // Waits up to 5 s for the list to lay out a first row before clicking it.
        AppRunner.settleUntil(() -> ((RecyclerView) list).getChildCount() > 0, 5000);
        ((RecyclerView) list).getChildAt(0).performClick();
        Activity screen = AppRunner.next();
        AppRunner.settle(1500);
        return screen;
    }

    /** A writes WORDS to B in their chat; then the open date is made to have come. */
    private void writeTimeBottle() {
        // Entry 3 of the more panel is the time bottle.
        Activity sendBottle = sendBottleScreen(idB, "小蓝", 3);
        assertTrue(sendBottle instanceof SendBottleActivity);
        AppRunner.click(sendBottle, R.id.tv_send_bottle_time);
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        Calendar open = Calendar.getInstance();
        // Opening date set three days ahead. Calendar's month is zero-based, and
        // DatePicker.updateDate takes the same zero-based month, so it is passed through
        // unchanged.
        open.add(Calendar.DAY_OF_MONTH, 3);
        ((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(open.get(Calendar.YEAR), open.get(Calendar.MONTH), open.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle(300);
        send(sendBottle, WORDS);
        assertTrue(sendBottle.isFinishing());
        // Only the yyyy-MM-dd part is compared, so the time of day stored with openDate does not
        // matter. The stored value is read as epoch milliseconds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(open.getTime()),
                new SimpleDateFormat("yyyy-MM-dd").format(new Date((Long) Store.rows("bottleTime").get(0).get("openDate"))));
        // Puts every bottle's openDate one second in the past, so the bottle is already openable
        // without waiting three days.
        for (Map<String, Object> row : Store.rows("bottleTime")) row.put("openDate", System.currentTimeMillis() - 1000);
    }

    @Test
    public void aTimeBottleWrittenInChatShowsInBothListsAndOpensForTheFriend() {
        writeTimeBottle();
        Map<String, Object> row = Store.rows("bottleTime").get(0);
        assertEquals(idB, row.get("receiveId"));

        View sent = listOf(meRow(homeA, R.id.home_me_bottle), BottleListFragment2.class);
        assertShows(sent, WORDS);

        // Logs in as B and returns B's home screen; B sees the bottle in the received list, not
        // the sent one.
        View received = listOf(meRow(AppRunner.switchTo(PHONE_B, "secretb"), R.id.home_me_bottle), BottleListFragment.class);
        assertShows(received, WORDS);
        Activity detail = openFirst(received);
        assertTrue(detail instanceof BottleDetailActivity);
        assertShows(detail.getWindow().getDecorView(), WORDS);
    }

    @Test
    public void theFriendsCommentOnATimeBottleShowsInTheWritersDetail() {
        writeTimeBottle();
        Activity home = AppRunner.switchTo(PHONE_B, "secretb");
        Activity detail = openFirst(listOf(meRow(home, R.id.home_me_bottle), BottleListFragment.class));
        AppRunner.click(detail, R.id.ll_bottle_comment);
        AppRunner.type(detail, R.id.et_comment_content, "等你十年");
        AppRunner.click(detail, R.id.btn_comment);
        // Waits until the server stores the comment before switching users, so A's detail screen
        // loads it.
        AppRunner.settleUntil(() -> !Store.rows("bottleComment").isEmpty(), 8000);

        home = AppRunner.switchTo(PHONE_A, "secreta");
        detail = openFirst(listOf(meRow(home, R.id.home_me_bottle), BottleListFragment2.class));
        View root = detail.getWindow().getDecorView();
        assertShows(root, "等你十年");
        assertShows(root, "小蓝");
    }

    @Test
    public void afterACommentReloadsTheFirstPageTheNextLoadMoreBringsThePageAfterIt() {
        writeTimeBottle();
        // Seeds 30 comments on the bottle, keyed by its TId. With the one added below that makes
        // 31, and the test expects pages of 15.
        for (int i = 0; i < 30; i++) {
            Map<String, Object> row = new java.util.LinkedHashMap<>();
            row.put("TId", "c" + i);
            row.put("bottleId", Store.rows("bottleTime").get(0).get("TId"));
            row.put("userId", idA);
            row.put("content", "第" + i + "条");
            row.put("createTime", System.currentTimeMillis());
            Store.rows("bottleComment").add(row);
        }
        Activity detail = openFirst(listOf(meRow(AppRunner.switchTo(PHONE_B, "secretb"), R.id.home_me_bottle), BottleListFragment.class));
        BottleDetailAdapter comments = (BottleDetailAdapter) ((RecyclerView) detail.findViewById(R.id.bottle_comment_recyclerView)).getAdapter();
        comments.getLoadMoreView().findViewById(R.id.txt_content).performClick();
        // The first page shows 15 and one load-more adds 15, giving 30.
        assertTrue(AppRunner.settleUntil(() -> comments.comments.size() == 30, 5000));
        AppRunner.click(detail, R.id.ll_bottle_comment);
        AppRunner.type(detail, R.id.et_comment_content, "等你十年");
        AppRunner.click(detail, R.id.btn_comment);
        // Commenting reloads only the first page, so 15 of the 31 are shown.
        assertTrue(AppRunner.settleUntil(() -> comments.comments.size() == 15, 8000));
        comments.getLoadMoreView().findViewById(R.id.txt_content).performClick();
        AppRunner.settle(1500);
        // The next load-more must fetch page two and reach 30, not page three (45) and not stay at
        // 15.
        assertEquals(30, comments.comments.size());
    }

    @Test
    public void aBetSentInChatTakesTheFriendsBetAndCommentAndShowsItsStateInMyBets() {
        // Entry 5 of the more panel is the bet bottle.
        send(sendBottleScreen(idB, "小蓝", 5), "明天一定会下雨的，不信来赌");
        assertEquals(1, Store.rows("bottleBet").size());

        AppRunner.switchTo(PHONE_B, "secretb");
        ChatLauncher.startPrivateChat(idA, "小绿");
        Activity chat = AppRunner.next();
        ArrayList<View> cells = new ArrayList<>();
        AppRunner.settleUntil(() -> {
            // Looks for the bet's chat cell by its fixed caption and retries until the chat has
            // loaded it.
            chat.getWindow().getDecorView().findViewsWithText(cells, "见证新一代赌神降临", View.FIND_VIEWS_WITH_TEXT);
            return !cells.isEmpty();
        }, 5000);
        View cell = cells.get(0);
        while (!cell.hasOnClickListeners()) cell = (View) cell.getParent();
        cell.performClick();
        Activity bet = AppRunner.next();
        AppRunner.settle(1500);
        assertTrue(bet instanceof BetDetailActivity);
        AppRunner.click(bet, R.id.ll_bottle_bet);
        AppRunner.settle(300);
        View dialog = AppRunner.dialogView(bet);
        ((android.widget.EditText) dialog.findViewById(R.id.et_send_bottle_noncontent)).setText("不会下雨");
        // The nonsupport button records an opposition with the typed reason.
        dialog.findViewById(R.id.btn_nonsupport).performClick();
        assertTrue(AppRunner.settleUntil(() -> AppRunner.shows(bet.getWindow().getDecorView(), "不会下雨"), 8000));

        Activity myBets = meRow(AppRunner.switchTo(PHONE_A, "secreta"), R.id.home_me_bet);
        View root = myBets.getWindow().getDecorView();
        // A's list must count B's bet against: none for, one against.
        assertShows(root, "0人支持");
        assertShows(root, "1人反对");
        Activity detail = openFirst(myBets.findViewById(R.id.bottle_recyclerView));
        ((RecyclerView) detail.findViewById(R.id.bottle_comment_recyclerView)).scrollToPosition(1);
        AppRunner.settle(300);
        assertShows(detail.getWindow().getDecorView(), "不会下雨");
    }

    @Test
    public void anEndedBetInMyBetsTakesNoMoreSupport() {
        send(sendBottleScreen(idB, "小蓝", 5), "明天一定会下雨的，不信来赌");
        // An endTime one second ago marks the bet as ended.
        Store.rows("bottleBet").get(0).put("endTime", System.currentTimeMillis() - 1000);
        Activity myBets = meRow(AppRunner.switchTo(PHONE_A, "secreta"), R.id.home_me_bet);
        assertShows(myBets.getWindow().getDecorView(), "已结束");
        View row = ((RecyclerView) myBets.findViewById(R.id.bottle_recyclerView)).getChildAt(0);
        // The support button of an ended bet must be disabled.
        assertTrue(!row.findViewById(R.id.ll_bet_zan).isEnabled());
    }

    @Test
    public void anOppositionFromMyBetsKeepsItsCountWhenTheRowIsBoundAgain() {
        send(sendBottleScreen(idB, "小蓝", 5), "明天一定会下雨的，不信来赌");
        Activity myBets = meRow(AppRunner.switchTo(PHONE_A, "secreta"), R.id.home_me_bet);
        RecyclerView list = myBets.findViewById(R.id.bottle_recyclerView);
        View root = myBets.getWindow().getDecorView();
        assertShows(root, "0人反对");
        // Opposes straight from the list row, not from the detail screen.
        list.getChildAt(0).findViewById(R.id.ll_bottle_bet_enable).performClick();
        AppRunner.settle(300);
        View dialog = AppRunner.dialogView(myBets);
        ((android.widget.EditText) dialog.findViewById(R.id.et_send_bottle_noncontent)).setText("不会下雨");
        dialog.findViewById(R.id.btn_nonsupport).performClick();
        assertShows(root, "1人反对");
        // Rebinding every row must keep the count at 1, so the new count has to be in the
        // adapter's data and not only in the view.
        list.getAdapter().notifyDataSetChanged();
        AppRunner.settle(300);
        assertShows(root, "1人反对");
    }

    @Test
    public void aBottleTextUnderTenCharactersIsRefused() {
        Activity myBottles = meRow(homeA, R.id.home_me_bottle);
        // The toolbar's right button on the my-bottles screen opens the send screen without a
        // chat.
        org.robolectric.Shadows.shadowOf(myBottles).clickMenuItem(R.id.tool_bar_right_button);
        Activity sendBottle = AppRunner.next();
        assertTrue(sendBottle instanceof SendBottleActivity);
        // Three characters, under the ten-character minimum.
        AppRunner.type(sendBottle, R.id.et_send_bottle_content, "太短了");
        AppRunner.click(sendBottle, R.id.ic_share_haiqi);
        AppRunner.settle(500);
        // The app's custom toast places its text in toast_tips, so the text is read from that
        // view.
        assertEquals("内容不能少于10个字", ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tips)).getText().toString());
        assertTrue(!sendBottle.isFinishing());
    }

    private static List<Message> shown(Activity chat) {
        // Messages the chat's adapter currently holds, in display order.
        return ((MessageAdapter) ((RecyclerView) chat.findViewById(R.id.listView)).getAdapter()).getMessages();
    }

    /** Publishes expression 7 on the server and lets the app fetch the user's daily expression. */
    private static DailyBonusDialog dailyExpression(Activity home) {
        publishExpression();
        LoginHelper.refreshUserInfo(true);
        return dailyExpressionDialog(home);
    }

    /** Publishes expression 7 on the server as the day's expression. */
    private static void publishExpression() {
        Map<String, Object> row = new java.util.LinkedHashMap<>();
        // Every expression test refers to expression 7.
        row.put("expressionId", 7);
        row.put("expressionName", "魔法烟花");
        // A fixed update time, so the row does not depend on the day the tests run.
        row.put("updateDate", "2026-01-01 00:00:00");
        Store.rows("expression").add(row);
    }

    /** The daily expression dialog that the home screen shows with expression 7, waiting up to 8 s. */
    private static DailyBonusDialog dailyExpressionDialog(Activity home) {
        // Polls in 100 ms steps, 80 rounds in all, about 8 s.
        for (int waited = 0; waited < 8000; waited += 100) {
            AppRunner.settle(100);
            for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
                // Returns only once the dialog is attached and expression 7 reports lock() true;
                // until then it keeps polling.
                if (fragment instanceof DailyBonusDialog && ExpressionManager.getInstance().getExpression(7).lock()) return (DailyBonusDialog) fragment;
            }
        }
        throw new AssertionError("no daily expression dialog");
    }

    @Test
    public void theDailyExpressionDialogShowsTheServersExpression() {
        DailyBonusDialog dialog = dailyExpression(homeA);
        assertEquals("魔法烟花", ExpressionManager.getInstance().getExpression(7).getExpressionName());
        assertTrue(ExpressionManager.getInstance().getExpression(7).lock());
        assertNotNull(((ImageView) dialog.getView().findViewById(R.id.img_express)).getDrawable());
    }

    @Test
    public void onceTheNoviceGuideIsDismissedTheHomeShowsTheDaysExpressionAndSendsItToAFriend() {
        publishExpression();
        // A new user's home shows the guide mask first; the daily expression dialog is only
        // awaited after it is dismissed.
        ViewGroup guide = AppRunner.guideMask(); // shown over the new user's home
        assertNotNull(guide);
        guide.performClick();
        AppRunner.settle(500);
        // Logging in again resumes the home screen, which is when the dialog is checked for.
        Activity home = AppRunner.switchTo(PHONE_A, "secreta"); // the home screen's next resume
        dailyExpressionDialog(home).getView().findViewById(R.id.btn_ok).performClick();
        Activity picker = AppRunner.next();
        android.widget.ListView friends = picker.findViewById(R.id.listView);
        assertTrue(AppRunner.settleUntil(() -> friends.getCount() == 1, 5000));
        // Robolectric does no layout on its own, so the list is measured and laid out at 720 ×
        // 1280 to create a child to click.
        friends.measure(0, 0);
        friends.layout(0, 0, 720, 1280);
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        Activity chat = AppRunner.next();
        assertTrue(AppRunner.settleUntil(() -> shown(chat).size() == 1 && shown(chat).get(0).getSentStatus() == Message.SentStatus.SENT, 8000));
        assertEquals(idB, shown(chat).get(0).getTargetId());
        // The message content carries the expression id as the string "7".
        assertEquals("7", ((MagicExpressionMessage) shown(chat).get(0).getContent()).getExId());
    }

    @Test
    public void aMagicExpressionSentInChatArrivesAsTheExpressionMessage() {
        // The dialog is closed so that it does not cover the chat.
        dailyExpression(homeA).close();
        ChatLauncher.startPrivateChat(idB, "小蓝");
        Activity chatA = AppRunner.next();
        AppRunner.settle(500);
        chatA.findViewById(R.id.btn_express).performClick();
        AppRunner.settle(500);
        AppRunner.clickPanelItem(chatA, ExpressionGrid.class, 0);
        // Waits until expression 7 has a local path before clicking the same grid item again; that
        // second click is what sends the message.
        AppRunner.settleUntil(() -> !android.text.TextUtils.isEmpty(ExpressionManager.getInstance().getExpression(7).getLocalPath()), 8000);
        AppRunner.clickPanelItem(chatA, ExpressionGrid.class, 0);
        AppRunner.settleUntil(() -> shown(chatA).size() == 1 && shown(chatA).get(0).getSentStatus() == Message.SentStatus.SENT, 8000);

        AppRunner.switchTo(PHONE_B, "secretb");
        ChatLauncher.startPrivateChat(idA, "小绿");
        Activity chatB = AppRunner.next();
        // B's chat loads its history asynchronously, so the test waits for the message before
        // counting it.
        AppRunner.settleUntil(() -> !shown(chatB).isEmpty(), 5000);
        assertEquals(1, shown(chatB).size());
        assertEquals("7", ((MagicExpressionMessage) shown(chatB).get(0).getContent()).getExId());
    }
}
