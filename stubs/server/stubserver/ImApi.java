/*
 * Part of the stand-in for the app's backend (see StubServer): the IM server that the IM client
 * stand-in (io.rong.imlib.ServerTransport) talks to, and the chat endpoints beside it.
 * im/connect: the IM token issued at login -> the user id; im/send: stores the message once per
 * recipient (a private message for its target, a group message for every member but the sender);
 * im/poll: hands out, once, what is waiting for the token's user. chat/count adds up the chat
 * usage counts the chat screens report. The group members table ("groupMember" rows) is filled by
 * group/create (which tells each member by IM command "4"), group/join and group/quit here, and by
 * the rest of the group endpoints in GroupApi. deliver and notice put the server's own messages
 * (commands, the system account's information notices) into an inbox.
 * common/uploadPre stores a file under the key the app chose ("fileName"), common/upload under a
 * new name in the "filePath" folder; both are served back under /img/ (Store.putImage).
 * State: Store.rows("imInbox") (one row per waiting message, "userId" = recipient),
 * Store.rows("chatCount"), Store.rows("group"), Store.rows("groupMember").
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;
import stubserver.Store.User;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class ImApi {
    private ImApi() {
    }

    /** First id given to a group (users count up from Store.SMALL_SEVEN_ID). */
    private static final long FIRST_GROUP_ID = 900000;

    static void register() {
        StubServer.route("im/connect.action", ImApi::connect);
        StubServer.route("im/send.action", ImApi::send);
        StubServer.route("im/poll.action", ImApi::poll);
        StubServer.route("chat/count.action", ImApi::chatCount);
        StubServer.route("group/create.action", ImApi::createGroup);
        StubServer.route("group/join.action", ImApi::joinGroup);
        StubServer.route("group/quit.action", ImApi::quitGroup);
        StubServer.route("common/uploadPre.action", ImApi::uploadPre);
        StubServer.route("common/upload.action", ImApi::upload);
    }

    /** The user of the "imToken" param; status names the IM client's error code. */
    private static User imUser(Request req) throws ApiError {
        User u = Store.userByImToken(req.param("imToken"));
        if (u == null) {
            throw new ApiError("TOKEN_INCORRECT", "IM token 无效");
        }
        return u;
    }

    private static Object connect(Request req) throws ApiError {
        User u = imUser(req);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("userId", String.valueOf(u.id));
        return result;
    }

    /**
     * Stores the message for each recipient. The sender is the token's user. A group message from
     * a non-member fails with status NOT_IN_GROUP.
     */
    private static Object send(Request req) throws ApiError {
        User sender = imUser(req);
        String targetId = req.required("targetId");
        String type = req.required("conversationType");
        String objectName = req.required("objectName");
        String content = req.param("content", "");
        try {
            Base64.getDecoder().decode(content);
        } catch (IllegalArgumentException e) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "content 不是 base64");
        }
        String senderId = String.valueOf(sender.id);
        List<String> recipients = new ArrayList<>();
        if ("PRIVATE".equals(type) || "CUSTOMER_SERVICE".equals(type)) {
            if (!targetId.equals(senderId)) {
                recipients.add(targetId);
            }
        } else if ("GROUP".equals(type)) {
            Set<String> members = groupMembers(targetId);
            if (!members.contains(senderId)) {
                throw new ApiError("NOT_IN_GROUP", "你不在该群组中");
            }
            members.remove(senderId);
            recipients.addAll(members);
        } else {
            throw new ApiError(Store.STATUS_BAD_PARAM, "不支持的会话类型 " + type);
        }
        String uid = req.param("uid", "");
        if (uid.isEmpty()) {
            uid = UUID.randomUUID().toString();
        }
        long sentTime;
        try {
            sentTime = Long.parseLong(req.param("sentTime", ""));
        } catch (NumberFormatException e) {
            sentTime = System.currentTimeMillis();
        }
        for (String recipient : recipients) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", recipient);
            row.put("uid", uid);
            row.put("senderUserId", senderId);
            row.put("targetId", targetId);
            row.put("conversationType", type);
            row.put("objectName", objectName);
            row.put("content", content);
            row.put("sentTime", sentTime);
            Store.rows("imInbox").add(row);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("uid", uid);
        result.put("sentTime", sentTime);
        result.put("recipients", recipients.size());
        return result;
    }

    /** Takes every message waiting for the token's user, oldest first. */
    private static Object poll(Request req) throws ApiError {
        String userId = String.valueOf(imUser(req).id);
        List<Map<String, Object>> messages = new ArrayList<>();
        List<Map<String, Object>> inbox = Store.rows("imInbox");
        synchronized (inbox) {
            for (Iterator<Map<String, Object>> it = inbox.iterator(); it.hasNext(); ) {
                Map<String, Object> row = it.next();
                if (userId.equals(row.get("userId"))) {
                    it.remove();
                    messages.add(row);
                }
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("messages", messages);
        return result;
    }

    /**
     * BaseChatFragment.reportOperation: json=[{opType,opId,userId,type,count},...] (the value
     * itself starts with "json="). Adds each count to the row of (userId, opType, opId, type) and
     * answers the updated rows.
     */
    private static Object chatCount(Request req) throws ApiError {
        String json = req.required("json");
        if (json.startsWith("json=")) {
            json = json.substring("json=".length());
        }
        Object parsed;
        try {
            parsed = Json.parse(json);
        } catch (RuntimeException e) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "json 格式错误");
        }
        if (!(parsed instanceof List)) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "json 应为数组");
        }
        List<Map<String, Object>> updated = new ArrayList<>();
        List<Map<String, Object>> table = Store.rows("chatCount");
        synchronized (table) {
            for (Object o : (List<?>) parsed) {
                if (!(o instanceof Map)) continue;
                Map<?, ?> entry = (Map<?, ?>) o;
                String userId = Store.str(entry.get("userId"));
                String opType = Store.str(entry.get("opType"));
                String opId = Store.str(entry.get("opId"));
                String type = Store.str(entry.get("type"));
                long count;
                try {
                    count = Long.parseLong(Store.str(entry.get("count")));
                } catch (NumberFormatException e) {
                    continue;
                }
                Map<String, Object> row = null;
                for (Map<String, Object> r : table) {
                    if (userId.equals(r.get("userId")) && opType.equals(r.get("opType"))
                            && opId.equals(r.get("opId")) && type.equals(r.get("type"))) {
                        row = r;
                        break;
                    }
                }
                if (row == null) {
                    row = new LinkedHashMap<>();
                    row.put("userId", userId);
                    row.put("opType", opType);
                    row.put("opId", opId);
                    row.put("type", type);
                    row.put("count", 0L);
                    table.add(row);
                }
                row.put("count", (Long) row.get("count") + count);
                updated.add(row);
            }
        }
        return updated;
    }

    /** Puts a private message from senderId into userId's inbox, as im/send stores it. */
    static void deliver(String userId, String senderId, String objectName, Map<String, Object> content) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", userId);
        row.put("uid", UUID.randomUUID().toString());
        row.put("senderUserId", senderId);
        row.put("targetId", userId);
        row.put("conversationType", "PRIVATE");
        row.put("objectName", objectName);
        row.put("content", Base64.getEncoder().encodeToString(Json.write(content).getBytes(StandardCharsets.UTF_8)));
        row.put("sentTime", System.currentTimeMillis());
        Store.rows("imInbox").add(row);
    }

    /**
     * An information notice ("RC:InfoNtf") from the system account to userId, as PushNotifier
     * reads it: extra {msgType, user (the one it is about), group (for 71)}.
     */
    static void notice(String userId, int msgType, User about, String message, Map<String, Object> group) {
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("msgType", msgType);
        extra.put("user", AccountApi.publicView(about));
        if (group != null) extra.put("group", group);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("message", about.nickName() + message);
        content.put("extra", Json.write(extra));
        deliver(userId, String.valueOf(Store.SMALL_SEVEN_ID), "RC:InfoNtf", content);
    }

    // ---- groups: only what fills the members table ----

    /** The member user ids of a group (a copy). */
    static Set<String> groupMembers(String groupId) {
        Set<String> members = new LinkedHashSet<>();
        List<Map<String, Object>> table = Store.rows("groupMember");
        synchronized (table) {
            for (Map<String, Object> row : table) {
                if (groupId.equals(row.get("groupId"))) {
                    members.add(Store.str(row.get("userId")));
                }
            }
        }
        return members;
    }

    static void addMember(String groupId, String userId) {
        if (Store.user(userId) != null && !groupMembers(groupId).contains(userId)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("groupId", groupId);
            row.put("userId", userId);
            Store.rows("groupMember").add(row);
        }
    }

    static Map<String, Object> group(String groupId) {
        List<Map<String, Object>> table = Store.rows("group");
        synchronized (table) {
            for (Map<String, Object> row : table) {
                if (groupId.equals(row.get("groupId"))) return row;
            }
        }
        return null;
    }

    /** A new group row with the creator as its first member. */
    static Map<String, Object> newGroup(User creator, String name, String headImg, String isPrivate) {
        List<Map<String, Object>> table = Store.rows("group");
        Map<String, Object> row = new LinkedHashMap<>();
        synchronized (table) {
            String groupId = String.valueOf(FIRST_GROUP_ID + table.size());
            row.put("groupId", groupId);
            row.put("imAccount", groupId);
            row.put("name", name);
            row.put("headImg", headImg);
            row.put("creator", String.valueOf(creator.id));
            row.put("isPrivate", isPrivate);
            row.put("isDelete", 0);
            row.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            table.add(row);
        }
        addMember((String) row.get("groupId"), String.valueOf(creator.id));
        return row;
    }

    /** The group as Group.fromJson reads it, with its member count. */
    static Map<String, Object> answer(Map<String, Object> group) {
        Map<String, Object> result = new LinkedHashMap<>(group);
        result.remove("userId");
        result.put("memberNums", groupMembers((String) group.get("groupId")).size());
        return result;
    }

    private static List<String> ids(Request req) throws ApiError {
        List<String> ids = new ArrayList<>();
        try {
            Object parsed = Json.parse(req.param("json", "[]"));
            if (parsed instanceof List) {
                for (Object o : (List<?>) parsed) ids.add(Store.str(o));
            }
        } catch (RuntimeException e) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "json 格式错误");
        }
        return ids;
    }

    /** GroupChatHelper: json = the member ids (the creator included). */
    private static Object createGroup(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        List<String> ids = ids(req);
        StringBuilder name = new StringBuilder();
        for (String id : ids) {
            User m = Store.user(id);
            if (m == null || m.nickName().isEmpty()) continue;
            if (name.length() > 0) name.append('、');
            name.append(m.nickName());
        }
        Map<String, Object> group = newGroup(u, name.toString(), "", req.param("isPrivate", "0"));
        for (String id : ids) {
            addMember((String) group.get("groupId"), id);
        }
        // Each member's chat list learns of the group from command "4" (the new rows have messages on).
        Map<String, Object> command = new LinkedHashMap<>();
        command.put("name", "4");
        Map<String, Object> data = answer(group);
        data.put("msgSwitch", 1);
        command.put("data", Json.write(data));
        for (String id : groupMembers((String) group.get("groupId"))) {
            deliver(id, String.valueOf(u.id), "RC:CmdNtf", command);
        }
        return answer(group);
    }

    /** Adds the json ids to the group. */
    private static Object joinGroup(Request req) throws ApiError {
        AccountApi.sessionUser(req);
        String groupId = req.required("groupId");
        Map<String, Object> group = group(groupId);
        if (group == null) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "群组不存在");
        }
        for (String id : ids(req)) {
            addMember(groupId, id);
        }
        return answer(group);
    }

    /** The signed-in user leaves the group. */
    private static Object quitGroup(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        String groupId = req.required("groupId");
        String userId = String.valueOf(u.id);
        List<Map<String, Object>> table = Store.rows("groupMember");
        boolean removed = false;
        synchronized (table) {
            for (Iterator<Map<String, Object>> it = table.iterator(); it.hasNext(); ) {
                Map<String, Object> row = it.next();
                if (groupId.equals(row.get("groupId")) && userId.equals(row.get("userId"))) {
                    it.remove();
                    removed = true;
                }
            }
        }
        if (!removed) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "你不在该群组中");
        }
        return null;
    }

    // ---- uploads: chat images, voice and video ----

    /** The first uploaded file part, or a failure. */
    private static StubServer.Upload file(Request req) throws ApiError {
        StubServer.Upload file = req.files.get("file");
        if (file == null && !req.files.isEmpty()) {
            file = req.files.values().iterator().next();
        }
        if (file == null || file.data.length == 0) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "缺少上传文件 file");
        }
        return file;
    }

    /** UploadManager / TopicPublisher: stores the file at "fileName" (leading "/" dropped); {url, mediaUrl}. */
    private static Object uploadPre(Request req) throws ApiError {
        StubServer.Upload file = file(req);
        String path = req.required("fileName");
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        Store.putImage(path, file);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("url", path);
        result.put("mediaUrl", path);
        result.put("size", file.data.length);
        return result;
    }

    /** Chat video, wanted answers: stores the file in the "filePath" folder; {url, mediaUrl, picUrl}. */
    private static Object upload(Request req) throws ApiError {
        String path = HomeApi.storeImage(req.param("filePath", "common"), file(req));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("url", path);
        result.put("mediaUrl", path);
        result.put("picUrl", "");
        return result;
    }
}
