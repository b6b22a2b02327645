/*
 * Part of the stand-in for the app's backend (see StubServer): peipei matching. pei/edit sets the
 * user's match photo or one field (filterAddress); pei/info answers it (with no photo before the
 * first); peipei://recommend.do lists the other users who have a match photo, nearest to the
 * lat/lon sent first (those with no known place last), past the last page from the first again;
 * pei/like records "likeId chosen over hateId", sends the liked user the like command ("31") and
 * answers 2 when the liked user had already liked the sender, else 1; pei/my lists the mutual
 * likes; pei/deleteFriend drops the likes between the two; pei/victory lists the users the user
 * was chosen over; share/create (shareType victory) builds the share text of that count, its link
 * served by share/page.html.
 * Rows: "peiInfo" {userId, photo, filterAddress, status, isDelete, createDate, updateDate,
 * latitude, longitude} and "pei" {userId (who liked), likeId, hateId, createTime}.
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;
import stubserver.Store.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PeipeiApi {
    private PeipeiApi() {
    }

    static void register() {
        StubServer.route("pei/edit.action", PeipeiApi::edit);
        StubServer.route("pei/info.action", PeipeiApi::info);
        StubServer.route("peipei/recommend.do", PeipeiApi::recommend);
        StubServer.route("pei/like.action", PeipeiApi::like);
        StubServer.route("pei/my.action", PeipeiApi::my);
        StubServer.route("pei/deleteFriend.action", PeipeiApi::deleteFriend);
        StubServer.route("pei/victory.action", PeipeiApi::victory);
        StubServer.route("share/create.action", PeipeiApi::shareCreate);
        StubServer.route("share/page.html", PeipeiApi::sharePage);
    }

    /** The user's live "peiInfo" row itself (not a copy), or null. */
    private static Map<String, Object> infoRow(Object userId) {
        List<Map<String, Object>> rows = Store.rows("peiInfo");
        synchronized (rows) {
            for (Map<String, Object> row : rows) {
                if (String.valueOf(userId).equals(Store.str(row.get("userId")))) return row;
            }
        }
        return null;
    }

    private static String photo(Object userId) {
        Map<String, Object> row = infoRow(userId);
        return row == null ? "" : Store.str(row.get("photo"));
    }

    /** Sets the params sent (photo, filterAddress, ...); the first photo creates the row. */
    private static Object edit(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        Map<String, Object> row = infoRow(u.id);
        if (row == null) {
            if (Store.str(req.param("photo")).trim().isEmpty()) {
                throw new ApiError(Store.STATUS_BAD_PARAM, "请先上传配配照片");
            }
            row = new LinkedHashMap<>();
            row.put("userId", String.valueOf(u.id));
            row.put("filterAddress", 0);
            row.put("status", 1);
            row.put("isDelete", 0);
            row.put("createDate", String.valueOf(System.currentTimeMillis()));
            Store.rows("peiInfo").add(row);
        }
        synchronized (Store.rows("peiInfo")) {
            for (Map.Entry<String, String> e : req.params.entrySet()) {
                if (!e.getKey().equals("STOKEN") && !e.getKey().equals("userId")) row.put(e.getKey(), e.getValue());
            }
            row.put("updateDate", String.valueOf(System.currentTimeMillis()));
        }
        return info(u);
    }

    private static Object info(Request req) throws ApiError {
        User me = AccountApi.sessionUser(req);
        User u = Store.user(req.param("userId", String.valueOf(me.id)));
        if (u == null) {
            throw new ApiError(Store.STATUS_NO_SUCH_USER, "用户不存在");
        }
        return info(u);
    }

    private static Map<String, Object> info(User u) {
        Map<String, Object> row = infoRow(u.id);
        Map<String, Object> result = row == null ? new LinkedHashMap<>() : new LinkedHashMap<>(row);
        result.remove("latitude");
        result.remove("longitude");
        result.put("nickName", u.nickName());
        return result;
    }

    private static double coordinate(Object value) {
        try {
            return Double.parseDouble(Store.str(value));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Kilometres between two points (haversine); NaN when either is unknown. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** {pageNo, pageSize, total, list}: page pageNo of the other users with a match photo, nearest first; past the last page, page 1 again. */
    private static Object recommend(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        double lat = coordinate(req.param("lat"));
        double lon = coordinate(req.param("lon"));
        Map<String, Object> mine = infoRow(u.id);
        if (mine != null && !Double.isNaN(lat) && !Double.isNaN(lon)) {
            mine.put("latitude", lat);
            mine.put("longitude", lon);
        }
        List<Map<String, Object>> all = new ArrayList<>();
        List<Map<String, Object>> rows = Store.rows("peiInfo");
        synchronized (rows) {
            for (Map<String, Object> row : rows) {
                User other = Store.user(Store.str(row.get("userId")));
                if (other == null || other.id == u.id || Store.str(row.get("photo")).isEmpty()) continue;
                Map<String, Object> card = new LinkedHashMap<>();
                card.put("userId", String.valueOf(other.id));
                card.put("photo", row.get("photo"));
                card.put("nickName", other.nickName());
                for (String key : new String[]{"userSex", "age", "horoscope", "locationDesc", "userMood"}) {
                    card.put(key, Store.str(other.profile.get(key)));
                }
                double km = distance(lat, lon, coordinate(row.get("latitude")), coordinate(row.get("longitude")));
                card.put("distance", Double.isNaN(km) ? "" : String.format("%.1f", km));
                card.put("km", Double.isNaN(km) ? Double.MAX_VALUE : km);
                all.add(card);
            }
        }
        all.sort((a, b) -> Double.compare((Double) a.get("km"), (Double) b.get("km")));
        for (Map<String, Object> card : all) card.remove("km");
        int pageNo = Math.max(1, BottleApi.intParam(req, "pageNo", 1));
        int pageSize = BottleApi.intParam(req, "pagerSize", 20);
        if ((pageNo - 1) * pageSize >= all.size()) pageNo = 1;
        Map<String, Object> result = BottleApi.page(all, pageNo, pageSize);
        result.put("pageNo", pageNo);
        return result;
    }

    private static boolean liked(Object userId, Object likeId) {
        for (Map<String, Object> row : BottleApi.rowsWhere("pei", "userId", userId)) {
            if (String.valueOf(likeId).equals(Store.str(row.get("likeId")))) return true;
        }
        return false;
    }

    /** Records the like and tells the liked user; 2 when the like is now mutual, else 1. */
    private static Object like(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        String likeId = req.required("likeId");
        String hateId = req.param("hateId", "");
        if (Store.user(likeId) == null) {
            throw new ApiError(Store.STATUS_NO_SUCH_USER, "用户不存在");
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", String.valueOf(u.id));
        row.put("likeId", likeId);
        row.put("hateId", hateId);
        row.put("createTime", System.currentTimeMillis());
        Store.rows("pei").add(row);

        Map<String, Object> liker = new LinkedHashMap<>();
        liker.put("userId", String.valueOf(u.id));
        liker.put("photo", photo(u.id));
        Map<String, Object> beaten = new LinkedHashMap<>();
        beaten.put("userId", hateId);
        beaten.put("photo", photo(hateId));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("like", liker);
        data.put("hate", beaten);
        Map<String, Object> command = new LinkedHashMap<>();
        command.put("name", "31");
        command.put("data", Json.write(data));
        ImApi.deliver(likeId, String.valueOf(Store.SMALL_SEVEN_ID), "RC:CmdMsg", command);
        return liked(likeId, u.id) ? 2 : 1;
    }

    /** The users the user and they liked each other, as PeipeiMatch: {userId, source, message, userDetail}. */
    private static Object my(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        List<Object> list = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (Map<String, Object> row : BottleApi.rowsWhere("pei", "userId", u.id)) {
            String id = Store.str(row.get("likeId"));
            User other = Store.user(id);
            if (other == null || !seen.add(id) || !liked(id, u.id)) continue;
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("userId", id);
            detail.put("nickName", other.nickName());
            detail.put("photo", photo(id));
            Map<String, Object> match = new LinkedHashMap<>();
            match.put("userId", id);
            match.put("source", "peipei");
            match.put("message", "");
            match.put("userDetail", detail);
            list.add(match);
        }
        return list;
    }

    private static Object deleteFriend(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        String friendId = req.required("friendId");
        String me = String.valueOf(u.id);
        int removed = 0;
        List<Map<String, Object>> rows = Store.rows("pei");
        synchronized (rows) {
            for (Iterator<Map<String, Object>> it = rows.iterator(); it.hasNext(); ) {
                Map<String, Object> row = it.next();
                String from = Store.str(row.get("userId"));
                String to = Store.str(row.get("likeId"));
                if ((from.equals(me) && to.equals(friendId)) || (from.equals(friendId) && to.equals(me))) {
                    it.remove();
                    removed++;
                }
            }
        }
        return removed;
    }

    /** The users others passed over when they liked this user: {total, list: [{userId, photo}]}, latest first. */
    private static Map<String, Object> beaten(User u) {
        List<Object> list = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (Map<String, Object> row : BottleApi.rowsWhere("pei", "likeId", u.id)) {
            String id = Store.str(row.get("hateId"));
            if (id.isEmpty() || Store.user(id) == null || !seen.add(id)) continue;
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("userId", id);
            user.put("photo", photo(id));
            list.add(user);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("total", list.size());
        result.put("list", list);
        return result;
    }

    private static Object victory(Request req) throws ApiError {
        return beaten(AccountApi.sessionUser(req));
    }

    /** {title, msg, img, link} for sharing the user's victory count. */
    private static Object shareCreate(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        if (!"victory".equals(req.param("shareType"))) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "不支持的分享类型 " + req.param("shareType"));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("title", "配配战绩");
        result.put("msg", u.nickName() + "在配配中已经战胜" + beaten(u).get("total") + "人");
        result.put("img", "http://" + req.header("host") + "/img/" + photo(u.id));
        result.put("link", "http://" + req.header("host") + "/share/page.html?userId=" + u.id);
        return result;
    }

    /** The page a shared victory link opens. */
    private static Object sharePage(Request req) throws ApiError {
        User u = Store.user(req.required("userId"));
        if (u == null) {
            throw new ApiError(Store.STATUS_NO_SUCH_USER, "用户不存在");
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>配配战绩</title></head><body><p>"
                + u.nickName() + "在配配中已经战胜" + beaten(u).get("total") + "人</p></body></html>";
        return new StubServer.Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
