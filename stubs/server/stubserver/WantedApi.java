/*
 * Part of the stand-in for the app's backend (see StubServer): the two wanted-poster lists of
 * MyWarrantActivity. wanted/user/published/list.action gives the posters the user published,
 * wanted/user/opened/list.action those the user answered ("opened"), 20 a page. Rows: "wanted"
 * {wpId, userId, tag, content, type (1 voice, 2 looks, 3 nature), status, awardPhotos (JSON text
 * with "num"), isDelete ("1" once deleted, as HomeApi reads it), createDate} and "wantedOpen"
 * {wpId, userId (who answered), status (0/1 waiting, 2 made friends, 3 refused), fresh ("1" until
 * the publisher has seen it)}. On the wire isDelete is 1 for a live poster and 0 for a deleted
 * one, the way the app's list adapters read it.
 * Publishing: wanted/save/check, wanted/save (tags, content = the nature question, greet, photos =
 * the comma-separated award photo paths from common/upload, type), wanted/info (the poster, who
 * opened it, and one answer), the publish dictionaries ({notices,questions,tags}/sync, from the
 * tables below), wanted/user/freshcount/{all,clear}. Answering: wanted/answer/save keeps the answer
 * in the "wantedOpen" row (answerContent: JSON text {type, content} as the chat cells read it) and
 * sends the greeting and the answer to the publisher through the IM stand-in; answer/satisfy makes
 * the two users friends ("friend" rows both ways), answer/unsatisfy refuses; both send the answer
 * with its new status back to the one who answered.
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

final class WantedApi {
    private WantedApi() {
    }

    static void register() {
        StubServer.route("wanted/user/published/list.action", WantedApi::published);
        StubServer.route("wanted/user/opened/list.action", WantedApi::opened);
        StubServer.route("wanted/save/check.action", WantedApi::saveCheck);
        StubServer.route("wanted/save.action", WantedApi::save);
        StubServer.route("wanted/info.action", WantedApi::info);
        StubServer.route("wanted/notices/sync.action", req -> dictionary(NOTICES, "nsex", "nid", "content", "status"));
        StubServer.route("wanted/questions/sync.action", req -> dictionary(QUESTIONS, null, "qid", "content", "type"));
        StubServer.route("wanted/tags/sync.action", req -> dictionary(TAGS, "tagSex", "tagId", "content", "tagType"));
        StubServer.route("wanted/user/freshcount/all.action", WantedApi::freshCount);
        StubServer.route("wanted/user/freshcount/clear.action", WantedApi::clearFresh);
        StubServer.route("wanted/answer/save.action", WantedApi::saveAnswer);
        StubServer.route("wanted/answer/satisfy.action", req -> judge(req, "2"));
        StubServer.route("wanted/answer/unsatisfy.action", req -> judge(req, "3"));
    }

    /** Greetings: {content, status (1 the publisher's, 2 the answerer's)}. */
    private static final String[][] NOTICES = {
            {"嗨，我在找和我有缘的你", "1"}, {"看到通缉令的你，来揭榜吧", "1"},
            {"你好，我来揭榜啦", "2"}, {"很高兴认识你，希望你满意", "2"}};
    /** Questions of a nature poster: {content, type}. */
    private static final String[][] QUESTIONS = {
            {"周末你最喜欢做什么？", "生活"}, {"你最近在看什么书？", "生活"}, {"你最喜欢哪种运动？", "爱好"}};
    /** Labels: {content, tagType (1 voice, 2 looks, 3 nature)}. */
    private static final String[][] TAGS = {
            {"温柔的声音", "1"}, {"会唱歌", "1"}, {"大眼睛", "2"}, {"高个子", "2"},
            {"阳光", "2"}, {"幽默", "3"}, {"爱读书", "3"}};

    /**
     * The table as a JSON array, each row numbered from 1 under idKey. With a sexKey, each row is
     * given once for each sex (userSex 0 and 1): the app keeps those of the other sex than its user's.
     */
    private static Object dictionary(String[][] table, String sexKey, String idKey, String... keys) {
        List<Object> list = new ArrayList<>();
        for (String sex : sexKey == null ? new String[]{null} : new String[]{"0", "1"}) {
            for (String[] entry : table) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put(idKey, list.size() + 1);
                for (int k = 0; k < entry.length; k++) row.put(keys[k], entry[k]);
                if (sexKey != null) row.put(sexKey, sex);
                list.add(row);
            }
        }
        return list;
    }

    private static boolean live(Map<String, Object> row) {
        return !"1".equals(Store.str(row.get("isDelete")));
    }

    /** The number of the user's live posters: {count}; publishing is open to every signed-in user. */
    private static Object saveCheck(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        int count = 0;
        for (Map<String, Object> row : BottleApi.rowsWhere("wanted", "userId", u.id)) if (live(row)) count++;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("count", count);
        return result;
    }

    /** A new poster of the signed-in user: {wpId}. A label, a type 1-3 and photos are required. */
    private static Object save(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        String tags = req.required("tags");
        String photos = req.required("photos");
        String type = req.required("type");
        if (!type.matches("[123]")) throw new ApiError(Store.STATUS_BAD_PARAM, "通缉令类型不对: " + type);
        if ("3".equals(type) && req.param("content", "").isEmpty()) throw new ApiError(Store.STATUS_BAD_PARAM, "请填写问题");
        Map<String, Object> award = new LinkedHashMap<>();
        award.put("num", photos.split(",").length);
        award.put("content", photos);
        Map<String, Object> row = new LinkedHashMap<>();
        List<Map<String, Object>> rows = Store.rows("wanted");
        synchronized (rows) {
            row.put("wpId", String.valueOf(rows.size() + 1));
            row.put("userId", String.valueOf(u.id));
            row.put("tag", tags);
            row.put("content", req.param("content", ""));
            row.put("greetContent", req.param("greet", ""));
            row.put("type", type);
            row.put("status", "1");
            row.put("awardPhotos", Json.write(award));
            row.put("isDelete", "0");
            row.put("createDate", now());
            rows.add(row);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("wpId", row.get("wpId"));
        return result;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The poster with wpId, or status BAD_PARAM. */
    private static Map<String, Object> required(Request req) throws ApiError {
        Map<String, Object> row = poster(req.required("wpId"));
        if (row == null) throw new ApiError(Store.STATUS_BAD_PARAM, "该通缉令已被删除");
        return row;
    }

    /** The stored answer row (not a copy) of userId to the poster, or null. */
    private static Map<String, Object> answerOf(Map<String, Object> row, String userId) {
        List<Map<String, Object>> rows = Store.rows("wantedOpen");
        synchronized (rows) {
            for (Map<String, Object> open : rows) {
                if (Store.str(row.get("wpId")).equals(Store.str(open.get("wpId"))) && userId.equals(Store.str(open.get("userId")))) return open;
            }
        }
        return null;
    }

    /**
     * What MyWarrantDetailActivity and FriendWantedChatFragment read: the poster (type, greetContent,
     * publisher's nickName and headImg), openedWantedUsers (for its publisher: each who answered,
     * with userName, headImg, status, formatCreateDate) and answerContent (the answer of wantedUserId,
     * else of the viewer: {answerContent, userId, nickName, headImg, status}, {} when none).
     */
    private static Object info(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        Map<String, Object> row = required(req);
        Map<String, Object> result = item(row);
        String publisherId = Store.str(row.get("userId"));
        User publisher = Store.user(publisherId);
        result.put("type", (int) BottleApi.millis(row.get("type")));
        result.put("greetContent", Store.str(row.get("greetContent")));
        result.put("nickName", publisher == null ? "" : publisher.nickName());
        result.put("headImg", publisher == null ? "" : Store.str(publisher.profile.get("headImg")));
        List<Object> opened = new ArrayList<>();
        if (publisherId.equals(String.valueOf(u.id))) {
            for (Map<String, Object> open : BottleApi.rowsWhere("wantedOpen", "wpId", row.get("wpId"))) {
                User who = Store.user(Store.str(open.get("userId")));
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("userId", Store.str(open.get("userId")));
                user.put("userName", who == null ? "" : who.nickName());
                user.put("headImg", who == null ? "" : Store.str(who.profile.get("headImg")));
                user.put("status", (int) BottleApi.millis(open.get("status")));
                user.put("formatCreateDate", Store.str(open.get("createDate")).substring(0, 10));
                opened.add(user);
            }
        }
        result.put("openedWantedUsers", opened);
        Map<String, Object> answer = new LinkedHashMap<>();
        Map<String, Object> open = answerOf(row, req.param("wantedUserId", String.valueOf(u.id)));
        if (open != null) {
            User who = Store.user(Store.str(open.get("userId")));
            answer.put("answerContent", Store.str(open.get("answerContent")));
            answer.put("userId", Store.str(open.get("userId")));
            answer.put("nickName", who == null ? "" : who.nickName());
            answer.put("headImg", who == null ? "" : Store.str(who.profile.get("headImg")));
            answer.put("status", (int) BottleApi.millis(open.get("status")));
        }
        result.put("answerContent", answer);
        return result;
    }

    /** Answers to the user's posters not yet seen by the user: {count}. */
    private static Object freshCount(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        int count = 0;
        for (Map<String, Object> row : BottleApi.rowsWhere("wanted", "userId", u.id)) {
            for (Map<String, Object> open : BottleApi.rowsWhere("wantedOpen", "wpId", row.get("wpId"))) {
                if ("1".equals(Store.str(open.get("fresh")))) count++;
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("count", count);
        return result;
    }

    /** Marks the answers to the user's poster wpId (to all the user's posters without it) as seen. */
    private static Object clearFresh(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        String wpId = req.param("wpId", "");
        for (Map<String, Object> row : BottleApi.rowsWhere("wanted", "userId", u.id)) {
            if (!wpId.isEmpty() && !wpId.equals(Store.str(row.get("wpId")))) continue;
            List<Map<String, Object>> opens = Store.rows("wantedOpen");
            synchronized (opens) {
                for (Map<String, Object> open : opens) {
                    if (Store.str(row.get("wpId")).equals(Store.str(open.get("wpId")))) open.put("fresh", "0");
                }
            }
        }
        return new LinkedHashMap<>();
    }

    /**
     * The signed-in user's answer to a live poster of someone else (content: the answer text, the
     * photo paths or the voice path; type: the poster type or the voice length; greetContent). The
     * greeting and the answer go to the publisher as IM messages from the one who answered.
     */
    private static Object saveAnswer(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        Map<String, Object> row = required(req);
        if (!live(row)) throw new ApiError(Store.STATUS_BAD_PARAM, "该通缉令已被删除");
        String publisherId = Store.str(row.get("userId"));
        if (publisherId.equals(String.valueOf(u.id))) throw new ApiError(Store.STATUS_BAD_PARAM, "不能揭自己的通缉令");
        String content = req.required("content");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("type", req.param("type", ""));
        answer.put("content", content);
        Map<String, Object> open;
        synchronized (Store.rows("wantedOpen")) {
            open = answerOf(row, String.valueOf(u.id));
            if (open != null && Store.str(open.get("status")).matches("[23]")) {
                throw new ApiError(Store.STATUS_BAD_PARAM, "发布者已经处理了你的回答");
            }
            if (open == null) {
                open = new LinkedHashMap<>();
                open.put("wpId", row.get("wpId"));
                open.put("userId", String.valueOf(u.id));
                Store.rows("wantedOpen").add(open);
            }
            open.put("answerContent", Json.write(answer));
            open.put("status", "1");
            open.put("fresh", "1");
            open.put("createDate", now());
        }
        Map<String, Object> hello = new LinkedHashMap<>();
        hello.put("helloContent", req.param("greetContent", ""));
        ImApi.deliver(publisherId, String.valueOf(u.id), "CT:WantedHelloMsg", hello);
        ImApi.deliver(publisherId, String.valueOf(u.id), OBJECT_NAMES[typeIndex(row)], answerMessage(row, open));
        return new LinkedHashMap<>();
    }

    private static final String[] OBJECT_NAMES = {"CT:WantedVoiceMsg", "CT:WantedImageMsg", "CT:WantedQuestionMsg"};

    private static int typeIndex(Map<String, Object> row) {
        return Math.max(0, Math.min(2, (int) BottleApi.millis(row.get("type")) - 1));
    }

    /** The answer as FriendWantedBaseMessage (and the question message) encode it. */
    private static Map<String, Object> answerMessage(Map<String, Object> row, Map<String, Object> open) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("wantedId", Store.str(row.get("wpId")));
        message.put("publishUserId", Store.str(row.get("userId")));
        message.put("candidatesUserId", Store.str(open.get("userId")));
        message.put("content", Store.str(open.get("answerContent")));
        message.put("status", (int) BottleApi.millis(open.get("status")));
        message.put("type", (int) BottleApi.millis(row.get("type")));
        message.put("questionContent", Store.str(row.get("content")));
        return message;
    }

    /**
     * The publisher's judgement of opUserId's answer: status 2 (satisfied: the two become friends)
     * or 3 (not satisfied). The answer goes back to the one who answered with its new status.
     */
    private static Object judge(Request req, String status) throws ApiError {
        User u = AccountApi.sessionUser(req);
        Map<String, Object> row = required(req);
        if (!Store.str(row.get("userId")).equals(String.valueOf(u.id))) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "只有发布者才能处理回答");
        }
        String answerer = req.required("opUserId");
        Map<String, Object> open = answerOf(row, answerer);
        if (open == null) throw new ApiError(Store.STATUS_BAD_PARAM, "该用户还没有回答");
        open.put("status", status);
        open.put("fresh", "0");
        if ("2".equals(status)) {
            befriend(String.valueOf(u.id), answerer);
            befriend(answerer, String.valueOf(u.id));
        }
        ImApi.deliver(answerer, String.valueOf(u.id), OBJECT_NAMES[typeIndex(row)], answerMessage(row, open));
        return new LinkedHashMap<>();
    }

    private static void befriend(String userId, String friendId) {
        List<Map<String, Object>> friends = Store.rows("friend");
        synchronized (friends) {
            for (Map<String, Object> f : friends) {
                if (userId.equals(Store.str(f.get("userId"))) && friendId.equals(Store.str(f.get("friendId")))) return;
            }
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("userId", userId);
            f.put("friendId", friendId);
            friends.add(f);
        }
    }

    /** The poster with wpId, or null. */
    private static Map<String, Object> poster(Object wpId) {
        List<Map<String, Object>> found = BottleApi.rowsWhere("wanted", "wpId", wpId);
        return found.isEmpty() ? null : found.get(0);
    }

    private static Map<String, Object> item(Map<String, Object> row) {
        Map<String, Object> item = new LinkedHashMap<>();
        String createDate = Store.str(row.get("createDate"));
        item.put("wpId", Store.str(row.get("wpId")));
        item.put("userId", Store.str(row.get("userId")));
        item.put("tag", Store.str(row.get("tag")));
        item.put("content", Store.str(row.get("content")));
        item.put("wantedType", (int) BottleApi.millis(row.get("type")));
        item.put("awardPhotos", Store.str(row.get("awardPhotos")));
        item.put("isDelete", "1".equals(Store.str(row.get("isDelete"))) ? 0 : 1);
        item.put("createDate", createDate);
        item.put("formatCreateDate", createDate.length() > 10 ? createDate.substring(0, 10) : createDate);
        return item;
    }

    /**
     * What MyWarrantListFragment reads: the poster's fields plus status, openWantedCount (answers),
     * befriendCount (answers that became friends) and freshWpCount (answers not yet seen).
     */
    private static Object published(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> row : BottleApi.rowsWhere("wanted", "userId", u.id)) {
            int opened = 0, friends = 0, fresh = 0;
            for (Map<String, Object> open : BottleApi.rowsWhere("wantedOpen", "wpId", row.get("wpId"))) {
                opened++;
                if ("2".equals(Store.str(open.get("status")))) friends++;
                if ("1".equals(Store.str(open.get("fresh")))) fresh++;
            }
            Map<String, Object> item = item(row);
            item.put("status", (int) BottleApi.millis(row.get("status")));
            item.put("openWantedCount", opened);
            item.put("befriendCount", friends);
            item.put("freshWpCount", fresh);
            all.add(item);
        }
        return BottleApi.page(all, BottleApi.intParam(req, "pageNum", 1), 20);
    }

    /**
     * What PublicWarrantListFragment reads: each poster the user answered, with its publisher's
     * nickName and headImg, num (how many answered it) and status (this user's answer's status).
     */
    private static Object opened(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> open : BottleApi.rowsWhere("wantedOpen", "userId", u.id)) {
            Map<String, Object> row = poster(open.get("wpId"));
            if (row == null) continue;
            Map<String, Object> item = item(row);
            User publisher = Store.user(Store.str(row.get("userId")));
            item.put("nickName", publisher == null ? "" : publisher.nickName());
            item.put("headImg", publisher == null ? "" : Store.str(publisher.profile.get("headImg")));
            item.put("num", BottleApi.rowsWhere("wantedOpen", "wpId", row.get("wpId")).size());
            item.put("status", (int) BottleApi.millis(open.get("status")));
            all.add(item);
        }
        return BottleApi.page(all, BottleApi.intParam(req, "pageNum", 1), 20);
    }
}
