/*
 * Drives the peipei matching flow under Robolectric against a stub server whose Store tables the
 * tests seed and then read back. setUp signs up three users and leaves A logged in, with `home` as
 * A's home screen. It also fills each profile enough to match and records the three ids. Each test
 * seeds "peiInfo" rows (match photos with positions) and "pei" rows (likes) before opening any
 * screen, because the screens load on opening. It then taps through from the contacts tab and
 * checks both the views and the rows the app wrote. Card screens must be opened through openPeipei
 * so that tearDown can take them off the shared EventBus.
 */
package com.obvanor.hi7.hi7client;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.activity.im.ChatActivity;
import com.obvanor.hi7.hi7client.activity.information.CommonInformationActivity;
import com.obvanor.hi7.hi7client.activity.login.LoginHelper;
import com.obvanor.hi7.hi7client.activity.peipei.MatchMyInfoActivity;
import com.obvanor.hi7.hi7client.activity.peipei.MatchShareActivity;
import com.obvanor.hi7.hi7client.activity.peipei.MatchUploadImgActivity;
import com.obvanor.hi7.hi7client.activity.peipei.MatchingActivity;
import com.obvanor.hi7.hi7client.activity.peipei.MutualPraiseActivity;
import com.obvanor.hi7.hi7client.activity.peipei.MyPeipeiListActivity;
import com.obvanor.hi7.hi7client.activity.peipei.PeipeiActivity;
import com.obvanor.hi7.hi7client.activity.peipei.entity.PeipeiUserInfo;
import com.obvanor.hi7.hi7client.activity.peipei.layout.PeipeiCardLayout;
import com.obvanor.hi7.hi7client.cards.card.PeiPeiCard;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Peipei matching between three new users on one device. */
@RunWith(AppTestRunner.class)
@Config(shadows = AppRunner.PlaceGeocoder.class)
public class PeipeiTest {

    /**
     * C and B register before A, so A is the user signed in once setUp ends.
     */
    private static final String PHONE_A = "13800000121";
    private static final String PHONE_B = "13800000122";
    private static final String PHONE_C = "13800000123";
    /**
     * Device position in degrees. matchPhoto offsets only the latitude from it, so the dLat values
     * alone set which user is nearer.
     */
    private static final double LAT = 39.90;
    private static final double LON = 116.40;

    /**
     * The home screen of whoever signed in last. tapPeipeiCard clicks through it, so a test that
     * logs in as someone else must reassign it.
     */
    private Activity home;
    /**
     * Every card screen opened by openPeipei in this test, kept so tearDown can unregister each
     * one.
     */
    private final List<Activity> cardScreens = new ArrayList<>();
    /**
     * Ids are kept as strings because the store rows hold them that way and are compared with
     * equals.
     */
    private String idA;
    private String idB;
    private String idC;

    @Before
    public void setUp() {
        AppRunner.server();
        // The Store is reset after the server is up, so each test starts from empty tables.
        Store.reset();
        // The position is set before any sign-up, so all three users register from the same place.
        AppRunner.placeDevice(LAT, LON, "北京");
        // finish closes C's home screen, and clearing the login state lets the next sign-up start
        // logged out.
        AppRunner.register(PHONE_C, "secretc", "小紫").finish();
        LoginHelper.clearLoginState();
        AppRunner.register(PHONE_B, "secretb", "小蓝").finish();
        LoginHelper.clearLoginState();
        home = AppRunner.register(PHONE_A, "secreta", "小绿");
        for (String phone : new String[]{PHONE_A, PHONE_B, PHONE_C}) {
            // matching needs a profile at least half complete
            Map<String, Object> profile = Store.userByPhone(phone).profile;
            // Written straight into the store's profile maps, so no request is made and the app
            // sees the values on its next fetch.
            profile.put("userMood", "开心");
            profile.put("locationDesc", "北京");
            profile.put("birthday", "2000-01-01");
            profile.put("regionName", "北京");
        }
        // Read after all three sign-ups, since the Store assigns ids when a user is created.
        idA = String.valueOf(Store.userByPhone(PHONE_A).id);
        idB = String.valueOf(Store.userByPhone(PHONE_B).id);
        idC = String.valueOf(Store.userByPhone(PHONE_C).id);
    }

