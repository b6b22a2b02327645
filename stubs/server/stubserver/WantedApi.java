/*
 * Part of the stand-in for the app's backend (see StubServer): the two wanted-poster lists of
 * MyWarrantActivity. wanted/user/published/list.action gives the posters the user published,
 * wanted/user/opened/list.action those the user answered ("opened"), 20 a page. Rows: "wanted"
 * {wpId, userId, tag, content, type (1 voice, 2 looks, 3 nature), status, awardPhotos (JSON text
 * with "num"), isDelete ("1" once deleted, as HomeApi reads it), createDate} and "wantedOpen"
 * {wpId, userId (who answered), status (0/1 waiting, 2 made friends, 3 refused), fresh ("1" until
 * the publisher has seen it)}. On the wire isDelete is 1 for a live poster and 0 for a deleted
 * one, the way the app's list adapters read it.
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;
import stubserver.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class WantedApi {
    private WantedApi() {
    }

    static void register() {
        StubServer.route("wanted/user/published/list.action", WantedApi::published);
        StubServer.route("wanted/user/opened/list.action", WantedApi::opened);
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
