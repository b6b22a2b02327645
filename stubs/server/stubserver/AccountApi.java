/*
 * Part of the stand-in for the app's backend (see StubServer): the account endpoints that
 * ApiRequests calls (appUser/checkPhone, sms/sendSmsCode, sms/checkCode, appUser/register,
 * appUser/login, appUser/modifyPwd, appUser/modifyMobile, appUser/uploadHeadImg,
 * common/stoken/verify, appUser/info, appUser/edit) and the user agreement page
 * (appUser/agreement.html, shown by the registration screen's protocol link), with the param names ApiRequests sends and
 * the result fields LoginHelper, the login screens and ContactManager read.
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;
import stubserver.StubServer.Upload;
import stubserver.Store.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountApi {
    private AccountApi() {
    }

    static void register() {
        StubServer.route("appUser/checkPhone.action", AccountApi::checkPhone);
        StubServer.route("sms/sendSmsCode.action", AccountApi::sendSmsCode);
        StubServer.route("sms/checkCode.action", AccountApi::checkCode);
        StubServer.route("appUser/register.action", AccountApi::registerUser);
        StubServer.route("appUser/login.action", AccountApi::login);
        StubServer.route("appUser/modifyPwd.action", AccountApi::modifyPwd);
        StubServer.route("appUser/modifyMobile.action", AccountApi::modifyMobile);
        StubServer.route("appUser/uploadHeadImg.action", AccountApi::uploadHeadImg);
        StubServer.route("common/stoken/verify.action", AccountApi::verifyToken);
        StubServer.route("appUser/info.action", AccountApi::info);
        StubServer.route("appUser/edit.action", AccountApi::edit);
        StubServer.route("appUser/agreement.html", AccountApi::agreement);
    }

    /** The signed-in user of a request; fails when the token is unknown or the account banned. */
    static User sessionUser(Request req) throws ApiError {
        User u = Store.userByToken(req.token());
        if (u == null) {
            throw new ApiError(Store.STATUS_NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        if (u.banned) {
            throw new ApiError(Store.STATUS_BANNED, "该账号已被封禁");
        }
        return u;
    }

    /** A success answer whose msg the screens show, as the server words it. */
    static StubServer.Raw said(String msg, Object result) {
        return new StubServer.Raw(200, "application/json; charset=utf-8",
                Json.write(StubServer.envelope(true, Store.STATUS_OK, msg, result)).getBytes(StandardCharsets.UTF_8));
    }

    /** The user of a request if it carries a live session, else null. */
    static User optionalUser(Request req) {
        return Store.userByToken(req.token());
    }

    /** result: 1 when the number has an account, 0 when not (PhoneNumInputActivity casts to int). */
    private static Object checkPhone(Request req) throws ApiError {
        String mobileNo = req.required("mobileNo");
        return Store.userByPhone(mobileNo) == null ? 0 : 1;
    }

    /**
     * smsTypeEnum is the screen's tagFrom: REGISTER, CHANGEPWD or CHANGEPHONE. The other version's
     * screens (LegacyApi) send mobile and operType instead, with FORGETPWD for CHANGEPWD.
     */
    private static Object sendSmsCode(Request req) throws ApiError {
        String mobileNo = req.required(req.param("mobileNo") != null ? "mobileNo" : "mobile");
        String areaCode = req.param("areaCode", "");
        String type = req.param("smsTypeEnum", req.param("operType", ""));
        User owner = Store.userByPhone(mobileNo);
        if ("REGISTER".equals(type) && owner != null) {
            throw new ApiError(Store.STATUS_PHONE_TAKEN, "该手机号已注册");
        }
        if (("CHANGEPWD".equals(type) || "FORGETPWD".equals(type)) && owner == null) {
            throw new ApiError(Store.STATUS_NOT_REGISTERED, "该手机号尚未注册");
        }
        if ("CHANGEPHONE".equals(type) && owner != null) {
            throw new ApiError(Store.STATUS_PHONE_TAKEN, "该手机号已被其他账号绑定");
        }
        String code = Store.sendSmsCode(mobileNo, areaCode, type, req.param("operType") != null ? 6 : Store.SMS_CODE_LENGTH);
        StubServer.log("SMS to " + (areaCode.isEmpty() ? "" : "+" + areaCode + " ") + mobileNo
                + ": 验证码 " + code + " (" + type + ")");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("mobileNo", mobileNo);
        result.put("smsTypeEnum", type);
        result.put("expiresIn", Store.SMS_CODE_TTL_MS / 1000);
        return said("验证码已发送", result);
    }

    /** result: 1 when smsCode is the live code sent to mobileNo, else 0 (VerificationCodeActivity). */
    private static Object checkCode(Request req) throws ApiError {
        String mobileNo = req.required("mobileNo");
        return Store.smsCodeMatches(mobileNo, req.param("smsCode")) ? 1 : 0;
    }

    private static void checkSmsCode(String mobileNo, String smsCode) throws ApiError {
        if (!Store.smsCodeMatches(mobileNo, smsCode)) {
            throw new ApiError(Store.STATUS_BAD_SMS_CODE, "验证码错误或已过期");
        }
    }

    private static Object registerUser(Request req) throws ApiError {
        String mobileNo = req.required("mobileNo");
        String password = req.required("userPwd");
        if (Store.userByPhone(mobileNo) != null) {
            throw new ApiError(Store.STATUS_PHONE_TAKEN, "该手机号已注册");
        }
        checkSmsCode(mobileNo, req.param("smsCode"));
        User u;
        synchronized (Store.class) {
            u = Store.newUser(mobileNo, req.param("areaCode", ""));
            u.password = password;
            u.profile.put("nickName", req.param("nickName", ""));
            u.profile.put("userSex", req.param("userSex", ""));
            u.profile.put("headImg", req.param("headImg", ""));
            u.profile.put("headImgPreview", req.param("headImg", ""));
            u.profile.put("userSource", req.param("userSource", ""));
            putLocation(u, req);
        }
        Store.consumeSmsCode(mobileNo);
        StubServer.log("registered user " + u.id + " (" + mobileNo + ")");
        return sessionView(u, Store.openSession(u));
    }

    private static Object login(Request req) throws ApiError {
        String loginName = req.required("loginName");
        User u = Store.userByPhone(loginName);
        if (u == null) {
            throw new ApiError(Store.STATUS_NOT_REGISTERED, "该手机号尚未注册");
        }
        if (u.password == null || !u.password.equals(req.param("userPwd"))) {
            throw new ApiError(Store.STATUS_WRONG_PASSWORD, "密码错误");
        }
        if (u.banned) {
            throw new ApiError(Store.STATUS_BANNED, "该账号已被封禁");
        }
        synchronized (Store.class) {
            putLocation(u, req);
            u.profile.put("lastLoginTime", String.valueOf(System.currentTimeMillis()));
        }
        return sessionView(u, Store.openSession(u));
    }

    private static Object modifyPwd(Request req) throws ApiError {
        if (req.param("oldPwd") != null) {
            return LegacyApi.changePwd(req);
        }
        String mobileNo = req.required("mobileNo");
        String password = req.required("userPwd");
        User u = Store.userByPhone(mobileNo);
        if (u == null) {
            throw new ApiError(Store.STATUS_NOT_REGISTERED, "该手机号尚未注册");
        }
        checkSmsCode(mobileNo, req.param("smsCode"));
        synchronized (Store.class) {
            u.password = password;
        }
        Store.consumeSmsCode(mobileNo);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("userId", String.valueOf(u.id));
        result.put("mobileNo", mobileNo);
        return result;
    }

    /** Rebinds the signed-in account to a new number; answers the account as login does. */
    private static Object modifyMobile(Request req) throws ApiError {
        User u = sessionUser(req);
        String mobileNo = req.required("mobileNo");
        User owner = Store.userByPhone(mobileNo);
        if (owner != null && owner != u) {
            throw new ApiError(Store.STATUS_PHONE_TAKEN, "该手机号已被其他账号绑定");
        }
        checkSmsCode(mobileNo, req.param("smsCode"));
        synchronized (Store.class) {
            u.profile.put("mobileNo", mobileNo);
            u.profile.put("loginName", mobileNo);
            u.profile.put("areaCode", req.param("areaCode", Store.str(u.profile.get("areaCode"))));
            if (req.param("phoneUniqueKey") != null) {
                u.profile.put("phoneUniqueKey", req.param("phoneUniqueKey"));
            }
        }
        Store.consumeSmsCode(mobileNo);
        return said("手机号修改成功", sessionView(u, req.token()));
    }

    /** Stores the uploaded file; result {url}: a path the app resolves through img://. */
    private static Object uploadHeadImg(Request req) throws ApiError {
        Upload file = req.files.get("photoFiles");
        if (file == null && !req.files.isEmpty()) {
            file = req.files.values().iterator().next();
        }
        if (file == null || file.data.length == 0) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "缺少上传文件 photoFiles");
        }
        String path = HomeApi.storeImage("head", file);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("url", path);
        result.put("size", file.data.length);
        return result;
    }

    /** Checks the session token and refreshes the location; answers the account as login does. */
    private static Object verifyToken(Request req) throws ApiError {
        User u = sessionUser(req);
        synchronized (Store.class) {
            putLocation(u, req);
        }
        return sessionView(u, req.token());
    }

    /** One user's profile (fields as entity.UserInfo names them) plus "dcs", their forum posts. */
    private static Object info(Request req) throws ApiError {
        User u = Store.user(req.required("userId"));
        if (u == null) {
            throw new ApiError(Store.STATUS_NO_SUCH_USER, "用户不存在");
        }
        User me = optionalUser(req);
        Map<String, Object> result = me == u ? selfView(u) : publicView(u);
        if (me != null && me != u) {
            // The viewer's relation to the user (as UserInfo numbers it), remark and message switch
            // ("disturb", 1 = messages on; on unless the viewer's friend row turned it off).
            result.put("relation", ContactsApi.relation(me, u));
            Map<String, Object> row = ContactsApi.friendRow(me.id, String.valueOf(u.id));
            if (row != null) {
                result.put("remark", Store.str(row.get("remark")));
            }
            result.put("disturb", row != null && "0".equals(Store.str(row.get("msgSwitch"))) ? 0 : 1);
        }
        List<Map<String, Object>> dcs = new ArrayList<>();
        for (Map<String, Object> row : Store.rows("dc")) {
            if (String.valueOf(u.id).equals(String.valueOf(row.get("userId")))) dcs.add(row);
        }
        result.put("dcs", dcs);
        result.put("profilePercentage", String.valueOf(profilePercentage(u)));
        return result;
    }

    /** How complete the profile is, in percent: the share of the editable fields that are filled. */
    static int profilePercentage(User u) {
        String[] fields = {"nickName", "userSex", "headImg", "userMood", "locationDesc", "birthday", "regionName",
                "company", "profession", "schoolName", "tag", "hobbyMovie", "hobbyBook", "hobbyMusic"};
        int filled = 0;
        synchronized (Store.class) {
            for (String f : fields) {
                if (!Store.str(u.profile.get(f)).isEmpty()) filled++;
            }
        }
        return filled * 100 / fields.length;
    }

    /**
     * Sets the fields sent (ApiRequests.editUserRequest sends one: field=value). canSearch comes
     * as "1"/"0" (PrivacyActivity) and is kept as a boolean, as NotificationSettings reads it.
     */
    private static Object edit(Request req) throws ApiError {
        User u = sessionUser(req);
        int changed = 0;
        synchronized (Store.class) {
            for (Map.Entry<String, String> e : req.params.entrySet()) {
                String key = e.getKey();
                if (key.equals("STOKEN") || key.equals("userId") || key.equals("mobileNo")
                        || key.equals("loginName")) {
                    continue;
                }
                Object current = u.profile.get(key);
                String value = e.getValue();
                if (current instanceof Boolean) {
                    u.profile.put(key, "1".equals(value) || "true".equalsIgnoreCase(value));
                } else {
                    u.profile.put(key, value);
                }
                changed++;
            }
        }
        if (changed == 0) {
            throw new ApiError(Store.STATUS_BAD_PARAM, "没有要修改的内容");
        }
        return selfView(u);
    }

    /** The user agreement, a plain HTML page (show_vc.config's "UserAgreement" opens it). */
    private static Object agreement(Request req) {
        String html = "<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body>"
                + "<h3>用户协议</h3><p>注册即表示您同意遵守本协议：请使用真实手机号注册，妥善保管密码，"
                + "不发布违法或侵犯他人权益的内容。</p></body></html>";
        return new StubServer.Raw(200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static void putLocation(User u, Request req) {
        for (String key : new String[]{"latitude", "longitude", "locationDesc", "phoneUniqueKey"}) {
            String v = req.param(key);
            if (v != null && !v.isEmpty()) u.profile.put(key, v);
        }
    }

    /** What others see of a user: no phone number (nor loginName, which is the number) or device key. */
    static Map<String, Object> publicView(User u) {
        synchronized (Store.class) {
            Map<String, Object> m = new LinkedHashMap<>(u.profile);
            m.remove("mobileNo");
            m.remove("loginName");
            m.remove("areaCode");
            m.remove("phoneUniqueKey");
            return m;
        }
    }

    static Map<String, Object> selfView(User u) {
        synchronized (Store.class) {
            return new LinkedHashMap<>(u.profile);
        }
    }

    /** The login answer LoginHelper.saveLoginUserInfo reads: the profile plus STOKEN and clientToken. */
    static Map<String, Object> sessionView(User u, String token) {
        Map<String, Object> m = selfView(u);
        m.put("STOKEN", token);
        m.put("clientToken", u.imToken);
        return m;
    }
}
