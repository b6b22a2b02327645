/*
 * Tests the works screens (editor, public and personal lists, detail, share modes and two
 * calendars), a bubble physics view, and the home fragments that show works, all against the stub
 * server after the login in setUp. Each screen is started directly by intent. Shared helpers do
 * the groundwork: command reads the javascript: payload the editor sent to its page, savedWork
 * writes a work over HTTP, openFirst waits for a list and clicks its first row, and popup returns
 * the newest PopupWindow. Requests are answered asynchronously, so tests poll with settleUntil and
 * then check both the screen's next intent and the Store rows the app changed.
 */
package com.obvanor.hi7.hi7client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.bravobex.studio.photos.PhotoBean;
import com.obvanor.hi7.hi7client.html.WebPreClientObject;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.obvanor.hi7.hi7client.box2d.Circle2DView;
import com.obvanor.hi7.hi7client.box2d.CircleTag;
import com.obvanor.hi7.hi7client.network.CommuConst;
import com.obvanor.hi7.hi7client.ui.calendar.CalendarActivityNew;
import com.obvanor.hi7.hi7client.ui.calendar.CalendarActivityNew2;
import com.obvanor.hi7.hi7client.ui.home.HaichangFragment;
import com.obvanor.hi7.hi7client.ui.home.HaichangFragmentNew;
import com.obvanor.hi7.hi7client.ui.home.TaoluFragment;
import com.obvanor.hi7.hi7client.ui.works.MyWordDetailActivity;
import com.obvanor.hi7.hi7client.ui.works.MyWorkListActivity;
import com.obvanor.hi7.hi7client.ui.works.ShareModeActivity;
import com.obvanor.hi7.hi7client.ui.works.ShareThirdActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import org.jbox2d.dynamics.Body;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import java.util.List;
import com.obvanor.hi7.hi7client.ui.works.MypenBoxActivity2;
import com.obvanor.hi7.hi7client.ui.works.ProductionListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The other version's works (H5 editor, lists, detail, share modes, calendar) and its
 * bubble field, each screen started directly after the other version's login. Robolectric's
 * WebView runs no script, so a test plays the page's part: it reads the javascript: calls the
 * screen makes and calls the bridge as the stand-in's page does.
 */
@RunWith(AppTestRunner.class)
public class WorksTest {

    private static final String PHONE = "13800000016";

    @Before
    public void setUp() throws Exception {
        // The server is started and the Store emptied before the login, so each test begins with
        // one user and no works.
        AppRunner.server();
        Store.reset();
        AppRunner.otherVersionLogIn(PHONE, "secret1", "小明");
    }