    /**
     * A test's screens are never destroyed, so the card screens it opened would go on counting
     * the next test's likes on the shared event bus: they stop listening, as destroyed.
     */
    @After
    public void tearDown() {
        // Pending work runs for 2000 ms first, so late callbacks from this test's screens still
        // reach them before they stop listening.
        AppRunner.settle(2000);
        for (Activity screen : cardScreens) {
            EventBus.getDefault().unregister(screen);
        }
    }

    /** A match photo for the user (the avatar), placed dLat degrees north of the device. */
    private static void matchPhoto(String id, double dLat) {
        // Row fields: userId, photo copied from the profile's headImg, and latitude LAT + dLat.
        // For example, dLat 0.01 is about 1.1 km north and 0.5 is about 55 km.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", id);
        row.put("photo", Store.user(id).profile.get("headImg"));
        row.put("latitude", LAT + dLat);
        row.put("longitude", LON);
        Store.rows("peiInfo").add(row);
    }

    private static Map<String, Object> matchInfo(String id) {
        // Linear scan that returns the first row for the id, or null when there is none. Callers
        // dereference the result directly, so a missing row fails the test.
        for (Map<String, Object> row : Store.rows("peiInfo")) {
            if (id.equals(row.get("userId"))) return row;
        }
        return null;
    }

    /** userId chose likeId over hateId. */
    private static void like(String userId, String likeId, String hateId) {
        // Each call appends one row and nothing is merged, so tests can count the rows.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", userId);
        row.put("likeId", likeId);
        row.put("hateId", hateId);
        Store.rows("pei").add(row);
    }

    /** Taps the contacts tab's peipei card; returns the screen it opens. */
    private Activity tapPeipeiCard() {
        // The tab is found by its tag. The 300 ms settle lets the contacts page lay out before its
        // cards are searched.
        home.findViewById(R.id.home_tab_bar).findViewWithTag("contacts").performClick();
        AppRunner.settle(300);
        View card = AppRunner.contactCard(home, PeiPeiCard.class::isInstance);
        // Drains every intent queued so far, so the next() after the click returns only the screen
        // the card opened.
        while (AppRunner.nextStarted() != null) {
            // drops what the sign-up and login screens started
        }
        card.performClick();
        return AppRunner.next();
    }

    /** The card screen, reached through the card and the matching screen. */
    private Activity openPeipei() {
        // When A has a match photo, the card leads to the matching screen, which then starts the
        // card screen. Without one it opens the upload screen, as the first test shows.
        Activity matching = tapPeipeiCard();
        assertEquals(MatchingActivity.class, matching.getClass());
        Activity peipei = AppRunner.next();
        assertEquals(PeipeiActivity.class, peipei.getClass());
        // Recorded before any further assertion, so tearDown unregisters the screen even if the
        // test fails afterwards.
        cardScreens.add(peipei);
        AppRunner.settle(500);
        return peipei;
    }

    private static String leftName(Activity peipei) {
        // layout_card1 is the left card of the pair, and its tv_name holds the shown user's name.
        return ((TextView) peipei.findViewById(R.id.layout_card1).findViewById(R.id.tv_name)).getText().toString();
    }

    private static Activity clickThrough(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return AppRunner.next();
    }

    @Test
    public void withNoPhotoTheCardOpensTheUploadScreenWhoseUploadStartsMatching() {
        // No matchPhoto is seeded, so A has no peiInfo row and the card opens the upload screen.
        Activity upload = tapPeipeiCard();
        assertEquals(MatchUploadImgActivity.class, upload.getClass());
        AppRunner.pickPhoto(upload, R.id.match_share_img_head);
        assertEquals(MatchingActivity.class, clickThrough(upload, R.id.btn_uploade).getClass());
        // The upload created A's peiInfo row with a non-empty photo.
        assertFalse(String.valueOf(matchInfo(idA).get("photo")).isEmpty());
    }

