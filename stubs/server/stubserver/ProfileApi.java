/*
 * Part of the stand-in for the app's backend (see StubServer): the profile editor's endpoints.
 * appUser/modify (MyInformationEditActivity's save, through ContactManager.updateProfile: the
 * fields sent, the schools as schoolIdS/enrollmentTimeS, answered with the profile and its
 * profilePercentage); userSchool/my (the user's schools); the small libraries the editors pick
 * from, held here as data: lib/school (q_name, pageNum, pageSize), lib/industry (types with their
 * details; q_tidLevel keeps the type holding that detail), lib/hobby (type 1 films, 2 music,
 * 3 books) and lib/tag. appUser/info and appUser/edit are AccountApi's.
 * State: the user's profile (AccountApi) and Store.rows("userSchool") (userId, schoolId,
 * schoolName, enrollmentTime).
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;
import stubserver.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ProfileApi {
    private ProfileApi() {
    }

    private static final String[] SCHOOLS = {"北京大学", "清华大学", "复旦大学", "浙江大学", "南京大学", "武汉大学", "中山大学", "四川大学"};
    private static final String[][] INDUSTRIES = {
            {"信息技术", "软件开发", "产品经理", "测试"},
            {"金融", "银行", "证券", "保险"},
            {"教育", "教师", "培训"},
            {"医疗", "医生", "护士"}};
    private static final Map<String, List<String>> HOBBIES = new LinkedHashMap<>();
    private static final List<String> TAGS = Arrays.asList("乐观", "幽默", "宅", "文艺", "运动达人", "吃货");

    static {
        HOBBIES.put("1", Arrays.asList("霸王别姬", "大话西游", "星际穿越", "千与千寻"));
        HOBBIES.put("2", Arrays.asList("七里香", "后来", "海阔天空", "月亮代表我的心"));
        HOBBIES.put("3", Arrays.asList("围城", "活着", "三体", "平凡的世界"));
    }

    /** The fields appUser/modify stores as sent (blank ones included, so that they can be cleared). */
    private static final String[] FIELDS = {"nickName", "userSex", "headImg", "company", "hobbyMusic", "hobbyBook",
            "hobbyMovie", "industryId", "profession", "tag", "userMood", "age", "birthday", "horoscope", "city",
            "regionId", "regionName"};

    static void register() {
        StubServer.route("appUser/modify.action", ProfileApi::modify);
        StubServer.route("userSchool/my.action", ProfileApi::mySchools);
        StubServer.route("lib/school.action", ProfileApi::schoolLib);
        StubServer.route("lib/industry.action", ProfileApi::industryLib);
        StubServer.route("lib/hobby.action", req -> HOBBIES.getOrDefault(req.param("type", ""), new ArrayList<>()));
        StubServer.route("lib/tag.action", req -> TAGS);
    }

    private static Object modify(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        String nickName = req.param("nickName", "").trim();
        if (nickName.isEmpty()) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "请输入昵称");
        }
        String[] ids = split(req.param("schoolIdS", ""));
        String[] times = split(req.param("enrollmentTimeS", ""));
        List<String> names = new ArrayList<>();
        List<Map<String, Object>> schools = Store.rows("userSchool");
        synchronized (Store.class) {
            for (String f : FIELDS) {
                String v = req.param(f);
                if (v != null) u.profile.put(f, v);
            }
            schools.removeIf(r -> String.valueOf(u.id).equals(r.get("userId")));
            for (int i = 0; i < ids.length; i++) {
                int index = Integer.parseInt(ids[i]) - 1;
                if (index < 0 || index >= SCHOOLS.length) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("userId", String.valueOf(u.id));
                row.put("schoolId", ids[i]);
                row.put("schoolName", SCHOOLS[index]);
                row.put("enrollmentTime", i < times.length ? times[i] : "");
                schools.add(row);
                names.add(SCHOOLS[index]);
            }
            u.profile.put("schoolName", String.join(",", names));
        }
        Map<String, Object> result = AccountApi.selfView(u);
        result.put("profilePercentage", String.valueOf(AccountApi.profilePercentage(u)));
        return result;
    }

    private static String[] split(String list) {
        return list.trim().isEmpty() ? new String[0] : list.split(",");
    }

    private static Object mySchools(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        List<Map<String, Object>> mine = new ArrayList<>();
        synchronized (Store.class) {
            for (Map<String, Object> row : Store.rows("userSchool")) {
                if (String.valueOf(u.id).equals(row.get("userId"))) mine.add(new LinkedHashMap<>(row));
            }
        }
        return mine;
    }

    /** {list: [{tid, name}]}: the schools whose name holds q_name, one page (pageSize 0: all). */
    private static Object schoolLib(Request req) {
        String key = req.param("q_name", "");
        int pageNum = Integer.parseInt(req.param("pageNum", "0"));
        int pageSize = Integer.parseInt(req.param("pageSize", "0"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < SCHOOLS.length; i++) {
            if (SCHOOLS[i].contains(key)) list.add(entry(i + 1, SCHOOLS[i]));
        }
        if (pageSize > 0) {
            int from = Math.min(list.size(), Math.max(0, pageNum - 1) * pageSize);
            list = list.subList(from, Math.min(list.size(), from + pageSize));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", list);
        return result;
    }

    /** [{tid, name, icon, list: [{tid, name}]}]; a type's tid is 100 times its number, a detail's adds its own. */
    private static Object industryLib(Request req) {
        String detail = req.param("q_tidLevel", "");
        List<Map<String, Object>> types = new ArrayList<>();
        for (int i = 0; i < INDUSTRIES.length; i++) {
            Map<String, Object> type = entry((i + 1) * 100, INDUSTRIES[i][0]);
            type.put("icon", "");
            List<Map<String, Object>> details = new ArrayList<>();
            boolean holds = false;
            for (int j = 1; j < INDUSTRIES[i].length; j++) {
                details.add(entry((i + 1) * 100 + j, INDUSTRIES[i][j]));
                holds |= String.valueOf((i + 1) * 100 + j).equals(detail);
            }
            type.put("list", details);
            if (detail.isEmpty() || holds) types.add(type);
        }
        return types;
    }

    private static Map<String, Object> entry(int tid, String name) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("tid", tid);
        m.put("name", name);
        return m;
    }
}
