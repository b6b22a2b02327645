/*
 * Part of the stand-in for the app's backend (see StubServer): friends and the phone book.
 * userFriend/sendFriendRequest (the asked user gets the information notice msgType 20), addFriend
 * (accepting a request; the requester gets IM command "22" with the new friend and the notice
 * msgType 21), removeFriend, updateRemark, addIntimacy, switch/update;
 * userAddressBookMessage/newFriend (the requests a user received), delete, countFriend,
 * resetFriendCount; userAddressBook/uploadAddress (the uploaded numbers matched against the
 * registered users); appUser/search and searchAll (by phone number or hi7 number).
 * State: Store.rows("friend") (userId -> friendId, one row each way, with remark, intimacy,
 * requestSource, msgSwitch) and Store.rows("friendRequest") (userId asked friendId, with msg,
 * requestSource, read).
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;
import stubserver.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ContactsApi {
    private ContactsApi() {
    }

    // UserInfo.RELATION_NOT / NONE / SEND_REQUEST / RECEIVE_REQUEST / FRIEND
    static final int NOT_REGISTERED = -1;
    static final int NONE = 0;
    static final int REQUEST_SENT = 1;
    static final int REQUEST_RECEIVED = 2;
    static final int FRIEND = 3;

    static void register() {
        StubServer.route("userFriend/sendFriendRequest.action", ContactsApi::sendRequest);
        StubServer.route("userFriend/addFriend.action", ContactsApi::accept);
        StubServer.route("userFriend/removeFriend.action", ContactsApi::remove);
        StubServer.route("userFriend/updateRemark.action", ContactsApi::updateRemark);
        StubServer.route("userFriend/addIntimacy.action", ContactsApi::addIntimacy);
        StubServer.route("userFriend/switch/update.action", ContactsApi::updateSwitch);
        StubServer.route("userAddressBookMessage/newFriend.action", ContactsApi::newFriends);
        StubServer.route("userAddressBookMessage/delete.action", ContactsApi::deleteRequest);
        StubServer.route("userAddressBookMessage/countFriend.action", ContactsApi::countUnread);
        StubServer.route("userAddressBookMessage/resetFriendCount.action", ContactsApi::resetUnread);
        StubServer.route("userAddressBook/uploadAddress.action", ContactsApi::uploadAddress);
        StubServer.route("appUser/search.action", ContactsApi::search);
        StubServer.route("appUser/searchAll.action", ContactsApi::search);
    }

    /** The "friend" row from userId to friendId (the live row, not a copy), or null. */
    static Map<String, Object> friendRow(long userId, String friendId) {
        for (Map<String, Object> row : snapshot("friend")) {
            if (is(row, "userId", userId) && friendId.equals(Store.str(row.get("friendId")))) return row;
        }
        return null;
    }

    /** The relation of me to other, as UserInfo numbers it. */
    static int relation(User me, User other) {
        String otherId = String.valueOf(other.id);
        if (friendRow(me.id, otherId) != null) return FRIEND;
        if (request(me.id, otherId) != null) return REQUEST_SENT;
        if (request(other.id, String.valueOf(me.id)) != null) return REQUEST_RECEIVED;
        return NONE;
    }

    private static Map<String, Object> request(long from, String to) {
        for (Map<String, Object> row : snapshot("friendRequest")) {
            if (is(row, "userId", from) && to.equals(Store.str(row.get("friendId")))) return row;
        }
        return null;
    }

    private static User target(Request req, String param) throws ApiError {
        User u = Store.user(req.required(param));
        if (u == null) throw new ApiError(Store.STATUS_NO_SUCH_USER, "用户不存在");
        return u;
    }

    /** Answers the relation after the request: 3 when already friends, else 1. */
    private static Object sendRequest(Request req) throws ApiError {
        User me = AccountApi.sessionUser(req);
        User other = target(req, "berequestedUserId");
        if (relation(me, other) == FRIEND) return FRIEND;
        List<Map<String, Object>> requests = rows("friendRequest");
        synchronized (requests) {
            requests.removeIf(r -> is(r, "userId", me.id) && is(r, "friendId", other.id));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", String.valueOf(me.id));
            row.put("friendId", String.valueOf(other.id));
            row.put("msg", req.param("msg", ""));
            row.put("requestSource", req.param("requestSource", "0"));
            row.put("read", false);
            row.put("createTime", System.currentTimeMillis());
            requests.add(row);
        }
        ImApi.notice(String.valueOf(other.id), 20, me, " 请求添加您为好友", null);
        return REQUEST_SENT;
    }

    /** Accepts the request userFriendId sent: both become friends and the requester is told. */
    private static Object accept(Request req) throws ApiError {
        User me = AccountApi.sessionUser(req);
        User other = target(req, "userFriendId");
        Map<String, Object> asked = request(other.id, String.valueOf(me.id));
        if (asked == null && relation(me, other) != FRIEND) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "对方没有申请添加你为好友");
        }
        Object source = asked == null ? "0" : asked.get("requestSource");
        List<Map<String, Object>> requests = rows("friendRequest");
        synchronized (requests) {
            requests.removeIf(r -> is(r, "userId", me.id) && is(r, "friendId", other.id));
        }
        befriend(me, other, source);
        befriend(other, me, source);
        Map<String, Object> card = new LinkedHashMap<>(AccountApi.publicView(me));
        card.put("relation", FRIEND);
        command(other, me, "22", Json.write(card));
        ImApi.notice(String.valueOf(other.id), 21, me, " 同意了您的好友请求", null);
        return AccountApi.publicView(other);
    }

    private static void befriend(User a, User b, Object source) {
        if (friendRow(a.id, String.valueOf(b.id)) != null) return;
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", String.valueOf(a.id));
        row.put("friendId", String.valueOf(b.id));
        row.put("remark", "");
        row.put("intimacy", 0);
        row.put("requestSource", source);
        row.put("msgSwitch", 1);
        rows("friend").add(row);
    }

    /** Puts an IM command notification ("RC:CmdNtf" {name, data}) from sender into to's inbox. */
    private static void command(User to, User sender, String name, String data) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("name", name);
        content.put("data", data);
        ImApi.deliver(String.valueOf(to.id), String.valueOf(sender.id), "RC:CmdNtf", content);
    }

    /** Ends the friendship both ways, with any request between the two. */
    private static Object remove(Request req) throws ApiError {
        User me = AccountApi.sessionUser(req);
        User other = target(req, "userFriendId");
        for (String table : new String[]{"friend", "friendRequest"}) {
            rows(table).removeIf(r -> (is(r, "userId", me.id) && is(r, "friendId", other.id))
                    || (is(r, "userId", other.id) && is(r, "friendId", me.id)));
        }
        return null;
    }

    private static Map<String, Object> myFriendRow(Request req, String param) throws ApiError {
        User me = AccountApi.sessionUser(req);
        Map<String, Object> row = friendRow(me.id, req.required(param));
        if (row == null) throw new ApiError(Store.STATUS_BAD_PARAM, "对方不是你的好友");
        return row;
    }

    private static Object updateRemark(Request req) throws ApiError {
        Map<String, Object> row = myFriendRow(req, "friendId");
        row.put("remark", req.param("remark", ""));
        return null;
    }

    private static Object updateSwitch(Request req) throws ApiError {
        Map<String, Object> row = myFriendRow(req, "userFriendId");
        row.put("msgSwitch", Integer.parseInt(req.required("userMsgSwitch")));
        return null;
    }

    /** list: [{friendId:ID,intimacy:N}, ...] (keys unquoted, as the app writes it). */
    private static Object addIntimacy(Request req) throws ApiError {
        User me = AccountApi.sessionUser(req);
        Matcher m = Pattern.compile("friendId:\"?(\\d+)\"?,intimacy:(-?\\d+)").matcher(req.required("list"));
        while (m.find()) {
            Map<String, Object> row = friendRow(me.id, m.group(1));
            if (row == null) continue;
            int now = Integer.parseInt(Store.str(row.get("intimacy")).isEmpty() ? "0" : Store.str(row.get("intimacy")));
            row.put("intimacy", now + Integer.parseInt(m.group(2)));
        }
        return null;
    }

    /** The requests the user received, newest first, as NewFriendAddActivity reads them. */
    private static Object newFriends(Request req) throws ApiError {
        User me = AccountApi.sessionUser(req);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : BottleApi.rowsWhere("friendRequest", "friendId", me.id)) {
            User from = Store.user(Store.str(row.get("userId")));
            if (from == null) continue;
            Map<String, Object> entry = contact(me, from);
            entry.put("requestMsg", row.get("msg"));
            list.add(entry);
        }
        return list;
    }

    /** One user as a ContactInfo row seen by me. */
    private static Map<String, Object> contact(User me, User u) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("contactUserId", String.valueOf(u.id));
        entry.put("contactAppName", u.nickName());
        entry.put("contactHeadimg", Store.str(u.profile.get("headImg")));
        entry.put("contactMobileNo", u.mobileNo());
        int relation = relation(me, u);
        entry.put("relation", String.valueOf(relation));
        entry.put("isRegister", "1");
        entry.put("isFriend", relation == FRIEND ? "1" : "0");
        return entry;
    }

    private static Object deleteRequest(Request req) throws ApiError {
        User me = AccountApi.sessionUser(req);
        String from = req.required("friendId");
        rows("friendRequest").removeIf(r -> from.equals(Store.str(r.get("userId"))) && is(r, "friendId", me.id));
        return null;
    }

    private static Object countUnread(Request req) throws ApiError {
        User me = AccountApi.sessionUser(req);
        int n = 0;
        for (Map<String, Object> row : BottleApi.rowsWhere("friendRequest", "friendId", me.id)) {
            if (!Boolean.TRUE.equals(row.get("read"))) n++;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("count", n);
        return result;
    }

    private static Object resetUnread(Request req) throws ApiError {
        User me = AccountApi.sessionUser(req);
        for (Map<String, Object> row : snapshot("friendRequest")) {
            if (is(row, "friendId", me.id)) row.put("read", true);
        }
        return null;
    }

    /** The registered user with this phone number who lets others find them by it, or null. */
    private static User byPhone(String number) {
        User u = Store.userByPhone(number);
        return u == null || Boolean.FALSE.equals(u.profile.get("canSearch")) ? null : u;
    }

    /**
     * json: [{contactName, contactMobileNo}, ...]. Answers each with its registered user and the
     * uploader's relation to them (-1 for a number nobody registered).
     */
    private static Object uploadAddress(Request req) throws ApiError {
        User me = AccountApi.sessionUser(req);
        Object parsed = Json.parse(req.required("json"));
        if (!(parsed instanceof List)) throw new ApiError(Store.STATUS_BAD_PARAM, "json 不是数组");
        List<Object> answer = new ArrayList<>();
        for (Object item : (List<?>) parsed) {
            if (!(item instanceof Map)) continue;
            Map<?, ?> uploaded = (Map<?, ?>) item;
            String number = Store.str(uploaded.get("contactMobileNo"));
            User u = byPhone(number);
            Map<String, Object> entry;
            if (u == null || u == me) {
                entry = new LinkedHashMap<>();
                entry.put("contactUserId", "");
                entry.put("relation", String.valueOf(NOT_REGISTERED));
                entry.put("isRegister", "0");
                entry.put("isFriend", "0");
            } else {
                entry = contact(me, u);
            }
            entry.put("contactName", Store.str(uploaded.get("contactName")));
            entry.put("contactMobileNo", number);
            answer.add(entry);
        }
        return answer;
    }

    /** searchKey: one or more numbers; each matches a phone number or a hi7 number. */
    private static Object search(Request req) throws ApiError {
        User me = AccountApi.sessionUser(req);
        List<Object> found = new ArrayList<>();
        for (String key : req.required("searchKey").split("[^0-9]+")) {
            if (key.isEmpty()) continue;
            User u = byPhone(key);
            for (User each : Store.users()) {
                if (u == null && key.equals(Store.str(each.profile.get("bubbleNumber")))) u = each;
            }
            if (u != null && u != me) found.add(contact(me, u));
        }
        return found;
    }

    private static List<Map<String, Object>> rows(String table) {
        return Store.rows(table);
    }

    /** A copy of the table's list (the rows themselves are the live ones). */
    private static List<Map<String, Object>> snapshot(String table) {
        return new ArrayList<>(Store.rows(table));
    }

    private static boolean is(Map<String, Object> row, String key, long id) {
        return String.valueOf(id).equals(Store.str(row.get(key)));
    }
}
