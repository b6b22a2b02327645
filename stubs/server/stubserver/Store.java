/*
 * Part of the stand-in for the app's backend (see StubServer): the in-memory state the answers
 * are computed from: users, sessions and IM tokens, SMS codes, uploaded images, feedback, the
 * published app release, and per-feature rows. The public static methods are the hooks tests use
 * (lastSmsCode, feedbacks, userByPhone, ban, reset, ...).
 */
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    private Store() {
    }

    // Envelope "status" values. LoginHelper reads "1" as "number not registered" and
    // BusinessRequest reads "555555" as "account banned".
    public static final String STATUS_OK = "0";
    public static final String STATUS_NOT_REGISTERED = "1";
    public static final String STATUS_WRONG_PASSWORD = "2";
    public static final String STATUS_NOT_LOGGED_IN = "3";
    public static final String STATUS_BAD_SMS_CODE = "4";
    public static final String STATUS_PHONE_TAKEN = "5";
    public static final String STATUS_NO_SUCH_USER = "6";
    public static final String STATUS_BAD_PARAM = "7";
    public static final String STATUS_BANNED = "555555";

    /** Digits of an SMS code. */
    public static final int SMS_CODE_LENGTH = 4;
    /** How long an SMS code stays valid. */
    public static final long SMS_CODE_TTL_MS = 10 * 60 * 1000L;

    /** The "small seven" system account named by config.json's SmallSevenId. */
    public static final long SMALL_SEVEN_ID = 10000;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** One account. profile holds the fields the app reads (UserInfo / LoginHelper names). */
    public static final class User {
        public final long id;
        public String password;          // as the app sent it (upper-case MD5)
        public String imToken;           // the IM token ("clientToken") the IM stand-in connects with
        public boolean banned;
        public final Map<String, Object> profile = new LinkedHashMap<>();

        User(long id) {
            this.id = id;
        }

        public String mobileNo() {
            return str(profile.get("mobileNo"));
        }

        public String nickName() {
            return str(profile.get("nickName"));
        }
    }

    /** One SMS code as sent to one phone. */
    public static final class SmsCode {
        public final String mobileNo;
        public final String areaCode;
        public final String type;
        public final String code;
        public final long sentAt;

        SmsCode(String mobileNo, String areaCode, String type, String code, long sentAt) {
            this.mobileNo = mobileNo;
            this.areaCode = areaCode;
            this.type = type;
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    private static long nextUserId;
    private static final Map<Long, User> users = new LinkedHashMap<>();
    private static final Map<String, Long> sessions = new LinkedHashMap<>();
    private static final Map<String, SmsCode> smsCodes = new LinkedHashMap<>();
    private static final Map<String, String> lastSmsCodes = new LinkedHashMap<>();
    private static final Map<String, StubServer.Upload> images = new LinkedHashMap<>();
    private static final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private static final Map<String, Map<String, Object>> releases = new LinkedHashMap<>();
    private static final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();

    static {
        reset();
    }

    /** Forgets everything and seeds the system account and the app's own release. */
    public static synchronized void reset() {
        users.clear();
        sessions.clear();
        smsCodes.clear();
        lastSmsCodes.clear();
        images.clear();
        feedbacks.clear();
        releases.clear();
        tables.clear();
        // Ids keep rising across resets, so a new user never takes the id of one the app has met.
        long next = Math.max(nextUserId, SMALL_SEVEN_ID + 1);
        nextUserId = SMALL_SEVEN_ID;
        User seven = newUser("", "");
        seven.profile.put("nickName", "小七");
        nextUserId = next;
        // The release the app is built as (manifest versionCode 17, versionName 2.6.2):
        // CheckAppUpdate offers an update only for a higher version.
        setRelease("android", 17, "2.6.2", "", "", false);
    }

    // ---- users and sessions ----

    static synchronized User newUser(String mobileNo, String areaCode) {
        User u = new User(nextUserId++);
        u.imToken = randomToken();
        Map<String, Object> p = u.profile;
        p.put("userId", String.valueOf(u.id));
        p.put("loginName", mobileNo);
        p.put("mobileNo", mobileNo);
        p.put("areaCode", areaCode);
        p.put("nickName", "");
        p.put("userSex", "");
        p.put("headImg", "");
        p.put("headImgPreview", "");
        p.put("bubbleNumber", String.valueOf(7000000 + u.id));
        p.put("imAccount", String.valueOf(u.id));
        p.put("userMood", "");
        p.put("locationDesc", "");
        p.put("latitude", "");
        p.put("longitude", "");
        p.put("registerDate", String.valueOf(System.currentTimeMillis()));
        p.put("lastLoginTime", "");
        p.put("canSearch", true);
        p.put("isOpenNotification", true);
        p.put("isOpenNotificationSound", true);
        p.put("isOpenNotificationVibrate", true);
        p.put("isShowSeven", false);
        users.put(u.id, u);
        return u;
    }

    public static synchronized User user(long id) {
        return users.get(id);
    }

    public static synchronized User user(String id) {
        try {
            return users.get(Long.parseLong(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The account registered with this phone number, or null. */
    public static synchronized User userByPhone(String mobileNo) {
        if (mobileNo == null || mobileNo.isEmpty()) return null;
        for (User u : users.values()) {
            if (mobileNo.equals(u.mobileNo())) return u;
        }
        return null;
    }

    public static synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** Issues a new session token for the user. */
    static synchronized String openSession(User u) {
        String token = randomToken();
        sessions.put(token, u.id);
        return token;
    }

    /** The user a session token belongs to, or null. */
    public static synchronized User userByToken(String token) {
        Long id = token == null ? null : sessions.get(token);
        return id == null ? null : users.get(id);
    }

    /** The user an IM token ("clientToken") belongs to, or null: for the IM stand-in. */
    public static synchronized User userByImToken(String imToken) {
        if (imToken == null || imToken.isEmpty()) return null;
        for (User u : users.values()) {
            if (imToken.equals(u.imToken)) return u;
        }
        return null;
    }

    /** Marks an account banned: its requests then fail with status 555555. */
    public static synchronized void ban(long userId, boolean banned) {
        User u = users.get(userId);
        if (u != null) u.banned = banned;
    }

    // ---- SMS codes ----

    static synchronized String sendSmsCode(String mobileNo, String areaCode, String type) {
        return sendSmsCode(mobileNo, areaCode, type, SMS_CODE_LENGTH);
    }

    /** A code of the given number of digits (the other version's screens, LegacyApi, take six). */
    static synchronized String sendSmsCode(String mobileNo, String areaCode, String type, int length) {
        int bound = 1;
        for (int i = 0; i < length; i++) bound *= 10;
        String code = String.format("%0" + length + "d", RANDOM.nextInt(bound));
        smsCodes.put(mobileNo, new SmsCode(mobileNo, areaCode, type, code, System.currentTimeMillis()));
        lastSmsCodes.put(mobileNo, code);
        return code;
    }

    /** Whether code is the live code last sent to this phone. */
    static synchronized boolean smsCodeMatches(String mobileNo, String code) {
        SmsCode s = smsCodes.get(mobileNo);
        return s != null && code != null && s.code.equals(code.trim())
                && System.currentTimeMillis() - s.sentAt <= SMS_CODE_TTL_MS;
    }

    /** A code is used up by the request it authorises (register, modifyPwd, modifyMobile). */
    static synchronized void consumeSmsCode(String mobileNo) {
        smsCodes.remove(mobileNo);
    }

    /** The last SMS code sent to this phone (even if used up since), or null. */
    public static synchronized String lastSmsCode(String mobileNo) {
        return lastSmsCodes.get(mobileNo);
    }

    // ---- images ----

    static synchronized void putImage(String path, StubServer.Upload upload) {
        images.put(path, upload);
    }

    /** An uploaded image by its path (the "url" the upload answered), or null. */
    public static synchronized StubServer.Upload image(String path) {
        return images.get(path);
    }

    // ---- feedback ----

    static synchronized void addFeedback(Map<String, Object> entry) {
        feedbacks.add(entry);
    }

    /** The feedback received so far: {userId, content, time} each. */
    public static synchronized List<Map<String, Object>> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    // ---- app releases ----

    /** Publishes a release for a versionType ("android"): what appVersion/get answers. */
    public static synchronized void setRelease(String versionType, int version, String versionName,
                                               String url, String intro, boolean force) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("version", version);
        r.put("v", versionName);
        r.put("url", url);
        r.put("isForce", force);
        r.put("intro", intro);
        releases.put(versionType, r);
    }

    static synchronized Map<String, Object> release(String versionType) {
        Map<String, Object> r = releases.get(versionType);
        return r == null ? null : new LinkedHashMap<>(r);
    }

    // ---- per-feature rows (bottles, peipei likes, wanted, groups, ...) ----

    /** The live rows of one feature table (created empty on first use); each row may carry "userId". */
    public static synchronized List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> list = tables.get(table);
        if (list == null) {
            list = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
            tables.put(table, list);
        }
        return list;
    }

    /** How many rows of a table belong to the user (row "userId" equal to the user's id). */
    public static synchronized int count(String table, long userId) {
        int n = 0;
        for (Map<String, Object> row : rows(table)) {
            if (String.valueOf(userId).equals(String.valueOf(row.get("userId")))) n++;
        }
        return n;
    }

    // ---- helpers ----

    static String randomToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }
}
