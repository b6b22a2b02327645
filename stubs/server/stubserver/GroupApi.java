/*
 * Part of the stand-in for the app's backend (see StubServer): the group endpoints beside the
 * ones ImApi keeps (group/create, join, quit) and HomeApi's group/list. Creating a named group
 * (create/pre/info answers how many more the user may create, create/new), the group's detail
 * (info, with its members), the creator's settings (edit, rename), the member's message switch
 * (msgSwitch), joining (initiative/join: a public group at once, status "1"; a half-public one
 * answers status "6", apply first; a private one refuses), applications (request/apply, which
 * sends the creator the information notice msgType 71, request/list, agree, refuse), removing
 * members (user/remove; blacklist/add also black-lists), the black list (blacklist,
 * blacklist/remove) and the discover lists (discover/index, index).
 * The app sends request/apply as "group//request/apply.action"; StubServer folds the double slash.
 * State: the "group" and "groupMember" rows that ImApi delivers group messages by (a member row may
 * carry msgSwitch "0"), Store.rows("groupRequest") (groupId, userId, msg, status 0 pending /
 * 1 agreed / 2 refused) and Store.rows("groupBlack") (groupId, userId).
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Raw;
import stubserver.StubServer.Request;
import stubserver.Store.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GroupApi {
    private GroupApi() {
    }

    /** How many live groups one user may have created with create/new. */
    static final int MAX_CREATED = 3;

    static void register() {
        StubServer.route("group/create/pre/info.action", GroupApi::createPreInfo);
        StubServer.route("group/create/new.action", GroupApi::createNew);
        StubServer.route("group/info.action", GroupApi::info);
        StubServer.route("group/edit.action", GroupApi::edit);
        StubServer.route("group/rename.action", GroupApi::rename);
        StubServer.route("group/msgSwitch.action", GroupApi::msgSwitch);
        StubServer.route("group/initiative/join.action", GroupApi::initiativeJoin);
        StubServer.route("group/request/apply.action", GroupApi::apply);
        StubServer.route("group/request/list.action", GroupApi::requestList);
        StubServer.route("group/request/agree.action", req -> answerRequest(req, 1));
        StubServer.route("group/request/refuse.action", req -> answerRequest(req, 2));
        StubServer.route("group/user/remove.action", req -> removeMember(req, false));
        StubServer.route("group/blacklist/add.action", req -> removeMember(req, true));
        StubServer.route("group/blacklist.action", GroupApi::blackList);
        StubServer.route("group/blacklist/remove.action", GroupApi::blackListRemove);
        StubServer.route("group/discover/index.action", GroupApi::discover);
        StubServer.route("group/index.action", GroupApi::index);
    }

    // ---- helpers ----

    private static Map<String, Object> liveGroup(Request req, String param) throws ApiError {
        Map<String, Object> g = ImApi.group(req.required(param));
        if (g == null || "1".equals(Store.str(g.get("isDelete")))) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "群组不存在");
        }
        return g;
    }

    /** The group, if the signed-in user created it. */
    private static Map<String, Object> ownGroup(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        Map<String, Object> g = liveGroup(req, "groupId");
        if (!String.valueOf(u.id).equals(Store.str(g.get("creator")))) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "只有群主可以这样做");
        }
        return g;
    }

    private static boolean has(String table, Object groupId, String userId) {
        for (Map<String, Object> row : BottleApi.rowsWhere(table, "groupId", groupId)) {
            if (userId.equals(Store.str(row.get("userId")))) return true;
        }
        return false;
    }

    /** Drops the rows of a table for the group and user; whether there were any. */
    private static boolean delete(String table, Object groupId, String userId) {
        boolean removed = false;
        List<Map<String, Object>> rows = Store.rows(table);
        synchronized (rows) {
            for (Iterator<Map<String, Object>> it = rows.iterator(); it.hasNext(); ) {
                Map<String, Object> row = it.next();
                if (Store.str(groupId).equals(Store.str(row.get("groupId"))) && userId.equals(Store.str(row.get("userId")))) {
                    it.remove();
                    removed = true;
                }
            }
        }
        return removed;
    }

    private static Map<String, Object> person(String userId) {
        User u = Store.user(userId);
        Map<String, Object> p = u == null ? new LinkedHashMap<>() : new LinkedHashMap<>(AccountApi.publicView(u));
        p.put("userId", userId);
        return p;
    }

    private static int pending(Object groupId) {
        int n = 0;
        for (Map<String, Object> row : BottleApi.rowsWhere("groupRequest", "groupId", groupId)) {
            if ("0".equals(Store.str(row.get("status")))) n++;
        }
        return n;
    }

    /** A group as the lists read it: live groups are isDelete 1 on the wire (GroupListLoader keeps those). */
    private static Map<String, Object> listed(Map<String, Object> g, User u) {
        Map<String, Object> item = ImApi.answer(g);
        item.put("isDelete", 1);
        item.put("updateDate", Store.str(g.get("updateDate")).isEmpty() ? g.get("createDate") : g.get("updateDate"));
        item.put("belong", ImApi.groupMembers(Store.str(g.get("groupId"))).contains(String.valueOf(u.id)));
        return item;
    }

    private static List<Map<String, Object>> liveGroups() {
        List<Map<String, Object>> live = new ArrayList<>();
        for (Map<String, Object> g : BottleApi.rowsWhere("group", "isDelete", 0)) live.add(g);
        return live;
    }

    /** The groups made with create/new carry their creator as "userId"; group chats do not. */
    private static int remaining(User u) {
        return Math.max(0, MAX_CREATED - BottleApi.rowsWhere("group", "userId", u.id).size());
    }

    // ---- creating ----

    /** CreateGroupActivity: how many more groups the user may create. */
    private static Object createPreInfo(Request req) throws ApiError {
        return remaining(AccountApi.sessionUser(req));
    }

    /** CreateGroupActivity: name, headImg and isPrivate; the creator alone, while the quota lasts. */
    private static Object createNew(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        String name = req.required("name");
        if (remaining(u) <= 0) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "创建群的数量已达上限");
        }
        Map<String, Object> g = ImApi.newGroup(u, name, req.param("headImg", ""), req.param("isPrivate", "0"));
        g.put("userId", String.valueOf(u.id));
        Map<String, Object> result = ImApi.answer(g);
        result.put("msgSwitch", 1); // the creator's new member row has its messages on
        return result;
    }

    // ---- detail and settings ----

    /** The group with its members (appUserList), the caller's msgSwitch and the pending requests. */
    private static Object info(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        Map<String, Object> g = liveGroup(req, "id");
        Map<String, Object> result = ImApi.answer(g);
        List<Object> members = new ArrayList<>();
        int msgSwitch = 1;
        for (Map<String, Object> row : BottleApi.rowsWhere("groupMember", "groupId", g.get("groupId"))) {
            String id = Store.str(row.get("userId"));
            members.add(person(id));
            if (id.equals(String.valueOf(u.id)) && "0".equals(Store.str(row.get("msgSwitch")))) msgSwitch = 0;
        }
        result.put("appUserList", members);
        result.put("msgSwitch", msgSwitch);
        result.put("unReadGroupRequest", String.valueOf(pending(g.get("groupId"))));
        return result;
    }

    /** The creator changes isPrivate, headImg or announcement (whichever is sent). */
    private static Object edit(Request req) throws ApiError {
        Map<String, Object> g = ownGroup(req);
        for (String key : new String[]{"isPrivate", "headImg", "announcement"}) {
            if (req.param(key) != null) g.put(key, req.param(key));
        }
        g.put("updateDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        return ImApi.answer(g);
    }

    private static Object rename(Request req) throws ApiError {
        Map<String, Object> g = ownGroup(req);
        g.put("name", req.required("name"));
        return ImApi.answer(g);
    }

    /** A member turns the group's messages on ("true") or off. */
    private static Object msgSwitch(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        Map<String, Object> g = liveGroup(req, "groupId");
        String on = "true".equals(req.param("on", "")) || "1".equals(req.param("on", "")) ? "1" : "0";
        List<Map<String, Object>> rows = Store.rows("groupMember");
        synchronized (rows) {
            for (Map<String, Object> row : rows) {
                if (g.get("groupId").equals(row.get("groupId")) && String.valueOf(u.id).equals(Store.str(row.get("userId")))) {
                    row.put("msgSwitch", on);
                    return null;
                }
            }
        }
        throw new ApiError(Store.STATUS_BAD_PARAM, "你不在该群组中");
    }

    // ---- joining and applications ----

    /** Joins the signed-in user: public (0) at once with status "1"; half-public (-1) answers "6". */
    private static Object initiativeJoin(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        Map<String, Object> g = liveGroup(req, "groupId");
        String me = String.valueOf(u.id);
        if (has("groupBlack", g.get("groupId"), me)) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "你已被移出该群");
        }
        String isPrivate = Store.str(g.get("isPrivate"));
        String status;
        if (ImApi.groupMembers(Store.str(g.get("groupId"))).contains(me) || "0".equals(isPrivate)) {
            ImApi.addMember(Store.str(g.get("groupId")), me);
            status = "1";
        } else if ("-1".equals(isPrivate)) {
            status = "6";
        } else {
            throw new ApiError(Store.STATUS_BAD_PARAM, "该群不允许加入");
        }
        String text = Json.write(StubServer.envelope(true, status, "", ImApi.answer(g)));
        return new Raw(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** ApplyJoinGroupActivity: groupId and msg, the reason. */
    private static Object apply(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        Map<String, Object> g = liveGroup(req, "groupId");
        String me = String.valueOf(u.id);
        String msg = req.required("msg");
        if (ImApi.groupMembers(Store.str(g.get("groupId"))).contains(me)) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "你已在该群中");
        }
        if (has("groupBlack", g.get("groupId"), me) || "1".equals(Store.str(g.get("isPrivate")))) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "该群不允许加入");
        }
        delete("groupRequest", g.get("groupId"), me);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("groupId", g.get("groupId"));
        row.put("userId", me);
        row.put("msg", msg);
        row.put("status", 0);
        row.put("createTime", System.currentTimeMillis());
        Store.rows("groupRequest").add(row);
        Map<String, Object> group = new LinkedHashMap<>();
        for (String key : new String[]{"groupId", "name", "creator"}) group.put(key, g.get(key));
        ImApi.notice(Store.str(g.get("creator")), 71, u, " 请求添加群组", group);
        return null;
    }

    /** The creator's view of the applications: {list: [{userId, nickName, headImg, userSex, msg, status}]}. */
    private static Object requestList(Request req) throws ApiError {
        Map<String, Object> g = ownGroup(req);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : BottleApi.rowsWhere("groupRequest", "groupId", g.get("groupId"))) {
            Map<String, Object> item = person(Store.str(row.get("userId")));
            item.put("msg", row.get("msg"));
            item.put("status", row.get("status"));
            list.add(item);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", list);
        return result;
    }

    /** The creator agrees (1: the applicant becomes a member) or refuses (2) a pending application. */
    private static Object answerRequest(Request req, int status) throws ApiError {
        Map<String, Object> g = ownGroup(req);
        String userId = req.required("userId");
        List<Map<String, Object>> rows = Store.rows("groupRequest");
        synchronized (rows) {
            for (Map<String, Object> row : rows) {
                if (g.get("groupId").equals(row.get("groupId")) && userId.equals(Store.str(row.get("userId")))
                        && "0".equals(Store.str(row.get("status")))) {
                    row.put("status", status);
                    if (status == 1) ImApi.addMember(Store.str(g.get("groupId")), userId);
                    return null;
                }
            }
        }
        throw new ApiError(Store.STATUS_BAD_PARAM, "没有待处理的申请");
    }

    // ---- members and the black list ----

    /** The creator removes a member (not himself); black lists him too when asked. */
    private static Object removeMember(Request req, boolean black) throws ApiError {
        Map<String, Object> g = ownGroup(req);
        String userId = req.required("userId");
        if (userId.equals(Store.str(g.get("creator")))) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "不能移除群主");
        }
        if (!delete("groupMember", g.get("groupId"), userId)) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "该用户不在群中");
        }
        if (black && !has("groupBlack", g.get("groupId"), userId)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("groupId", g.get("groupId"));
            row.put("userId", userId);
            Store.rows("groupBlack").add(row);
        }
        return null;
    }

    /** {list: [{groupId, userId, nickName, headImg, userSex, ...}]}, for any member. */
    private static Object blackList(Request req) throws ApiError {
        AccountApi.sessionUser(req);
        Map<String, Object> g = liveGroup(req, "groupId");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : BottleApi.rowsWhere("groupBlack", "groupId", g.get("groupId"))) {
            Map<String, Object> item = person(Store.str(row.get("userId")));
            item.put("groupId", g.get("groupId"));
            list.add(item);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", list);
        return result;
    }

    private static Object blackListRemove(Request req) throws ApiError {
        Map<String, Object> g = ownGroup(req);
        if (!delete("groupBlack", g.get("groupId"), req.required("userId"))) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "该用户不在黑名单中");
        }
        return null;
    }

    // ---- discovering ----

    /** type 1: hot (most members first), 2: new (newest first); one page: {total, pageSize, list}. */
    private static Object discover(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        int pageNum = Math.max(1, Integer.parseInt(req.param("pageNum", "1")));
        int pageSize = Math.max(1, Integer.parseInt(req.param("pageSize", "20")));
        List<Map<String, Object>> all = liveGroups();
        if ("1".equals(req.param("type", "1"))) {
            all.sort((a, b) -> ImApi.groupMembers(Store.str(b.get("groupId"))).size()
                    - ImApi.groupMembers(Store.str(a.get("groupId"))).size());
        } else {
            all.sort((a, b) -> Store.str(b.get("groupId")).compareTo(Store.str(a.get("groupId"))));
        }
        List<Object> list = new ArrayList<>();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(all.size(), pageNum * pageSize); i++) {
            list.add(listed(all.get(i), u));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("total", all.size());
        result.put("pageSize", pageSize);
        result.put("list", list);
        return result;
    }

    /** The hot-group card: one page of the open groups the user is not in, most members first. */
    private static Object index(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        int pageNum = Math.max(1, Integer.parseInt(req.param("pageNum", "1")));
        int pageSize = Math.max(1, Integer.parseInt(req.param("pageSize", "10")));
        List<Map<String, Object>> open = new ArrayList<>();
        for (Map<String, Object> g : liveGroups()) {
            if (!"1".equals(Store.str(g.get("isPrivate")))
                    && !ImApi.groupMembers(Store.str(g.get("groupId"))).contains(String.valueOf(u.id))) open.add(g);
        }
        open.sort((a, b) -> ImApi.groupMembers(Store.str(b.get("groupId"))).size()
                - ImApi.groupMembers(Store.str(a.get("groupId"))).size());
        List<Object> list = new ArrayList<>();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(open.size(), pageNum * pageSize); i++) {
            list.add(listed(open.get(i), u));
        }
        return list;
    }
}
