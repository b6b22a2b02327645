/*
 * Drives wanted orders between two accounts on one device. A publishes orders with a label and
 * award photos, B answers them from a card on the contacts tab, and A accepts or rejects the
 * answer. A user switch clears the login and logs in again, which replaces the shared home field,
 * so helpers that click on home must run after the switch they need. The tests check the stub
 * Store's wanted, wantedOpen, friend and imInbox rows as well as what the screens show. Photos are
 * written as small PNG files in the cache directory and handed in as an ImagePicker result, so no
 * real picker runs.
 */
package com.obvanor.hi7.hi7client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.obvanor.hi7.hi7client.activity.im.ChatActivity;
import com.obvanor.hi7.hi7client.activity.login.LoginHelper;
import com.obvanor.hi7.hi7client.activity.warrant.MyWarrantActivity;
import com.obvanor.hi7.hi7client.activity.warrant.MyWarrantDetailActivity;
import com.obvanor.hi7.hi7client.activity.warrant.SelectNinePhotoActivity;
import com.obvanor.hi7.hi7client.activity.warrant.SendWantedOrderActivity;
import com.obvanor.hi7.hi7client.adapter.IssuedWarrantAdapter;
import com.obvanor.hi7.hi7client.cards.card.FriendWantedCard;
import com.obvanor.hi7.hi7client.entity.WarrantEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "wanted" friend requests between users A and B on one device. */
@RunWith(AppTestRunner.class)
public class WantedTest {

    private static final String PHONE_A = "13800000131";
    private static final String PHONE_B = "13800000132";

    private Activity home;

    @Before
    public void setUp() {
        AppRunner.server();
        Store.reset();
        // B is registered first and its home screen is finished; then A is registered and stays
        // logged in.
        AppRunner.register(PHONE_B, "secretb", "小蓝").finish();
        LoginHelper.clearLoginState();
        home = AppRunner.register(PHONE_A, "secreta", "小绿");
    }

    @After
    public void tearDown() {
        AppRunner.settle(2000);
    }

    /** The me tab's wanted row, then its right button: the publish screen, its labels synced. */
    private Activity openPublish() {
        home.findViewById(R.id.home_tab_bar).findViewWithTag("me").performClick();
        AppRunner.settle(300);
        home.findViewById(R.id.home_me_warrant).performClick();
        Activity mine = AppRunner.next();
        assertEquals(MyWarrantActivity.class, mine.getClass());
        AppRunner.settle(1000);
        // Drains every intent the list's loads started, so the next call sees only the screen the
        // toolbar click opens.
        while (AppRunner.nextStarted() != null) {
            // drops what the list's loads started
        }
        shadowOf(mine).clickMenuItem(R.id.tool_bar_right_button);
        Activity publish = AppRunner.next();
        assertEquals(SendWantedOrderActivity.class, publish.getClass());
        AppRunner.settle(1500);
        return publish;
    }

