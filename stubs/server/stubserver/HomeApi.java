/*
 * Part of the stand-in for the app's backend (see StubServer): start, home and settings endpoints
 * (common/appStartInfo, appVersion/get, common/found, common/feedback) and the image host that
 * "img://" resolves to (/img/<path>, serving what the upload endpoints stored).
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Raw;
import stubserver.StubServer.Request;
import stubserver.StubServer.Upload;
import stubserver.Store.User;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class HomeApi {
    private HomeApi() {
    }

    static void register() {
        StubServer.route("common/appStartInfo.action", HomeApi::appStartInfo);
        StubServer.route("appVersion/get.action", HomeApi::appVersion);
        StubServer.route("common/found.action", HomeApi::found);
        StubServer.route("common/feedback.action", HomeApi::feedback);
    }

    /** LauncherActivity posts this at each start without a session (the answer is not read). */
    private static Object appStartInfo(Request req) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("serverTime", System.currentTimeMillis());
        result.put("channel", req.header("_channel") == null ? "" : req.header("_channel"));
        result.put("userCount", Store.users().size());
        result.put("loggedIn", Store.userByToken(req.token()) != null);
        Map<String, Object> release = Store.release("android");
        result.put("latestVersion", release == null ? 0 : release.get("version"));
        return result;
    }

    /**
     * The published release for versionType: {version, v, url, isForce, intro} as CheckAppUpdate
     * reads it. It offers the update only when version is above its own 17.
     */
    private static Object appVersion(Request req) throws ApiError {
        String type = req.param("versionType", "android");
        Map<String, Object> release = Store.release(type);
        if (release == null) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "没有该平台的版本: " + type);
        }
        return release;
    }

    /**
     * Counts for the discover menu (DiscoverFragment): each section {count, msg}, computed from
     * the signed-in user's rows of the feature tables bottleTime, bottleBet, pei, wanted and
     * chatroom.
     */
    private static Object found(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        Map<String, Object> result = new LinkedHashMap<>();
        for (String table : new String[]{"bottleTime", "bottleBet", "pei", "wanted", "chatroom"}) {
            int n = Store.count(table, u.id);
            Map<String, Object> section = new LinkedHashMap<>();
            section.put("count", n);
            section.put("msg", n > 0 ? String.valueOf(n) : "");
            result.put(table, section);
        }
        return result;
    }

    /** Stores the feedback text (readable by tests through Store.feedbacks()). */
    private static Object feedback(Request req) throws ApiError {
        String content = req.required("content");
        User u = AccountApi.optionalUser(req);
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", Store.feedbacks().size() + 1);
        entry.put("userId", u == null ? "" : String.valueOf(u.id));
        entry.put("content", content);
        entry.put("time", System.currentTimeMillis());
        Store.addFeedback(entry);
        return entry;
    }

    /** Stores an uploaded image under folder/ and returns its path (served back under /img/). */
    static String storeImage(String folder, Upload file) {
        String ext = "";
        String name = file.fileName == null ? "" : file.fileName;
        int dot = name.lastIndexOf('.');
        if (dot >= 0 && dot < name.length() - 1) {
            ext = name.substring(dot).toLowerCase(Locale.ROOT);
        } else if (file.contentType.contains("png")) {
            ext = ".png";
        } else if (file.contentType.contains("jpeg")) {
            ext = ".jpg";
        }
        String path = folder + "/" + Store.randomToken() + ext;
        Store.putImage(path, file);
        return path;
    }

    /** GET /img/<path>: the stored bytes, or 404. */
    static Raw image(String path) {
        Upload u = Store.image(path);
        if (u == null) {
            return new Raw(404, "text/plain; charset=utf-8",
                    ("no image " + path).getBytes(StandardCharsets.UTF_8));
        }
        String type = u.contentType;
        if (type == null || type.isEmpty() || type.startsWith("application/octet-stream")) {
            String p = path.toLowerCase(Locale.ROOT);
            type = p.endsWith(".png") ? "image/png" : p.endsWith(".gif") ? "image/gif"
                    : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        }
        return new Raw(200, type, u.data);
    }
}
