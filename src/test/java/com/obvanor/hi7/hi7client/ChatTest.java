/*
 * Robolectric tests of one-to-one and group chat between two friends who are both new users, run
 * against the stub server. setUp registers B, then A, leaves A logged in, and befriends them both
 * ways. Helpers send the four message kinds through the real chat UI: typed text, a face from the
 * emoticon panel, a picture answered on behalf of the image picker, and a voice clip recorded by
 * holding the button. chatBothWays runs the full round trip: A sends, B's contact card shows the
 * unread count, B reads and replies, and A sees the reply. Other tests post a message as A's other
 * device to the server's im/send endpoint and check notifications, the message menu and the IME
 * send key.
 */
package com.obvanor.hi7.hi7client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.inputmethod.EditorInfo;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.hi7client.activity.home.HomeActivity;
import com.obvanor.hi7.hi7client.activity.im.ChatActivity;
import com.obvanor.hi7.hi7client.activity.im.adapter.MessageAdapter;
import com.obvanor.hi7.hi7client.activity.im.cell.base.BaseMessageCell;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.activity.login.LoginHelper;
import com.obvanor.hi7.hi7client.cards.card.BaseCard;
import com.obvanor.hi7.hi7client.im.message.CTImageMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat between two new users on one device. */
@RunWith(AppTestRunner.class)
public class ChatTest {

    private static final String PHONE_A = "13800000041";
    private static final String PHONE_B = "13800000042";

    private String idA;
    private String idB;

    @Before
    public void setUp() {
        AppRunner.server();
        Store.reset();
        AppRunner.register(PHONE_B, "secretb", "小蓝").finish();
        LoginHelper.clearLoginState();
        AppRunner.register(PHONE_A, "secreta", "小绿");
        idA = String.valueOf(Store.userByPhone(PHONE_A).id);
        idB = String.valueOf(Store.userByPhone(PHONE_B).id);
        AppRunner.befriend(idA, idB);
        AppRunner.befriend(idB, idA);
        AppRunner.settle(500);
    }

    /** Lets the contact loads still in flight finish before the next test's app starts. */
    @After
    public void tearDown() {
        // A fixed wait, longer than in the test bodies, so background loads finish inside this
        // test.
        AppRunner.settle(3000);
    }

    private static Activity openChat(Runnable launcher) {
        launcher.run();
        // The launcher only queues an intent; the chat screen exists only once AppRunner starts it
        // here.
        Activity chat = AppRunner.start(AppRunner.nextStarted());
        AppRunner.settle(500);
        return chat;
    }

    private static List<Message> shown(Activity chat) {
        RecyclerView list = chat.findViewById(R.id.listView);
        return ((MessageAdapter) list.getAdapter()).getMessages();
    }

