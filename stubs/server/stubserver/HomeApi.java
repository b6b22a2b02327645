/*
 * Part of the stand-in for the app's backend (see StubServer): start, home and settings endpoints
 * (common/appStartInfo, appVersion/get, common/found, common/feedback), what the home screen's
 * contact cards load (userFriend/list from the "friend" rows, group/list from the "group" and
 * "groupMember" rows, pei/commend, wanted/index from the "wanted" rows), the help page
 * (common/help.html, for the About screen) and the image host that
 * "img://" resolves to (/img/<path>, serving what the upload endpoints stored).
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Raw;
import stubserver.StubServer.Request;
import stubserver.StubServer.Upload;
import stubserver.Store.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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
        StubServer.route("userFriend/list.action", HomeApi::friendList);
        StubServer.route("group/list.action", HomeApi::groupList);
        StubServer.route("pei/commend.action", HomeApi::peiCommend);
        StubServer.route("wanted/index.action", HomeApi::wantedIndex);
        StubServer.route("common/help.html", HomeApi::help);
    }

    /** The help page the About screen's help row shows (UserHelpActivity). */
    private static Object help(Request req) {
        String html = "<html><head><meta charset=\"utf-8\"><title>使用帮助</title></head><body>"
                + "<h3>使用帮助</h3><p>联系人：首页卡片进入聊天；社区：浏览和发布话题；我：个人资料、设置和反馈。</p>"
                + "</body></html>";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The signed-in user's friends ("friend" rows: userId, friendId, remark, intimacy; msgSwitch
     * as disturb) as ContactManager.cacheFriendCards reads them: {firstPageFriendCards: [...]}.
     */
    private static Object friendList(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Map<String, Object> row : BottleApi.rowsWhere("friend", "userId", u.id)) {
            User f = Store.user(Store.str(row.get("friendId")));
            if (f == null) continue;
            Map<String, Object> card = new LinkedHashMap<>(AccountApi.publicView(f));
            card.put("remark", Store.str(row.get("remark")));
            card.put("intimacy", row.get("intimacy") == null ? 0 : row.get("intimacy"));
            card.put("requestSource", row.get("requestSource") == null ? 0 : row.get("requestSource"));
            card.put("disturb", "0".equals(Store.str(row.get("msgSwitch"))) ? 0 : 1);
            cards.add(card);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("firstPageFriendCards", cards);
        return result;
    }

    /** The groups the signed-in user is a member of, as Group.fromJson reads them, with memberNums and the user's msgSwitch. */
    private static Object groupList(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        List<Object> groups = new ArrayList<>();
        for (Map<String, Object> member : BottleApi.rowsWhere("groupMember", "userId", u.id)) {
            for (Map<String, Object> row : BottleApi.rowsWhere("group", "groupId", member.get("groupId"))) {
                if ("1".equals(Store.str(row.get("isDelete")))) continue;
                Map<String, Object> group = new LinkedHashMap<>(row);
                group.remove("userId");
                group.put("memberNums", BottleApi.rowsWhere("groupMember", "groupId", group.get("groupId")).size());
                group.put("msgSwitch", "0".equals(Store.str(member.get("msgSwitch"))) ? 0 : 1);
                groups.add(group);
            }
        }
        return groups;
    }

    /** Matching suggestions for the peipei card: the other users who have an avatar ({userId, nickName, headImg}). */
    private static Object peiCommend(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        List<Object> list = new ArrayList<>();
        for (User other : Store.users()) {
            if (other.id == u.id || other.id == Store.SMALL_SEVEN_ID || Store.str(other.profile.get("headImg")).isEmpty()) continue;
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("userId", String.valueOf(other.id));
            entry.put("nickName", other.nickName());
            entry.put("headImg", other.profile.get("headImg"));
            list.add(entry);
        }
        return list;
    }

    /**
     * The first pageSize live "wanted" rows that others published (what FriendWantedCard.parseCard
     * reads), with the publisher's nickName and headImg: {pageSize, total, list}.
     */
    private static Object wantedIndex(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        int pageSize = Integer.parseInt(req.param("pageSize", "3"));
        List<Object> all = new ArrayList<>();
        List<Map<String, Object>> rows = Store.rows("wanted");
        synchronized (rows) {
            for (Map<String, Object> row : rows) {
                if (String.valueOf(u.id).equals(Store.str(row.get("userId"))) || "1".equals(Store.str(row.get("isDelete")))) continue;
                Map<String, Object> card = new LinkedHashMap<>(row);
                User publisher = Store.user(Store.str(row.get("userId")));
                card.put("nickName", publisher == null ? "" : publisher.nickName());
                card.put("headImg", publisher == null ? "" : publisher.profile.get("headImg"));
                all.add(card);
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("pageSize", pageSize);
        result.put("total", all.size());
        result.put("list", all.subList(0, Math.min(pageSize, all.size())));
        return result;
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
