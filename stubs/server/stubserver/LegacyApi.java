/*
 * Part of the stand-in for the app's backend (see StubServer): the paths that the other version's
 * screens call through ConnectionManager and OkHttpUtils (SERVER_HOST = config.json's "showme://"
 * plus "/showme", a prefix StubServer drops). Paths the main program also calls (appUser/login,
 * register, modifyPwd, modifyMobile, uploadHeadImg, sms/sendSmsCode) stay in AccountApi and answer
 * both versions from the same users; this class adds the rest: forgotten password, the password
 * change by the old password, profile edits and look-ups, the befriend QR code, the photo wall,
 * follows and the emotion list. Answers use the same {success, status, msg, result} envelope, with the field names
 * the other version's responses (ui/response) read.
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;
import stubserver.StubServer.Upload;
import stubserver.Store.User;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class LegacyApi {
    private LegacyApi() {
    }

    static void register() {
        StubServer.route("appUser/forgetPwd.action", LegacyApi::forgetPwd);
        StubServer.route("user/info/modifiyUserInfo.do", LegacyApi::modifyUserInfo);
        StubServer.route("user/info/loadUserInfo.do", LegacyApi::loadUserInfo);
        StubServer.route("user/info/createQRCodeBefriend.do", LegacyApi::qrCode);
        StubServer.route("photo/selectPhotoPreview.do", LegacyApi::photos);
        StubServer.route("photo/uploadPhoto.do", LegacyApi::uploadPhoto);
        StubServer.route("photo/savePhoto.do", LegacyApi::savePhoto);
        StubServer.route("photo/deletePhoto.do", LegacyApi::deletePhoto);
        StubServer.route("photo/updatePhotoSort.do", LegacyApi::sortPhotos);
        StubServer.route("social/dynamic/getMediaPicDynamicOfUser.do", LegacyApi::dynamics);
        StubServer.route("attention/insertAttention.do", LegacyApi::follow);
        StubServer.route("phiz/getPhizList.do", req -> data(new ArrayList<>()));
    }

    /** Sets a new password after the SMS code sent with FORGETPWD; answers the account as login does. */
    private static Object forgetPwd(Request req) throws ApiError {
        String mobileNo = req.required("mobileNo");
        User u = Store.userByPhone(mobileNo);
        if (u == null) {
            throw new ApiError(Store.STATUS_NOT_REGISTERED, "该手机号尚未注册");
        }
        if (!Store.smsCodeMatches(mobileNo, req.param("smsCode"))) {
            throw new ApiError(Store.STATUS_BAD_SMS_CODE, "验证码错误或已过期");
        }
        synchronized (Store.class) {
            u.password = req.required("userPwd");
        }
        Store.consumeSmsCode(mobileNo);
        return AccountApi.said("密码重置成功", AccountApi.sessionView(u, Store.openSession(u)));
    }

    /** appUser/modifyPwd.action with oldPwd and newPwd (ModifyLoginPwdActivity): result {STOKEN, ...}. */
    static Object changePwd(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        String newPwd = req.required("newPwd");
        synchronized (Store.class) {
            if (u.password == null || !u.password.equals(req.param("oldPwd"))) {
                throw new ApiError(Store.STATUS_WRONG_PASSWORD, "原密码错误");
            }
            u.password = newPwd;
        }
        return AccountApi.sessionView(u, req.token());
    }

    /** Sets each field sent besides loginName (nickName, userMood, headImg, ...); result: the user. */
    private static Object modifyUserInfo(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        List<String> skip = Arrays.asList("loginName", "body", "cmd", "STOKEN", "userId", "mobileNo");
        synchronized (Store.class) {
            for (Map.Entry<String, String> e : req.params.entrySet()) {
                if (!skip.contains(e.getKey())) {
                    u.profile.put(e.getKey(), e.getValue());
                }
            }
        }
        return AccountApi.selfView(u);
    }

    /** One user's profile; the viewer's own when userId is empty. */
    private static Object loadUserInfo(Request req) throws ApiError {
        User me = AccountApi.optionalUser(req);
        String userId = req.param("userId", "");
        User u = userId.isEmpty() ? me : Store.user(userId);
        if (u == null) {
            throw new ApiError(Store.STATUS_NO_SUCH_USER, "用户不存在");
        }
        return u == me ? AccountApi.selfView(u) : AccountApi.publicView(u);
    }

    /**
     * The signed-in user's befriend QR code: a PNG (drawn with ZXing) of "hi7://befriend?userId=ID",
     * stored with the images; result {QRCodeUrl: its path}.
     */
    private static Object qrCode(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        BitMatrix bits;
        try {
            bits = new QRCodeWriter().encode("hi7://befriend?userId=" + u.id, BarcodeFormat.QR_CODE, 300, 300);
        } catch (WriterException e) {
            throw new ApiError(Store.STATUS_BAD_PARAM, e.toString());
        }
        BufferedImage image = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < bits.getWidth(); x++) {
            for (int y = 0; y < bits.getHeight(); y++) {
                image.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("QRCodeUrl", HomeApi.storeImage("qrcode", new Upload("file", "qrcode.png", "image/png", png.toByteArray())));
        return result;
    }

    /** The user's saved photos (photoType "image"), highest photoSort first: {data: [...]}. */
    private static Object photos(Request req) throws ApiError {
        User u = Store.user(req.required("userId"));
        if (u == null) {
            throw new ApiError(Store.STATUS_NO_SUCH_USER, "用户不存在");
        }
        List<Map<String, Object>> list = BottleApi.rowsWhere("photo", "userId", u.id);
        list.sort((a, b) -> Integer.compare(sortOf(b), sortOf(a)));
        return data(list);
    }

    private static int sortOf(Map<String, Object> row) {
        try {
            return Integer.parseInt(Store.str(row.get("photoSort")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Stores the uploaded photoFiles; {data: [{type, url, preUrl}]}, not yet on the wall. */
    private static Object uploadPhoto(Request req) throws ApiError {
        AccountApi.sessionUser(req);
        Upload file = req.files.get("photoFiles");
        if (file == null || file.data.length == 0) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "缺少上传文件 photoFiles");
        }
        String path = HomeApi.storeImage("photo", file);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("type", "image");
        item.put("url", path);
        item.put("preUrl", path);
        List<Object> list = new ArrayList<>();
        list.add(item);
        return data(list);
    }

    /** Puts the uploaded photos (body: [{photoUrl, photoPreviewUrl}]) on the wall after the others. */
    private static Object savePhoto(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        Object body = Json.parse(req.required("body"));
        List<Object> saved = new ArrayList<>();
        synchronized (Store.class) {
            int lowest = 0;
            for (Map<String, Object> row : BottleApi.rowsWhere("photo", "userId", u.id)) {
                lowest = Math.min(lowest, sortOf(row));
            }
            for (Object o : (List<?>) body) {
                Map<?, ?> in = (Map<?, ?>) o;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("photoId", Store.randomToken().substring(0, 8));
                row.put("userId", String.valueOf(u.id));
                row.put("photoUrl", Store.str(in.get("photoUrl")));
                row.put("photoPreviewUrl", Store.str(in.get("photoPreviewUrl")));
                row.put("photoType", "image");
                row.put("photoSort", String.valueOf(--lowest));
                row.put("uploadDate", String.valueOf(System.currentTimeMillis()));
                Store.rows("photo").add(row);
                saved.add(row);
            }
        }
        Map<String, Object> result = data(saved);
        result.put("points", "0");
        return result;
    }

    /** Removes the user's photos photoIds (comma-separated); {data: how many}. */
    private static Object deletePhoto(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        List<String> ids = Arrays.asList(req.required("photoIds").split(","));
        List<Map<String, Object>> rows = Store.rows("photo");
        int removed = 0;
        synchronized (rows) {
            for (int i = rows.size() - 1; i >= 0; i--) {
                Map<String, Object> row = rows.get(i);
                if (ids.contains(Store.str(row.get("photoId"))) && String.valueOf(u.id).equals(Store.str(row.get("userId")))) {
                    rows.remove(i);
                    removed++;
                }
            }
        }
        return data(String.valueOf(removed));
    }

    /** Gives photoIds[i] the sort value photoSorts[i] (both comma-separated). */
    private static Object sortPhotos(Request req) throws ApiError {
        User u = AccountApi.sessionUser(req);
        String[] ids = req.required("photoIds").split(",");
        String[] sorts = req.required("photoSorts").split(",");
        if (ids.length != sorts.length) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "photoIds 与 photoSorts 数目不同");
        }
        List<Map<String, Object>> rows = Store.rows("photo");
        synchronized (rows) {
            for (Map<String, Object> row : rows) {
                int at = Arrays.asList(ids).indexOf(Store.str(row.get("photoId")));
                if (at >= 0 && String.valueOf(u.id).equals(Store.str(row.get("userId")))) {
                    row.put("photoSort", sorts[at]);
                }
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("result", String.valueOf(ids.length));
        return result;
    }

    /** The user's picture dynamics: the forum posts ("dc" rows) they wrote. */
    private static Object dynamics(Request req) throws ApiError {
        return data(BottleApi.rowsWhere("dc", "userId", req.required("userId")));
    }

    /** The signed-in user follows beattentionUserId ("attention" rows). */
    private static Object follow(Request req) throws ApiError {
        User me = AccountApi.sessionUser(req);
        User u = Store.user(req.required("beattentionUserId"));
        if (u == null) {
            throw new ApiError(Store.STATUS_NO_SUCH_USER, "用户不存在");
        }
        if (BottleApi.rowsWhere("attention", "userId", me.id).stream()
                .noneMatch(r -> String.valueOf(u.id).equals(Store.str(r.get("attentionUserId"))))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", String.valueOf(me.id));
            row.put("attentionUserId", String.valueOf(u.id));
            row.put("createTime", String.valueOf(System.currentTimeMillis()));
            Store.rows("attention").add(row);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("result", "1");
        return result;
    }

    private static Map<String, Object> data(Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("data", data);
        return result;
    }
}