    private static Activity open(Class<? extends Activity> type) {
        // Started with the application context and no extras, so only screens that need no extras
        // are opened this way.
        return AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The CALL_HTML command of the screen's last javascript: call, once it is of the given type. */
    private static JSONObject command(Activity screen, String type) throws Exception {
        WebView web = screen.findViewById(R.id.webview);
        // One-element array so the lambda can write the last URL it saw.
        String[] last = new String[1];
        // Polls for up to 10000 ms. The settleUntil result is not checked, so on timeout the
        // assertion below fails with the last URL as its message.
        AppRunner.settleUntil(() -> {
            last[0] = shadowOf(web).getLastLoadedUrl();
            return last[0] != null && last[0].contains("\"type\":\"" + type + "\"");
        }, 10000);
        assertTrue(last[0], last[0].startsWith("javascript:CALL_HTML('"));
        // Drops the CALL_HTML(' prefix and the trailing "')" and turns \' back into '. For
        // example, javascript:CALL_HTML('{"type":"text"}') yields {"type":"text"}.
        return new JSONObject(last[0].substring("javascript:CALL_HTML('".length(), last[0].length() - 2).replace("\\'", "'"));
    }

    private static Map<String, Object> onlyWork() {
        // Fails unless the Store holds exactly one work, so the row returned is unambiguous.
        assertEquals(1, Store.rows("work").size());
        return Store.rows("work").get(0);
    }

    @Test
    public void editorSavesAWorkWithTextAndAPicture() throws Exception {
        Activity list = open(ProductionListActivity.class);
        AppRunner.click(list, R.id.top_right_layout);
        Activity editor = AppRunner.next();
        assertEquals(MypenBoxActivity2.class, editor.getClass());

        // Collects the commands in the order the page would have them: text first, then the image.
        JSONArray items = new JSONArray();
        AppRunner.click(editor, R.id.ll_text);
        EditText text = editor.findViewById(R.id.et_work_text);
        text.setText("今天的作品");
        // The done action submits the text, and the editor then sends a "text" command to its
        // page.
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        items.put(command(editor, "text"));

        AppRunner.click(editor, R.id.ll_picture);
        // The for-result request is captured first so receiveResult can answer it. nextStarted
        // then removes the picker from the queue, so the later next() returns the list screen.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        AppRunner.nextStarted(); // the picker, answered here
        File picture = new File(editor.getCacheDir(), "album.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            // A real 40×40 PNG is written to the cache, so the picked path points to a readable
            // image.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoBean photo = new PhotoBean();
        photo.path = picture.getAbsolutePath();
        ArrayList<PhotoBean> images = new ArrayList<>();
        images.add(photo);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("images", images));
        JSONObject image = command(editor, "image");
        // The picture was uploaded before the command was sent: its pictUrl is already in the
        // Store.
        assertNotNull(Store.image(image.getString("pictUrl")));
        items.put(image);

        // The save button only sends a "save" command. The test then calls the bridge's saveWork
        // itself with the collected items, using the key spelling isModfiy that the call takes.
        AppRunner.click(editor, R.id.tv_right_two_img);
        command(editor, "save");
        WebPreClientObject page = (WebPreClientObject) shadowOf((WebView) editor.findViewById(R.id.webview)).getJavascriptInterface("WebViewFunc");
        page.saveWork(new JSONObject().put("jsondata", items.toString()).put("isModfiy", true).toString());
        Dialog title = ShadowDialog.getLatestDialog();
        ((EditText) title.findViewById(R.id.dialog_content)).setText("我的第一个作品");
        title.findViewById(R.id.dialog_sure).performClick();

        // After the title is confirmed, the editor goes on to the personal works list.
        assertEquals(MyWorkListActivity.class, AppRunner.next().getClass());
        Map<String, Object> work = onlyWork();
        assertEquals("我的第一个作品", work.get("workName"));
        assertEquals(String.valueOf(Store.userByPhone(PHONE).id), work.get("userId"));
        JSONArray saved = new JSONArray((String) work.get("json"));
        assertEquals("今天的作品", saved.getJSONObject(0).getString("value"));
        // The saved JSON keeps the item order: text at index 0 and the image at index 1.
        assertEquals(image.getString("pictUrl"), saved.getJSONObject(1).getString("pictUrl"));
        assertNotNull(Store.image((String) work.get("workFaceImg")));
    }

    /**
     * getDeclaredField looks only at the runtime class, not its superclasses, and throws
     * NoSuchFieldException if the name is absent there.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void aLinkToAnotherSiteInTheEditorOpensOutsideTheAppAwayFromItsBridge() {
        Activity list = open(ProductionListActivity.class);
        AppRunner.click(list, R.id.top_right_layout);
        Activity editor = AppRunner.next();
        WebView web = editor.findViewById(R.id.webview);
        // The client's URL hook is called directly with a foreign site. The app is expected to
        // start an ACTION_VIEW intent and not load the page in its WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/");
        assertEquals(Intent.ACTION_VIEW, AppRunner.nextStarted().getAction());
        assertNotEquals("http://example.org/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void editorSetsTheBackgroundMusicAndKeepsAVoiceTakeOfOverASecond() throws Exception {
        Activity list = open(ProductionListActivity.class);
        AppRunner.click(list, R.id.top_right_layout);
        Activity editor = AppRunner.next();
        AppRunner.click(editor, R.id.ll_more);
        popup().findViewById(R.id.ll_musice).performClick();
        command(editor, "setBgsound");

        AppRunner.click(editor, R.id.ll_speech);
        android.view.View voice = popup().findViewById(R.id.btn_voice);
        long down = android.os.SystemClock.uptimeMillis();
        // A down event followed by a long click starts recording.
        voice.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        voice.performLongClick();
        // the microphone's part: the take goes to the file the recorder was given
        String take = (String) field(field(editor, "mAudioManager"), "path");
        // "#!AMR\n" is the AMR file header, so the take holds valid-looking audio.
        java.nio.file.Files.write(new File(take).toPath(), "#!AMR\n".getBytes("UTF-8"));
        // Real time passes 2100 ms, and the up event is stamped at down + 2100, so the take is
        // longer than a second and is kept and uploaded.
        Thread.sleep(2100);
        voice.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 2100, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        // The recording was uploaded: the audio command's mediaUrl is in the Store.
        assertNotNull(Store.image(command(editor, "audio").getString("mediaUrl")));
    }

    @Test
    public void myWorksListPutsItsLoadingAwayAndSaysSoWhenTheServerCannotBeReached() throws Exception {
        // With the server stopped, the list's request fails. The finally block restarts the server
        // even if an assertion throws.
        stubserver.StubServer.stop();
        try {
            Activity mine = open(MyWorkListActivity.class);
            assertTrue(AppRunner.settleUntil(() -> mine.findViewById(R.id.screen_loading_layout).getVisibility() == android.view.View.GONE, 10000));
            assertEquals("加载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        } finally {
            AppRunner.server();
        }
    }

    /** A work of the signed-in user, saved as the editor page saves one; its workId. */
    private static String savedWork(String name) throws Exception {
        // GET request with the token the login left in CommuConst. The name and a one-item text
        // JSON are URL-encoded as UTF-8, since they contain Chinese.
        String url = "http://127.0.0.1:" + AppRunner.PORT + "/showme/work/saveMyWork.action?STOKEN=" + CommuConst.token
                + "&workName=" + URLEncoder.encode(name, "UTF-8")
                + "&json=" + URLEncoder.encode("[{\"type\":\"text\",\"value\":\"你好\"}]", "UTF-8");
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"success\":true"));
        }
        // The last row is the work just saved, so its workId is returned.
        return String.valueOf(Store.rows("work").get(Store.rows("work").size() - 1).get("workId"));
    }

    /** Waits until the list shows count works, then clicks the first and returns the screen it opens. */
    private static Activity openFirst(Activity screen, int count) {
        ListView list = screen.findViewById(R.id.lv);
        // Waits up to 10000 ms for the adapter to hold exactly count rows, then clicks position 0
        // with a freshly built row view and id 0.
        assertTrue(AppRunner.settleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count, 10000));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return AppRunner.next();
    }

    @Test
    public void publicAndMyWorksListsShowTheWorkAndOpenItsDetail() throws Exception {
        String workId = savedWork("海边");
        Activity publicList = open(ProductionListActivity.class);
        Activity detail = openFirst(publicList, 1);
        assertEquals(MyWordDetailActivity.class, detail.getClass());
        // The tag tells the detail screen where it came from: "haichang" from the public list and
        // "my" from the personal one.
        assertEquals("haichang", detail.getIntent().getStringExtra("tag"));
        assertEquals(workId, detail.getIntent().getStringExtra("workId"));

        Activity mine = openFirst(open(MyWorkListActivity.class), 1);
        assertEquals("my", mine.getIntent().getStringExtra("tag"));
        assertEquals(workId, mine.getIntent().getStringExtra("workId"));
        assertTrue(mine.getIntent().getStringExtra("url").endsWith("/plugin/work.html?workId=" + workId));
        // A second work is added after the public list has loaded.
        savedWork("山里");
        ListView works = publicList.findViewById(R.id.lv);
        // A 400 px downward drag (y 10 → 210 → 410) at the top of the list reloads it, so the
        // count should become 2.
        works.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 50, 10, 0));
        works.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 100, android.view.MotionEvent.ACTION_MOVE, 50, 210, 0));
        works.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 200, android.view.MotionEvent.ACTION_UP, 50, 410, 0));
        assertTrue(AppRunner.settleUntil(() -> works.getAdapter().getCount() == 2, 10000));
        // Custom toasts keep their text in toast_tips. Toasts without a custom view are skipped,
        // and none may show the "no more data" text.
        for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            assertTrue(toast.getView() == null || !"没有更多数据了".equals(
                    ((android.widget.TextView) toast.getView().findViewById(R.id.toast_tips)).getText().toString()));
        }
    }

    private static android.view.View popup() {
        // Always the newest popup window, so it must be fetched again after each click that opens
        // another popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void detailPublishesUnpublishesGuardsSharesAndDeletesTheWork() throws Exception {
        savedWork("海边");
        Activity detail = openFirst(open(MyWorkListActivity.class), 1);
        // The first click sets workState to "0". The reopened detail receives "0" as an extra, and
        // its click sets the state back to "1".
        AppRunner.click(detail, R.id.bt_bottom_show);
        assertTrue(AppRunner.settleUntil(() -> "0".equals(onlyWork().get("workState")), 10000));
        Activity again = openFirst(open(MyWorkListActivity.class), 1);
        assertEquals("0", again.getIntent().getStringExtra("workState"));
        AppRunner.click(again, R.id.bt_bottom_show);
        assertTrue(AppRunner.settleUntil(() -> "1".equals(onlyWork().get("workState")), 10000));

        AppRunner.click(again, R.id.top_right_layout);
        // Menu, then settings, then the anti-theft yes option, which sets isStolen to "1" on the
        // work.
        popup().findViewById(R.id.tv_set).performClick();
        popup().findViewById(R.id.ll_steal_yes).performClick();
        assertTrue(AppRunner.settleUntil(() -> "1".equals(onlyWork().get("isStolen")), 10000));

        AppRunner.click(again, R.id.top_right_layout);
        popup().findViewById(R.id.tv_share).performClick();
        Intent share = AppRunner.nextStarted();
        assertEquals(ShareModeActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("url").contains("/showme/plugin/share.html?workId="));

        AppRunner.click(again, R.id.top_right_layout);
        popup().findViewById(R.id.tv_del).performClick();
        // Deleting only sets the isDelete flag, so onlyWork still finds the row.
        assertTrue(AppRunner.settleUntil(() -> "1".equals(onlyWork().get("isDelete")), 10000));
    }

    private static void chooseMode(Activity screen, int mode, int option) {
        // Clicks the mode view, then the given option in the popup that this click opens.
        AppRunner.click(screen, mode);
        popup().findViewById(option).performClick();
    }

    private static void confirmMode(Activity screen, String authType, String authContent) {
        AppRunner.click(screen, R.id.btn_sure);
        // Waits for the server to store the content, then checks the type stored with it.
        assertTrue(AppRunner.settleUntil(() -> authContent.equals(onlyWork().get("authContent")), 10000));
        assertEquals(authType, onlyWork().get("authType"));
        // The screen goes on once the answer reaches it, which may be after the server has saved.
        Intent[] next = new Intent[1];
        // The || short-circuits, so once an intent has been captured, later polls no longer drain
        // the queue.
        assertTrue(AppRunner.settleUntil(() -> next[0] != null || (next[0] = AppRunner.nextStarted()) != null));
        assertEquals(ShareThirdActivity.class.getName(), next[0].getComponent().getClassName());
        // The share screen passes on the url extra it was started with.
        assertEquals("share-url", next[0].getStringExtra("url"));
    }

    @Test
    public void shareModeSetsACountATimeOrAQuestionThenSharesTheWork() throws Exception {
        String workId = savedWork("海边");
        // Started with a fixed url so confirmMode can check that the same url is passed on.
        Activity screen = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ShareModeActivity.class)
                .putExtra("workId", workId).putExtra("url", "share-url"));
        // Confirming with no mode chosen only shows the please-choose toast and stores nothing.
        AppRunner.click(screen, R.id.btn_sure);
        assertEquals("请选择一种分享形式", ShadowToast.getTextOfLatestToast());

        chooseMode(screen, R.id.tv_mode_num, R.id.ll_share_num5);
        // Count modes store authType "1" with the count as content, for example 5 or 24.
        confirmMode(screen, "1", "5");
        chooseMode(screen, R.id.tv_mode_num, R.id.ll_share_num24);
        confirmMode(screen, "1", "24");
        chooseMode(screen, R.id.tv_mode_time, R.id.ll_share_time1);
        // The time option stores authType "2" and 3600000 ms, which is one hour.
        confirmMode(screen, "2", "3600000");

        chooseMode(screen, R.id.tv_mode_question, R.id.tv_questions);
        popup().findViewById(R.id.tv_questions2).performClick();
        ((EditText) popup().findViewById(R.id.et_answer)).setText("小红");
        popup().findViewById(R.id.btn_ok).performClick();
        // The question mode stores authType "3", with the question and the answer joined by a
        // hyphen.
        confirmMode(screen, "3", "猜我喜欢谁-小红");
    }

    @Test
    public void calendarMarksTheDaysOfTheWorksListsTodaysWorkAndATappedDaysWork() throws Exception {
        // The first work saved is row 0, and its createDate is moved to otherDay below.
        String other = savedWork("另一天的作品");
        String today = savedWork("今天的作品");
        // One day in milliseconds: 86,400,000.
        long day = 24 * 3600 * 1000L;
        // another day of this month (yesterday, or tomorrow on the 1st), and one with no work
        java.util.Calendar now = java.util.Calendar.getInstance();
        int date = now.get(java.util.Calendar.DAY_OF_MONTH);
        // Stays inside this month. On the 1st, otherDay is the 2nd; on any other date it is
        // yesterday.
        long otherDay = System.currentTimeMillis() + (date == 1 ? day : -day);
        // On the 1st the empty day is the 3rd, and on the 2nd it is the 4th; otherwise it is two
        // days back. It never coincides with today or otherDay.
        long noWorkDay = System.currentTimeMillis() + (date <= 2 ? 2 * day : -2 * day);
        // Uses the default time zone, the same one Calendar.getInstance uses above.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Store.rows("work").get(0).put("createDate", format.format(new java.util.Date(otherDay)));

        Activity calendar = open(CalendarActivityNew2.class);
        CompactCalendarView month = calendar.findViewById(R.id.compactcalendar_view);
        RecyclerView works = calendar.findViewById(R.id.mRecyclerView);
        // Waits until the list shows one work (today's) and the month view marks otherDay.
        assertTrue(AppRunner.settleUntil(() -> works.getAdapter().getItemCount() == 1
                && !month.getEvents(new java.util.Date(otherDay)).isEmpty(), 10000));
        assertTrue(month.getEvents(new java.util.Date(noWorkDay)).isEmpty());
        AppRunner.screenshot(calendar, "calendar2");

        // A row is built and bound by hand, so its image can be clicked without waiting for
        // layout.
        RecyclerView.ViewHolder row = works.getAdapter().createViewHolder(works, 0);
        works.getAdapter().bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.image).performClick();
        Intent edit = AppRunner.nextStarted();
        assertEquals(MypenBoxActivity2.class.getName(), edit.getComponent().getClassName());
        assertEquals(today, edit.getStringExtra("workId"));

        // a tap on the other day's cell: Sunday first, the row of the day names above the weeks
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.setTimeInMillis(otherDay);
        // The cell index is the day minus one, plus the weekday offset of the 1st (Sunday gives
        // 0). For example, if the 1st is a Wednesday (offset 3), the 10th is cell 12, which is
        // column 5 of week row 1.
        int cell = first.get(java.util.Calendar.DAY_OF_MONTH) - 1;
        first.set(java.util.Calendar.DAY_OF_MONTH, 1);
        cell += first.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int width = month.getWidth() / 7;
        int height = month.getHeightPerDay();
        float x = width * (cell % 7) + width / 2;
        // One row height is added for the day-name row. Both x and y aim at the centre of the
        // cell.
        float y = height * (cell / 7 + 1) + height / 2;
        month.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // The tapped day's list holds one work, and its image opens the work moved to otherDay.
        assertTrue(AppRunner.settleUntil(() -> works.getAdapter().getItemCount() == 1, 10000));
        RecyclerView.ViewHolder picked = works.getAdapter().createViewHolder(works, 0);
        works.getAdapter().bindViewHolder(picked, 0);
        picked.itemView.findViewById(R.id.image).performClick();
        assertEquals(other, AppRunner.nextStarted().getStringExtra("workId"));
    }

    /** A bubble field's host, as the view's callers require (Circle2DView.CircleCallback). */
    public static class Field extends Activity implements Circle2DView.CircleCallback {
        public void refresh(android.view.View v) {
        }

        public void getEvent(float x, float y) {
        }

        public void updateEmotion(CircleTag tag) {
        }
    }

    private static void touch(Circle2DView view, int action, float x, float y) {
        view.onTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void bubbleFieldPlacesOneCirclePerItemAndATapSwitchesIt() {
        // Static screen size set before the view is built. These fields are shared with any code
        // that reads them later.
        CommuConst.screenWidth = 1080;
        CommuConst.screenHeight = 1920;
        Circle2DView field = new Circle2DView(Robolectric.buildActivity(Field.class).setup().get(), null);
        try {
            Bitmap face = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            List<CircleTag> tags = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                // Three items of radius 60 in a row at y 900, with x at 200, 450 and 700.
                tags.add(field.addItem(face, null, 60, null, 1, 200 + 250 * i, 900, true, null));
            }
            int circles = 0;
            // Only bodies carrying a CircleTag are counted, so any other bodies in the world are
            // ignored.
            for (Body body = field.world.getBodyList(); body != null; body = body.getNext()) {
                if (body.m_userData instanceof CircleTag) circles++;
            }
            assertEquals(3, circles);

            CircleTag tapped = tags.get(1);
            float x, y;
            // The position is read and both touches are sent while holding the world's monitor, so
            // any code synchronizing on the world cannot step it in between.
            synchronized (field.world) {
                x = tapped.getX() + tapped.getR();
                y = tapped.getY() + tapped.getR();
                touch(field, android.view.MotionEvent.ACTION_DOWN, x, y);
                touch(field, android.view.MotionEvent.ACTION_UP, x, y);
            }
            assertTrue(tapped.isZoom());
            // The tapped circle grows from radius 60 to 90 (×1.5), and the other two stay
            // unzoomed.
            assertEquals(90f, tapped.getR(), 0.01f);
            assertTrue(!tags.get(0).isZoom() && !tags.get(2).isZoom());
        } finally {
            // The view is destroyed even if an assertion fails.
            field.destroy();
        }
    }

    /** A screen hosting one of the works fragments, as the other version's home would. */
    public static class Host extends android.support.v4.app.FragmentActivity {
    }

    private static Activity host(android.support.v4.app.Fragment fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow adds the fragment synchronously, so its views exist when the host is returned.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void worksFragmentsShowMyAndThePublicWorksAndTheRoutinesPage() throws Exception {
        String workId = savedWork("海边");
        Activity mine = host(new HaichangFragment());
        RecyclerView grid = mine.findViewById(R.id.recyclerView);
        // Reads the refresh layout's private listener so the test can start a refresh by hand.
        java.lang.reflect.Field pull = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true); // a pull on the list (the support library has no call for it)
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) pull.get(mine.findViewById(R.id.SwipeRefreshLayout))).onRefresh();
        // Waits for at least one item whose view type at position 0 is 0.
        assertTrue(AppRunner.settleUntil(() -> grid.getAdapter().getItemCount() >= 1
                && ((com.obvanor.hi7.hi7client.adapter.RecyclerViewAdapter) grid.getAdapter()).getItemViewType(0) == 0, 10000));

        // The public-works fragment lists through R.id.lv, so openFirst can click its first row.
        Activity detail = openFirst(host(new HaichangFragmentNew()), 1);
        assertEquals(MyWordDetailActivity.class, detail.getClass());
        assertEquals(workId, detail.getIntent().getStringExtra("workId"));

        WebView routines = host(new TaoluFragment()).findViewById(R.id.webview);
        // The routines fragment loads its page into a WebView at once.
        assertTrue(shadowOf(routines).getLastLoadedUrl().endsWith("/showme/plugin/routine.html"));
    }

    @Test
    public void olderCalendarMarksTheWorksDayListsItsWorksAndEditsOne() throws Exception {
        String workId = savedWork("今天的作品");
        // Cast so the test can call onHasRemind, which asks whether a given day has works.
        CalendarActivityNew calendar = (CalendarActivityNew) open(CalendarActivityNew.class);
        java.util.Calendar now = java.util.Calendar.getInstance();
        int year = now.get(java.util.Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to match the screen's month numbering.
        int month = now.get(java.util.Calendar.MONTH) + 1;
        String day = String.valueOf(now.get(java.util.Calendar.DAY_OF_MONTH));
        android.widget.LinearLayout works = calendar.findViewById(R.id.content_layout);
        assertTrue(AppRunner.settleUntil(() -> calendar.onHasRemind(year, month, day) && works.getChildCount() == 1
                && "再来一篇".equals(((android.widget.Button) works.findViewById(R.id.btn_add)).getText().toString()), 10000));
        // The day checked is the 2nd if today is the 1st, and the 1st otherwise. Either way it has
        // no work.
        assertTrue(!calendar.onHasRemind(year, month, now.get(java.util.Calendar.DAY_OF_MONTH) == 1 ? "2" : "1"));

        // The add-another button opens the editor on today's work rather than a blank one.
        works.findViewById(R.id.btn_add).performClick();
        Intent edit = AppRunner.nextStarted();
        assertEquals(MypenBoxActivity2.class.getName(), edit.getComponent().getClassName());
        assertEquals(workId, edit.getStringExtra("workId"));
    }
}
