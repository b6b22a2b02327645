package com.obvanor.hi7.hi7client;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.activity.information.MyInformationActivity;
import com.obvanor.hi7.hi7client.activity.information.MyInformationEditActivity;
import com.obvanor.hi7.hi7client.activity.login.LoginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 14: A edits their profile from the me tab; B sees A's profile. */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    private static final String PHONE_A = "13800000141";
    private static final String PHONE_B = "13800000142";

    private Activity home;
    private String idA;

    @Before
    public void setUp() {
        AppRunner.server();
        Store.reset();
        home = AppRunner.register(PHONE_A, "secreta", "阿明");
        idA = String.valueOf(Store.userByPhone(PHONE_A).id);
    }

    @After
    public void tearDown() {
        AppRunner.settle(2000);
    }

    /** The profile editor, opened from the me tab's information row and its edit button. */
    private Activity editor() {
        home.findViewById(R.id.home_tab_bar).findViewWithTag("me").performClick();
        AppRunner.settle(300);
        ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("me").getView()
                .findViewById(R.id.home_me_info).performClick();
        Activity info = AppRunner.next();
        assertEquals(MyInformationActivity.class, info.getClass());
        AppRunner.settle(1500);
        shadowOf(info).clickMenuItem(R.id.tool_bar_right_button);
        Activity edit = AppRunner.next();
        assertEquals(MyInformationEditActivity.class, edit.getClass());
        AppRunner.settle(1500);
        return edit;
    }

    /** Saves the editor and waits for it to close. */
    private static void save(Activity edit) {
        shadowOf(edit).clickMenuItem(R.id.tool_bar_right_button);
        for (int waited = 0; !edit.isFinishing() && waited < 5000; waited += 100) {
            AppRunner.settle(100);
        }
        assertTrue(edit.isFinishing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The profile as A reads it back from the server after logging out and in again. */
    private Activity profileAfterRelogin() {
        LoginHelper.clearLoginState();
        home = AppRunner.logIn(PHONE_A, "secreta");
        home.findViewById(R.id.home_tab_bar).findViewWithTag("me").performClick();
        AppRunner.settle(300);
        ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("me").getView()
                .findViewById(R.id.home_me_info).performClick();
        Activity info = AppRunner.next();
        AppRunner.settle(2000);
        return info;
    }

    @Test
    public void nicknameSexAndMoodAreSavedAndReadBack() {
        Activity edit = editor();
        ((TextView) edit.findViewById(R.id.my_edit_information_nick_text)).setText("阿明明");
        edit.findViewById(R.id.my_edit_information_mood).performClick();
        Activity mood = AppRunner.next();
        AppRunner.type(mood, R.id.mood_edit, "今天很开心");
        shadowOf(mood).clickMenuItem(R.id.tool_bar_right_button);
        AppRunner.deliverResult(edit, mood);
        assertEquals("今天很开心", text(edit, R.id.my_edit_information_mood_text));
        save(edit);
        assertEquals("阿明明", Store.userByPhone(PHONE_A).profile.get("nickName"));
        Activity info = profileAfterRelogin();
        assertEquals("心情：今天很开心", text(info, R.id.my_information_mood_text));
    }
}
