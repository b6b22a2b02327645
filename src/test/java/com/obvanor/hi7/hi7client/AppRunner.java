package com.obvanor.hi7.hi7client;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.activity.login.LoginActivity;
import com.obvanor.hi7.hi7client.activity.login.VerificationCodeActivity;
import com.obvanor.hi7.hi7client.activity.start.GuideImgActivity;
import com.obvanor.hi7.hi7client.widget.VerifyCodeView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.function.Predicate;

import stubserver.Store;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way Android does inside Robolectric, against the server stand-in: the
 * Application class (Robolectric creates it from the manifest), then the manifest's MAIN/LAUNCHER
 * activity, then each activity that the one before starts.
 */
public final class AppRunner {

    public static final int PORT = 18680;

    private AppRunner() {
    }

    public static StubServer server() {
        return StubServer.start(PORT);
    }

    /** The activity the manifest names as MAIN/LAUNCHER, resolved as a launcher would. */
    public static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        return main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** Lets the main looper and the app's worker threads run for about the given time. */
    public static void settle(long millis) {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        destroyFinished();
    }

    /** The activities started here and not yet destroyed, and the application they run in. */
    private static final List<ActivityController<? extends Activity>> alive = new ArrayList<>();
    private static Application aliveIn;

    /**
     * Destroys each activity started here that has finished, as Android does. Robolectric leaves
     * a finished activity alive, and what it subscribed to would still reach it: a finished
     * sign-up screen would answer a later login by starting the home screen once more.
     */
    private static void destroyFinished() {
        if (aliveIn != RuntimeEnvironment.getApplication()) return;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(alive)) {
            if (controller.get().isFinishing()) {
                alive.remove(controller);
                controller.pause().stop().destroy();
            }
        }
    }

    /** Settles until the condition holds, for up to 10 s; tells whether it holds. */
    public static boolean settleUntil(java.util.function.BooleanSupplier condition) {
        return settleUntil(condition, 10000);
    }

    /** Settles in steps until the condition holds or maxMillis have passed; tells whether it holds. */
    public static boolean settleUntil(java.util.function.BooleanSupplier condition, long maxMillis) {
        long start = System.currentTimeMillis();
        for (long waited = 0; !condition.getAsBoolean() && waited < maxMillis; waited += 100) {
            settle(100);
        }
        while (!condition.getAsBoolean() && catchUp(start, maxMillis)) {
            // the worker threads run in real time, slower than the looper's clock on a loaded machine
        }
        return condition.getAsBoolean();
    }

    /** Runs what the worker threads have posted, the clock held, until maxMillis of real time have passed since start. */
    private static boolean catchUp(long start, long maxMillis) {
        if (System.currentTimeMillis() - start >= maxMillis) {
            return false;
        }
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        settle(0);
        return true;
    }

    /**
     * The next activity the app asked to start, or null. A runtime permission request, which
     * Robolectric records as a started intent and Android answers with a system dialog, is no
     * screen of the app's: it is passed over.
     */
    public static Intent nextStarted() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /** Starts the activity that the intent names and brings it to the resumed state. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        if (intent.getComponent() == null) throw new AssertionError("started with no class behind it: " + intent);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            if (aliveIn != RuntimeEnvironment.getApplication()) {
                alive.clear();
                aliveIn = RuntimeEnvironment.getApplication();
            }
            alive.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the intent's activity and follows every activity it starts in turn, waiting up to
     * waitMillis for each next one; prints each activity's name and returns them in order.
     */
    public static List<Activity> follow(Intent intent, long waitMillis) {
        List<Activity> reached = new ArrayList<>();
        while (intent != null && intent.getComponent() != null) {
            Activity activity = start(intent);
            System.out.println("activity: " + activity.getClass().getName());
            reached.add(activity);
            intent = null;
            for (long waited = 0; intent == null && waited < waitMillis; waited += 100) {
                settle(100);
                intent = nextStarted();
            }
        }
        return reached;
    }

    /** Waits up to 10 s for the activity the app starts next, then starts it. */
    public static Activity next() {
        Activity next = next(10000);
        if (next == null) {
            throw new AssertionError("no activity was started");
        }
        return next;
    }

    /** Starts the activity the app starts within waitMillis, or returns null. */
    public static Activity next(long waitMillis) {
        long start = System.currentTimeMillis();
        for (long waited = 0; waited < waitMillis || catchUp(start, waitMillis); waited += 100) {
            if (waited < waitMillis) {
                settle(100);
            }
            Intent intent = nextStarted();
            if (intent != null) {
                return start(intent);
            }
        }
        return null;
    }

    /** Types into the EditText with the given id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Clicks the button that opens the SMS code screen and enters the code the server stand-in
     * sent to phone. The screen sends only when 60 s (wall-clock) have passed since its last send,
     * which a test does not wait out: that time is marked as passed first.
     */
    public static void passSmsCode(Activity screen, int button, String phone) {
        try {
            java.lang.reflect.Field lastSendTime = VerificationCodeActivity.class.getDeclaredField("lastSendTime");
            lastSendTime.setAccessible(true);
            lastSendTime.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        click(screen, button);
        Activity verify = next();
        TextView countdown = verify.findViewById(R.id.tv_verify_code_time);
        for (int waited = 0; countdown.getText().length() == 0 && waited < 5000; waited += 100) {
            settle(100); // the countdown starts once the code is sent
        }
        VerifyCodeView codeView = verify.findViewById(R.id.verify_code);
        ((EditText) codeView.getChildAt(1)).setText(Store.lastSmsCode(phone));
    }

    /**
     * Signs up through the guide's register button: phone, SMS code, password, then nickname,
     * gender and an avatar picked from the album; returns the screen reached (HomeActivity).
     */
    public static Activity register(String phone, String password, String nickName) {
        while (nextStarted() != null) {
            // drops what earlier screens started
        }
        Activity guide = start(new Intent(RuntimeEnvironment.getApplication(), GuideImgActivity.class));
        click(guide, R.id.activity_guide_btn_register);
        Activity input = next();
        type(input, R.id.login_phone_edit, phone);
        passSmsCode(input, R.id.forget_btn_next, phone);
        Activity setPwd = next();
        type(setPwd, R.id.et_new_pwd, password);
        click(setPwd, R.id.btn_new_pwd);
        Activity complete = next();
        type(complete, R.id.et_register_nick, nickName);
        click(complete, R.id.ll_nv);
        pickPhoto(complete, R.id.register_img_head);
        click(complete, R.id.btn_register_complete);
        return next();
    }

    /** The view of the dialog (a support DialogFragment) the activity shows. */
    public static View dialogView(Activity activity) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no dialog shown");
    }

    /** Logs in through LoginActivity; returns the screen reached, or LoginActivity if it stays. */
    public static Activity logIn(String phone, String password) {
        while (nextStarted() != null) {
            // drops what earlier screens started
        }
        Activity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.login_phone_edit, phone);
        type(login, R.id.login_pwd_edit, password);
        click(login, R.id.login_btn_login);
        Activity reached = next(3000);
        return reached != null ? reached : login;
    }

    /**
     * Signs a new user up through the main program, then logs in on the other version's login
     * screen (ui.login.UserLoginActivity) and waits until that version holds the session.
     */
    public static void otherVersionLogIn(String phone, String password, String nickName) {
        register(phone, password, nickName);
        while (nextStarted() != null) {
            // drops what the sign-up screens started
        }
        Activity login = start(new Intent(RuntimeEnvironment.getApplication(),
                com.obvanor.hi7.hi7client.ui.login.UserLoginActivity.class));
        type(login, R.id.login_phone_edit, phone);
        type(login, R.id.login_pwd_edit, password);
        click(login, R.id.login_btn_login);
        com.obvanor.hi7.hi7client.baseapp.SNSApplication app = (com.obvanor.hi7.hi7client.baseapp.SNSApplication) login.getApplication();
        if (!settleUntil(app::isLogin, 10000)) throw new AssertionError("the other version's login failed");
        while (nextStarted() != null) {
            // drops the home screen the login opened
        }
    }

    /**
     * Clicks the view that opens the app's photo picker, chooses the album in its action sheet
     * and answers the album and the crop with a small picture (written where the crop asks).
     */
    public static void pickPhoto(Activity activity, int id) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        click(activity, id);
        settle(200);
        dialogView(activity).findViewWithTag(1).performClick();
        for (int round = 0; round < 2; round++) {
            settle(200);
            org.robolectric.shadows.ShadowActivity.IntentForResult asked;
            do { // a runtime permission request (a location one may come at any time) is passed over, as in nextStarted
                asked = shadowOf(activity).getNextStartedActivityForResult();
            } while ("android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.intent.getAction()));
            nextStarted(); // the same intent, which Robolectric also keeps among the started ones: a later next() must not open it
            Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            File file = output != null ? new File(output.getPath()) : new File(activity.getCacheDir(), "album.png");
            file.getParentFile().mkdirs();
            try (OutputStream stream = new FileOutputStream(file)) {
                Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
        settle(1000);
    }

    /**
     * Starts the screen that asker started for a result, lets use work on it, then hands the
     * result the screen finished with back to asker.
     */
    public static void answerForResult(Activity asker, java.util.function.Consumer<Activity> use) {
        settle(200);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(asker).getNextStartedActivityForResult();
        Activity screen = start(asked.intent);
        use.accept(screen);
        shadowOf(asker).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle(300);
    }

    /** Hands the result that the started screen finished with to the screen that started it for result. */
    public static void deliverResult(Activity caller, Activity started) {
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(asked.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        settle(300);
    }

    /** Draws the activity's window and every dialog showing over it into a PNG. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = 720;
        int height = 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(decor, canvas, width, height, false);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                canvas.drawARGB(0x80, 0, 0, 0);
                draw(dialog.getWindow().getDecorView(), canvas, width * 9 / 10, height, true);
            }
        }
        File out = new File("target", name);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + out.getAbsolutePath());
        return out;
    }

    private static void draw(View view, Canvas canvas, int width, int height, boolean centered) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, centered ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        int save = canvas.save();
        if (centered) {
            canvas.translate((canvas.getWidth() - view.getMeasuredWidth()) / 2f, (canvas.getHeight() - view.getMeasuredHeight()) / 2f);
        }
        view.draw(canvas);
        canvas.restoreToCount(save);
    }

    /** Posts the form to the server stand-in as another device would; returns its answer. */
    public static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/" + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(body.next());
        }
    }

    /** Logs the user of that phone in on another device; returns that session's token. */
    public static String otherDeviceToken(String phone) throws Exception {
        JSONObject login = post("appUser/login.action", "loginName=" + phone + "&userPwd=" + Store.userByPhone(phone).password);
        return login.getJSONObject("result").getString("STOKEN");
    }

    /** Makes friendId a friend of userId on the server stand-in. */
    public static void befriend(String userId, String friendId) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", userId);
        row.put("friendId", friendId);
        Store.rows("friend").add(row);
    }

    /**
     * Seeds a group that creatorId made on the server stand-in, with the other members; isPrivate
     * "0" public, "-1" joined by approval, "1" private. Returns its id.
     */
    public static String group(String name, String isPrivate, String creatorId, String... others) {
        String groupId = String.valueOf(900000 + Store.rows("group").size());
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("groupId", groupId);
        group.put("imAccount", groupId);
        group.put("name", name);
        group.put("headImg", "");
        group.put("creator", creatorId);
        group.put("userId", creatorId);
        group.put("isPrivate", isPrivate);
        group.put("isDelete", 0);
        group.put("createDate", "2026-01-01 00:00:00");
        Store.rows("group").add(group);
        List<String> members = new ArrayList<>();
        members.add(creatorId);
        members.addAll(java.util.Arrays.asList(others));
        for (String member : members) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("groupId", groupId);
            row.put("userId", member);
            Store.rows("groupMember").add(row);
        }
        return groupId;
    }


    /** The first card of the home screen's contacts tab that matches, waiting up to 8 s; else null. */
    public static View contactCard(Activity home, Predicate<View> match) {
        for (int waited = 0; waited < 8000; waited += 250) {
            settle(250);
            RecyclerView list = (RecyclerView) ((ViewGroup) home.findViewById(R.id.home_contacts_cards)).getChildAt(1);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (match.test(list.getChildAt(i))) return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Fills the phone book the app reads (ContactsContract's phone numbers) with name/number
     * pairs, and grants READ_CONTACTS.
     */
    public static void phoneBook(final String... nameThenNumber) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i + 1 < nameThenNumber.length; i += 2) {
            rows.add(new Object[]{nameThenNumber[i], nameThenNumber[i + 1]});
        }
        provider(android.provider.ContactsContract.AUTHORITY, rows);
    }

    /** Answers every query to the authority with the rows, in the columns the query asks for. */
    public static void provider(String authority, final List<Object[]> rows) {
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(authority,
                new android.content.ContentProvider() {
                    @Override
                    public boolean onCreate() {
                        return true;
                    }

                    @Override
                    public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                        android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
                        for (Object[] row : rows) {
                            cursor.addRow(row);
                        }
                        return cursor;
                    }

                    @Override
                    public String getType(Uri uri) {
                        return null;
                    }

                    @Override
                    public Uri insert(Uri uri, android.content.ContentValues values) {
                        return null;
                    }

                    @Override
                    public int delete(Uri uri, String selection, String[] args) {
                        return 0;
                    }

                    @Override
                    public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
                        return 0;
                    }
                });
    }

    /** The text of the app's own toast view (TopToast). */
    public static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tips)).getText().toString();
    }

    /**
     * Puts the device at lat/lon in city: location permission, a new GPS fix (the last one, also
     * sent to the app's location listeners) and the address the Geocoder gives for it (a test
     * class using this declares {@code @Config(shadows = AppRunner.PlaceGeocoder.class)}).
     */
    public static void placeDevice(double lat, double lon, String city) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        Address address = new Address(Locale.CHINA);
        address.setCountryName("中国");
        address.setLocality(city);
        address.setLatitude(lat);
        address.setLongitude(lon);
        PlaceGeocoder.place = address;
        shadowOf(manager).simulateLocation(fix);
    }

    /** A Geocoder that answers the address placeDevice set. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        static Address place;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return place == null ? Collections.<Address>emptyList() : Collections.singletonList(place);
        }
    }

    /** The novice guide's mask once a guide shows (a tap on it dismisses the guide), waiting up to 5 s; else null. */
    public static ViewGroup guideMask() {
        try {
            java.lang.reflect.Field field = com.obvanor.hi7.hi7client.bottle.NoviceGuideManager.class.getDeclaredField("spotlight");
            field.setAccessible(true);
            com.obvanor.hi7.hi7client.overlay.SpotlightOverlay spotlight = (com.obvanor.hi7.hi7client.overlay.SpotlightOverlay)
                    field.get(com.obvanor.hi7.hi7client.bottle.NoviceGuideManager.getInstance());
            boolean shown = settleUntil(() -> spotlight.getHollowView() != null && spotlight.getHollowView().getChildCount() > 0, 5000);
            return shown ? spotlight.getHollowView() : null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether a shown view under root has exactly the text. */
    public static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && text.equals(((TextView) view).getText().toString())) return true;
        }
        return false;
    }

    /** Clicks the item at position of the shown grid that the given chat input panel fills. */
    public static void clickPanelItem(Activity activity, Class<?> panel, int position) {
        android.widget.GridView grid = panelGrid(activity.getWindow().getDecorView(), panel);
        if (grid == null) throw new AssertionError("no grid of " + panel.getSimpleName());
        grid.performItemClick(grid.getChildAt(position), position, position);
        settle(300);
    }

    private static android.widget.GridView panelGrid(View view, Class<?> panel) {
        if (view instanceof android.widget.GridView && view.isShown() && ((android.widget.GridView) view).getCount() > 0
                && ((android.widget.GridView) view).getAdapter().getClass().getEnclosingClass() == panel) {
            return (android.widget.GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.GridView found = panelGrid(((ViewGroup) view).getChildAt(i), panel);
            if (found != null) return found;
        }
        return null;
    }

    /** Logs the current user out and the given one in, as on one device; returns the home screen. */
    public static Activity switchTo(String phone, String password) {
        com.obvanor.hi7.hi7client.activity.login.LoginHelper.clearLoginState();
        Activity home = logIn(phone, password);
        settle(3000);
        return home;
    }
}
