/*
 * Drives the app's sign-up, login, password, phone, profile, photo-wall, settings, filter and
 * home-menu screens under Robolectric and checks both the views and what Store records. Most
 * screens are started by explicit intent through open or AppRunner.start. setUp resets Store
 * before every test and clears SNSApplication.mainShow. Tests that need a session go through
 * signedIn, which registers and then logs in. The helpers poll: started and waitFor call
 * AppRunner.settle in steps of 100 up to a cap of 10000, so a screen's asynchronous work can
 * finish before assertions run. pickAndCrop answers the two result requests a photo choice makes,
 * first the picker and then the crop.
 */
package com.obvanor.hi7.hi7client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravobex.studio.photos.PhotoBean;

import com.obvanor.hi7.foundation.crypto.Digest;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.ucenter.uinfo.UserInfoEditActivity;
import com.obvanor.hi7.hi7client.ucenter.uinfo.UserMoodActivity;
import com.obvanor.hi7.hi7client.ucenter.uinfo.UserQRCodeActivity;
import com.obvanor.hi7.hi7client.ucenter.uinfo.UserNameActivity;
import com.obvanor.hi7.hi7client.ucenter.usetting.GeneralSettingActivity;
import com.obvanor.hi7.hi7client.ucenter.usetting.NotificationsSettingActivity;
import com.obvanor.hi7.hi7client.ucenter.usetting.SystemSettingActivity;
import com.obvanor.hi7.hi7client.ucenter.usetting.account.ModifyLoginPwdActivity;
import com.obvanor.hi7.hi7client.ucenter.usetting.account.ModifyPhoneActivity;
import com.obvanor.hi7.hi7client.ui.home.MenuFilterActivity;
import com.obvanor.hi7.hi7client.ui.home.UserInfoActivity;
import com.obvanor.hi7.hi7client.ui.login.ForgetPwdActivity;
import com.obvanor.hi7.hi7client.ui.login.UserInfoComplementActivity;
import com.obvanor.hi7.hi7client.ui.login.UserLoginActivity;
import com.obvanor.hi7.hi7client.ui.login.UserRegisterNewActivity;
import com.obvanor.hi7.hi7client.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other version's account screens, each started directly, against the server stand-in. */
@RunWith(AppTestRunner.class)
@Config(shadows = AppRunner.PlaceGeocoder.class)
public class OtherVersionTest {

    /**
     * One phone number is shared by most tests, so it depends on setUp clearing Store before each
     * one.
     */
    private static final String PHONE = "13800000015";

    /**
     * Runs before every test so that a user registered by one test cannot turn a later
     * registration into the already-registered case that
     * smsCodeForAnAlreadyRegisteredNumberIsRefusedWithAMessage expects.
     */
    @Before
    public void setUp() {
        AppRunner.server();
        Store.reset();
        // as in a freshly started app: the other version's home has not been shown yet
        SNSApplication.mainShow = false;
    }

    /**
     * Builds an explicit intent on the application context with no extras. Screens that need
     * extras, such as ForgetPwdActivity and UserInfoActivity, are started with AppRunner.start
     * instead.
     */
    private static Activity open(Class<? extends Activity> type) {
        return AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next screen of the app's own that it starts within 10 s (the crop's implicit intent is skipped). */
    private static Intent started() {
        // Runs at most 100 rounds (10000 / 100), reading one started intent per round. An intent
        // with a null component, such as the implicit crop request, is passed over and the loop
        // asks again.
        for (int waited = 0; waited < 10000; waited += 100) {
            AppRunner.settle(100);
            Intent intent = AppRunner.nextStarted();
            if (intent != null && intent.getComponent() != null) return intent;
        }
        // Reached only after 100 rounds without an explicit intent, and it fails the calling test.
        throw new AssertionError("no activity was started");
    }

