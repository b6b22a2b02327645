/*
 * Part of the stand-in for the app's backend (see StubServer): time bottles, bets and their
 * comments. bottleTime/init (a bottle to receiveId, opened at openDate), bottleTime/list (way
 * "receive": the bottles sent to the user, optionally only those of sender sendId and with
 * notOpen=1 only the unopened ones; way "send": the user's own), bottleTime/info; bottleBet/init
 * (a new bet, or with tId the share content of one), bottleBet/info, bottleBet/my (the bets the
 * user started), bottleBet/opt (one vote a user, with a content also a comment); bottle/home,
 * bottle/edit (isPub); bottleComment/list and edit. Rows: "bottleTime" {TId, userId (sender),
 * receiveId, fromId, msg, isPub, sendType, openDate (millis), createTime (millis)}, "bottleBet"
 * {TId, userId, msg, isPub, sendType, endTime (millis), createTime}, "bottleBetOpt" {betId,
 * userId, opt: "1" bet, "0" oppose}, "bottleComment" {TId, bottleId, userId, content,
 * createTime}; names and avatars come from the users. A bottle is open once its openDate has come.
 * Magic expressions: expression/lists, expression/my (the ids of the user's), appUser/getDaily
 * (one a day); rows "expression" {expressionId, expressionName, updateDate} (published) and
 * "expressionUser" {userId, expressionId, day}.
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
import java.util.concurrent.atomic.AtomicLong;

final class BottleApi {
    private BottleApi() {
    }

    static void register() {
        StubServer.route("bottleTime/list.action", BottleApi::timeList);
        StubServer.route("bottleBet/my.action", BottleApi::myBets);
        StubServer.route("bottleTime/init.action", BottleApi::timeInit);
        StubServer.route("bottleTime/info.action", req -> timeItem(row("bottleTime", req.required("tId")), "userId"));
        StubServer.route("bottleBet/init.action", BottleApi::betInit);
        StubServer.route("bottleBet/info.action", req -> betItem(row("bottleBet", req.required("tId")), AccountApi.sessionUser(req)));
        StubServer.route("bottleBet/opt.action", BottleApi::betOpt);
        StubServer.route("bottle/home.action", BottleApi::home);
        StubServer.route("bottle/edit.action", BottleApi::edit);
        StubServer.route("bottleComment/list.action", BottleApi::commentList);
        StubServer.route("bottleComment/edit.action", BottleApi::commentEdit);
        StubServer.route("expression/lists.action", BottleApi::expressionLists);
        StubServer.route("expression/my.action", req -> {
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> row : rowsWhere("expressionUser", "userId", AccountApi.sessionUser(req).id)) ids.add(row.get("expressionId"));
            return ids;
        });
        StubServer.route("appUser/getDaily.action", BottleApi::daily);
    }

    /**
     * A published expression (a row of "expression": {expressionId, expressionName, updateDate})
     * as expression/lists and appUser/getDaily give it; its icon and its zip (an html page and
     * the script it plays) are built from the row and kept on the image host.
     */
    private static Map<String, Object> expressionItem(Map<String, Object> row) {
        String id = Store.str(row.get("expressionId"));
        String name = Store.str(row.get("expressionName"));
        if (Store.image("expression/" + id + ".zip") == null) {
            try {
                java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
                java.awt.image.BufferedImage icon = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = icon.getGraphics();
                g.setColor(new java.awt.Color(Math.abs(name.hashCode()) & 0xFFFFFF));
                g.fillRect(0, 0, 64, 64);
                javax.imageio.ImageIO.write(icon, "png", png);
                Store.putImage("expression/" + id + ".png", new StubServer.Upload("file", id + ".png", "image/png", png.toByteArray()));
                java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
                try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
                    out.putNextEntry(new java.util.zip.ZipEntry("expression.html"));
                    out.write(("<html><head><title>" + name + "</title><script src=\"createjs.min.js\"></script>"
                            + "<script src=\"expression.js\"></script></head><body><canvas id=\"canvas\"></canvas></body></html>\n").getBytes("UTF-8"));
                    out.putNextEntry(new java.util.zip.ZipEntry("expression.js"));
                    out.write(("(function (lib, cjs) {\nlib.expression = function (mode, startPosition, loop) {\n"
                            + "\tthis.initialize(mode, startPosition, loop, {});\n\tthis.name = \"" + name + "\";\n};\n"
                            + "lib.expression.prototype = new cjs.MovieClip();\n})(lib = lib || {}, createjs);\n").getBytes("UTF-8"));
                }
                Store.putImage("expression/" + id + ".zip", new StubServer.Upload("file", id + ".zip", "application/zip", zip.toByteArray()));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("expressionId", (int) millis(id));
        item.put("expressionName", name);
        item.put("expressionCode", (int) millis(id));
        item.put("expressionUrl", "expression/" + id + ".zip");
        item.put("expressionImg", "expression/" + id + ".png");
        item.put("updateDate", Store.str(row.get("updateDate")));
        item.put("isDelete", 1);
        item.put("isShelf", 1);
        item.put("isFresh", false);
        item.put("isHot", false);
        return item;
    }

    /** expression/lists: the expressions updated after q_updateDateBegin (all without it). */
    private static Object expressionLists(Request req) {
        String begin = req.param("q_updateDateBegin", "");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : new ArrayList<>(Store.rows("expression"))) {
            if (Store.str(row.get("updateDate")).compareTo(begin) > 0) list.add(expressionItem(row));
        }
        return list;
    }

    /** appUser/getDaily: once a day, an expression the user has not got yet becomes the user's. */
    private static Object daily(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        String today = format(System.currentTimeMillis(), "yyyy-MM-dd");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("expression", new LinkedHashMap<>());
        List<Map<String, Object>> mine = rowsWhere("expressionUser", "userId", u.id);
        if (mine.stream().anyMatch(r -> today.equals(r.get("day")))) return result;
        for (Map<String, Object> row : new ArrayList<>(Store.rows("expression"))) {
            if (mine.stream().anyMatch(r -> Store.str(r.get("expressionId")).equals(Store.str(row.get("expressionId"))))) continue;
            Map<String, Object> given = new LinkedHashMap<>();
            given.put("userId", String.valueOf(u.id));
            given.put("expressionId", (int) millis(row.get("expressionId")));
            given.put("day", today);
            Store.rows("expressionUser").add(given);
            result.put("expression", expressionItem(row));
            break;
        }
        return result;
    }

    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis() / 1000);
    private static final String FULL = "yyyy-MM-dd HH:mm:ss";

    /** The live row of table whose TId is tId, else a business error. */
    static Map<String, Object> row(String table, String tId) throws ApiError {
        List<Map<String, Object>> rows = Store.rows(table);
        synchronized (rows) {
            for (Map<String, Object> row : rows) {
                if (tId.equals(Store.str(row.get("TId")))) return row;
            }
        }
        throw new ApiError(Store.STATUS_BAD_PARAM, "瓶子不存在");
    }

    private static Map<String, Object> newRow(String table, User u, Request req) throws ApiError {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("TId", String.valueOf(NEXT_ID.incrementAndGet()));
        row.put("userId", String.valueOf(u.id));
        row.put("msg", req.required("msg"));
        row.put("isPub", req.param("isPub", "0"));
        row.put("sendType", req.param("sendType", "1"));
        row.put("createTime", System.currentTimeMillis());
        Store.rows(table).add(row);
        return row;
    }

    /** {title, msg, img, link}: what the share sheets and the SMS send carry; the link opens the bottle on this server. */
    private static Map<String, Object> share(Request req, String title, Map<String, Object> row) {
        Map<String, Object> share = new LinkedHashMap<>();
        share.put("title", title);
        share.put("msg", Store.str(row.get("msg")));
        share.put("img", "");
        share.put("link", "http://" + req.header("host") + "/bottle/" + row.get("TId"));
        return share;
    }

    /** bottleTime/init: a time bottle from the user to receiveId (empty when shared), opened at openDate. */
    private static Object timeInit(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        long openDate;
        try {
            openDate = new SimpleDateFormat(FULL).parse(req.required("openDate")).getTime();
        } catch (java.text.ParseException e) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "开瓶时间格式不对");
        }
        Map<String, Object> row = newRow("bottleTime", u, req);
        row.put("receiveId", req.param("receiveId", ""));
        row.put("fromId", req.param("fromId", ""));
        row.put("openDate", openDate);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("bottleTime", timeItem(row, "userId"));
        if ("share".equals(req.param("wayEnum", ""))) result.put("share", share(req, "时光瓶", row));
        return result;
    }

    /** bottleBet/init: a new bet ending in 7 days, or with tId the share content of an existing one. */
    private static Object betInit(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        Map<String, Object> row;
        if (!req.param("tId", "").isEmpty()) {
            row = row("bottleBet", req.param("tId"));
        } else {
            row = newRow("bottleBet", u, req);
            row.put("endTime", System.currentTimeMillis() + 7 * 24 * 3600 * 1000L);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("bottleBet", betItem(row, u));
        if ("share".equals(req.param("wayEnum", ""))) result.put("share", share(req, "打赌", row));
        return result;
    }

    /**
     * bottleBet/opt: the user's one vote on a bet (isAgree "1" bet, "0" oppose), a content making
     * it a comment too. Result "2" when the user has voted already, "3" when the bet has ended;
     * else {bottleBet[, comment]}.
     */
    private static Object betOpt(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        Map<String, Object> bet = row("bottleBet", req.required("betId"));
        if (millis(bet.get("endTime")) <= System.currentTimeMillis()) return "3";
        if (!rowsWhere("bottleBetOpt", "betId", bet.get("TId")).stream()
                .noneMatch(o -> String.valueOf(u.id).equals(Store.str(o.get("userId"))))) return "2";
        Map<String, Object> opt = new LinkedHashMap<>();
        opt.put("betId", bet.get("TId"));
        opt.put("userId", String.valueOf(u.id));
        opt.put("opt", "0".equals(req.param("isAgree", "1")) ? "0" : "1");
        opt.put("createTime", System.currentTimeMillis());
        Store.rows("bottleBetOpt").add(opt);
        Map<String, Object> result = new LinkedHashMap<>();
        if (!req.param("content", "").trim().isEmpty()) result.put("comment", addComment(u, Store.str(bet.get("TId")), req.param("content").trim()));
        result.put("bottleBet", betItem(bet, u));
        return result;
    }

    private static Map<String, Object> addComment(User u, String bottleId, String content) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("TId", String.valueOf(NEXT_ID.incrementAndGet()));
        row.put("bottleId", bottleId);
        row.put("userId", String.valueOf(u.id));
        row.put("content", content);
        row.put("createTime", System.currentTimeMillis());
        Store.rows("bottleComment").add(row);
        return commentItem(row);
    }

    /** A comment as the detail screens read it: the commenter's name and avatar as noanName and photo. */
    private static Map<String, Object> commentItem(Map<String, Object> row) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("TId", Store.str(row.get("TId")));
        item.put("bottleId", Store.str(row.get("bottleId")));
        item.put("content", Store.str(row.get("content")));
        User user = Store.user(Store.str(row.get("userId")));
        item.put("noanName", user == null ? "" : user.nickName());
        item.put("photo", user == null ? "" : Store.str(user.profile.get("headImg")));
        item.put("noanId", Store.str(row.get("userId")));
        item.put("userId", Store.str(row.get("userId")));
        item.put("remark", "");
        item.put("createDate", format(row.get("createTime"), FULL));
        return item;
    }

    /** bottleComment/list: page pageNum of a bottle's or bet's comments, newest first. */
    private static Object commentList(Request req) throws ApiError {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> row : rowsWhere("bottleComment", "bottleId", req.required("bottleId"))) all.add(commentItem(row));
        return page(all, intParam(req, "pageNum", 1), intParam(req, "pageSize", 15));
    }

    /** bottleComment/edit: the user's comment on a time bottle; the comment itself is the result. */
    private static Object commentEdit(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        String bottleId = Store.str(row("bottleTime", req.required("bottleId")).get("TId"));
        return addComment(u, bottleId, req.required("content"));
    }

    /** bottle/edit: the sender sets isPub of a time bottle: 1 done, 2 not the sender's. */
    private static Object edit(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        Map<String, Object> row = row("bottleTime", req.required("tId"));
        if (!String.valueOf(u.id).equals(Store.str(row.get("userId")))) return 2;
        row.put("isPub", req.param("isPub", "1"));
        return 1;
    }

    /**
     * bottle/home: the time bottles the user sent or received (type "1") and the bets the user
     * started (type "2"), newest first, pageSize of them with TIds between q_tIdEnd and
     * q_tIdBegin (exclusive); each with its extContent (JSON text) and its commentList.
     */
    private static Object home(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        String type = req.param("type", "");
        long begin = millis(req.param("q_tIdBegin", "0"));
        long end = millis(req.param("q_tIdEnd", String.valueOf(Long.MAX_VALUE)));
        List<Map<String, Object>> rows = new ArrayList<>();
        if (!"2".equals(type)) {
            rows.addAll(rowsWhere("bottleTime", "userId", u.id));
            rows.addAll(rowsWhere("bottleTime", "receiveId", u.id));
        }
        if (!"1".equals(type)) rows.addAll(rowsWhere("bottleBet", "userId", u.id));
        rows.sort((a, b) -> Long.compare(millis(b.get("TId")), millis(a.get("TId"))));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            long tId = millis(row.get("TId"));
            if (tId <= begin || tId >= end || list.size() >= intParam(req, "pageSize", 20)) continue;
            boolean time = row.containsKey("openDate");
            Map<String, Object> ext = time ? timeItem(row, "userId") : betItem(row, u);
            ext.put("sendId", Store.str(row.get("userId")));
            Map<String, Object> item = new LinkedHashMap<>();
            for (String key : new String[] {"TId", "userId", "msg", "isPub", "nickName", "headImg", "commentNum", "createDate"}) item.put(key, ext.get(key));
            item.put("type", time ? "1" : "2");
            item.put("fromId", Store.str(row.get("fromId")));
            item.put("isDelete", "0");
            item.put("extContent", Json.write(ext));
            item.put("commentList", commentList(req(row)));
            list.add(item);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("pageSize", intParam(req, "pageSize", 20));
        result.put("list", list);
        return result;
    }

    private static Request req(Map<String, Object> row) {
        Request req = new Request("GET", "bottleComment/list.action");
        req.params.put("bottleId", Store.str(row.get("TId")));
        return req;
    }

    /** A copy of each row of table whose key equals value, newest (highest createTime) first. */
    static List<Map<String, Object>> rowsWhere(String table, String key, Object value) {
        List<Map<String, Object>> found = new ArrayList<>();
        List<Map<String, Object>> rows = Store.rows(table);
        synchronized (rows) {
            for (Map<String, Object> row : rows) {
                if (String.valueOf(value).equals(Store.str(row.get(key)))) found.add(new LinkedHashMap<>(row));
            }
        }
        found.sort((a, b) -> Long.compare(millis(b.get("createTime")), millis(a.get("createTime"))));
        return found;
    }

    static long millis(Object o) {
        try {
            return Long.parseLong(Store.str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String format(Object millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis(millis)));
    }

    static int intParam(Request req, String name, int def) {
        try {
            return Integer.parseInt(req.param(name, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** {pageSize, total, list}: page pageNum (from 1) of all, pageSize rows a page. */
    static Map<String, Object> page(List<Map<String, Object>> all, int pageNum, int pageSize) {
        int from = Math.min(all.size(), Math.max(0, (pageNum - 1) * pageSize));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("pageSize", pageSize);
        result.put("total", all.size());
        result.put("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize))));
        return result;
    }

    private static void putUser(Map<String, Object> item, String userId) {
        User user = Store.user(userId);
        item.put("nickName", user == null ? "" : user.nickName());
        item.put("headImg", user == null ? "" : Store.str(user.profile.get("headImg")));
    }

    /**
     * What BottleListFragment/BottleListFragment2 read: TId, nickName and headImg (the sender's on
     * "receive", the receiver's on "send"), msg, isPub, isOpen, openDate, openDateF ("-1" once the
     * open date has come), commentNum, createDate, userId, sendType, receiveId.
     */
    private static Object timeList(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        boolean send = "send".equals(req.required("way"));
        String sendId = req.param("sendId", "");
        boolean notOpen = "1".equals(req.param("notOpen", ""));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> row : rowsWhere("bottleTime", send ? "userId" : "receiveId", u.id)) {
            if (!send && !sendId.isEmpty() && !sendId.equals(Store.str(row.get("userId")))) continue;
            Map<String, Object> item = timeItem(row, send ? "receiveId" : "userId");
            if (!notOpen || !"1".equals(item.get("isOpen"))) all.add(item);
        }
        return page(all, intParam(req, "pageNum", 1), intParam(req, "pageSize", 20));
    }

    /** A time bottle as the lists, bottleTime/info and bottleTime/init give it, named after the user under whose. */
    static Map<String, Object> timeItem(Map<String, Object> row, String whose) {
        boolean open = millis(row.get("openDate")) <= System.currentTimeMillis();
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("TId", Store.str(row.get("TId")));
        putUser(item, Store.str(row.get(whose)));
        item.put("msg", Store.str(row.get("msg")));
        item.put("remark", "");
        item.put("isPub", Store.str(row.get("isPub")));
        item.put("isOpen", open ? "1" : "0");
        item.put("openDate", format(row.get("openDate"), FULL));
        item.put("openDateF", open ? "-1" : format(row.get("openDate"), "yyyy-MM-dd"));
        item.put("commentNum", rowsWhere("bottleComment", "bottleId", row.get("TId")).size());
        item.put("createDate", format(row.get("createTime"), FULL));
        item.put("userId", Store.str(row.get("userId")));
        item.put("sendType", (int) millis(row.get("sendType")));
        item.put("receiveId", Store.str(row.get("receiveId")));
        return item;
    }

    /**
     * What MyBetBottleActivity reads: TId, nickName, headImg, msg, status (the user's own vote: 2
     * bet, 1 opposed, 0 none), endTime, endTimeF ("-1" once ended), commentNum, agreeNum,
     * disagreeNum, createDate, userId; 15 a page.
     */
    private static Object myBets(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> row : rowsWhere("bottleBet", "userId", u.id)) all.add(betItem(row, u));
        return page(all, intParam(req, "pageNum", 1), 15);
    }

    /** A bet as bottleBet/my, info and init give it, its status being viewer's vote. */
    static Map<String, Object> betItem(Map<String, Object> row, User viewer) {
        int agree = 0, disagree = 0, status = 0;
        for (Map<String, Object> opt : rowsWhere("bottleBetOpt", "betId", row.get("TId"))) {
            boolean bet = "1".equals(Store.str(opt.get("opt")));
            if (bet) agree++; else disagree++;
            if (String.valueOf(viewer.id).equals(Store.str(opt.get("userId")))) status = bet ? 2 : 1;
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("TId", Store.str(row.get("TId")));
        putUser(item, Store.str(row.get("userId")));
        item.put("msg", Store.str(row.get("msg")));
        item.put("remark", "");
        item.put("type", "bet");
        item.put("isPub", Store.str(row.get("isPub")));
        item.put("status", status);
        item.put("endTime", format(row.get("endTime"), FULL));
        item.put("endTimeF", millis(row.get("endTime")) <= System.currentTimeMillis() ? "-1" : format(row.get("endTime"), "MM-dd HH:mm"));
        item.put("commentNum", rowsWhere("bottleComment", "bottleId", row.get("TId")).size());
        item.put("agreeNum", agree);
        item.put("disagreeNum", disagree);
        item.put("createDate", format(row.get("createTime"), FULL));
        item.put("userId", Store.str(row.get("userId")));
        return item;
    }
}
