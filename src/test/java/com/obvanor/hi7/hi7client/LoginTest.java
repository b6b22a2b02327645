/*
 * Robolectric tests of the account flows on the main screens: sign-up, the agreement page, login,
 * wrong and too-short passwords, password reset, phone change and logout. Each test starts the
 * stub server and empties Store, usually registers through AppRunner.register, then drives screens
 * by clicking, typing and passing SMS codes with AppRunner helpers. Results are checked on both
 * sides: the SessionManager account and login flag on the client, and the user's entry in Store on
 * the server. LoginHelper.clearLoginState signs out between registration and a new login, and
 * settle calls let requests from the screens left behind finish first.
 */
package com.obvanor.hi7.hi7client;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanor.hi7.hi7client.activity.common.WebViewActivity;

import com.obvanor.hi7.hi7client.activity.home.HomeActivity;
import com.obvanor.hi7.hi7client.activity.login.LoginActivity;
import com.obvanor.hi7.hi7client.activity.login.LoginHelper;
import com.obvanor.hi7.hi7client.activity.login.RegisterCompleteActivity;
import com.obvanor.hi7.hi7client.activity.settings.AccountSecureActivity;
import com.obvanor.hi7.hi7client.activity.settings.SettingsActivity;
import com.obvanor.hi7.hi7client.activity.start.GuideImgActivity;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up, login, password, phone change and logout, through the screens. */
@RunWith(AppTestRunner.class)
public class LoginTest {

    /**
     * Number used for the single account that most tests register.
     */
    private static final String PHONE = "13800000001";

    @Before
    public void setUp() {
        AppRunner.server();
        Store.reset();
    }

    /**
     * Starts the activity directly with an explicit intent on the application context.
     */
    private static Activity open(Class<? extends Activity> type) {
        return AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    @Test
    public void registerFromTheGuideLandsOnHomeLoggedIn() {
        Activity home = AppRunner.register(PHONE, "secret1", "小明");
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(SessionManager.getInstance().isLoggedIn());
        Store.User user = Store.userByPhone(PHONE);
        assertEquals("小明", user.nickName());
        // Registration must store userSex as the string "0" and an uploaded avatar whose key is
        // kept in headImg.
        assertEquals("0", user.profile.get("userSex"));
        assertNotNull(Store.image((String) user.profile.get("headImg")));
        // The client's account id is the server id turned into a string.
        assertEquals(String.valueOf(user.id), SessionManager.getInstance().getAccount().getUserId());
    }

    @Test
    public void protocolLinkOpensTheUserAgreementTheServerServes() throws Exception {
        Activity complete = open(RegisterCompleteActivity.class);
        AppRunner.click(complete, R.id.tv_appProtocol);
        Activity page = AppRunner.next();
        assertEquals(WebViewActivity.class, page.getClass());
        // resolveUrl turns the acURL extra into the full address the web view must have loaded
        // last.
        String url = BusinessRequest.resolveUrl(page.getIntent().getStringExtra("acURL"));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview_webview)).getLastLoadedUrl());
        // Fetches that URL from the running server to prove it serves a page containing the
        // agreement title.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("用户协议"));
        }
    }

    @Test
    public void logoutFromSettingsGoesBackToTheGuide() {
        AppRunner.register(PHONE, "secret1", "小明");
        Activity settings = open(SettingsActivity.class);
        AppRunner.click(settings, R.id.settings_logout);
        AppRunner.settle(200);
        // Logout asks for confirmation in a dialog, and only its OK button signs the user out.
        AppRunner.dialogView(settings).findViewById(R.id.alert_dialog_button_ok).performClick();
        assertEquals(GuideImgActivity.class, AppRunner.next().getClass());
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void logInAgainWithNumberAndPassword() {
        AppRunner.register(PHONE, "secret1", "小明");
        // Signs out without going through settings, so the next logIn starts from the login
        // screen.
        LoginHelper.clearLoginState();
        assertEquals(HomeActivity.class, AppRunner.logIn(PHONE, "secret1").getClass());
        assertEquals(String.valueOf(Store.userByPhone(PHONE).id), SessionManager.getInstance().getAccount().getUserId());
        assertTrue(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        AppRunner.register(PHONE, "secret1", "小明");
        LoginHelper.clearLoginState();
        AppRunner.settle(3000); // lets the home screen's own answers to the logout come first
        assertEquals(LoginActivity.class, AppRunner.logIn(PHONE, "secret2").getClass());
        boolean shown = false;
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            TextView tips = toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_tips);
            // The toast uses a custom view, so its text is read from toast_tips. startsWith lets
            // the server's message carry more text after the prefix.
            shown |= tips != null && tips.getText().toString().startsWith("密码错误");
        }
        assertTrue(shown);
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void tooShortPasswordIsRefusedBeforeAnythingIsSent() {
        AppRunner.register(PHONE, "secret1", "小明");
        LoginHelper.clearLoginState();
        // If lastLoginTime is unchanged after the attempt, no login reached the server.
        Object lastLogin = Store.userByPhone(PHONE).profile.get("lastLoginTime");
        // A five-character password keeps the login screen up.
        assertEquals(LoginActivity.class, AppRunner.logIn(PHONE, "12345").getClass());
        assertEquals(lastLogin, Store.userByPhone(PHONE).profile.get("lastLoginTime"));
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void forgottenPasswordIsReplacedAndTheNewOneLogsIn() {
        AppRunner.register(PHONE, "secret1", "小明");
        LoginHelper.clearLoginState();
        AppRunner.settle(3000); // lets the home screen's own answers to the logout come first
        while (AppRunner.nextStarted() != null) {
            // drops the login screen that a request refused after the logout opens
        }
        Activity login = open(LoginActivity.class);
        AppRunner.click(login, R.id.tv_login_forget_pwd);
        Activity input = AppRunner.next();
        AppRunner.type(input, R.id.login_phone_edit, PHONE);
        // AppRunner.passSmsCode takes the input screen past the SMS code step for this number by
        // tapping forget_btn_next.
        AppRunner.passSmsCode(input, R.id.forget_btn_next, PHONE);
        Activity setPwd = AppRunner.next();
        AppRunner.type(setPwd, R.id.et_new_pwd, "newpass2");
        AppRunner.click(setPwd, R.id.btn_new_pwd);
        // Saving the new password sends the app back to the guide screen.
        assertEquals(GuideImgActivity.class, AppRunner.next().getClass());
        // Afterwards the old password no longer logs in, and the new one does.
        assertEquals(LoginActivity.class, AppRunner.logIn(PHONE, "secret1").getClass());
        assertEquals(HomeActivity.class, AppRunner.logIn(PHONE, "newpass2").getClass());
    }

    @Test
    public void phoneNumberIsChangedFromAccountSecurity() {
        AppRunner.register(PHONE, "secret1", "小明");
        Activity secure = open(AccountSecureActivity.class);
        AppRunner.click(secure, R.id.account_secure_modify_phone);
        Activity input = AppRunner.next();
        AppRunner.type(input, R.id.login_phone_edit, "13900000002");
        AppRunner.passSmsCode(input, R.id.forget_btn_next, "13900000002");
        AppRunner.settle(1000);
        // The new number maps to the same server id as the session account, so the number was
        // moved rather than a new user created.
        assertEquals(Store.userByPhone("13900000002").id, Long.parseLong(SessionManager.getInstance().getAccount().getUserId()));
        assertEquals("13900000002", SessionManager.getInstance().getAccount().getMobileNumber());
        // The input screen finishes itself once the change is accepted.
        assertTrue(input.isFinishing());
    }
}