    /**
     * Stops as soon as the condition holds. The final assertTrue evaluates it once more, so a
     * condition still false after 100 rounds fails here rather than at a later, less clear
     * assertion.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) {
        for (int waited = 0; !done.getAsBoolean() && waited < 10000; waited += 100) {
            AppRunner.settle(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Writes a real 40 by 40 PNG so that code decoding the file finds a valid image. mkdirs covers
     * a cache or crop path whose folder does not exist yet.
     */
    private static File picture(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the photo picker (PhotoSingleActivity) with a picture, then the crop it asks for. */
    private static void pickAndCrop(Activity screen) throws IOException {
        // The first pending result request is the picker. Its reply carries an ArrayList of
        // PhotoBean under the key images, holding the one written path.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        PhotoBean photo = new PhotoBean();
        photo.path = picture(new File(screen.getCacheDir(), "album.png")).getAbsolutePath();
        ArrayList<PhotoBean> images = new ArrayList<>();
        images.add(photo);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("images", images));
        // The crop request exists only after the picker result is delivered. Its output extra is a
        // Uri whose path must already hold an image when the result arrives, so the file is
        // written before receiveResult, which is given null data.
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        picture(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()));
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    /**
     * Produces the uppercase digest that the tests expect Store to hold in place of the plain
     * password.
     */
    private static String md5(String password) {
        return Digest.md5(password).toUpperCase();
    }

    @Test
    public void registerWithPhoneSmsCodeCountryPasswordAvatarNicknameAndSexThenLandsOnHome() throws IOException {
        // Set before the screen opens so the fix is known when the profile is saved. The latitude
        // and longitude strings asserted at the end are these same numbers.
        AppRunner.placeDevice(28.45, 119.92, "丽水");
        Activity register = open(UserRegisterNewActivity.class);
        AppRunner.click(register, R.id.register_choose_country);
        ListView countries = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.register_country_list);
        // Clicks the row at position 1 of the country popup. The label assertion below shows which
        // entry that row holds.
        countries.performItemClick(null, 1, 1);
        assertEquals("中国香港  +852", ((TextView) register.findViewById(R.id.register_choose_country)).getText().toString());
        AppRunner.type(register, R.id.register_phone_edit, PHONE);
        AppRunner.click(register, R.id.register_time);
        // The code arrives asynchronously, so the test waits until Store has one for this number
        // before typing it.
        waitFor(() -> Store.lastSmsCode(PHONE) != null);
        AppRunner.type(register, R.id.register_verify_edit, Store.lastSmsCode(PHONE));
        AppRunner.type(register, R.id.register_pwd_edit, "secret1");
        AppRunner.click(register, R.id.register_btn_reg);

        // started() waits for the register screen to launch the next screen, and AppRunner.start
        // runs it so its views can be clicked.
        Activity complete = AppRunner.start(started());
        assertEquals(UserInfoComplementActivity.class, complete.getClass());
        AppRunner.click(complete, R.id.complement_user_icon);
        // Clicking the avatar issues the picker request that pickAndCrop answers.
        pickAndCrop(complete);
        AppRunner.type(complete, R.id.complement_nickname, "小红");
        AppRunner.click(complete, R.id.complement_sex_women);
        AppRunner.click(complete, R.id.complement_btn_ok);

        Activity home = AppRunner.start(started());
        assertEquals(com.obvanor.hi7.hi7client.ui.home.HomeActivity.class, home.getClass());
        assertEquals("小红", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        // Server-side checks: nickname, sex, hashed password, an uploaded head image found under
        // the stored key, and the place from placeDevice.
        Store.User user = Store.userByPhone(PHONE);
        assertEquals("小红", user.nickName());
        assertEquals("女", user.profile.get("userSex"));
        assertEquals(md5("secret1"), user.password);
        assertNotNull(Store.image((String) user.profile.get("headImg")));
        assertEquals("丽水", user.profile.get("locationDesc"));
        assertEquals("28.45", user.profile.get("latitude"));
        assertEquals("119.92", user.profile.get("longitude"));
        assertEquals("丽水", ((TextView) home.findViewById(R.id.my_track)).getText().toString());
    }

