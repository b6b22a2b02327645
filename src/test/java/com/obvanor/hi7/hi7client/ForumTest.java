/*
 * Exercises the app's forum end to end against the stub server and its Store tables: dc for
 * topics, plus dcComment, dcTag, dcNotice, dcCommentLike and report. Users register and publish
 * topics with text, pictures and labels; they comment, reply, like, search, report and delete, and
 * each test checks both the screens and the stored rows. The helpers build on one another. feed
 * opens a fresh home screen on the forum tab, and compose fills the publish screen, answering the
 * picker and label screens in place. send drains queued starts and taps send. topicOpenedByB
 * chains a publish, a comment, B's sign-up and openFirstTopic. The home field always holds the
 * home screen opened last.
 */
package com.obvanor.hi7.hi7client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.obvanor.hi7.foundation.widget.ActionSheet;
import com.obvanor.hi7.foundation.widget.AlertDialog;
import com.obvanor.hi7.hi7client.activity.forum.ForumDetailsActivity;
import com.obvanor.hi7.hi7client.activity.forum.cell.base.ForumCell;
import com.obvanor.hi7.hi7client.activity.forum.publish.PublishTopicActivity;
import com.obvanor.hi7.hi7client.activity.forum.publish.SelectLabelActivity;
import com.obvanor.hi7.hi7client.activity.home.HomeActivity;
import com.obvanor.hi7.hi7client.activity.login.LoginHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forum, tried as users A and B would. */
@RunWith(AppTestRunner.class)
public class ForumTest {

    /**
     * Both users share the password secret1, which logInAs relies on.
     */
    private static final String PHONE_A = "13800000101";
    private static final String PHONE_B = "13800000102";

    /**
     * Reassigned whenever a new home screen starts, so clicks on the publish and option buttons
     * reach the current one.
     */
    private Activity home;

    @Before
    public void setUp() {
        AppRunner.server();
        Store.reset();
        // Every test starts with A registered and logged in; B registers only in the tests that
        // need a second user.
        home = AppRunner.register(PHONE_A, "secret1", "阿甲");
    }

    /** The forum tab's feed, as a home screen opened now shows it. */
    private RecyclerView feed() {
        // A new HomeActivity on each call, so the feed reflects the topics stored since the last
        // call.
        home = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.findViewById(R.id.home_tab_bar).findViewWithTag("forum").performClick();
        AppRunner.settle(4500); // a cached feed shows first and is reloaded 3 s later
        return home.findViewById(R.id.recylerView_content);
    }

    /** Writes a small picture the picker hands back. */
    private static ImageItem picture(String name) {
        // Writes a real 60 x 40 PNG into the cache dir, so code reading the picked path finds a
        // decodable file; the item's width and height match the bitmap.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream stream = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            // The IOException is rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
        ImageItem item = new ImageItem();
        item.name = name;
        item.path = file.getPath();
        item.width = 60;
        item.height = 40;
        return item;
    }

    /**
     * Publishes from the forum tab's publish button: the text, the given pictures (answered for the
     * picker) and a label typed in the label screen; returns the screen reached.
     */
    private Activity publish(String text, int pictures, String label) {
        return send(compose(text, pictures, label));
    }

    /** The publish screen with the text, the given pictures and the label, not yet sent. */
    private Activity compose(String text, int pictures, String label) {
        // Opens the feed first so home is a fresh home screen whose publish button is clicked.
        feed();
        AppRunner.click(home, R.id.btn_publish);
        Activity publish = AppRunner.next();
        AppRunner.type(publish, R.id.topic_publish_edit, text);
        if (pictures > 0) {
            // The image button starts the picker for a result. The test never runs the picker; it
            // answers that start with RESULT_OK and the items under
            // ImagePicker.EXTRA_RESULT_ITEMS.
            AppRunner.click(publish, R.id.topic_input_image);
            ArrayList<ImageItem> items = new ArrayList<>();
            // Files are named topic0.png, topic1.png and so on, so several pictures do not
            // overwrite each other.
            for (int i = 0; i < pictures; i++) items.add(picture("topic" + i + ".png"));
            AppRunner.settle(200);
            shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        }
        if (label != null) {
            AppRunner.click(publish, R.id.topic_input_label);
            // The callback runs on the label screen. It types the label, waits up to 5 s for the
            // first result row and picks it, so the first row must be the wanted label.
            AppRunner.answerForResult(publish, labels -> {
                AppRunner.type(labels, R.id.label_search_search_bar, label);
                RecyclerView results = labels.findViewById(R.id.label_search_result_list);
                AppRunner.settleUntil(() -> results.findViewHolderForAdapterPosition(0) != null, 5000);
                results.findViewHolderForAdapterPosition(0).itemView.performClick();
                AppRunner.settle(200);
            });
        }
        // Returned unsent. The recorded starts of the picker and label screens stay queued until
        // send drains them.
        return publish;
    }

