/*
 * Checks the first launch and the guide screen under Robolectric with native graphics, so a real
 * screenshot can be drawn. The first test follows the launcher's chain of screens for up to 3000
 * ms and expects it to end on the splash screen with a warning dialog showing. The second test
 * builds the guide screen directly and checks which screens its two buttons ask for.
 */
package com.obvanor.hi7.hi7client;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.activity.start.GuideImgActivity;
import com.obvanor.hi7.hi7client.activity.start.LauncherActivity;
import com.obvanor.hi7.hi7client.activity.start.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The program's start, first launch with nobody logged in. Run alone it is the README's start
 * command: it prints each activity reached and writes target/start-screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensSplashWhichWarnsThatTheUnsignedBuildFailsItsIntegrityCheck() throws Exception {
        AppRunner.server();
        // follow returns every activity reached in order, so the first is the launcher and the
        // last is where the chain stopped.
        List<Activity> reached = AppRunner.follow(AppRunner.launcherIntent(), 3000);

        assertEquals(LauncherActivity.class, reached.get(0).getClass());
        Activity last = reached.get(reached.size() - 1);
        assertEquals(SplashActivity.class, last.getClass());
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // Compares the dialog's message with the app_001 string resource rather than a literal, so
        // the check does not depend on the wording.
        assertEquals(last.getString(R.string.app_001), ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        AppRunner.screenshot(last, "start-screen.png");
    }

    @Test
    public void guideShowsItsPagesAndOpensLoginAndRegistration() {
        AppRunner.server();
        // Built directly with an empty intent, since the launcher chain ends at splash and never
        // reaches the guide.
        Activity guide = Robolectric.buildActivity(GuideImgActivity.class, new Intent()).setup().get();
        ViewPager pager = guide.findViewById(R.id.activity_guide_viewpager);
        assertEquals(3, pager.getAdapter().getCount());

        guide.findViewById(R.id.activity_guide_btn_login).performClick();
        assertEquals("com.obvanor.hi7.hi7client.activity.login.LoginActivity", AppRunner.nextStarted().getComponent().getClassName());
        guide.findViewById(R.id.activity_guide_btn_register).performClick();
        Intent register = AppRunner.nextStarted();
        assertEquals("com.obvanor.hi7.hi7client.activity.login.PhoneNumInputActivity", register.getComponent().getClassName());
        // Registration reuses the phone-number screen, and the tagFrom extra tells it which flow
        // to run.
        assertEquals("REGISTER", register.getStringExtra("tagFrom"));
    }
}
