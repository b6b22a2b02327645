/*
 * Part of the stand-in for the app's backend (see StubServer): the forum lists that the "me" tab's
 * screens load (MyInformationActivity's topic tiles, MyTopicActivity's header and its two pages):
 * peipei://dc/list.do (topics, newest first, by updatedFlag cursor), dc/userCount.action (the
 * header counters) and dcComment/list.action (comments of a topic, or with _withDc a user's own
 * comments together with their topics). Topics are the "dc" rows (tid, userId, summary, content,
 * type, contentType, media, tags, updatedFlag, createTime, viewNum, shareNum, isDelete), comments
 * the "dcComment" rows (commentId, dcId, userId, comment, createTime); author fields come from
 * the users.
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;
import stubserver.Store.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ForumApi {
    private ForumApi() {
    }

    static void register() {
        StubServer.route("peipei/dc/list.do", ForumApi::dcList);
        StubServer.route("dc/userCount.action", ForumApi::userCount);
        StubServer.route("dcComment/list.action", ForumApi::commentList);
    }

    /** The live topics, newest (highest updatedFlag) first, each with its author and comment count. */
    private static List<Map<String, Object>> topics() {
        List<Map<String, Object>> found = new ArrayList<>();
        List<Map<String, Object>> rows = Store.rows("dc");
        synchronized (rows) {
            for (Map<String, Object> row : rows) {
                if (!"1".equals(Store.str(row.get("isDelete")))) found.add(topicView(row));
            }
        }
        found.sort((a, b) -> Long.compare(flag(b), flag(a)));
        return found;
    }

    private static Map<String, Object> topicView(Map<String, Object> row) {
        Map<String, Object> t = new LinkedHashMap<>(row);
        User author = Store.user(Store.str(row.get("userId")));
        t.put("nickName", author == null ? "" : author.nickName());
        t.put("headImg", author == null ? "" : Store.str(author.profile.get("headImg")));
        t.put("userSex", author == null ? "" : Store.str(author.profile.get("userSex")));
        if (Store.str(t.get("summary")).isEmpty()) t.put("summary", Store.str(row.get("content")));
        t.put("commentNum", commentsOf("dcId", row.get("tid")).size());
        t.put("createTimeF", formatTime(row.get("createTime")));
        return t;
    }

    private static long flag(Map<String, Object> topic) {
        try {
            return Long.parseLong(Store.str(topic.get("updatedFlag")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<Map<String, Object>> commentsOf(String key, Object value) {
        List<Map<String, Object>> found = new ArrayList<>();
        List<Map<String, Object>> rows = Store.rows("dcComment");
        synchronized (rows) {
            for (Map<String, Object> row : rows) {
                if (String.valueOf(value).equals(Store.str(row.get(key)))) found.add(new LinkedHashMap<>(row));
            }
        }
        return found;
    }

    private static String formatTime(Object millis) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(Store.str(millis))));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private static int intParam(Request req, String name, int def) {
        try {
            return Integer.parseInt(req.param(name, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * {pageSize, list}: topics filtered by userId, _types (type) and q_tagId (one of the
     * comma-separated tags). direction -1 pages on below updatedFlag; any other direction gives
     * the newest page.
     */
    private static Object dcList(Request req) throws ApiError {
        AccountApi.sessionUser(req);
        int pageSize = intParam(req, "pageSize", 15);
        String userId = req.param("userId", "");
        String type = req.param("_types", "");
        String tagId = req.param("q_tagId", "");
        boolean older = "-1".equals(req.param("direction", ""));
        long below = older ? Long.parseLong(req.param("updatedFlag", "0").trim()) : 0;
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> t : topics()) {
            if (!userId.isEmpty() && !userId.equals(Store.str(t.get("userId")))) continue;
            if (!type.isEmpty() && !type.equals(Store.str(t.get("type")))) continue;
            if (!tagId.isEmpty() && !("," + Store.str(t.get("tags")) + ",").contains("," + tagId + ",")) continue;
            if (older && flag(t) >= below) continue;
            if (list.size() < pageSize) list.add(t);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("pageSize", pageSize);
        result.put("list", list);
        return result;
    }

    /** The header counters of a user's topics: comments received, shares and views. */
    private static Object userCount(Request req) throws ApiError {
        AccountApi.sessionUser(req);
        String userId = req.required("userId");
        int comments = 0;
        long shares = 0;
        long views = 0;
        for (Map<String, Object> t : topics()) {
            if (!userId.equals(Store.str(t.get("userId")))) continue;
            comments += (Integer) t.get("commentNum");
            shares += Store.str(t.get("shareNum")).isEmpty() ? 0 : Long.parseLong(Store.str(t.get("shareNum")));
            views += Store.str(t.get("viewNum")).isEmpty() ? 0 : Long.parseLong(Store.str(t.get("viewNum")));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("commentNum", comments);
        result.put("shareNum", shares);
        result.put("viewNum", views);
        return result;
    }

    /**
     * One page (20) of comments, newest first, as CommentPage reads it: {pageNum, pageSize, total,
     * list}. With _withDc, the comments of userId, each with its topic as supDc; else those of dcId.
     */
    private static Object commentList(Request req) throws ApiError {
        AccountApi.sessionUser(req);
        boolean withDc = "true".equals(req.param("_withDc", ""));
        List<Map<String, Object>> all = withDc ? commentsOf("userId", req.required("userId"))
                : commentsOf("dcId", req.required("dcId"));
        all.sort((a, b) -> Store.str(b.get("createTime")).compareTo(Store.str(a.get("createTime"))));
        int pageNum = Math.max(1, intParam(req, "pageNum", 1));
        int pageSize = 20;
        List<Object> list = new ArrayList<>();
        for (int i = (pageNum - 1) * pageSize; i < all.size() && list.size() < pageSize; i++) {
            Map<String, Object> c = all.get(i);
            User author = Store.user(Store.str(c.get("userId")));
            c.put("nickName", author == null ? "" : author.nickName());
            c.put("headImg", author == null ? "" : Store.str(author.profile.get("headImg")));
            c.put("userSex", author == null ? "" : Store.str(author.profile.get("userSex")));
            c.put("createTimeF", formatTime(c.get("createTime")));
            if (withDc) {
                List<Map<String, Object>> dcs = Store.rows("dc");
                synchronized (dcs) {
                    for (Map<String, Object> row : dcs) {
                        if (Store.str(row.get("tid")).equals(Store.str(c.get("dcId")))
                                && !"1".equals(Store.str(row.get("isDelete")))) c.put("supDc", topicView(row));
                    }
                }
            }
            list.add(c);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("pageNum", pageNum);
        result.put("pageSize", pageSize);
        result.put("total", all.size());
        result.put("list", list);
        return result;
    }
}