    /** Sends the publish screen's topic; returns the screen reached. */
    private static Activity send(Activity publish) {
        while (AppRunner.nextStarted() != null) {
            // drops the picker, label and preview screens, already answered
        }
        // The toolbar's right menu item sends the topic.
        shadowOf(publish).clickMenuItem(R.id.tool_bar_right_button);
        // Waits up to 8 s for a new screen. If none starts, as when the topic is refused, the
        // publish screen itself is returned so callers can assert that it stayed.
        Activity reached = AppRunner.next(8000);
        return reached != null ? reached : publish;
    }

    /** The text of the feed's first topic, or null. */
    private static String firstIn(RecyclerView feed) {
        // Children are scanned in order, skipping views that are not ForumCell, so the result is
        // the topmost topic on screen.
        for (int i = 0; i < feed.getChildCount(); i++) {
            if (feed.getChildAt(i) instanceof ForumCell) {
                return ((TextView) feed.getChildAt(i).findViewById(R.id.txt_content)).getText().toString();
            }
        }
        return null;
    }

    /** Signs out and in again as the user of that phone. */
    private void logInAs(String phone) {
        // Clears the current session first, so logIn signs in afresh.
        LoginHelper.clearLoginState();
        home = AppRunner.logIn(phone, "secret1");
    }

    /** Opens the feed's first topic. */
    private Activity openFirstTopic() {
        RecyclerView feed = feed();
        // Clicks only the first ForumCell; the break keeps later cells from opening more screens.
        for (int i = 0; i < feed.getChildCount(); i++) {
            if (feed.getChildAt(i) instanceof ForumCell) {
                feed.getChildAt(i).performClick();
                break;
            }
        }
        Activity detail = AppRunner.next();
        // Waits up to 5 s for the loading view to hide, that is, for the topic itself to load.
        AppRunner.settleUntil(() -> detail.findViewById(R.id.forum_detail_loading).getVisibility() == View.GONE, 5000);
        AppRunner.settle(500); // the comments follow the topic
        return detail;
    }

    /**
     * Posts a comment on the open detail screen. After a comment row has been tapped, the text
     * goes in as a reply to that comment (see bCommentsRepliesToAsCommentAndLikesIt).
     */
    private static void comment(Activity detail, String text) {
        AppRunner.type(detail, R.id.et_comment_content, text);
        AppRunner.click(detail, R.id.btn_comment);
        AppRunner.settle(2500); // a second tap within 800 ms is dropped as a double tap
    }

