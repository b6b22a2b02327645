/*
 * Part of the stand-in for the app's backend (see StubServer): the other version's works, the H5
 * pages made in its editor (ui/works, ui/calendar), under the same /showme/ prefix as LegacyApi.
 * Works are "work" rows: workId, userId, workName, json (the editor page's items), workFaceImg
 * (the cover), workState ("1" public, "0" not), isStolen (anti-theft), isDelete ("1" deleted),
 * authType/authContent (the share restriction: 1 count, 2 time in ms, 3 "question-answer"),
 * createDate. It also serves the four pages the web views load (plugin/index, work, share,
 * routine.html), built from those rows, each calling the bridge by the name the screen gives it.
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Raw;
import stubserver.StubServer.Request;
import stubserver.StubServer.Upload;
import stubserver.Store.User;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class WorksApi {
    private WorksApi() {
    }

    static void register() {
        StubServer.route("work/getPublicWork.action", req -> page(req, w -> "1".equals(w.get("workState"))));
        StubServer.route("work/getMyWork.action", WorksApi::myWorks);
        StubServer.route("work/saveMyWork.action", WorksApi::save);
        StubServer.route("work/updateMyWork.action", WorksApi::publish);
        StubServer.route("work/uploadFiles.action", WorksApi::uploadFiles);
        StubServer.route("work/uploadVideo.action", WorksApi::uploadVideo);
        StubServer.route("h5play/uploadVideo.do", WorksApi::uploadVideo);
        StubServer.route("work/getDateOfMyWork.action", WorksApi::dates);
        StubServer.route("work/getMyWorkOfDate.action", WorksApi::ofDate);
        StubServer.route("workAuth/updateAuth.action", WorksApi::auth);
        StubServer.route("plugin/index.html", WorksApi::editorPage);
        StubServer.route("plugin/work.html", req -> workPage(req, false));
        StubServer.route("plugin/share.html", req -> workPage(req, true));
        StubServer.route("plugin/routine.html", WorksApi::routinePage);
    }

    /** The live (not deleted) works passing the filter, newest first. */
    private static List<Map<String, Object>> works(Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (Store.rows("work")) {
            for (Map<String, Object> w : Store.rows("work")) {
                if (!"1".equals(w.get("isDelete")) && filter.test(w)) {
                    Map<String, Object> copy = new LinkedHashMap<>(w);
                    copy.remove("authContent"); // the question's answer stays on the server
                    out.add(0, copy);
                }
            }
        }
        return out;
    }

    /** {result: one page (pageNum from 1, pageSize) of the works, total}. */
    private static Object page(Request req, Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> all = works(filter);
        int size = Math.max(1, number(req.param("pageSize"), 10));
        int from = Math.max(0, number(req.param("pageNum"), 1) - 1) * size;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("result", all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
        result.put("total", all.size());
        return result;
    }

    private static Object myWorks(Request req) throws ApiError {
        String me = String.valueOf(AccountApi.sessionUser(req).id);
        String tag = req.param("workTag", "");
        return page(req, w -> me.equals(w.get("userId")) && (tag.isEmpty() || tag.equals(w.get("workTag"))));
    }

    /** The signed-in user's work workId, or a refusal. */
    private static Map<String, Object> mine(User u, String workId) throws ApiError {
        for (Map<String, Object> w : Store.rows("work")) {
            if (workId.equals(Store.str(w.get("workId"))) && !"1".equals(w.get("isDelete"))) {
                if (!String.valueOf(u.id).equals(w.get("userId"))) throw new ApiError(Store.STATUS_BAD_PARAM, "不是你的作品");
                return w;
            }
        }
        throw new ApiError(Store.STATUS_BAD_PARAM, "作品不存在");
    }

    private static final String[] FIELDS = {"workName", "json", "workFaceImg", "workState", "workType", "isDraft", "isStolen", "isDelete", "workTag"};

    /** Saves a new work (no workId, or "0") or changes the fields sent of an existing one: {workId}. */
    private static Object save(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        String workId = req.param("workId", "");
        Map<String, Object> w;
        synchronized (Store.rows("work")) {
            if (workId.isEmpty() || "0".equals(workId) || "null".equals(workId)) {
                w = new LinkedHashMap<>();
                w.put("workId", Store.rows("work").size() + 1);
                w.put("userId", String.valueOf(u.id));
                w.put("workState", "1");
                w.put("isDelete", "0");
                w.put("isStolen", "0");
                w.put("workBrowerNum", 0);
                w.put("workLikeNum", 0);
                w.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                Store.rows("work").add(w);
            } else {
                w = mine(u, workId);
            }
            for (String f : FIELDS) {
                if (req.param(f) != null && !req.param(f).isEmpty()) w.put(f, req.param(f));
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("workId", w.get("workId"));
        return result;
    }

    /** Publishes a work shown unpublished, or takes a public one back (workState is the state shown). */
    private static Object publish(Request req) throws ApiError {
        String workId = req.required("workId");
        for (Map<String, Object> w : Store.rows("work")) {
            if (workId.equals(Store.str(w.get("workId"))) && !"1".equals(w.get("isDelete"))) {
                User u = AccountApi.optionalUser(req);
                if (u != null && !String.valueOf(u.id).equals(w.get("userId"))) throw new ApiError(Store.STATUS_BAD_PARAM, "不是你的作品");
                w.put("workState", "1".equals(req.param("workState")) ? "0" : "1");
                return w.get("workState");
            }
        }
        throw new ApiError(Store.STATUS_BAD_PARAM, "作品不存在");
    }

    /** Stores the multipart photoFiles (a picture, a cover or a voice): [{url}]. */
    private static Object uploadFiles(Request req) throws ApiError {
        return stored(req, "photoFiles");
    }

    private static List<Object> stored(Request req, String field) throws ApiError {
        Upload file = req.files.get(field);
        if (file == null || file.data.length == 0) throw new ApiError(Store.STATUS_BAD_PARAM, "缺少上传文件 " + field);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("url", HomeApi.storeImage("work", file));
        List<Object> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    /** Stores the multipart video: {mediaUrl, picUrl} (no frame is cut from it: the picture is the video's path). */
    private static Object uploadVideo(Request req) throws ApiError {
        String url = (String) ((Map<?, ?>) stored(req, "video").get(0)).get("url");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("mediaUrl", url);
        result.put("picUrl", url);
        return result;
    }

    /** [{workId, createDate}] of the user's works, for the calendar's dots. */
    private static Object dates(Request req) throws ApiError {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> w : works(mineOf(req))) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("workId", w.get("workId"));
            d.put("createDate", w.get("createDate"));
            out.add(d);
        }
        return out;
    }

    private static Predicate<Map<String, Object>> mineOf(Request req) throws ApiError {
        String me = String.valueOf(AccountApi.sessionUser(req).id);
        return w -> me.equals(w.get("userId"));
    }

    /** {result: the user's works made on createDate (yyyy-MM-dd), total}. */
    private static Object ofDate(Request req) throws ApiError {
        String day = req.required("createDate");
        Predicate<Map<String, Object>> mine = mineOf(req);
        return page(req, w -> mine.test(w) && Store.str(w.get("createDate")).startsWith(day));
    }

    /** Sets the share restriction of the user's work: authType and authContent. */
    private static Object auth(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        String type = req.required("authType");
        String content = req.required("authContent");
        if (!type.matches("[123]") || (!type.equals("3") && !content.matches("\\d+")) || (type.equals("3") && !content.contains("-"))) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "分享设置有误");
        }
        synchronized (Store.rows("work")) {
            Map<String, Object> w = mine(u, req.required("workId"));
            w.put("authType", type);
            w.put("authContent", content);
            w.put("authTime", System.currentTimeMillis());
            w.put("shareViews", 0);
        }
        return "1";
    }

    private static Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body>" + body + "</body></html>";
        return new Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> work(Request req) {
        for (Map<String, Object> w : works(w -> true)) {
            if (Store.str(w.get("workId")).equals(req.param("workId", ""))) return w;
        }
        return null;
    }

    /** Draws a work's items (the json the editor saved) into #items; the pages share it. */
    private static final String ITEMS_JS = "<div id=\"items\"></div><script>var items=[];"
            + "function show(){var h='';for(var i=0;i<items.length;i++){var t=items[i];"
            + "if(t.type=='text')h+='<p>'+t.value.replace(/</g,'&lt;')+'</p>';"
            + "else if(t.type=='image')h+='<img style=\"max-width:100%\" src=\"/img/'+t.pictUrl+'\">';"
            + "else if(t.type=='audio')h+='<audio controls src=\"/img/'+t.mediaUrl+'\"></audio>'+t.seconds+'\"';"
            + "else if(t.type=='video')h+='<video controls src=\"/img/'+t.mediaUrl+'\"></video>';}"
            + "document.getElementById('items').innerHTML=h;}";

    /** The editor (MypenBoxActivity2, bridge WebViewFunc): CALL_HTML adds items and saves them. */
    private static Object editorPage(Request req) {
        Map<String, Object> w = work(req);
        String json = w == null ? "[]" : Store.str(w.get("json"));
        return html("作品编辑", ITEMS_JS + "items=" + (json.isEmpty() ? "[]" : json) + ";var modified=false;"
                + "function init(){show();}"
                + "function CALL_HTML(s){var c=JSON.parse(s);"
                + "if(c.commamd=='additem'){if(c.type!='plugin')items.push(c);modified=true;show();}"
                + "else if(c.type=='clean'){items=[];modified=true;show();}"
                + "else if(c.type=='save'){WebViewFunc.saveWork(JSON.stringify({jsondata:JSON.stringify(items),isModfiy:modified}));}}"
                + "</script>");
    }

    /** A work viewed in the app (bridge PreWebViewFunc) or shared (share=true: the restriction applies). */
    private static Object workPage(Request req, boolean share) {
        Map<String, Object> w = work(req);
        if (w == null) return html("作品", "<p>作品不存在</p>");
        String name = Store.str(w.get("workName")).replace("<", "&lt;");
        if (share) {
            String refusal = refusal(req, w);
            if (refusal != null) return html(name, refusal);
        }
        return html(name, "<h3>" + name + "</h3>" + (share ? "" : "<button onclick=\"share()\">分享</button>") + ITEMS_JS + "items=" + w.get("json") + ";"
                + "function init(){show();}function postStr(s){}function dataBack(s){}"
                + "function choosePic(s){items.push({type:'image',pictUrl:JSON.parse(s).pictUrl});show();}"
                + "function chooseAudio(s){}function chooseVideo(s){}"
                + (share ? "" : "function share(){PreWebViewFunc.saveAndShare();}")
                + "</script>");
    }

    /** Why a shared work may not be seen (views used up, time over, question unanswered), else null; counts the view. */
    private static String refusal(Request req, Map<String, Object> shown) {
        synchronized (Store.rows("work")) {
            for (Map<String, Object> w : Store.rows("work")) {
                if (!w.get("workId").equals(shown.get("workId"))) continue;
                String type = Store.str(w.get("authType"));
                String content = Store.str(w.get("authContent"));
                if (type.equals("1") && number(Store.str(w.get("shareViews")), 0) >= number(content, 0)) return "<p>分享次数已用完</p>";
                if (type.equals("2") && System.currentTimeMillis() - (Long) w.get("authTime") > Long.parseLong(content)) return "<p>分享已过期</p>";
                if (type.equals("3")) {
                    int dash = content.lastIndexOf('-');
                    if (!content.substring(dash + 1).equals(req.param("answer"))) {
                        return "<form><p>" + content.substring(0, dash).replace("<", "&lt;") + "</p><input type=\"hidden\" name=\"workId\" value=\""
                                + w.get("workId") + "\"><input name=\"answer\"><button>确定</button></form>";
                    }
                }
                w.put("shareViews", number(Store.str(w.get("shareViews")), 0) + 1);
            }
        }
        return null;
    }

    /** The routines page (TaoluFragment): the public works, each opening its page. */
    private static Object routinePage(Request req) {
        StringBuilder list = new StringBuilder("<h3>套路</h3>");
        for (Map<String, Object> w : works(w -> "1".equals(w.get("workState")))) {
            list.append("<p><a href=\"work.html?workId=").append(w.get("workId")).append("\">")
                    .append(Store.str(w.get("workName")).replace("<", "&lt;")).append("</a></p>");
        }
        return html("套路", list.toString());
    }

    private static int number(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }
}