    @Test
    public void matchingShowsTheNearestOtherUsersCardFirst() {
        // C is added before B, so the expected order comes from distance and not from insertion. B
        // is 0.01° away and C is 0.5° away, and A is the viewer.
        matchPhoto(idA, 0);
        matchPhoto(idC, 0.5);
        matchPhoto(idB, 0.01);
        Activity peipei = openPeipei();
        assertEquals("小蓝", leftName(peipei));
        assertEquals("小紫", ((TextView) peipei.findViewById(R.id.layout_card2).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aLikeReturnedOpensTheLikedEachOtherScreenWhoseChatOpensTheChat() {
        matchPhoto(idA, 0);
        matchPhoto(idB, 0.01);
        matchPhoto(idC, 0.5);
        Activity peipei = openPeipei();
        // Choosing the left card sends a like for B over C. The 1500 ms settle lets the request
        // reach the Store.
        peipei.findViewById(R.id.layout_card1).findViewById(R.id.layout_select_bg).performClick();
        AppRunner.settle(1500);
        assertEquals(1, Store.rows("pei").size());
        assertEquals(idB, Store.rows("pei").get(0).get("likeId"));
        assertEquals(idC, Store.rows("pei").get(0).get("hateId"));

        // Switches to B by clearing the login, logging in and reassigning home. The second
        // openPeipei adds B's card screen to cardScreens as well.
        LoginHelper.clearLoginState();
        home = AppRunner.logIn(PHONE_B, "secretb");
        peipei = openPeipei();
        assertEquals("小绿", leftName(peipei));
        // B now likes A. A already chose B, so the two like each other and the mutual screen opens
        // at once.
        peipei.findViewById(R.id.layout_card1).findViewById(R.id.layout_select_bg).performClick();
        Activity mutual = AppRunner.next();
        assertEquals(MutualPraiseActivity.class, mutual.getClass());
        Activity chat = clickThrough(mutual, R.id.bt_mutual_praise_chat);
        assertEquals(ChatActivity.class, chat.getClass());
        // The chat opened from the mutual screen is aimed at A.
        assertEquals(idA, chat.getIntent().getStringExtra("targetId"));
    }

    /**
     * The second visit asks the page past the last one and gets the first again, so each card
     * holds a next user; B's picture opens B's profile, whose like goes out with C not chosen.
     */
    @Test
    public void aLikeFromTheProfileACardOpensIsSentClosesItAndShowsTheNextPair() {
        matchPhoto(idA, 0);
        matchPhoto(idB, 0.01);
        matchPhoto(idC, 0.5);
        // B has already liked A (over C), so A's later like of B is mutual.
        like(idB, idA, idC);
        openPeipei().findViewById(R.id.txt_close).performClick();
        Activity peipei = openPeipei();
        PeipeiCardLayout left = peipei.findViewById(R.id.layout_card1);
        // After the wrap described above, the left card holds two users rather than one.
        assertEquals(2, left.getDatas().size());
        PeipeiUserInfo shown = left.getCurrUserInfo();
        left.findViewById(R.id.img_head).performClick();
        Activity profile = AppRunner.next();
        assertEquals(CommonInformationActivity.class, profile.getClass());
        // The profile's like button appears only after it loads. The add-stranger button is
        // expected to be absent on a profile opened from a card.
        assertTrue(AppRunner.settleUntil(() -> profile.findViewById(R.id.iv_like) != null));
        assertNull(profile.findViewById(R.id.stranger_add));
        profile.findViewById(R.id.iv_like).performClick();
        assertEquals(MutualPraiseActivity.class, AppRunner.next().getClass());
        // Index 1 is used because row 0 is the like seeded for B.
        assertEquals(idB, Store.rows("pei").get(1).get("likeId"));
        assertEquals(idC, Store.rows("pei").get(1).get("hateId"));
        assertTrue(profile.isFinishing());
        // The card advances to the next pair. Because the page wrapped, B's name shows on the left
        // again.
        assertTrue(AppRunner.settleUntil(() -> left.getCurrUserInfo() != shown));
        assertEquals("小蓝", leftName(peipei));
    }

    private Activity openMyMatches() {
        // A and B like each other, while A's like of C is not returned, so only B counts as a
        // match.
        matchPhoto(idA, 0);
        matchPhoto(idB, 0.01);
        like(idA, idB, idC);
        like(idB, idA, idC);
        like(idA, idC, idB);
        Activity list = clickThrough(openPeipei(), R.id.txt_my_match);
        assertEquals(MyPeipeiListActivity.class, list.getClass());
        AppRunner.settle(1000);
        return list;
    }

    @Test
    public void myMatchesListsTheUsersWhoLikedBack() {
        // One entry, because only B liked back.
        ListView view = openMyMatches().findViewById(R.id.lv_my_peipei);
        assertEquals(1, view.getCount());
        assertEquals("小蓝", ((TextView) view.getAdapter().getView(0, null, view).findViewById(R.id.tv_my_peipei_name)).getText().toString());
    }

    @Test
    public void aMatchLongPressedAndConfirmedIsDeleted() {
        Activity list = openMyMatches();
        ListView view = list.findViewById(R.id.lv_my_peipei);
        // The long-click listener is called directly for position 0, with no row view.
        view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
        AppRunner.settle(300);
        AppRunner.dialogView(list).findViewById(R.id.alert_dialog_button_ok).performClick();
        AppRunner.settle(1000);
        assertEquals(0, view.getCount());
        // Deleting the match removes both A–B like rows. Only A's like of C is left.
        assertEquals(1, Store.rows("pei").size());
        assertEquals(idC, Store.rows("pei").get(0).get("likeId"));
    }

    /** What B's other device does: logs in and likes A over C. */
    private void likeAFromBsOtherDevice() throws Exception {
        // Posted straight to the stub server with a token from B's separate session. A's app takes
        // no part, so any change on A's screen comes from the server's side.
        AppRunner.post("pei/like.action", "likeId=" + idA + "&hateId=" + idC + "&STOKEN=" + AppRunner.otherDeviceToken(PHONE_B));
    }

    @Test
    public void aLikeFromAnotherUserShowsTheLikedPopupOnTheCardScreen() throws Exception {
        matchPhoto(idA, 0);
        matchPhoto(idB, 0.01);
        matchPhoto(idC, 0.5);
        Activity peipei = openPeipei();
        likeAFromBsOtherDevice();
        View popup = peipei.findViewById(R.id.rl_show_like_popwindow);
        // Polls in 250 ms steps for at most 5000 ms (20 steps), stopping once the popup is shown.
        for (int waited = 0; !popup.isShown() && waited < 5000; waited += 250) {
            AppRunner.settle(250);
        }
        assertTrue(popup.isShown());
        assertEquals("已战胜1人", ((TextView) peipei.findViewById(R.id.tv_peipei_beat_num)).getText().toString());
    }

    private Activity openMatchInfo() {
        matchPhoto(idA, 0);
        like(idB, idA, idC);
        // B's seeded like of A over C gives A one user beaten.
        Activity info = clickThrough(openPeipei(), R.id.txt_me);
        assertEquals(MatchMyInfoActivity.class, info.getClass());
        AppRunner.settle(1000);
        return info;
    }

    @Test
    public void matchInfoShowsTheUsersBeatenAndItsHideContactsSwitchReachesTheServer() {
        Activity info = openMatchInfo();
        assertEquals("已战胜1人", ((TextView) info.findViewById(R.id.match_myinfo_beat_count)).getText().toString());
        // The grid lists one beaten user.
        assertEquals(1, ((GridView) info.findViewById(R.id.gridView)).getAdapter().getCount());
        View hide = info.findViewById(R.id.macth_phone);
        // The view is set pressed before the click, as a real touch would leave it.
        hide.setPressed(true);
        hide.performClick();
        AppRunner.settle(1000);
        // The switch reached the server: A's peiInfo row now has filterAddress "1".
        assertEquals("1", matchInfo(idA).get("filterAddress"));
    }

    @Test
    public void sharingTheResultOffersTheShareTargetsWhichAreNotInstalled() {
        Activity share = clickThrough(openMatchInfo(), R.id.btn_flaunt);
        assertEquals(MatchShareActivity.class, share.getClass());
        AppRunner.settle(1000);
        assertTrue(((TextView) share.findViewById(R.id.match_share_tv_count)).getText().toString().startsWith("我已经战胜1个"));
        share.findViewById(R.id.btn_share).performClick();
        AppRunner.settle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ic_share_wechat).performClick();
        AppRunner.settle(300);
        // No WeChat client is installed under Robolectric, so choosing it shows the not-installed
        // toast.
        assertEquals("未安装该应用的客户端", AppRunner.toastText());
    }
}