    /** The detail screen's row of the comment with that text, or null. */
    private static View commentRow(Activity detail, String text) {
        RecyclerView list = detail.findViewById(R.id.recyclerView_forum_details);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView message = list.getChildAt(i).findViewById(R.id.tv_comment_message);
            // Matches by suffix, so text shown before the comment in the message view does not
            // stop the match. Rows without tv_comment_message are skipped.
            if (message != null && message.getText().toString().endsWith(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** A publishes a topic and comments on it; then B, signed up, opens it. */
    private Activity topicOpenedByB() {
        // A publishes a topic with no picture and no label, then comments on it from the detail
        // screen that send reached.
        Activity detail = publish("周末去爬山", 0, null);
        AppRunner.settle(500);
        comment(detail, "我先来");
        // Registering B leaves B logged in, so openFirstTopic opens A's topic as B.
        home = AppRunner.register(PHONE_B, "secret1", "阿乙");
        return openFirstTopic();
    }

    @Test
    public void bOpensTheAuthorsProfileFromTheTopicAndSeesTheAddButton() {
        Activity detail = topicOpenedByB();
        detail.findViewById(R.id.tv_forum_article_send_user_img).performClick();
        Activity profile = AppRunner.next();
        AppRunner.settle(1500);
        assertEquals(com.obvanor.hi7.hi7client.activity.information.CommonInformationActivity.class, profile.getClass());
        // B and A are not friends, so B sees the add button on A's profile.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.stranger_add).getVisibility());
    }

    private static List<Map<String, Object>> comments() {
        return Store.rows("dcComment");
    }

    /** The text view under the view that shows exactly that text, or null. */
    private static TextView withText(View view, String text) {
        // Depth first: a view is checked before its children, and the first exact match in child
        // order wins. A null view returns null, since neither instanceof check passes.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Opens the detail's share sheet (its "more" button) and clicks the view with that id in it. */
    private static void shareSheet(Activity detail, int id) {
        AppRunner.click(detail, R.id.btn_right_more);
        // Waits until the latest dialog exists and contains the id, since the sheet shows only
        // after the click is handled.
        AppRunner.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null, 5000);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppRunner.settle(500);
    }

    /** The view of the dialog of that class the activity shows. */
    private static View dialogOf(Activity activity, Class<?> type) {
        // Dialogs here are support fragments, so they are looked up among the activity's
        // fragments; the first of the given type wins and its root view is returned.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        // Fails the test outright instead of returning null.
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static boolean hasDialog(Activity activity) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // An AlertDialog counts only once its view exists, so callers can poll this before
            // reading dialogOf's view.
            if (fragment instanceof AlertDialog && fragment.getView() != null) return true;
        }
        return false;
    }

    private static Map<String, Object> topic(String text) {
        // Matches the topic text against each row's summary field; returns null when no row
        // matches.
        for (Map<String, Object> row : Store.rows("dc")) {
            if (text.equals(row.get("summary"))) return row;
        }
        return null;
    }

    @Test
    public void aTopicWithTextTwoPicturesOneDeletedInThePreviewAndALabelIsPublishedAndLeadsTheFeed() {
        Activity publish = compose("今天天气真好", 2, "晴天");
        ((ViewGroup) publish.findViewById(R.id.topic_publish_image_list)).getChildAt(0).performClick();
        // Tapping the first thumbnail opens a preview for a result. The answer clicks the first
        // child of the preview's content root, which removes that picture, then goes back.
        AppRunner.answerForResult(publish, preview -> {
            ((ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
            preview.onBackPressed();
        });
        assertEquals(2, ((ViewGroup) publish.findViewById(R.id.topic_publish_image_list)).getChildCount()); // a picture and the add tile
        Activity detail = send(publish);
        assertEquals(ForumDetailsActivity.class, detail.getClass());
        Map<String, Object> row = topic("今天天气真好");
        // Only the one remaining picture is stored as media, and the typed label is the first
        // dcTag row.
        assertEquals(1, ((List<?>) row.get("media")).size());
        assertEquals("晴天", Store.rows("dcTag").get(0).get("name"));
        RecyclerView feed = feed();
        // The new topic must head a freshly opened feed within 5 s.
        assertTrue(AppRunner.settleUntil(() -> "今天天气真好".equals(firstIn(feed)), 5000));

        // The next topic's label screen offers the label among the hot ones. Its hot labels are
        // kept for the process, which the test classes share: emptied as at a new start.
        try {
            // getDeclaredField throws if the static field is renamed, which fails the test through
            // the IllegalStateException below.
            java.lang.reflect.Field cached = SelectLabelActivity.class.getDeclaredField("cachedHotLabels");
            cached.setAccessible(true);
            cached.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppRunner.click(home, R.id.btn_publish);
        Activity again = AppRunner.next();
        AppRunner.click(again, R.id.topic_input_label);
        AppRunner.settle(200);
        // The label screen is started by hand from the intent the publish screen recorded for a
        // result.
        Activity labels = AppRunner.start(shadowOf(again).getNextStartedActivityForResult().intent);
        // Hot labels are shown with a "# " prefix.
        assertTrue(AppRunner.settleUntil(() -> AppRunner.shows(labels.findViewById(R.id.label_search_hot_list), "# 晴天"), 5000));
    }

    @Test
    public void aTopicWithNoTextAndNoPictureIsRefused() {
        // With no text and no picture, send reaches no new screen, so the publish screen comes
        // back and no dc row is written.
        Activity publish = publish("", 0, null);
        assertEquals(PublishTopicActivity.class, publish.getClass());
        assertTrue(Store.rows("dc").isEmpty());
    }

    @Test
    public void aTopicWhoseFirstSendFailedAfterItsPictureWasUploadedIsSentAgainAsAPictureTopic() {
        Activity publish = compose("下雨了", 1, null);
        AtomicBoolean refused = new AtomicBoolean();
        // Replaces the create route so the first send is recorded and answered with a
        // bad-parameter error.
        StubServer.route("dc/create.action", request -> {
            refused.set(true);
            throw new StubServer.ApiError(Store.STATUS_BAD_PARAM, "发布失败");
        });
        shadowOf(publish).clickMenuItem(R.id.tool_bar_right_button);
        // Waits up to 8 s for the create call to be tried.
        assertTrue(AppRunner.settleUntil(refused::get, 8000));
        AppRunner.settle(500);
        // Stopping the server drops the failing route before the second send.
        StubServer.stop();
        AppRunner.server(); // with its own routes again
        assertEquals(ForumDetailsActivity.class, send(publish).getClass());
        Map<String, Object> row = topic("下雨了");
        // The second send must store a type "1" topic that still holds the one picture as its only
        // media entry.
        assertEquals("1", row.get("type"));
        assertEquals(1, ((List<?>) row.get("media")).size());
    }

    @Test
    public void bCommentsRepliesToAsCommentAndLikesIt() {
        Activity detail = topicOpenedByB();
        comment(detail, "风景不错");
        // Tapping A's comment row makes the next comment a reply to it.
        View own = commentRow(detail, "我先来");
        own.performClick();
        AppRunner.settle(300);
        comment(detail, "一起去");
        commentRow(detail, "我先来").findViewById(R.id.iv_comment_like).performClick();
        AppRunner.settleUntil(() -> !Store.rows("dcCommentLike").isEmpty(), 5000);
        AppRunner.settle(300);
        // dcComment rows are in posting order: A's 我先来, B's 风景不错, then B's reply. So the third
        // row's supCommentId must equal the first row's commentId.
        String aComment = (String) comments().get(0).get("commentId");
        assertEquals(aComment, comments().get(2).get("supCommentId"));
        // After B's like, A's comment shows a like count of 1, and the stored like carries B's
        // user id.
        assertEquals("1", ((TextView) commentRow(detail, "我先来").findViewById(R.id.tv_comment_num)).getText().toString());
        assertEquals(String.valueOf(Store.userByPhone(PHONE_B).id), Store.rows("dcCommentLike").get(0).get("userId"));
    }

    @Test
    public void aSeesBsCommentInTheNoticesAndClearsThem() {
        Activity detail = topicOpenedByB();
        comment(detail, "风景不错");
        // Back as A, the notices reached from the me tab's my-topics screen must list B's comment
        // with B's nickname.
        logInAs(PHONE_A);
        home.findViewById(R.id.home_tab_bar).findViewWithTag("me").performClick();
        AppRunner.settle(300);
        AppRunner.click(home, R.id.home_me_topic);
        Activity myTopics = AppRunner.next();
        AppRunner.click(myTopics, R.id.btn_right);
        Activity notices = AppRunner.next();
        RecyclerView list = notices.findViewById(R.id.recyclerView);
        assertTrue(AppRunner.settleUntil(() -> list.findViewById(R.id.txt_comment_content) != null, 5000));
        assertEquals("风景不错", ((TextView) list.getChildAt(0).findViewById(R.id.txt_comment_content)).getText().toString());
        assertEquals("阿乙", ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
        Drawable avatar = ((ImageView) list.getChildAt(0).findViewById(R.id.img_head)).getDrawable();
        // The avatar must not be the delete icon resource; a missing drawable is also accepted.
        assertTrue(avatar == null || shadowOf(avatar).getCreatedFromResId() != R.drawable.forum_message_delete);
        // The toolbar action asks whether to clear the notices; yes empties the list and leaves no
        // dcNotice row.
        shadowOf(notices).clickMenuItem(R.id.tool_bar_right_button);
        AppRunner.settle(300);
        AppRunner.dialogView(notices).findViewById(R.id.alert_dialog_button_yes).performClick();
        assertTrue(AppRunner.settleUntil(() -> list.findViewById(R.id.txt_comment_content) == null, 5000));
        assertTrue(Store.rows("dcNotice").isEmpty());
    }

    @Test
    public void myTopicsAndMyRepliesListTheTopicAndTheCommentWithTheirCounts() {
        Activity detail = publish("周末去爬山", 0, null);
        AppRunner.settle(500);
        comment(detail, "我先来");
        // Starts a new home screen to reach the me tab, since publish left the detail screen open.
        home = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.findViewById(R.id.home_tab_bar).findViewWithTag("me").performClick();
        AppRunner.settle(300);
        AppRunner.click(home, R.id.home_me_topic);
        Activity myTopics = AppRunner.next();
        View pager = myTopics.findViewById(R.id.viewPager);
        // The pager must show both the topic and A's comment within 5 s.
        assertTrue(AppRunner.settleUntil(() -> withText(pager, "周末去爬山") != null && withText(pager, "我先来") != null, 5000));
        // The topic's comment count is 1, for A's own comment.
        assertEquals("1", ((TextView) myTopics.findViewById(R.id.txt_comment_count)).getText().toString());
    }

    @Test
    public void searchFindsTheTopicByAWordItsLabelPageListsItAndTheAuthorIsFound() {
        // finish closes the detail screen that publish reached.
        publish("今天天气真好", 0, "晴天").finish();
        feed();
        AppRunner.click(home, R.id.btn_option);
        Activity search = AppRunner.next();
        View results = search.findViewById(R.id.recyclerView_result);
        // A word from the text finds the topic. The author's nickname then finds a user row, and
        // its parent view opens the author's topics.
        AppRunner.type(search, R.id.fourm_search_search_bar, "天气");
        assertTrue(AppRunner.settleUntil(() -> withText(results, "今天天气真好") != null, 5000));
        AppRunner.type(search, R.id.fourm_search_search_bar, "阿甲");
        // A click on the parent of the nickname view opens that author's topics.
        assertTrue(AppRunner.settleUntil(() -> withText(results.findViewById(R.id.txt_nickName), "阿甲") != null, 5000));
        ((View) results.findViewById(R.id.txt_nickName).getParent()).performClick();
        Activity authorsTopics = AppRunner.next();
        assertTrue(AppRunner.settleUntil(() -> withText(authorsTopics.findViewById(R.id.topic_container), "今天天气真好") != null, 5000));
        Activity detail = openFirstTopic();
        ViewGroup labels = detail.findViewById(R.id.label_flow);
        // The first label on the detail screen opens that label's page, which must list the topic.
        labels.getChildAt(0).performClick();
        Activity tagPage = AppRunner.next();
        assertTrue(AppRunner.settleUntil(() -> withText(tagPage.findViewById(R.id.recylerView), "今天天气真好") != null, 5000));
    }

    @Test
    public void searchSendsAWordWithSpacesAndAnAmpersandWhole() {
        publish("猫 & 狗", 0, null).finish();
        publish("猫咪", 0, null).finish();
        feed();
        AppRunner.click(home, R.id.btn_option);
        Activity search = AppRunner.next();
        View results = search.findViewById(R.id.recyclerView_result);
        // The query holds a space and an ampersand. Only the topic with the whole phrase may show,
        // not 猫咪; a query cut at the space would be 猫, which matches both.
        AppRunner.type(search, R.id.fourm_search_search_bar, "猫 & 狗");
        assertTrue(AppRunner.settleUntil(() -> withText(results, "猫 & 狗") != null, 5000));
        assertNull(withText(results, "猫咪"));
    }

    @Test
    public void bSharesButNoPlatformIsInstalledAndReportsTheAuthor() {
        Activity detail = topicOpenedByB();
        // No client for the ic_share_qq target is present here, so tapping it shows the app's
        // toast with the not-installed message.
        shareSheet(detail, R.id.ic_share_qq);
        assertEquals("未安装该应用的客户端",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tips)).getText().toString());
        // For B, who is not the author, this entry opens a report screen; for the author the same
        // entry asks to delete the topic (see aDeletesACommentThenTheTopicAndTheFeedDropsIt).
        shareSheet(detail, R.id.rl_share_replace);
        Activity report = AppRunner.next();
        // report_002 is stored as cause "2", and the report's cascadeId is the author's user id.
        AppRunner.click(report, R.id.report_002);
        shadowOf(report).clickMenuItem(R.id.tool_bar_right_button);
        AppRunner.settleUntil(report::isFinishing, 5000);
        Map<String, Object> row = Store.rows("report").get(0);
        assertEquals(String.valueOf(Store.userByPhone(PHONE_A).id), row.get("cascadeId"));
        assertEquals("2", row.get("cause"));
        assertTrue(report.isFinishing());
    }

    @Test
    public void aDeletesACommentThenTheTopicAndTheFeedDropsIt() {
        Activity detail = publish("周末去爬山", 0, null);
        AppRunner.settle(500);
        comment(detail, "我先来");
        // Tapping one's own comment opens an ActionSheet; its item tagged 0 deletes the comment
        // from both Store and the list.
        commentRow(detail, "我先来").performClick();
        AppRunner.settle(300);
        dialogOf(detail, ActionSheet.class).findViewWithTag(0).performClick();
        assertTrue(AppRunner.settleUntil(() -> comments().isEmpty(), 5000));
        AppRunner.settle(300);
        assertNull(commentRow(detail, "我先来"));
        shareSheet(detail, R.id.rl_share_replace);
        // As the author, the sheet entry asks for confirmation; yes marks the dc row with isDelete
        // "1" instead of removing it.
        dialogOf(detail, AlertDialog.class).findViewById(R.id.alert_dialog_button_yes).performClick();
        assertTrue(AppRunner.settleUntil(() -> "1".equals(topic("周末去爬山").get("isDelete")), 5000));
        // The answer closes the screen on top, which must still be the topic's.
        assertTrue(AppRunner.settleUntil(detail::isFinishing, 5000));
        RecyclerView feed = feed();
        // firstIn returns null once no ForumCell remains on the reopened feed.
        assertTrue(AppRunner.settleUntil(() -> firstIn(feed) == null, 5000));
    }

    @Test
    public void aTopicDeletedMeanwhileOpensOnTheDeletedNoticeAndCloses() {
        Activity detail = topicOpenedByB();
        // Closes B's detail screen so the feed click below starts a new one.
        detail.finish();
        RecyclerView feed = feed();
        topic("周末去爬山").put("isDelete", "1"); // A deletes it while B's feed still shows it
        for (int i = 0; i < feed.getChildCount(); i++) {
            // Clicks every ForumCell; this test has published only one topic, so one screen
            // starts.
            if (feed.getChildAt(i) instanceof ForumCell) feed.getChildAt(i).performClick();
        }
        Activity stale = AppRunner.next();
        // Waits up to 5 s for an AlertDialog. Otherwise notice is null, and withText returns null,
        // so the assert below fails instead of throwing.
        View notice = AppRunner.settleUntil(() -> hasDialog(stale), 5000) ? dialogOf(stale, AlertDialog.class) : null;
        assertTrue(withText(notice, "该话题已被删除") != null);
        // OK closes the detail screen of the deleted topic.
        notice.findViewById(R.id.alert_dialog_button_ok).performClick();
        AppRunner.settle(300);
        assertTrue(stale.isFinishing());
    }
}