    @Test
    public void smsCodeForAnAlreadyRegisteredNumberIsRefusedWithAMessage() {
        // A number already registered through AppRunner.register gets the failure toast instead of
        // a code. waitFor polls because the reply is asynchronous.
        AppRunner.register(PHONE, "secret1", "小明");
        Activity register = open(UserRegisterNewActivity.class);
        AppRunner.type(register, R.id.register_phone_edit, PHONE);
        AppRunner.click(register, R.id.register_time);
        waitFor(() -> "获取验证码失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginRefusesAWrongPasswordWithTheServersMessageThenLogsInAUserOfTheMainProgram() {
        AppRunner.register(PHONE, "secret1", "小明");
        // Empties the queue of started intents so the nextStarted check below sees only what the
        // login screen starts.
        while (AppRunner.nextStarted() != null) {
            // drops what the sign-up screens started
        }
        Activity login = open(UserLoginActivity.class);
        AppRunner.type(login, R.id.login_phone_edit, PHONE);
        AppRunner.type(login, R.id.login_pwd_edit, "wrong12");
        AppRunner.click(login, R.id.login_btn_login);
        // Uses a cap of 5000, half of waitFor's. It is followed by assertEquals so that a mismatch
        // reports the actual toast text.
        for (int waited = 0; !"密码错误".equals(ShadowToast.getTextOfLatestToast()) && waited < 5000; waited += 100) {
            AppRunner.settle(100);
        }
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login must not start any screen.
        assertNull(AppRunner.nextStarted());

        AppRunner.type(login, R.id.login_pwd_edit, "secret1");
        AppRunner.click(login, R.id.login_btn_login);
        // AppRunner.next is expected to run the screen the successful login starts, which must be
        // HomeActivity.
        Activity home = AppRunner.next();
        assertEquals(com.obvanor.hi7.hi7client.ui.home.HomeActivity.class, home.getClass());
        SNSApplication app = (SNSApplication) login.getApplication();
        assertTrue(app.isLogin());
        assertEquals("小明", app.getUser_2().getNickName());
        // The USER_PWD preference must not hold the plain password.
        assertNotEquals("secret1", SharedPreferencesUtil.getInstances(app).getValue("USER_PWD"));
        Activity again = open(UserLoginActivity.class);
        // A fresh login screen must show an empty password field, so the saved value is not filled
        // back in.
        assertEquals("", ((TextView) again.findViewById(R.id.login_pwd_edit)).getText().toString());
    }

    /** Signs up through the main program, then logs in on the other version's login screen. */
    private static SNSApplication signedIn(String password) {
        // Uses the same password to register and to log in. It returns only once app.isLogin() is
        // true, so callers can open screens that need the session.
        AppRunner.register(PHONE, password, "小明");
        while (AppRunner.nextStarted() != null) {
            // drops what the sign-up screens started
        }
        Activity login = open(UserLoginActivity.class);
        AppRunner.type(login, R.id.login_phone_edit, PHONE);
        AppRunner.type(login, R.id.login_pwd_edit, password);
        AppRunner.click(login, R.id.login_btn_login);
        SNSApplication app = (SNSApplication) login.getApplication();
        waitFor(app::isLogin);
        return app;
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        AppRunner.register(PHONE, "secret1", "小明");
        // The extras auth=login and type=1 are passed because open() cannot add them.
        Activity forget = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ForgetPwdActivity.class)
                .putExtra("auth", "login").putExtra("type", 1));
        AppRunner.type(forget, R.id.forget_phone_edit, PHONE);
        // Registration may already have left a code for this number, so the wait below accepts
        // only a code different from this earlier value.
        String before = Store.lastSmsCode(PHONE);
        AppRunner.click(forget, R.id.forget_time);
        waitFor(() -> Store.lastSmsCode(PHONE) != null && !Store.lastSmsCode(PHONE).equals(before));
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        AppRunner.type(forget, R.id.forget_key_edit, Store.lastSmsCode(PHONE));
        AppRunner.type(forget, R.id.forget_pwd_edit, "newpass2");
        AppRunner.click(forget, R.id.forget_btn_reg);
        // The screen finishing marks the reset as done. The toast and the new hash are checked
        // only after that.
        waitFor(forget::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(md5("newpass2"), Store.userByPhone(PHONE).password);
    }

