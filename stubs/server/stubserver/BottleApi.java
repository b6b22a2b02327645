/*
 * Part of the stand-in for the app's backend (see StubServer): the bottle lists that the "me"
 * tab's screens load. bottleTime/list.action (MyBottleListActivity's pages: way "receive" gives
 * the bottles sent to the user, optionally only those of sender sendId and with notOpen=1 only
 * the unopened ones; way "send" gives the user's own) and bottleBet/my.action (MyBetBottleActivity:
 * the bets the user started). Rows: "bottleTime" {TId, userId (sender), receiveId, msg, isPub,
 * isOpen, sendType, openDate (millis), createTime (millis)}, "bottleBet" {TId, userId, msg,
 * endTime (millis), createTime (millis)}, "bottleBetOpt" {betId, userId, opt: "1" bet, "0"
 * oppose}, "bottleComment" {bottleId, ...}; names and avatars come from the users.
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

final class BottleApi {
    private BottleApi() {
    }

    static void register() {
        StubServer.route("bottleTime/list.action", BottleApi::timeList);
        StubServer.route("bottleBet/my.action", BottleApi::myBets);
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
            if (notOpen && "1".equals(Store.str(row.get("isOpen")))) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("TId", Store.str(row.get("TId")));
            putUser(item, Store.str(row.get(send ? "receiveId" : "userId")));
            item.put("msg", Store.str(row.get("msg")));
            item.put("isPub", Store.str(row.get("isPub")));
            item.put("isOpen", Store.str(row.get("isOpen")));
            item.put("openDate", format(row.get("openDate"), "yyyy-MM-dd"));
            item.put("openDateF", millis(row.get("openDate")) <= System.currentTimeMillis() ? "-1" : format(row.get("openDate"), "yyyy-MM-dd"));
            item.put("commentNum", rowsWhere("bottleComment", "bottleId", row.get("TId")).size());
            item.put("createDate", format(row.get("createTime"), "yyyy-MM-dd HH:mm:ss"));
            item.put("userId", Store.str(row.get("userId")));
            item.put("sendType", (int) millis(row.get("sendType")));
            item.put("receiveId", Store.str(row.get("receiveId")));
            all.add(item);
        }
        return page(all, intParam(req, "pageNum", 1), intParam(req, "pageSize", 20));
    }

    /**
     * What MyBetBottleActivity reads: TId, nickName, headImg, msg, status (the user's own vote: 2
     * bet, 1 opposed, 0 none), endTime, endTimeF ("-1" once ended), commentNum, agreeNum,
     * disagreeNum, createDate, userId; 15 a page.
     */
    private static Object myBets(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> row : rowsWhere("bottleBet", "userId", u.id)) {
            int agree = 0, disagree = 0, status = 0;
            for (Map<String, Object> opt : rowsWhere("bottleBetOpt", "betId", row.get("TId"))) {
                boolean bet = "1".equals(Store.str(opt.get("opt")));
                if (bet) agree++; else disagree++;
                if (String.valueOf(u.id).equals(Store.str(opt.get("userId")))) status = bet ? 2 : 1;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("TId", Store.str(row.get("TId")));
            putUser(item, Store.str(row.get("userId")));
            item.put("msg", Store.str(row.get("msg")));
            item.put("status", status);
            item.put("endTime", format(row.get("endTime"), "yyyy-MM-dd HH:mm:ss"));
            item.put("endTimeF", millis(row.get("endTime")) <= System.currentTimeMillis() ? "-1" : format(row.get("endTime"), "MM-dd HH:mm"));
            item.put("commentNum", rowsWhere("bottleComment", "bottleId", row.get("TId")).size());
            item.put("agreeNum", agree);
            item.put("disagreeNum", disagree);
            item.put("createDate", format(row.get("createTime"), "yyyy-MM-dd HH:mm:ss"));
            item.put("userId", Store.str(row.get("userId")));
            all.add(item);
        }
        return page(all, intParam(req, "pageNum", 1), 15);
    }
}