    /** Three-to-nine photos written where the picker would find them, as its result. */
    private static ArrayList<ImageItem> photos(Activity activity, int count) throws IOException {
        ArrayList<ImageItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each file is 40 plus its index pixels wide, so the images differ. The quality value
            // does not matter for PNG.
            File file = new File(activity.getCacheDir(), "award" + i + ".png");
            // try-with-resources closes the stream before the path is handed to the screen.
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40 + i, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ImageItem item = new ImageItem();
            item.path = file.getPath();
            items.add(item);
        }
        return items;
    }

    /**
     * Step 1 with the given type tab and a custom label (and for nature a question), step 2 with
     * the given number of photos, then confirm; returns step 2.
     */
    private Activity publish(int tab, String label, String question, int photoCount) throws IOException {
        Activity order = openPublish();
        AppRunner.click(order, tab);
        AppRunner.settle(300);
        // The label layout is filled for the chosen tab, so it is read only after the tab click
        // and its settle.
        ViewGroup labels = order.findViewById(R.id.fl_flowLayout_label);
        labels.getChildAt(0).performClick(); // the "custom" label
        AppRunner.settle(300);
        View dialog = AppRunner.dialogView(order);
        ((EditText) dialog.findViewById(R.id.et_input_label)).setText(label);
        ((ViewGroup) dialog.findViewById(R.id.base_dialog_buttons)).getChildAt(1).performClick();
        AppRunner.settle(300);
        // Only the nature tab has a question field, so other callers pass null.
        if (question != null) {
            AppRunner.type(order, R.id.tv_auto_choose_question, question);
        }
        AppRunner.click(order, R.id.btn_send_warrant_next);
        Activity step2 = AppRunner.next();
        assertEquals(SelectNinePhotoActivity.class, step2.getClass());
        AppRunner.settle(1000);
        RecyclerView grid = step2.findViewById(R.id.recyclerView);
        // measure(0, 0) asks for an unspecified size; the 720 by 720 layout then binds the first
        // tile so it can be clicked.
        grid.measure(0, 0);
        grid.layout(0, 0, 720, 720);
        grid.getChildAt(0).performClick(); // the "add" tile
        // The add tile starts the picker for a result, and the test answers that request itself
        // with the photo list under ImagePicker's result code.
        ShadowActivity.IntentForResult asked = shadowOf(step2).getNextStartedActivityForResult();
        shadowOf(step2).receiveResult(asked.intent, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, photos(step2, photoCount)));
        AppRunner.click(step2, R.id.tv_next_hello_mes);
        AppRunner.click(step2, R.id.btn_send_warrant_confirm);
        AppRunner.settle(300);
        AppRunner.dialogView(step2).findViewById(R.id.alert_dialog_button_ok).performClick();
        // 3000 ms for the uploads and the publish request. With too few photos no wanted row
        // appears, as one test below shows.
        AppRunner.settle(3000);
        return step2;
    }

    /** Publishes and follows the success dialog to the detail screen. */
    private Activity publishAndOpen(int tab, String label, String question) throws IOException {
        Activity step2 = publish(tab, label, question, 3);
        ((ViewGroup) AppRunner.dialogView(step2).findViewById(R.id.base_dialog_buttons)).getChildAt(0).performClick();
        Activity detail = AppRunner.next();
        assertEquals(MyWarrantDetailActivity.class, detail.getClass());
        AppRunner.settle(1500);
        return detail;
    }

    private static List<Map<String, Object>> wantedOf(String phone) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> row : Store.rows("wanted")) {
            // Store ids are turned into strings before comparing, matching how the wanted rows
            // hold userId.
            if (String.valueOf(Store.userByPhone(phone).id).equals(row.get("userId"))) mine.add(row);
        }
        return mine;
    }

    @Test
    public void aPublishesALooksAndANatureOrderAndHerListShowsBoth() throws IOException {
        Activity detail = publishAndOpen(R.id.tv_button_handsome, "大长腿", null);
        // The detail list's first row shows the label with a # in front.
        assertEquals("#大长腿", ((TextView) ((ListView) detail.findViewById(R.id.open_warrant_list)).getChildAt(0)
                .findViewById(R.id.tv_type_question)).getText().toString());
        publishAndOpen(R.id.tv_button_nature, "爱旅行", "你去过最远的地方是哪里？");

        List<Map<String, Object>> rows = wantedOf(PHONE_A);
        assertEquals(2, rows.size());
        // Rows come in publish order: the looks order is stored as type 2 and the nature order as
        // 3. awardPhotos is a JSON string that records the three photos as num 3.
        assertEquals("2", rows.get(0).get("type"));
        assertTrue(((String) rows.get(0).get("awardPhotos")).contains("\"num\":3"));
        assertEquals("3", rows.get(1).get("type"));
        assertEquals("你去过最远的地方是哪里？", rows.get(1).get("content"));

        // home still shows the me tab from openPublish, so its wanted row can be clicked without
        // choosing the tab again.
        home.findViewById(R.id.home_me_warrant).performClick();
        Activity mine = AppRunner.next();
        AppRunner.settle(2000);
        // Reads the adapter's list directly, so no layout is needed. The order matches publish
        // order.
        List<WarrantEntity> shown = ((IssuedWarrantAdapter) ((RecyclerView) mine.findViewById(R.id.bottle_recyclerView)).getAdapter()).warrants;
        assertEquals(2, shown.size());
        assertEquals("大长腿", shown.get(0).getTag());
        assertEquals("爱旅行", shown.get(1).getTag());
    }

    @Test
    public void publishingWithFewerThanThreePhotosIsRefused() throws IOException {
        // publish still walks through to confirm with two photos; the check is that no wanted row
        // was stored for A.
        publish(R.id.tv_button_handsome, "大长腿", null, 2);
        assertTrue(wantedOf(PHONE_A).isEmpty());
    }

    @Test
    public void aLabelPickedUnderTheLooksTabIsNotTakenOnToAVoiceOrder() {
        Activity order = openPublish();
        AppRunner.click(order, R.id.tv_button_handsome);
        AppRunner.settle(300);
        ((ViewGroup) order.findViewById(R.id.fl_flowLayout_label)).getChildAt(1).performClick();
        // The voice tab shows a guide on first entry, which the loop below drains.
        AppRunner.click(order, R.id.tv_button_voice);
        while (AppRunner.nextStarted() != null) {
            // drops the first-entry guide
        }
        AppRunner.click(order, R.id.btn_send_warrant_next);
        AppRunner.settle(300);
        // Next is refused: nothing is started and a toast asks for a label, so the looks label was
        // not carried over to the voice tab.
        assertNull(AppRunner.nextStarted());
        assertEquals("请选择一个标签", AppRunner.toastText());
    }

    /** Logs the current user out and the given one in, as on one device. */
    private void switchTo(String phone, String password) {
        LoginHelper.clearLoginState();
        home = AppRunner.logIn(phone, password);
        // Waits for the new home screen's loads before a caller clicks on it.
        AppRunner.settle(2000);
    }

    /** B logs in and taps A's order with the label on the contacts tab's wanted card. */
    private void tapCardAsB(String label) {
        switchTo(PHONE_B, "secretb");
        home.findViewById(R.id.home_tab_bar).findViewWithTag("contacts").performClick();
        // Picks the wanted card whose txt_total shows the label, so the right order is tapped when
        // there are several.
        View card = AppRunner.contactCard(home, view -> view instanceof FriendWantedCard
                && view.findViewById(R.id.txt_total) != null
                && label.equals(((TextView) view.findViewById(R.id.txt_total)).getText().toString()));
        assertNotNull(card);
        ((View) card.findViewById(R.id.txt_label).getParent().getParent()).performClick();
    }

    /** B, with a profile complete enough to answer, opens A's order from the wanted card. */
    private Activity openAsB(String label) {
        Map<String, Object> profile = Store.userByPhone(PHONE_B).profile;
        // Gives five profile fields a placeholder value, enough for the app to let B answer. With
        // them unset, the last test shows B is sent to the editor instead.
        for (String field : new String[]{"userMood", "locationDesc", "birthday", "company", "profession"}) {
            profile.put(field, "有");
        }
        tapCardAsB(label);
        Activity chat = AppRunner.next();
        assertEquals(ChatActivity.class, chat.getClass());
        AppRunner.settle(1500);
        return chat;
    }

    /** B answers A's nature order "爱旅行" with the text. */
    private void answerAsB(String answer) {
        // The answer field and send button are searched across the whole window.
        View cells = openAsB("爱旅行").getWindow().getDecorView();
        ((EditText) cells.findViewById(R.id.et_question_answer)).setText(answer);
        cells.findViewById(R.id.tv_send_answer).performClick();
        AppRunner.settle(1500);
    }

    /** The kinds of the IM messages waiting on the server for the user. */
    private static List<Object> objectNamesWaitingFor(String phone) {
        List<Object> names = new ArrayList<>();
        for (Map<String, Object> row : Store.rows("imInbox")) {
            if (String.valueOf(Store.userByPhone(phone).id).equals(row.get("userId"))) names.add(row.get("objectName"));
        }
        return names;
    }

    /** A opens her order from the me tab's list; returns its detail screen. */
    private Activity detailAsA() {
        // Switches back to A before opening the me tab on A's home.
        switchTo(PHONE_A, "secreta");
        home.findViewById(R.id.home_tab_bar).findViewWithTag("me").performClick();
        AppRunner.settle(300);
        home.findViewById(R.id.home_me_warrant).performClick();
        Activity mine = AppRunner.next();
        AppRunner.settle(2000);
        ((RecyclerView) mine.findViewById(R.id.bottle_recyclerView)).getChildAt(0).performClick();
        Activity detail = AppRunner.next();
        assertEquals(MyWarrantDetailActivity.class, detail.getClass());
        AppRunner.settle(1500);
        return detail;
    }

    /** The detail's row of the one user who opened the order. */
    private static View openedRow(Activity detail) {
        ListView list = detail.findViewById(R.id.open_warrant_list);
        assertEquals(3, list.getAdapter().getCount()); // the two headers and the one who answered
        // getView is asked for position 2, the row after the two headers, so the row can be read
        // without laying the list out.
        return list.getAdapter().getView(2, null, list);
    }

    /** A opens B's answer from the detail: the wanted chat with B's answer and its two buttons. */
    private Activity answerChatAsA() {
        openedRow(detailAsA()).findViewById(R.id.layout_item).performClick();
        Activity chat = AppRunner.next();
        AppRunner.settle(1500);
        return chat;
    }

    @Test
    public void bAnswersAsOrderFromTheWantedCardAndADetailListsB() throws IOException {
        publishAndOpen(R.id.tv_button_nature, "爱旅行", "你去过最远的地方是哪里？");
        answerAsB("我去过冰岛");
        // B's answer is the only wantedOpen row after the reset.
        Map<String, Object> answer = Store.rows("wantedOpen").get(0);
        assertEquals(String.valueOf(Store.userByPhone(PHONE_B).id), answer.get("userId"));
        assertTrue(((String) answer.get("answerContent")).contains("我去过冰岛"));
        // B's answer leaves two IM messages waiting for A, a hello and the question answer, in
        // that order.
        assertEquals("[CT:WantedHelloMsg, CT:WantedQuestionMsg]", objectNamesWaitingFor(PHONE_A).toString());

        View row = openedRow(detailAsA());
        assertEquals("小蓝", ((TextView) row.findViewById(R.id.txt_warrant_name)).getText().toString());
        assertEquals("等待审核", ((TextView) row.findViewById(R.id.txt_warrant_status)).getText().toString());
    }

    @Test
    public void aIsSatisfiedWithBsAnswerAndTheyBecomeFriendsInAPrivateChat() throws IOException {
        publishAndOpen(R.id.tv_button_nature, "爱旅行", "你去过最远的地方是哪里？");
        answerAsB("我去过冰岛");
        Activity chat = answerChatAsA();
        assertEquals("我去过冰岛", ((TextView) chat.getWindow().getDecorView().findViewById(R.id.et_question_answer)).getText().toString());
        // Drains earlier intents, so the loop below finds only the one that agreeing starts.
        while (AppRunner.nextStarted() != null) {
            // drops what the screens before started
        }
        chat.getWindow().getDecorView().findViewById(R.id.tv_agree).performClick();
        Intent privateChat = null;
        // Polls in 250 ms steps for up to 10000 ms for the private chat that agreeing starts.
        for (int waited = 0; privateChat == null && waited < 10000; waited += 250) {
            AppRunner.settle(250);
            privateChat = AppRunner.nextStarted();
        }
        assertNotNull(privateChat);
        String idA = String.valueOf(Store.userByPhone(PHONE_A).id);
        String idB = String.valueOf(Store.userByPhone(PHONE_B).id);
        // The intent itself is the failure message, so a wrong chat type shows all its extras.
        assertEquals(privateChat.toString(), "private", privateChat.getStringExtra("conversationType"));
        assertEquals(idB, privateChat.getStringExtra("targetId"));
        int friendRows = 0;
        for (Map<String, Object> f : Store.rows("friend")) {
            // Counts friend rows in either direction; two means each user has the other as a
            // friend.
            if (idA.equals(f.get("userId")) && idB.equals(f.get("friendId")) || idB.equals(f.get("userId")) && idA.equals(f.get("friendId"))) friendRows++;
        }
        assertEquals(2, friendRows);
        // After acceptance the answer's status is "2"; the rejection test expects 3.
        assertEquals("2", Store.rows("wantedOpen").get(0).get("status"));
    }

    @Test
    public void aIsNotSatisfiedWithBsPhotoAnswerAndBIsTold() throws IOException {
        publishAndOpen(R.id.tv_button_handsome, "大长腿", null);
        Activity chatOfB = openAsB("大长腿");
        // The first image slot starts the picker, which is answered with one photo below.
        chatOfB.getWindow().getDecorView().findViewById(R.id.iv_img1).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(chatOfB).getNextStartedActivityForResult();
        shadowOf(chatOfB).receiveResult(asked.intent, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, photos(chatOfB, 1)));
        AppRunner.settle(2000);
        // A photo answer stores the uploaded path, which contains wanted/, instead of text.
        assertTrue(((String) Store.rows("wantedOpen").get(0).get("answerContent")).contains("wanted/"));

        Activity chat = answerChatAsA();
        chat.getWindow().getDecorView().findViewById(R.id.tv_disagree).performClick();
        AppRunner.settle(1500);
        // Rejecting creates no friend rows and leaves one image message for B.
        assertTrue(Store.rows("friend").isEmpty());
        assertEquals("[CT:WantedImageMsg]", objectNamesWaitingFor(PHONE_B).toString());

        switchTo(PHONE_B, "secretb");
        home.findViewById(R.id.home_tab_bar).findViewWithTag("me").performClick();
        AppRunner.settle(300);
        home.findViewById(R.id.home_me_warrant).performClick();
        Activity mine = AppRunner.next();
        AppRunner.settle(2000);
        // The list has one page per adapter. The loop keeps the page whose RecyclerView uses
        // RevealedWarrantAdapter and reads its orders.
        ViewGroup pager = mine.findViewById(R.id.bottle_viewPager);
        List<WarrantEntity> opened = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.bottle_recyclerView);
            if (list != null && list.getAdapter() instanceof com.obvanor.hi7.hi7client.adapter.RevealedWarrantAdapter) {
                opened = ((com.obvanor.hi7.hi7client.adapter.RevealedWarrantAdapter) list.getAdapter()).warrants;
            }
        }
        assertNotNull(opened);
        // After the rejection, B's opened order shows status 3.
        assertEquals(3, opened.get(0).getStatus());
    }

    @Test
    public void bWithAProfileUnderHalfDoneIsSentToCompleteItInsteadOfTheOrder() throws IOException {
        publishAndOpen(R.id.tv_button_nature, "爱旅行", "你去过最远的地方是哪里？");
        // B's profile fields are left unset here, unlike in openAsB.
        tapCardAsB("爱旅行");
        AppRunner.settle(1500);
        // Confirming the dialog asks for the profile editor instead of the order.
        AppRunner.dialogView(home).findViewById(R.id.alert_dialog_button_ok).performClick();
        AppRunner.settle(300);
        Intent started = AppRunner.nextStarted();
        // The editor may be asked for by class or by action, so the target is read from whichever
        // the intent carries.
        String target = started.getComponent() != null ? started.getComponent().getClassName() : started.getAction();
        assertTrue(target, target.contains(".activity.information.MyInformationEdit"));
        // No answer row is stored, because B never reached the order.
        assertTrue(Store.rows("wantedOpen").isEmpty());
    }
}