    @Test
    public void phoneNumberIsChangedAfterThePasswordAndTheSmsCodeOfTheNewNumber() {
        signedIn("secret1");
        // The id is kept so the last assertion can show that the same account now answers to the
        // new number.
        long id = Store.userByPhone(PHONE).id;
        Activity screen = open(ModifyPhoneActivity.class);
        AppRunner.type(screen, R.id.new_phone_edit, "13900000015");
        AppRunner.click(screen, R.id.modify_btn_phone);
        // The screen runs in steps: new number, then current password, then the new number's SMS
        // code. Each settle lets the previous step's work finish before the next field is typed.
        AppRunner.settle(300);
        AppRunner.type(screen, R.id.new_phone_edit_pwd, "secret1");
        AppRunner.click(screen, R.id.modify_btn_phone_pwd);
        AppRunner.settle(300);
        AppRunner.click(screen, R.id.reg_time);
        waitFor(() -> Store.lastSmsCode("13900000015") != null);
        AppRunner.settle(300);
        AppRunner.type(screen, R.id.reg_key_edit, Store.lastSmsCode("13900000015"));
        AppRunner.click(screen, R.id.modify_phone_bt);
        waitFor(screen::isFinishing);
        assertEquals("手机号修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(id, Store.userByPhone("13900000015").id);
    }

    @Test
    public void passwordIsChangedOnlyWithTheRightOldPassword() {
        signedIn("secret1");
        Activity screen = open(ModifyLoginPwdActivity.class);
        AppRunner.type(screen, R.id.modify_old_pwd_edit, "secret9");
        AppRunner.type(screen, R.id.modify_new_pwd_edit, "newpass2");
        AppRunner.type(screen, R.id.modify_pwd_edit, "newpass2");
        AppRunner.click(screen, R.id.modify_btn_con);
        // Asserted right after the click with no settling, so a wrong old password must be refused
        // during the click itself.
        assertEquals("原始密码错误", ShadowToast.getTextOfLatestToast());
        AppRunner.type(screen, R.id.modify_old_pwd_edit, "secret1");
        AppRunner.click(screen, R.id.modify_btn_con);
        waitFor(screen::isFinishing);
        assertEquals(md5("newpass2"), Store.userByPhone(PHONE).password);
        // A second change that starts from newpass2 shows the first change took effect where the
        // screen checks the old password.
        Activity again = open(ModifyLoginPwdActivity.class);
        AppRunner.type(again, R.id.modify_old_pwd_edit, "newpass2");
        AppRunner.type(again, R.id.modify_new_pwd_edit, "newpass3");
        AppRunner.type(again, R.id.modify_pwd_edit, "newpass3");
        AppRunner.click(again, R.id.modify_btn_con);
        waitFor(again::isFinishing);
        assertEquals(md5("newpass3"), Store.userByPhone(PHONE).password);
    }

    @Test
    public void ownPageFromTheDrawerOpensTheEditorWhoseNicknameAndMoodAreSavedOnTheServer() {
        signedIn("secret1");
        Activity home = open(com.obvanor.hi7.hi7client.ui.home.HomeActivity.class);
        AppRunner.click(home, R.id.image_layout);
        Activity own = AppRunner.start(started());
        assertEquals(UserInfoActivity.class, own.getClass());
        waitFor(() -> "小明".equals(((TextView) own.findViewById(R.id.user_nickname)).getText().toString()));
        AppRunner.click(own, R.id.top_right_layout);
        Activity edit = AppRunner.start(started());
        assertEquals(UserInfoEditActivity.class, edit.getClass());
        // Waits for the nine-cell photo wall before reading the editor's fields.
        photoWall(edit);
        waitFor(() -> "小明".equals(((TextView) edit.findViewById(R.id.nickName)).getText().toString()));
        // The shown number is 7000000 plus the account id; for example, id 5 gives 7000005.
        assertEquals(String.valueOf(7000000 + Store.userByPhone(PHONE).id), ((TextView) edit.findViewById(R.id.userNumber)).getText().toString());
        TextView area = edit.findViewById(R.id.area);
        assertEquals("", area.getText().toString());
        // The place is set after the editor is open. The area field, empty until now, must follow
        // this later fix.
        AppRunner.placeDevice(30.27, 120.15, "杭州"); // a fix that comes with the editor open
        waitFor(() -> "杭州".equals(area.getText().toString()));
        AppRunner.click(edit, R.id.layout_qrcode);
        // Only the started intent's class is checked; the QR screen is not run here.
        assertEquals(UserQRCodeActivity.class.getName(), started().getComponent().getClassName());
        AppRunner.click(edit, R.id.image_nickname);
        Activity name = AppRunner.start(started());
        assertEquals("小明", ((TextView) name.findViewById(R.id.nick)).getText().toString());
        AppRunner.type(name, R.id.nick, "小刚");
        AppRunner.click(name, R.id.top_right_layout);
        waitFor(name::isFinishing);
        // The home screen opened earlier is still held, so the nickname change must reach its
        // drawer label.
        waitFor(() -> "小刚".equals(((TextView) home.findViewById(R.id.user_name)).getText().toString()));
        AppRunner.click(edit, R.id.image_mood);
        Activity mood = AppRunner.start(started());
        AppRunner.type(mood, R.id.mode, "今天很开心");
        AppRunner.click(mood, R.id.top_right_layout);
        waitFor(mood::isFinishing);
        Store.User user = Store.userByPhone(PHONE);
        assertEquals("小刚", user.nickName());
        assertEquals("今天很开心", user.profile.get("userMood"));
        // The local SHOWMEUSER preferences must carry the new nickname, not only Store.
        assertEquals("小刚", mood.getSharedPreferences("SHOWMEUSER", Context.MODE_PRIVATE).getString("USER_NICK", ""));
    }

    @Test
    public void generalAndNotificationSettingsAreKeptWhenTheScreensOpenAgain() {
        // The earpiece toggle starts unchecked and vibration starts checked. After one click each,
        // the reopened screens must show the flipped states, while the untouched voice toggle
        // stays checked.
        ToggleButton earpiece = open(GeneralSettingActivity.class).findViewById(R.id.allused_voice_TogBtn);
        assertFalse(earpiece.isChecked());
        earpiece.performClick();
        ToggleButton vibrate = open(NotificationsSettingActivity.class).findViewById(R.id.notify_vibrancy_TogBtn);
        assertTrue(vibrate.isChecked());
        vibrate.performClick();

        assertTrue(((ToggleButton) open(GeneralSettingActivity.class).findViewById(R.id.allused_voice_TogBtn)).isChecked());
        Activity notifications = open(NotificationsSettingActivity.class);
        assertFalse(((ToggleButton) notifications.findViewById(R.id.notify_vibrancy_TogBtn)).isChecked());
        assertTrue(((ToggleButton) notifications.findViewById(R.id.notify_voice_TogBtn)).isChecked());
    }

    @Test
    public void clearingTheCacheEmptiesTheTempFolder() throws IOException {
        // A 100-byte file under hi7/cache/temp on external storage makes the size label read 100B.
        // After clearing, the file must be gone and the label must read 0B.
        File cached = new File(Environment.getExternalStorageDirectory(), "hi7/cache/temp/a.txt");
        cached.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[100]);
        }
        Activity general = open(GeneralSettingActivity.class);
        TextView size = general.findViewById(R.id.cache);
        assertEquals("100B", size.getText().toString());
        AppRunner.click(general, R.id.allused_clear);
        // The checks that follow run without settling, so deletion and the label update must
        // happen within this OK click.
        ShadowDialog.getLatestDialog().findViewById(R.id.ov_dialog_ok).performClick();
        assertFalse(cached.exists());
        assertEquals("0B", size.getText().toString());
    }

    @Test
    public void logInFromTheDrawerWithTheHomeOpenThenLogOutReturnsToTheLoginScreenSignedOut() {
        AppRunner.register(PHONE, "secret1", "小明");
        // Empties the queue so the later nextStarted check sees only what the login screen starts.
        while (AppRunner.nextStarted() != null) {
            // drops what the sign-up screens started
        }
        Activity home = open(com.obvanor.hi7.hi7client.ui.home.HomeActivity.class);
        TextView drawerName = home.findViewById(R.id.user_name);
        AppRunner.click(home, R.id.image_layout);
        Activity login = AppRunner.start(started());
        assertEquals(UserLoginActivity.class, login.getClass());
        AppRunner.type(login, R.id.login_phone_edit, PHONE);
        AppRunner.type(login, R.id.login_pwd_edit, "secret1");
        AppRunner.click(login, R.id.login_btn_login);
        // Waits for both at once: login finishing, and the drawer of the still-open home showing
        // the nickname. No new screen may be started, so login returns to the existing home.
        waitFor(() -> login.isFinishing() && "小明".equals(drawerName.getText().toString()));
        SNSApplication app = (SNSApplication) login.getApplication();
        assertTrue(app.isLogin());
        assertNull(AppRunner.nextStarted());

        Activity settings = open(SystemSettingActivity.class);
        AppRunner.click(settings, R.id.setting_exit);
        assertFalse(app.isLogin());
        // Logging out must start the login screen, reset the drawer label, finish the settings
        // screen and empty USER_TOKEN.
        assertEquals(UserLoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("请登录", drawerName.getText().toString());
        assertTrue(settings.isFinishing());
        assertEquals("", settings.getSharedPreferences("SHOWMEUSER", Context.MODE_PRIVATE).getString("USER_TOKEN", ""));
    }

    @Test
    public void userInfoShowsAnotherUsersMoodAndSexAndFollowsThem() {
        AppRunner.register("13700000015", "secret1", "小芳");
        Store.User other = Store.userByPhone("13700000015");
        // The mood is written into the Store profile map directly, before the signed-in user loads
        // that page.
        other.profile.put("userMood", "你好呀");
        signedIn("secret1");
        Activity info = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra("userId", String.valueOf(other.id)));
        TextView mood = info.findViewById(R.id.user_signature);
        waitFor(() -> "你好呀".equals(mood.getText().toString()));
        assertEquals(View.VISIBLE, info.findViewById(R.id.user_sex).getVisibility());
        AppRunner.click(info, R.id.user_follow);
        waitFor(() -> !Store.rows("attention").isEmpty());
        // The first attention row must name the viewed user.
        assertEquals(String.valueOf(other.id), Store.rows("attention").get(0).get("attentionUserId"));
        AppRunner.click(info, R.id.top_right_layout);
        // The top-right button shows a popup window rather than starting a screen.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void qrCodeScreenShowsTheBefriendCodeTheServerDraws() {
        signedIn("secret1");
        Activity screen = open(UserQRCodeActivity.class);
        android.widget.ImageView code = screen.findViewById(R.id.user_qrcode_id);
        // The code counts as loaded only once the ImageView holds a bitmap 300 pixels wide.
        waitFor(() -> code.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) code.getDrawable()).getBitmap().getWidth() == 300);
        assertEquals("小明", ((TextView) screen.findViewById(R.id.user_code_nameid)).getText().toString());
    }

    private static android.widget.GridView photoWall(Activity screen) {
        // Ready means an adapter is set and nine cells are laid out. Callers read cells by child
        // position, so they must wait for this.
        android.widget.GridView wall = screen.findViewById(R.id.icon_gridview);
        waitFor(() -> wall.getAdapter() != null && wall.getChildCount() == 9);
        return wall;
    }

    private static void drag(android.widget.GridView wall, int from, int to) {
        View a = wall.getChildAt(from);
        View b = wall.getChildAt(to);
        // Sends only two events: a press 5 pixels inside the from cell's top-left corner, and a
        // release 5 pixels inside the to cell 500 ms later.
        wall.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, a.getLeft() + 5, a.getTop() + 5, 0));
        wall.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 500, android.view.MotionEvent.ACTION_UP, b.getLeft() + 5, b.getTop() + 5, 0));
    }

    @Test
    public void photoWallAddsSortsDeletesAndSetsTheFirstPhotoAsAvatar() throws IOException {
        signedIn("secret1");
        Store.User user = Store.userByPhone(PHONE);
        Activity edit = open(UserInfoEditActivity.class);
        android.widget.GridView wall = photoWall(edit);
        // Each round clicks empty cell i, answers picker and crop, then waits until item i has an
        // uploaded photoUrl. The copy in added exists because the lambda needs an effectively
        // final value.
        for (int i = 0; i < 3; i++) {
            wall.performItemClick(wall.getChildAt(i), i, i);
            pickAndCrop(edit);
            int added = i + 1;
            waitFor(() -> ((com.obvanor.hi7.hi7client.ui.elements.PhotoElement) wall.getAdapter().getItem(added - 1)).photoUrl != null);
        }
        AppRunner.click(edit, R.id.top_right_layout);
        // Saving must leave three photo rows.
        waitFor(() -> stubserver.Store.rows("photo").size() == 3);

        Activity again = open(UserInfoEditActivity.class);
        android.widget.GridView sorted = photoWall(again);
        // The third saved row's url must be item 2 when the editor reopens, showing the order
        // survives a reload.
        String third = (String) Store.rows("photo").get(2).get("photoUrl");
        assertEquals(third, ((com.obvanor.hi7.hi7client.ui.elements.PhotoElement) sorted.getAdapter().getItem(2)).photoUrl);
        // Drags the photo at 2 to the front, deletes the cell then at position 1 and saves. The
        // result must be two rows, the dragged photo as headImg, and photoSort 2 on its row.
        drag(sorted, 2, 0);
        sorted.performItemClick(sorted.getChildAt(1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_de).performClick();
        AppRunner.click(again, R.id.top_right_layout);
        waitFor(() -> Store.rows("photo").size() == 2 && third.equals(user.profile.get("headImg"))
                && "2".equals(rowOf(third).get("photoSort")));
        waitFor(again::isFinishing);
    }

    /**
     * Returns an empty map when no row matches, so the condition in the photo-wall test reads null
     * and stays false instead of throwing.
     */
    private static java.util.Map<String, Object> rowOf(String photoUrl) {
        for (java.util.Map<String, Object> row : Store.rows("photo")) {
            if (photoUrl.equals(row.get("photoUrl"))) return row;
        }
        return new java.util.HashMap<>();
    }

    @Test
    public void filterKeepsTheChosenSexAndNumber() {
        Activity filter = open(MenuFilterActivity.class);
        // After these two clicks, the screen must answer with the toast checked below.
        AppRunner.click(filter, R.id.menu_filter_girl_img);
        AppRunner.click(filter, R.id.menu_filter_boy_img);
        assertEquals("必须选择一个性别哦", ShadowToast.getTextOfLatestToast());
        AppRunner.click(filter, R.id.menu_filter_three_choose);
        AppRunner.click(filter, R.id.top_right_layout);
        assertTrue(filter.isFinishing());
        // Expects result code 514 and the preference values 1 and 8 after the three choice and
        // saving.
        assertEquals(514, shadowOf(filter).getResultCode());
        android.content.SharedPreferences prefs = filter.getSharedPreferences("SHOWMEUSER", Context.MODE_PRIVATE);
        assertEquals("1", prefs.getString("USER_FILTER_CONDITION", ""));
        assertEquals("8", prefs.getString("USER_FILTER_NUMBER", ""));
    }

    @Test
    public void homeMenuShowsTheUserAndOpensTheSettings() {
        signedIn("secret1");
        Activity home = open(com.obvanor.hi7.hi7client.ui.home.HomeActivity.class);
        AppRunner.click(home, R.id.iv_select);
        // Clicking iv_select must show the left menu holding the signed-in nickname. layout_item9
        // then starts the settings screen.
        assertEquals(View.VISIBLE, home.findViewById(R.id.leftMenuLayoutId).getVisibility());
        assertEquals("小明", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        AppRunner.click(home, R.id.layout_item9);
        assertEquals(SystemSettingActivity.class.getName(), started().getComponent().getClassName());
    }
}
