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
import com.obvanor.hi7.hi7client.ui.works.MyWorkListActivity;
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
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 16: the other version's works (H5 editor, lists, detail, share modes, calendar) and its
 * bubble field, each screen started directly after the other version's login. Robolectric's
 * WebView runs no script, so a test plays the page's part: it reads the javascript: calls the
 * screen makes and calls the bridge as the stand-in's page does.
 */
@RunWith(AppTestRunner.class)
public class WorksTest {

    private static final String PHONE = "13800000016";

    @Before
    public void setUp() throws Exception {
        AppRunner.server();
        Store.reset();
        AppRunner.otherVersionLogIn(PHONE, "secret1", "小明");
    }

    private static Activity open(Class<? extends Activity> type) {
        return AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The CALL_HTML command of the screen's last javascript: call, once it is of the given type. */
    private static JSONObject command(Activity screen, String type) throws Exception {
        WebView web = screen.findViewById(R.id.webview);
        String[] last = new String[1];
        AppRunner.settleUntil(() -> {
            last[0] = shadowOf(web).getLastLoadedUrl();
            return last[0] != null && last[0].contains("\"type\":\"" + type + "\"");
        }, 10000);
        assertTrue(last[0], last[0].startsWith("javascript:CALL_HTML('"));
        return new JSONObject(last[0].substring("javascript:CALL_HTML('".length(), last[0].length() - 2).replace("\\'", "'"));
    }

    private static Map<String, Object> onlyWork() {
        assertEquals(1, Store.rows("work").size());
        return Store.rows("work").get(0);
    }

    @Test
    public void editorSavesAWorkWithTextAndAPicture() throws Exception {
        Activity list = open(ProductionListActivity.class);
        AppRunner.click(list, R.id.top_right_layout);
        Activity editor = AppRunner.next();
        assertEquals(MypenBoxActivity2.class, editor.getClass());

        JSONArray items = new JSONArray();
        AppRunner.click(editor, R.id.ll_text);
        EditText text = editor.findViewById(R.id.et_work_text);
        text.setText("今天的作品");
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        items.put(command(editor, "text"));

        AppRunner.click(editor, R.id.ll_picture);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        AppRunner.nextStarted(); // the picker, answered here
        File picture = new File(editor.getCacheDir(), "album.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoBean photo = new PhotoBean();
        photo.path = picture.getAbsolutePath();
        ArrayList<PhotoBean> images = new ArrayList<>();
        images.add(photo);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("images", images));
        JSONObject image = command(editor, "image");
        assertNotNull(Store.image(image.getString("pictUrl")));
        items.put(image);

        AppRunner.click(editor, R.id.tv_right_two_img);
        command(editor, "save");
        WebPreClientObject page = (WebPreClientObject) shadowOf((WebView) editor.findViewById(R.id.webview)).getJavascriptInterface("WebViewFunc");
        page.saveWork(new JSONObject().put("jsondata", items.toString()).put("isModfiy", true).toString());
        Dialog title = ShadowDialog.getLatestDialog();
        ((EditText) title.findViewById(R.id.dialog_content)).setText("我的第一个作品");
        title.findViewById(R.id.dialog_sure).performClick();

        assertEquals(MyWorkListActivity.class, AppRunner.next().getClass());
        Map<String, Object> work = onlyWork();
        assertEquals("我的第一个作品", work.get("workName"));
        assertEquals(String.valueOf(Store.userByPhone(PHONE).id), work.get("userId"));
        JSONArray saved = new JSONArray((String) work.get("json"));
        assertEquals("今天的作品", saved.getJSONObject(0).getString("value"));
        assertEquals(image.getString("pictUrl"), saved.getJSONObject(1).getString("pictUrl"));
        assertNotNull(Store.image((String) work.get("workFaceImg")));
    }
}
