/*
 * Part of the stand-in for the app's backend (see StubServer): the forum. peipei://dc/list.do
 * (topics, newest first, by updatedFlag cursor), dc/userCount.action (the header counters),
 * dcComment/list.action (comments of a topic, or with _withDc a user's own comments together with
 * their topics), and the topic's life: dc/create, info, delete, share, shareAll; comments:
 * dcComment/create, like, delete; labels: dcTag/list; the comment notices: dc/noticeList and
 * ryNotice/clear; search: peipei://dc/search.do, moredc.do, moreuser.do; dc/nearby (users who
 * shared a location) and report/edit. Topics are the "dc" rows (tid, userId, summary, content,
 * type, contentType, media, tags, isAnon, updatedFlag, createTime, viewNum, shareNum, isDelete),
 * comments the "dcComment" rows (commentId, dcId, userId, comment, supCommentId, sort,
 * createTime), likes "dcCommentLike" (commentId, userId), labels "dcTag" (tid, name, useNum),
 * notices "dcNotice" (tid, userId, fromUserId, dcId, content, createTime) and reports "report";
 * author fields come from the users.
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
        StubServer.route("dc/create.action", ForumApi::create);
        StubServer.route("dc/info.action", ForumApi::info);
        StubServer.route("dc/delete.action", ForumApi::delete);
        StubServer.route("dc/share.action", ForumApi::share);
        StubServer.route("dc/shareAll.action", ForumApi::shareAll);
        StubServer.route("dc/nearby.action", ForumApi::nearby);
        StubServer.route("dc/noticeList.action", ForumApi::noticeList);
        StubServer.route("ryNotice/clear.action", ForumApi::clearNotice);
        StubServer.route("dcComment/create.action", ForumApi::createComment);
        StubServer.route("dcComment/like.action", ForumApi::likeComment);
        StubServer.route("dcComment/delete.action", ForumApi::deleteComment);
        StubServer.route("dcTag/list.action", ForumApi::tagList);
        StubServer.route("peipei/dc/search.do", ForumApi::search);
        StubServer.route("peipei/dc/moredc.do", ForumApi::moreTopics);
        StubServer.route("peipei/dc/moreuser.do", ForumApi::moreUsers);
        StubServer.route("report/edit.action", ForumApi::report);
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
        User viewer = AccountApi.sessionUser(req);
        boolean withDc = "true".equals(req.param("_withDc", ""));
        List<Map<String, Object>> all = withDc ? commentsOf("userId", req.required("userId"))
                : commentsOf("dcId", req.required("dcId"));
        all.sort((a, b) -> Store.str(b.get("createTime")).compareTo(Store.str(a.get("createTime"))));
        int pageNum = Math.max(1, intParam(req, "pageNum", 1));
        int pageSize = 20;
        List<Object> list = new ArrayList<>();
        for (int i = (pageNum - 1) * pageSize; i < all.size() && list.size() < pageSize; i++) {
            Map<String, Object> c = commentView(all.get(i), viewer);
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

    private static long nextId = System.currentTimeMillis();

    private static synchronized String newId() {
        return String.valueOf(++nextId);
    }

    /** The live row of a table whose key equals value, or null. */
    private static Map<String, Object> liveRow(String table, String key, Object value) {
        List<Map<String, Object>> rows = Store.rows(table);
        synchronized (rows) {
            for (Map<String, Object> row : rows) {
                if (String.valueOf(value).equals(Store.str(row.get(key)))) return row;
            }
        }
        return null;
    }

    /** The live, not deleted topic of the "tid" param, or BAD_PARAM. */
    private static Map<String, Object> liveTopic(String tid) throws ApiError {
        Map<String, Object> row = liveRow("dc", "tid", tid);
        if (row == null || "1".equals(Store.str(row.get("isDelete")))) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "该话题已被删除");
        }
        return row;
    }

    private static void putAuthor(Map<String, Object> view, Object userId) {
        User author = Store.user(Store.str(userId));
        view.put("nickName", author == null ? "" : author.nickName());
        view.put("headImg", author == null ? "" : Store.str(author.profile.get("headImg")));
        view.put("userSex", author == null ? "" : Store.str(author.profile.get("userSex")));
    }

    /** A comment as ForumComment reads it: author, floor (sort), likes, the viewer's like and the comment replied to. */
    private static Map<String, Object> commentView(Map<String, Object> row, User viewer) {
        Map<String, Object> c = new LinkedHashMap<>(row);
        putAuthor(c, row.get("userId"));
        c.put("createTimeF", formatTime(row.get("createTime")));
        List<Map<String, Object>> likes = BottleApi.rowsWhere("dcCommentLike", "commentId", row.get("commentId"));
        c.put("praised", String.valueOf(likes.size()));
        boolean liked = false;
        for (Map<String, Object> like : likes) {
            liked |= String.valueOf(viewer.id).equals(Store.str(like.get("userId")));
        }
        c.put("hasPraised", liked ? "1" : "0");
        Map<String, Object> sup = liveRow("dcComment", "commentId", row.get("supCommentId"));
        if (sup != null) {
            Map<String, Object> supView = new LinkedHashMap<>(sup);
            putAuthor(supView, sup.get("userId"));
            c.put("supComment", supView);
        }
        return c;
    }

    private static boolean friends(User a, Object userId) {
        for (Map<String, Object> row : BottleApi.rowsWhere("friend", "userId", a.id)) {
            if (Store.str(userId).equals(Store.str(row.get("friendId")))) return true;
        }
        return false;
    }

    /**
     * A new topic of the session user: summary, isAnon, contentType (0 text, 1 images, 2 video:
     * the topic's type), medias (the uploaded keys), tagIds (existing labels) and tagNames (new
     * ones). A topic with no text and no media is refused. {tid}
     */
    private static Object create(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        String summary = req.param("summary", "");
        String medias = req.param("medias", "").trim();
        if (summary.trim().isEmpty() && medias.isEmpty()) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "话题内容不能为空");
        }
        String type = req.param("contentType", "0");
        String tid = newId();
        long now = System.currentTimeMillis();
        List<Object> media = new ArrayList<>();
        for (String url : medias.split(",")) {
            if (url.isEmpty()) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("tid", newId());
            m.put("dcId", tid);
            m.put("type", "2".equals(type) ? 2 : 1);
            m.put("url", url);
            m.put("status", 1);
            m.put("createTime", now);
            media.add(m);
        }
        List<String> tagIds = new ArrayList<>();
        for (String id : req.param("tagIds", "").split(",")) {
            if (!id.trim().isEmpty() && liveRow("dcTag", "tid", id.trim()) != null) tagIds.add(id.trim());
        }
        for (String name : req.param("tagNames", "").split(",")) {
            if (name.trim().isEmpty()) continue;
            Map<String, Object> tag = liveRow("dcTag", "name", name.trim());
            if (tag == null) {
                tag = new LinkedHashMap<>();
                tag.put("tid", newId());
                tag.put("name", name.trim());
                Store.rows("dcTag").add(tag);
            }
            tagIds.add(Store.str(tag.get("tid")));
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("tid", tid);
        row.put("userId", String.valueOf(u.id));
        row.put("summary", summary);
        row.put("content", summary);
        row.put("type", type);
        row.put("contentType", "0");
        row.put("media", media);
        row.put("tags", String.join(",", tagIds));
        row.put("isAnon", "1".equals(req.param("isAnon", "0")) ? 1 : 0);
        row.put("latitude", req.param("latitude", ""));
        row.put("longitude", req.param("longitude", ""));
        row.put("updatedFlag", now);
        row.put("createTime", now);
        row.put("viewNum", 0);
        row.put("shareNum", 0);
        row.put("isDelete", "0");
        Store.rows("dc").add(row);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("tid", tid);
        return result;
    }

    /** A topic as the detail screen reads it, each look counting as a view; {} once it is deleted. */
    private static Object info(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        Map<String, Object> row = liveRow("dc", "tid", req.required("tid"));
        if (row == null || "1".equals(Store.str(row.get("isDelete")))) {
            return new LinkedHashMap<String, Object>();
        }
        synchronized (Store.rows("dc")) {
            row.put("viewNum", Long.parseLong(Store.str(row.get("viewNum")).isEmpty() ? "0" : Store.str(row.get("viewNum"))) + 1);
        }
        Map<String, Object> t = topicView(row);
        boolean anon = "1".equals(Store.str(row.get("isAnon")));
        if (anon) {
            t.put("nickName", "");
            t.put("headImg", "");
        }
        t.put("relation", friends(u, row.get("userId")) ? 3 : 0);
        List<Object> tags = new ArrayList<>();
        for (String id : Store.str(row.get("tags")).split(",")) {
            Map<String, Object> tag = liveRow("dcTag", "tid", id);
            if (tag != null) tags.add(new LinkedHashMap<>(tag));
        }
        t.put("tags", tags);
        List<Map<String, Object>> comments = commentsOf("dcId", row.get("tid"));
        List<Object> hot = new ArrayList<>();
        for (Map<String, Object> c : comments) {
            Map<String, Object> view = commentView(c, u);
            if (!"0".equals(view.get("praised"))) hot.add(view);
        }
        t.put("hotComments", hot.size() > 3 ? hot.subList(0, 3) : hot);
        return t;
    }

    /** The author deletes a topic; it leaves every list. */
    private static Object delete(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        Map<String, Object> row = liveTopic(req.required("tid"));
        if (!String.valueOf(u.id).equals(Store.str(row.get("userId")))) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "只能删除自己的话题");
        }
        synchronized (Store.rows("dc")) {
            row.put("isDelete", "1");
        }
        return new LinkedHashMap<String, Object>();
    }

    /** What a platform share carries: {title, msg, img, link}. */
    private static Object share(Request req) throws ApiError {
        AccountApi.sessionUser(req);
        Map<String, Object> row = liveTopic(req.required("tid"));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("title", "嗨7话题");
        result.put("msg", Store.str(row.get("summary")));
        List<?> media = (List<?>) row.get("media");
        result.put("img", media == null || media.isEmpty() ? "" : Store.str(((Map<?, ?>) media.get(0)).get("url")));
        result.put("link", "dc/share.html?tid=" + row.get("tid"));
        return result;
    }

    /** A one-key share counts one share of the topic; {shareNum}. */
    private static Object shareAll(Request req) throws ApiError {
        AccountApi.sessionUser(req);
        Map<String, Object> row = liveTopic(req.required("tid"));
        long shares;
        synchronized (Store.rows("dc")) {
            shares = (Store.str(row.get("shareNum")).isEmpty() ? 0 : Long.parseLong(Store.str(row.get("shareNum")))) + 1;
            row.put("shareNum", shares);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("shareNum", shares);
        return result;
    }

    /** The other users who posted a located topic, one page: {total, list}. */
    private static Object nearby(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> t : topics()) {
            String id = Store.str(t.get("userId"));
            if (!Store.str(t.get("latitude")).isEmpty() && !id.equals(String.valueOf(u.id)) && !ids.contains(id)) ids.add(id);
        }
        int pageSize = intParam(req, "pageSize", 20);
        int from = (Math.max(1, intParam(req, "pageNum", 1)) - 1) * pageSize;
        List<Object> list = new ArrayList<>();
        for (int i = from; i < ids.size() && list.size() < pageSize; i++) list.add(userView(Store.user(ids.get(i))));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("total", ids.size());
        result.put("list", list);
        return result;
    }

    private static Map<String, Object> userView(User user) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("userId", String.valueOf(user.id));
        putAuthor(v, user.id);
        v.put("location", Store.str(user.profile.get("location")));
        return v;
    }

    /** A notice to userId that from commented on the topic (skipped for one's own comment). */
    private static void notice(Object userId, User from, Map<String, Object> topic, String content) {
        if (String.valueOf(from.id).equals(Store.str(userId))) return;
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("tid", newId());
        n.put("userId", Store.str(userId));
        n.put("fromUserId", String.valueOf(from.id));
        n.put("dcId", Store.str(topic.get("tid")));
        n.put("content", content);
        n.put("createTime", System.currentTimeMillis());
        Store.rows("dcNotice").add(n);
    }

    /** The session user's notices, newest first, 20 a page: {list} of MessageInfo. */
    private static Object noticeList(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        List<Map<String, Object>> all = BottleApi.rowsWhere("dcNotice", "userId", u.id);
        int pageSize = intParam(req, "pageSize", 20);
        int from = (Math.max(1, intParam(req, "pageNum", 1)) - 1) * pageSize;
        List<Object> list = new ArrayList<>();
        for (int i = from; i < all.size() && list.size() < pageSize; i++) {
            Map<String, Object> n = all.get(i);
            Map<String, Object> topic = liveRow("dc", "tid", n.get("dcId"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("tid", n.get("tid"));
            m.put("userId", n.get("fromUserId"));
            m.put("fromUserId", n.get("fromUserId"));
            putAuthor(m, n.get("fromUserId"));
            m.put("content", n.get("content"));
            m.put("createDate", formatTime(n.get("createTime")));
            // MessageInfo reads isDelete 0 as a deleted topic.
            m.put("isDelete", topic == null || "1".equals(Store.str(topic.get("isDelete"))) ? 0 : 1);
            List<?> media = topic == null ? null : (List<?>) topic.get("media");
            m.put("photo", media == null || media.isEmpty() ? "" : Store.str(((Map<?, ?>) media.get(0)).get("url")));
            m.put("msg", topic == null ? "" : Store.str(topic.get("summary")));
            Map<String, Object> ext = new LinkedHashMap<>();
            ext.put("tid", n.get("dcId"));
            ext.put("type", topic == null ? "" : Store.str(topic.get("type")));
            ext.put("status", topic == null ? "" : Store.str(topic.get("isDelete")));
            m.put("ext", ext);
            list.add(m);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", list);
        return result;
    }

    /** Clears one notice ("tid") or, without it, all of the session user's notices. */
    private static Object clearNotice(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        String tid = req.param("tid", "");
        List<Map<String, Object>> rows = Store.rows("dcNotice");
        synchronized (rows) {
            rows.removeIf(n -> String.valueOf(u.id).equals(Store.str(n.get("userId")))
                    && (tid.isEmpty() || tid.equals(Store.str(n.get("tid")))));
        }
        return new LinkedHashMap<String, Object>();
    }

    /**
     * A comment on dcId, or with commentId a reply to that comment; the topic's author and the
     * replied comment's author get a notice. The new comment as ForumComment reads it.
     */
    private static Object createComment(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        String text = req.required("comment");
        if (text.trim().isEmpty()) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "评论内容不能为空");
        }
        Map<String, Object> topic = liveTopic(req.required("dcId"));
        Map<String, Object> sup = liveRow("dcComment", "commentId", req.param("commentId", ""));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("commentId", newId());
        row.put("dcId", Store.str(topic.get("tid")));
        row.put("userId", String.valueOf(u.id));
        row.put("comment", text);
        row.put("supCommentId", sup == null ? "" : Store.str(sup.get("commentId")));
        row.put("sort", String.valueOf(commentsOf("dcId", topic.get("tid")).size() + 1));
        row.put("createTime", System.currentTimeMillis());
        Store.rows("dcComment").add(row);
        notice(topic.get("userId"), u, topic, text);
        if (sup != null && !Store.str(sup.get("userId")).equals(Store.str(topic.get("userId")))) {
            notice(sup.get("userId"), u, topic, text);
        }
        return commentView(row, u);
    }

    /** The session user likes a comment once. */
    private static Object likeComment(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        String commentId = req.required("commentId");
        if (liveRow("dcComment", "commentId", commentId) == null) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "评论不存在");
        }
        for (Map<String, Object> like : BottleApi.rowsWhere("dcCommentLike", "commentId", commentId)) {
            if (String.valueOf(u.id).equals(Store.str(like.get("userId")))) {
                throw new ApiError(Store.STATUS_BAD_PARAM, "你已经赞过了");
            }
        }
        Map<String, Object> like = new LinkedHashMap<>();
        like.put("commentId", commentId);
        like.put("userId", String.valueOf(u.id));
        Store.rows("dcCommentLike").add(like);
        return new LinkedHashMap<String, Object>();
    }

    /** The comment's author, or the topic's, deletes the comment of "tid". */
    private static Object deleteComment(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        Map<String, Object> c = liveRow("dcComment", "commentId", req.required("tid"));
        Map<String, Object> topic = c == null ? null : liveRow("dc", "tid", c.get("dcId"));
        String me = String.valueOf(u.id);
        if (c == null || !(me.equals(Store.str(c.get("userId"))) || topic != null && me.equals(Store.str(topic.get("userId"))))) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "不能删除该评论");
        }
        Store.rows("dcComment").remove(c);
        return new LinkedHashMap<String, Object>();
    }

    /** Labels: status=1 the hot ones (most used first), else those whose name holds q_name; {total, list}, pageSize 0: all. */
    private static Object tagList(Request req) throws ApiError {
        AccountApi.sessionUser(req);
        boolean hot = "1".equals(req.param("status", ""));
        String q = req.param("q_name", "");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> tag : new ArrayList<>(Store.rows("dcTag"))) {
            int uses = 0;
            for (Map<String, Object> t : topics()) {
                if (("," + Store.str(t.get("tags")) + ",").contains("," + tag.get("tid") + ",")) uses++;
            }
            Map<String, Object> view = new LinkedHashMap<>(tag);
            view.put("status", uses > 0 ? 1 : 0);
            view.put("useNum", uses);
            if (hot ? uses > 0 : Store.str(tag.get("name")).contains(q)) found.add(view);
        }
        found.sort((a, b) -> (Integer) b.get("useNum") - (Integer) a.get("useNum"));
        int pageSize = intParam(req, "pageSize", 20);
        if (pageSize == 0) pageSize = found.size(); // no paging
        int from = (Math.max(1, intParam(req, "pageNum", 1)) - 1) * pageSize;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("total", found.size());
        result.put("list", found.subList(Math.min(from, found.size()), Math.min(from + pageSize, found.size())));
        return result;
    }

    private static List<Object> topicsWith(String key) {
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> t : topics()) {
            if (!key.isEmpty() && Store.str(t.get("summary")).contains(key)) found.add(t);
        }
        return found;
    }

    private static List<Object> usersNamed(String key) {
        List<Object> found = new ArrayList<>();
        for (User user : Store.users()) {
            if (!key.isEmpty() && (user.nickName().contains(key) || String.valueOf(user.id).equals(key))) found.add(userView(user));
        }
        return found;
    }

    private static List<Object> page(List<Object> all, Request req) {
        int from = (Math.max(1, intParam(req, "pageNum", 1)) - 1) * 20;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + 20, all.size())));
    }

    /** The first few users whose nickname holds "key" and topics whose text holds it: {users, dcs}. */
    private static Object search(Request req) throws ApiError {
        AccountApi.sessionUser(req);
        String key = req.param("key", "").trim();
        List<Object> users = usersNamed(key);
        List<Object> dcs = topicsWith(key);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("users", users.size() > 3 ? users.subList(0, 3) : users);
        result.put("dcs", dcs.size() > 3 ? dcs.subList(0, 3) : dcs);
        return result;
    }

    private static Object moreTopics(Request req) throws ApiError {
        AccountApi.sessionUser(req);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", page(topicsWith(req.param("key", "").trim()), req));
        return result;
    }

    private static Object moreUsers(Request req) throws ApiError {
        AccountApi.sessionUser(req);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", page(usersNamed(req.param("key", "").trim()), req));
        return result;
    }

    /** A report of the user cascadeId: cause (1-5) and its text (des). */
    private static Object report(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        if (Store.user(req.required("cascadeId")) == null) {
            throw new ApiError(Store.STATUS_NO_SUCH_USER, "用户不存在");
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", String.valueOf(u.id));
        row.put("cascadeId", req.param("cascadeId"));
        row.put("cause", req.param("cause", ""));
        row.put("des", req.param("des", ""));
        row.put("type", req.param("type", ""));
        row.put("createTime", System.currentTimeMillis());
        Store.rows("report").add(row);
        return new LinkedHashMap<String, Object>();
    }
}