    private static void sendText(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_content)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        // 800 ms lets the send reach the server and the message's status update before callers
        // check it.
        AppRunner.settle(800);
    }

    /** A normal face from the emoticon panel, sent as text. */
    private static void sendFace(Activity chat) {
        chat.findViewById(R.id.btn_express).performClick();
        AppRunner.settle(300);
        chat.findViewById(R.id.btn_normal).performClick();
        AppRunner.settle(500);
        // The first face of the normal set is inserted into the input as a code, so it is sent as
        // a text message; assertAllFour expects that code.
        AppRunner.clickPanelItem(chat, com.obvanor.hi7.hi7client.im.emoticon.EmoticonPanel.class, 0);
        chat.findViewById(R.id.btn_send).performClick();
        AppRunner.settle(800);
    }

    /** "More" > picture, answering the picker with one picture of that file name. */
    private static void sendPicture(Activity chat, String name) throws IOException {
        chat.findViewById(R.id.btn_more).performClick();
        AppRunner.settle(300);
        // Entry 0 of the more panel is the picture item; it starts the image picker for a result.
        AppRunner.clickPanelItem(chat, com.obvanor.hi7.hi7client.im.more.MorePanel.class, 0);
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        File file = new File(chat.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 80 × 60 PNG so the app has a decodable image to send.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.path = file.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // Answers the picker's request as the picker would, with a one-item list under
        // ImagePicker's result code.
        shadowOf(chat).receiveResult(asked.intent, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        AppRunner.settle(1500);
    }

    /** Holds the voice button for over two seconds. */
    private static void sendVoice(Activity chat) throws InterruptedException {
        chat.findViewById(R.id.btn_voice).performClick();
        AppRunner.settle(300);
        View hold = chat.getWindow().getDecorView().findViewById(R.id.btn_voice_record);
        long down = SystemClock.uptimeMillis();
        hold.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A real sleep, because the recorder measures wall time; 2.1 s makes assertAllFour's check
        // of at least 2 seconds pass.
        Thread.sleep(2100);
        // The up event keeps the down time and is stamped 2100 ms later, matching the sleep.
        hold.dispatchTouchEvent(MotionEvent.obtain(down, down + 2100, MotionEvent.ACTION_UP, 10, 10, 0));
        AppRunner.settle(800);
    }

    private static void sendAllFour(Activity chat) throws Exception {
        sendText(chat, "你好");
        sendFace(chat);
        sendPicture(chat, "photo.png");
        sendVoice(chat);
    }

    private static void assertAllFour(List<Message> messages, Message.SentStatus status) {
        // Order matters: text, face, picture, voice, the same order in which sendAllFour sends
        // them. Every one must carry the given status.
        assertEquals(4, messages.size());
        assertEquals("你好", ((TextMessage) messages.get(0).getContent()).getContent());
        assertEquals("#[face/png/f_static_000.png]#", ((TextMessage) messages.get(1).getContent()).getContent());
        assertTrue(messages.get(2).getContent() instanceof CTImageMessage);
        assertTrue(((VoiceMessage) messages.get(3).getContent()).getDuration() >= 2);
        for (Message message : messages) {
            assertEquals(status, message.getSentStatus());
        }
    }

    /** The contact card of the home screen's contacts tab that shows the given user or group. */
    private static BaseCard card(Activity home, String name) {
        home.findViewById(R.id.home_tab_bar).findViewWithTag("contacts").performClick();
        // Matches a card by the exact text of its nickname view. Cards without that view are
        // skipped rather than failing.
        View card = AppRunner.contactCard(home, view -> {
            TextView nick = view.findViewById(R.id.txt_nickName);
            return nick != null && name.equals(nick.getText().toString());
        });
        if (card == null) throw new AssertionError("no card for " + name);
        return (BaseCard) card;
    }

    /**
     * A sends the four kinds to the conversation that openForA opens and sees them sent; B logs in,
     * finds the card named cardOfB with four unread and the last message, opens it, sees the four
     * and replies; A logs back in and finds the reply.
     */
    private void chatBothWays(Runnable openForA, String cardOfB, String lastMessage) throws Exception {
        Activity chat = openChat(openForA);
        // Both the private launcher and the group launcher must open the same ChatActivity.
        assertEquals(ChatActivity.class, chat.getClass());
        sendAllFour(chat);
        assertAllFour(shown(chat), Message.SentStatus.SENT);
        // The chat is finished so that it does not stay on top while B is logged in.
        chat.finish();

        Activity home = AppRunner.switchTo(PHONE_B, "secretb");
        // The cards count what the IM client holds when they are built, and the poll may hand the
        // four over after that: once they are in, the home screen opens again, as at the next start.
        assertTrue(AppRunner.settleUntil(() -> RongIMClient.getInstance().getTotalUnreadCount() >= 4));
        // Starts the home screen again so the cards are rebuilt with the full unread count.
        home = AppRunner.start(new Intent(home, HomeActivity.class));
        BaseCard card = card(home, cardOfB);
        ViewGroup unread = card.findViewById(R.id.layout_unread_message);
        assertEquals("4", ((TextView) unread.getChildAt(0)).getText().toString());
        // The preview is the card name, a colon and the last message. In the group case the last
        // message itself starts with the sender's name and a line break.
        assertEquals(cardOfB + ": " + lastMessage, ((TextView) unread.getChildAt(1)).getText().toString());
        card.onCardClick();
        Activity chatOfB = AppRunner.start(AppRunner.nextStarted());
        AppRunner.settle(500);
        assertAllFour(shown(chatOfB), Message.SentStatus.RECEIVED);
        sendText(chatOfB, "收到");
        chatOfB.finish();

        AppRunner.switchTo(PHONE_A, "secreta");
        List<Message> ofA = shown(openChat(openForA));
        // The reply is the newest message, so it is the last one in the list.
        Message reply = ofA.get(ofA.size() - 1);
        assertEquals("收到", ((TextMessage) reply.getContent()).getContent());
        assertEquals(Message.MessageDirection.RECEIVE, reply.getMessageDirection());
    }

    @Test
    public void privateChatCarriesTextEmoticonPictureAndVoiceBothWays() throws Exception {
        chatBothWays(() -> ChatLauncher.startPrivateChat(idB, "小蓝"), "小绿", "发来一段[语音]");
    }

    @Test
    public void groupChatCarriesTextEmoticonPictureAndVoiceBothWays() throws Exception {
        Map<String, Object> group = new LinkedHashMap<>();
        // The same value serves as the group's id and its IM account, and the member rows refer to
        // it.
        group.put("groupId", "900000");
        group.put("imAccount", "900000");
        group.put("name", "小群");
        group.put("creator", idA);
        group.put("userId", idA);
        group.put("isPrivate", "0");
        group.put("isDelete", 0);
        Store.rows("group").add(group);
        // Both users are members, so both see the group card and can chat in it.
        for (String member : new String[]{idA, idB}) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("groupId", "900000");
            row.put("userId", member);
            Store.rows("groupMember").add(row);
        }
        chatBothWays(() -> ChatLauncher.startGroupChat("900000", "小群"), "小群", "小绿:\n发来一段[语音]");
    }

    @Test
    public void imeSendWithAnEmptyFieldSendsNothing() {
        Activity chat = openChat(() -> ChatLauncher.startPrivateChat(idB, "小蓝"));
        EditText input = chat.findViewById(R.id.et_content);
        // With an empty field the send action must neither add a message to the list nor deliver
        // one to the server's imInbox.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppRunner.settle(800);
        assertEquals(0, shown(chat).size());
        assertTrue(Store.rows("imInbox").isEmpty());
        input.setText("嗨");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppRunner.settle(800);
        // Once text is present, the same action sends exactly one message.
        assertEquals(1, shown(chat).size());
        assertEquals(1, Store.rows("imInbox").size());
    }

    @Test
    public void aPictureWhoseFileNameHasNoDotIsSentToo() throws Exception {
        Activity chat = openChat(() -> ChatLauncher.startPrivateChat(idB, "小蓝"));
        // A file name without an extension must still produce an image message and one delivery.
        sendPicture(chat, "photo");
        assertTrue(shown(chat).get(0).getContent() instanceof CTImageMessage);
        assertEquals(1, Store.rows("imInbox").size());
    }

    @Test
    public void theMessageMenuOfASentMessageAfterThatOfAReceivedOneCentresItsArrowOnItsOwnWidth() throws Exception {
        AppRunner.switchTo(PHONE_B, "secretb");
        // The received message comes from the server, so the chat holds one incoming message
        // before B replies.
        sendFromAsOtherDevice("在吗");
        Activity chat = openChat(() -> ChatLauncher.startPrivateChat(idA, "小绿"));
        RecyclerView list = chat.findViewById(R.id.listView);
        assertTrue(AppRunner.settleUntil(() -> shown(chat).size() == 1, 5000));
        sendText(chat, "在的");
        // Each touch is placed at the horizontal centre of the screen.
        int middle = chat.getResources().getDisplayMetrics().widthPixels / 2;
        for (Message.MessageDirection direction : new Message.MessageDirection[]{Message.MessageDirection.RECEIVE, Message.MessageDirection.SEND}) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View cell = list.getChildAt(i);
                if (cell instanceof BaseMessageCell && ((BaseMessageCell) cell).getMessage().getMessageDirection() == direction) {
                    // The down event sets the touch position the menu is placed from, before the
                    // long-click opens the menu.
                    cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, middle, 100, 0));
                    cell.findViewById(R.id.cell_message_content).performLongClick();
                }
            }
            AppRunner.settle(300);
            // Received messages are handled before sent ones, so the sent message's menu is the
            // one opened after a received one; the newest popup is the one checked.
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            View arrow = menu.getContentView().findViewById(R.id.img_arrow);
            int margin = ((ViewGroup.MarginLayoutParams) arrow.getLayoutParams()).leftMargin;
            // The arrow's left margin must centre it on the menu's own width: half the content
            // width minus half the arrow's width.
            assertEquals(menu.getContentView().getWidth() / 2 - arrow.getWidth() / 2, margin);
            menu.dismiss();
        }
    }

    @Test
    public void afterANewLoginTheChatDetailsSwitchShowsTheMessageSwitchTheServerHolds() {
        AppRunner.switchTo(PHONE_A, "secreta");
        // Opens the chat details screen by its action name, passing B's id under the key it reads.
        ActivityManager.getActivityManager().startWithAction(".activity.information.ChatDetails",
                new Intent().putExtra("intent_key_user_id", idB));
        Activity details = AppRunner.next();
        // The switch must be on once the screen has loaded.
        assertTrue(((CompoundButton) details.findViewById(R.id.sc_chatdatail_nodisturb)).isChecked());
    }

    /** What A's other device sends B: a text to im/send with A's IM token. */
    private void sendFromAsOtherDevice(String text) throws IOException {
        // The message's encoded bytes are Base64-encoded without line breaks, then URL-encoded for
        // the form body below.
        String content = android.util.Base64.encodeToString(TextMessage.obtain(text).encode(), android.util.Base64.NO_WRAP);
        // A's IM token makes the server treat the message as sent by A to B.
        String form = "imToken=" + Store.userByPhone(PHONE_A).imToken + "&targetId=" + idB
                + "&conversationType=PRIVATE&objectName=RC:TxtMsg&content=" + URLEncoder.encode(content, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + AppRunner.PORT + "/im/send.action").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        // Any status other than 200 fails the test here, before any app-side check runs.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    @Test
    public void aMessageArrivingWithTheScreenOffRaisesANotificationThatOpensItsChat() throws Exception {
        AppRunner.switchTo(PHONE_B, "secretb");
        // Makes the device non-interactive, as when the screen is off; the test then expects a
        // notification for the message.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class)).setIsInteractive(false);
        sendFromAsOtherDevice("在吗");
        AppRunner.settle(1500);

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification shows the sender's nickname, a colon and the text.
        assertEquals("小绿: 在吗", shadowOf(shown.get(0)).getContentText().toString());
        shown.get(0).contentIntent.send();
        AppRunner.settle(500);
        // Sending the content intent starts an intermediate screen first; starting it queues the
        // chat intent that is checked below.
        AppRunner.start(AppRunner.nextStarted());
        AppRunner.settle(500);
        Intent chat = AppRunner.nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(idA, chat.getStringExtra("targetId"));
        // The chat must be opened for A, the sender, as a private conversation.
        assertEquals("private", chat.getStringExtra("conversationType"));
    }
}
