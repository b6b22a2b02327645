/*
 * Builds and sends every HTTP request this client makes to its backend. Each request method
 * creates a new RequestTask, sets a URL under SERVER_HOST, adds form parameters, stores
 * getJsonBody() in a "body" parameter, picks a transport code and passes the task to sendRequest
 * with a numeric command id. The static block resolves SERVER_HOST once, from AppConfig or from
 * built-in defaults. sendRequest attaches the shared response parser, a 30-second timeout and a
 * "cmd" parameter, then calls Manager's version. A second path, repeatRequest, skips Manager and
 * hands the task straight to a new ConnectionEndPoint, so its callers must set the command id,
 * parser, listener and progress flag themselves.
 */
package com.obvanor.hi7.hi7client.network;

import android.text.TextUtils;
import android.util.Log;

import com.bravobex.studio.commu.agent.Manager;
import com.bravobex.studio.commu.net.AttachElement;
import com.bravobex.studio.commu.net.ConnectionEndPoint;
import com.bravobex.studio.commu.net.ICommuDataListener;
import com.bravobex.studio.commu.net.RequestTask;
import com.bravobex.studio.commu.parse.IResponseParser;
import com.bravobex.studio.utils.Encrypt;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.hi7.hi7client.app.AppConfig;
import com.obvanor.hi7.hi7client.ui.elements.CollectionElement;
import com.obvanor.hi7.hi7client.ui.elements.CommentElement;
import com.obvanor.hi7.hi7client.ui.elements.ThirdPartyElement;

import org.json.JSONObject;

import java.io.File;

/**
 * Overrides Manager.sendRequest and calls the inherited version at the end, so whatever Manager
 * does with showProgress and the listener still happens for every request that goes through
 * sendRequest.
 */
public class ConnectionManager extends Manager {
    /**
     * Fixed host choices for the API server. Only the _OUT constant seeds App_Host below, and the
     * static block may replace even that. The _IN and _OUT_OFFICIAL variants are not read anywhere
     * in this class.
     */
    public static final String SERVER_HOST_IN = "http://192.168.2.235:8082";
    public static final String SERVER_HOST_OUT = "http://app.company.example";
    public static final String SERVER_HOST_OUT_OFFICIAL = "http://www.company.example";

    /**
     * Fixed host choices for the image server. Only IMG_SERVER_HOST_OUT seeds IMG_SERVER_HOST,
     * which the static block may override.
     */
    public static final String IMG_SERVER_HOST_IN = "http://192.168.2.235:8082";
    public static final String IMG_SERVER_HOST_OUT = "http://img02.company.example";
    public static final String IMG_SERVER_HOST_OUT_OFFICIAL = "http://img01.company.example";
    /**
     * Path prefix joined onto App_Host to form SERVER_HOST, so every endpoint path below is
     * resolved under this prefix.
     */
    public static final String SERVER_FILE = "/showme";
    /**
     * Mutable, so the static block can swap in the configured host before any request method runs.
     */
    public static String App_Host = SERVER_HOST_OUT;
    public static String IMG_SERVER_HOST = IMG_SERVER_HOST_OUT;
    /**
     * This concatenation runs once, when the class is initialised. A later change to App_Host
     * alone would not reach SERVER_HOST, which is why the static block rebuilds it.
     */
    public static String SERVER_HOST = App_Host + SERVER_FILE;

    static {
        // 服务器地址取自 config.json 的 ServerAddress（showme:// 与 showmeimg://）
        JSONObject hosts = AppConfig.getServerConfig();
        // A null config leaves all three fields at their built-in defaults, so a missing or
        // unreadable configuration still yields usable hosts.
        if (hosts != null) {
            App_Host = hosts.optString("showme://", App_Host);
            IMG_SERVER_HOST = hosts.optString("showmeimg://", IMG_SERVER_HOST);
            // Must run after App_Host is reassigned. Without it, SERVER_HOST would keep the
            // default host captured during field initialisation.
            SERVER_HOST = App_Host + SERVER_FILE;
        }
    }
    /**
     * Lazily created shared instance. Many request methods route through it by calling
     * getInstance().sendRequest rather than this.sendRequest.
     */
    private static ConnectionManager instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards. The
     * constructor is public, so other instances can still be created directly.
     */
    public static ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /**
     * Response parser shared by every task this instance builds. sendRequest attaches it
     * automatically, while the repeatRequest callers attach it by hand.
     */
    private IResponseParser parse = null;

    /**
     * Each instance builds its own ResponseParseFactory, so tasks sent through getInstance() use
     * the singleton's parser, not the parser of whichever instance built the task.
     */
    public ConnectionManager() {
        this.parse = new ResponseParseFactory();
    }

    /**
     * 获取版本更新信息
     *
     * @param checkAction
     * @param listener
     */
    public void requestCheckVersion(boolean checkAction, ICommuDataListener listener) {
        // Sends a fixed appID and the "Android" platform name. checkAction is passed through as
        // the showProgress flag, and the command id is 1000.
        RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/client/versionInfo.do");
        task.addParams("appID", "10001");
        task.addParams("clientSystem", "Android");
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 1000, checkAction, listener);
    }

    /**
     * 定时检查头像
     */
    public void requestCheckHeadImg(String sessionId, String lng, String lat, String cityName, ICommuDataListener listener) {
        // Sends the current location with the session; the coordinates are already strings. It
        // uses command id 4093, which requestAddAttention also uses, and never shows progress.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/user/updateLoginInfoAndGetHeadImgFlag.do");
        task.addParams("longitude", lng);
        task.addParams("latitude", lat);
        task.addParams("locationDesc", cityName);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4093, false, listener);
    }

    /**
     * 短信验证
     *
     * @param areaCode
     * @param phone
     * @param requestType
     * @param listener
     */
    public void requestSmsVerify(String areaCode, String phone, String requestType,
                                 ICommuDataListener listener) {
        // Unlike most methods here, this one adds no "body" parameter and uses transport code 11.
        // The server therefore receives only the individual form fields.
        RequestTask task = new RequestTask();

        task.setUrl(SERVER_HOST + "/sms/sendSmsCode.action");

        // The area code is optional. An empty or null value skips the parameter entirely rather
        // than sending an empty string.
        if(!TextUtils.isEmpty(areaCode))
            task.addParams("areaCode", areaCode);
        task.addParams("mobile", phone);
        task.addParams("operType", requestType);

        task.setTransport(11);

        sendRequest(task, 2000, true, listener);
    }

    /**
     * session验证
     *
     * @param sessionId
     * @param listener
     */
    public void requestCheckSession(String sessionId, boolean isShow, ICommuDataListener listener) {
        // Progress display is left to the caller through isShow, so a silent background session
        // check can run under the same command 1010.
        RequestTask task = new RequestTask();

        Log.i("roman", "检测session");
        task.setSessionId(sessionId);

        task.setUrl(SERVER_HOST + "/session/sessionConcact.do");

        task.addParams("body", task.getJsonBody());

        task.setTransport(12);

        sendRequest(task, 1010, isShow, listener);
    }

    /**
     * 用户登录(通用)
     *
     * @param phoneNumber
     * @param password
     * @param imie
     * @param latitude    纬度
     * @param longitude   经度
     * @param cityName
     * @param listener
     */
    public void requestUserLogin(String phoneNumber, String password, String imie,
                                 double latitude, double longitude, String cityName,
                                 ICommuDataListener listener) {
        // Coordinates arrive as doubles and are converted with String.valueOf; for example, 31.25
        // becomes "31.25". Note that the parameter order is latitude, then longitude, while the
        // parameters are added longitude first.
        RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/user/login/login.do");
        task.addParams("loginName", phoneNumber);
        // The raw password is never sent. The result of Encrypt.md5 is upper-cased, so the server
        // must compare against the same upper-case form.
        task.addParams("userPwd", Encrypt.md5(password).toUpperCase());
        task.addParams("phoneUniqueKey", imie);
        task.addParams("longitude", String.valueOf(longitude));
        task.addParams("latitude", String.valueOf(latitude));
        task.addParams("locationDesc", cityName);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);

        sendRequest(task, 2010, true, listener);
    }

    /**
     * 第三方登录
     *
     * @param element
     * @param listener
     */
    public void requestThirdPartyLogin(ThirdPartyElement element, ICommuDataListener listener) {
        // The ThirdPartyElement writes its own fields into the task before the body is built. Its
        // parseBody call must therefore come before getJsonBody, or those fields would be left out
        // of the body value.
        RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/user/login/thirdPartylogin.do");
        element.parseBody(task);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);

        sendRequest(task, 2020, true, listener);
    }

    /**
     * 忘记密码
     *
     * @param phoneNumber
     * @param newPassword
     * @param phoneCode
     * @param imie
     * @param listener
     */
    public void modifiyLoginPwd(String phoneNumber, String newPassword, String phoneCode,
                                String imie, ICommuDataListener listener) {
        // Both userPwd and userPwdConfirm are derived from the same newPassword, so the
        // confirmation always matches. Any check that two typed entries agree has to happen before
        // this call.
        RequestTask task = new RequestTask();

        task.setUrl(SERVER_HOST + "/appUser/forgetPwd.action");
        task.addParams("mobileNo", phoneNumber);
        task.addParams("smsCode", phoneCode);
        task.addParams("userPwd", Encrypt.md5(newPassword).toUpperCase());
        task.addParams("userPwdConfirm", Encrypt.md5(newPassword).toUpperCase());
        task.addParams("phoneUniqueKey", imie);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);

        sendRequest(task, 2030, true, listener);
    }

    //绑定手机号
    public void confirmPhoneNumber(String sessionId, String phoneNumber, String newPassword, String phoneCode, ICommuDataListener listener) {
        // Same password handling as modifiyLoginPwd, but this call also carries the session id,
        // and no phoneUniqueKey is sent. The command id is 2033.
        RequestTask task = new RequestTask();

        task.setUrl(SERVER_HOST + "/bindMobile/insertBindMobile.do");
        task.setSessionId(sessionId);
        task.addParams("mobileNo", phoneNumber);
        task.addParams("smsCode", phoneCode);
        task.addParams("userPwd", Encrypt.md5(newPassword).toUpperCase());
        task.addParams("userPwdConfirm", Encrypt.md5(newPassword).toUpperCase());
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);

        sendRequest(task, 2033, true, listener);
    }

    /**
     * 获取用户好友
     *
     * @param sessionId
     * @param listener
     */
    public void getUserFriends(String sessionId, String userId, boolean isShow, ICommuDataListener listener) {
        // Friend list fetched with a caller-chosen progress flag. The overload near the end of the
        // class sends the same URL and command 4000 through repeatRequest with progress off.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/userFriend/getFriendsOfUser.do");
        task.addParams("userId", userId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4000, isShow, listener);
    }

    /**
     * 好友分组-添加
     *
     * @param sessionId
     * @param userId
     * @param listener
     */
    public void addFriendGroup(String sessionId, String groupName,
                               String userId, boolean isShow, ICommuDataListener listener) {
        // Creates a named friend group for userId. The command id is 4010.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/userGroup/addFriendGroup.do");
        task.addParams("groupName", groupName);
        task.addParams("userId", userId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4010, isShow, listener);
    }

    /**
     * 好友分组-添加好友
     *
     * @param sessionId
     * @param userId
     * @param listener
     */
    public void requestAddFriendGroupUser(String sessionId, String groupId,
                                          String userId, boolean isShow, ICommuDataListener listener) {
        // Adds userId to an existing group. The command id is 4160.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/userGroupRel/addFriend2Group.do");
        task.addParams("groupId", groupId);
        task.addParams("userId", userId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4160, isShow, listener);
    }

    /**
     * 好友分组-删除
     *
     * @param sessionId
     * @param groupId
     * @param listener
     */
    public void requestDeleteFriendGroup(String sessionId, String groupId,
                                         boolean isShow, ICommuDataListener listener) {
        // Command 4150 is also used by requestUpLoadBgInfo and requestEmotionList, so the command
        // id alone does not identify which of these requests a response belongs to.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/userGroup/delFriendGroup.do");
        task.addParams("groupId", groupId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4150, isShow, listener);
    }

    /**
     * 好友分组-获取
     *
     * @param sessionId
     * @param listener
     */
    public void getFriendGroups(String sessionId, boolean isShow, ICommuDataListener listener) {
        // The server identifies the user from the session alone; no user id parameter is sent.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/userGroup/getFriendGroupOfUser.do");
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4020, isShow, listener);
    }

    /**
     * 加为好友申请
     *
     * @param sessionId
     * @param requestUserId
     * @param responseUserId
     * @param requestMsg
     * @param listener
     */
    public void requestFriendApply(String sessionId, String requestUserId,
                                   String responseUserId, String requestMsg,
                                   boolean isShow, ICommuDataListener listener) {
        // Carries both sides of the friend request plus the message text. The command id is 4040.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/userFriend/addBefriendRequest.do");
        task.addParams("requestUserId", requestUserId);
        task.addParams("responseUserId", responseUserId);
        task.addParams("requestMsg", requestMsg);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4040, isShow, listener);
    }

    /**
     * 获取好友申请列表
     *
     * @param sessionId
     * @param responseUserId
     * @param listener
     */
    public void requestFriendApplyList(String sessionId, String responseUserId,
                                       boolean isShow, ICommuDataListener listener) {
        // Lists pending requests addressed to responseUserId. The command id is 4050.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/userFriend/getBefriendRequest.do");
        task.addParams("responseUserId", responseUserId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4050, isShow, listener);
    }

    /**
     * 通过好友申请
     *
     * @param sessionId
     * @param userId
     * @param friendUserId
     * @param listener
     */
    public void requestPassFriendApply(String sessionId, String userId,
                                       String friendUserId, boolean isShow, ICommuDataListener listener) {
        // Accepts a request by sending both user ids. The command id is 4060.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/userFriend/addFriend.do");
        task.addParams("userId", userId);
        task.addParams("friendUserId", friendUserId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4060, isShow, listener);
    }

    /**
     * 忽略好友请求
     *
     * @param sessionId
     * @param requestId
     * @param listener
     */
    public void requestIgnoreFriendApply(String sessionId, String requestId,
                                         boolean isShow, ICommuDataListener listener) {
        // Sends only the requestId, under command 4070.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/userFriend/addBefriendRequest.do");
        task.addParams("requestId", requestId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4070, isShow, listener);
    }

    /**
     * 修改好友备注
     *
     * @param sessionId
     * @param userId
     * @param friendUserId
     * @param friendNote
     * @param listener
     */
    public void requestUpdateFriendNote(String sessionId, String userId,
                                        String friendUserId, String friendNote,
                                        boolean isShow, ICommuDataListener listener) {
        // Sets the note that userId keeps for friendUserId. The command id is 4180, which
        // requestUpLoadmediaUrl also uses.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/userFriend/updateFriendNote.do");
        task.addParams("userId", userId);
        task.addParams("friendUserId", friendUserId);
        task.addParams("friendNote", friendNote);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4180, isShow, listener);
    }

    /**
     * 删除好友
     *
     * @param sessionId
     * @param userId
     * @param friendUserId
     * @param isShow
     * @param listener
     */
    public void requestDeleteFriend(String sessionId, String userId,
                                    String friendUserId, boolean isShow, ICommuDataListener listener) {
        // Removes the friendship between the two ids. The command id is 4080.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/userFriend/delFriend.do");
        task.addParams("userId", userId);
        task.addParams("friendUserId", friendUserId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4080, isShow, listener);
    }

    /**
     * 搜索用户
     *
     * @param sessionId
     * @param searchKey
     * @param isShow
     * @param listener
     */
    public void requestSearchUser(String sessionId, String searchKey,
                                  boolean isShow, ICommuDataListener listener) {
        // The search key is sent as "mobileNo", so the server treats it as a phone-number search.
        // Command 4090 is also used by requestSearchFriendsList.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/user/info/searchUser.do");
        task.addParams("mobileNo", searchKey);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4090, isShow, listener);
    }

    /**
     * 获取需要关注的用户列表
     *
     * @param sessionId
     * @param phoneNumbers
     * @param imie
     * @param listener
     */
    public void requestGetNeedAttentionUser(String sessionId, String phoneNumbers,
                                            String imie, ICommuDataListener listener) {
        // Sends the caller's contact numbers as one pre-joined string; this method does no
        // splitting or formatting. It is always silent (no progress), under command 4092.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/contactBook/updateAddressBook.do");
        task.addParams("constantsMobiles", phoneNumbers);
        task.addParams("phoneUniqueKey", imie);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4092, false, listener);
    }

    /**
     * 一键添加关注的用户
     *
     * @param sessionId
     * @param contacts
     * @param imie
     * @param listener
     */
    public void requestAddAttention(String sessionId, String contacts, String imie, ICommuDataListener listener) {
        // Always silent. Command 4093 is also used by requestCheckHeadImg.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/contactBook/AttentionUpdateBook.do");
        task.addParams("userContactsMobile", contacts);
        task.addParams("phoneUniqueKey", imie);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4093, false, listener);
    }

    /**
     * 添加关注用户
     *
     * @param sessionId
     * @param userId
     * @param fUserId
     * @param isShow
     * @param listener
     */
    public void requestAddFollowUser(String sessionId, String userId,
                                     String fUserId, String attentNickname, String beattentNickname,
                                     boolean isShow, ICommuDataListener listener) {
        // Sends both user ids plus both nicknames. The overload below sends only the ids.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/attention/insertAttention.do");
        task.addParams("attentionUserId", userId);
        task.addParams("beattentionUserId", fUserId);
        task.addParams("attentUserNickName", attentNickname);
        task.addParams("beattentionUserNickName", beattentNickname);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4100, isShow, listener);
    }

    /**
     * Overload that sends no nicknames and instead attaches obj as the task's tag. The caller
     * supplies obj to be carried with the task, and the command id 4100 is the same as the other
     * overload's.
     */
    public void requestAddFollowUser(String sessionId, String userId,
                                     String fUserId, Object obj,
                                     boolean isShow, ICommuDataListener listener) {
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/attention/insertAttention.do");
        task.addParams("attentionUserId", userId);
        task.addParams("beattentionUserId", fUserId);
        task.setTag(obj);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4100, isShow, listener);
    }

    /**
     * 移除关注用户
     *
     * @param sessionId
     * @param userId
     * @param fUserId
     * @param isShow
     * @param listener
     */
    public void requestRemoveFollowUser(String sessionId, String userId,
                                        String fUserId, boolean isShow, ICommuDataListener listener) {
        // Removes the follow relation between the two ids. The command id is 4120.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/attention/deleteAttention.do");
        task.addParams("attentionUserId", userId);
        task.addParams("beattentionUserId", fUserId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4120, isShow, listener);
    }

    /**
     * 加入黑名单
     *
     * @param sessionId
     * @param userId
     * @param isShow
     * @param listener
     */
    public void requestAddDeFriend(String sessionId, String userId,
                                   boolean isShow, ICommuDataListener listener) {
        // Command 4130 is also used by requestAddDynamicUnseedUser.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/user/info/pullUser2Blacklist.do");
        task.addParams("blackUserId", userId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4130, isShow, listener);
    }

    /**
     * 解除拉黑
     *
     * @param sessionId
     * @param userId
     * @param isShow
     * @param listener
     */
    public void requestDeleteDeFriend(String sessionId, String userId,
                                      boolean isShow, ICommuDataListener listener) {
        // Here setTransport comes before the body is added. The other methods do these two steps
        // in the opposite order.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/user/info/cancelBlacklist.do");
        task.addParams("blackUserId", userId);
        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        sendRequest(task, 4190, isShow, listener);
    }

    /**
     * 创建群聊
     *
     * @param sessionId
     * @param groupName
     * @param userIds
     * @param headimg
     * @param isShow
     * @param listener
     */
    public void requestAddGroupChat(String sessionId, String groupName, String userIds,
                                    String headimg, boolean isShow, ICommuDataListener listener) {
        // userIds is passed through as one pre-built string. This method does not join or validate
        // the ids.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/chatGroup/createGroup.do");
        task.addParams("groupName", groupName);
        task.addParams("userIds", userIds);
        task.addParams("groupHeadImg", headimg);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 8000, isShow, listener);
    }

    /**
     * 解散群聊
     *
     * @param sessionId
     * @param groupId
     * @param isShow
     * @param listener
     */
    public void requestDismissGroupChat(String sessionId, String groupId,
                                        boolean isShow, ICommuDataListener listener) {
        // Sends the group id under command 8060.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/chatGroup/deleteGroup.do");
        task.addParams("groupId", groupId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 8060, isShow, listener);
    }

    /**
     * 获取聊天群聊
     *
     * @param sessionId
     * @param isShow
     * @param listener
     */
    public void requestGetGroupChat(String sessionId,
                                    boolean isShow, ICommuDataListener listener) {
        // Always asks for page 1 with 10 items per page; no paging parameter is exposed. The
        // overload near the end sends the same request through repeatRequest.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/chatGroupUser/selectGroup.do");
        task.addParams("currentPage", "1");
        task.addParams("pageSize", "10");
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 8010, isShow, listener);
    }

    /**
     * 添加群聊用户
     *
     * @param sessionId
     * @param groupId
     * @param userIds
     * @param isShow
     * @param listener
     */
    public void requestAddGroupChatUser(String sessionId, String groupId,
                                        String userIds, boolean isShow, ICommuDataListener listener) {
        // Adds the listed users to the group under command 8020. userIds is passed through
        // unchanged.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/chatGroupUser/addGroupUser.do");
        task.addParams("groupId", groupId);
        task.addParams("userIds", userIds);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 8020, isShow, listener);
    }

    /**
     * 删除群聊用户
     *
     * @param sessionId
     * @param groupId
     * @param userIds
     * @param isShow
     * @param listener
     */
    public void requestDeleteGroupChatUser(String sessionId, String groupId,
                                           String userIds, boolean isShow, ICommuDataListener listener) {
        // Removes the listed users from the group under command 8050.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/chatGroupUser/deleteGroupUser.do");
        task.addParams("groupId", groupId);
        task.addParams("userIds", userIds);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 8050, isShow, listener);
    }

    /**
     * 获取群聊用户
     *
     * @param sessionId
     * @param groupId
     * @param isShow
     * @param listener
     */
    public void requestGetGroupChatUser(String sessionId, String groupId,
                                        boolean isShow, ICommuDataListener listener) {
        // Lists the members of one group under command 8040.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/chatGroup/selectGroupUser.do");
        task.addParams("groupId", groupId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 8040, isShow, listener);
    }

    /**
     * 更新群聊名字
     *
     * @param sessionId
     * @param groupId
     * @param groupName
     * @param isShow
     * @param listener
     */
    public void requestUpdateGroupChatName(String sessionId, String groupId,
                                           String groupName, boolean isShow, ICommuDataListener listener) {
        // Renames the group under command 8030.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/chatGroup/updateGroup.do");
        task.addParams("groupId", groupId);
        task.addParams("groupName", groupName);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 8030, isShow, listener);
    }

    /**
     * 举报
     *
     * @param sessionId
     * @param reportType
     * @param reportContentId
     * @param reportedUserId
     * @param reportUserId
     * @param reportReason
     * @param isShow
     * @param listener
     */
    public void requestAddReport(String sessionId, String reportType,
                                 String reportContentId, String reportedUserId, String reportUserId,
                                 String reportReason, boolean isShow, ICommuDataListener listener) {
        // All five report fields are added even when empty, because none of them is checked first.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/report/insertReport.do");
        task.addParams("reportType", reportType);
        task.addParams("reportContentId", reportContentId);
        task.addParams("reportedUserId", reportedUserId);
        task.addParams("reportUserId", reportUserId);
        task.addParams("reportReason", reportReason);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4140, isShow, listener);
    }

    /**
     * 获取用户关系
     *
     * @param sessionId
     * @param userId
     * @param isShow
     * @param listener
     */
    public void requestGetUserRelation(String sessionId, String userId,
                                       boolean isShow, ICommuDataListener listener) {
        // Fetches the relation between the session user and userId under command 4170.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/user/info/getUsersRelation.do");
        task.addParams("userId", userId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4170, isShow, listener);
    }

    /**
     * 测试发送通知
     *
     * @param sessionId
     * @param msgType
     * @param isShow
     * @param listener
     */
    public void requestSendNotification(String sessionId, String msgType,
                                        boolean isShow, ICommuDataListener listener) {
        // Uses command 999. The msgType value is passed through unchanged.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/test/notifyMsgSend.do");
        task.addParams("msgType", msgType);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 999, isShow, listener);
    }

    /**
     * 退出登录
     *
     * @param sessionid
     * @param listener
     */
    public void requestUserLogOut(String sessionid, ICommuDataListener listener) {
        // Logout under command 2080, with progress always shown.
        RequestTask task = new RequestTask();

        task.setUrl(SERVER_HOST + "/user/login/logout.do");
        task.setSessionId(sessionid);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 2080, true, listener);
    }

    /**
     * 加载用户个人信息
     *
     * @param sessionid
     * @param userid
     * @param listener
     */
    public void requestLoadUserInfo(String sessionid, String userid, ICommuDataListener listener) {
        // Progress is always shown. The command id is 3000.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionid);
        task.setUrl(SERVER_HOST + "/user/info/loadUserInfo.do");
        task.addParams("userId", userid);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 3000, true, listener);
    }

    /**
     * 通过id号获取用户信息
     *
     * @param sessionId
     * @param openCode
     * @param listener
     */
    public void requestGetUserInfoByOpenKey(String sessionId, String openCode, ICommuDataListener listener) {
        // Looks a user up by the openCode value, sent as "openKey", under command 3001.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/api/common/loadUserInfoWithIdByOpenKey.do");
        task.addParams("openKey", openCode);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 3001, true, listener);
    }

    /**
     * 获取二维码
     *
     * @param sessionid
     * @param listener
     */
    public void requestQRcode(String sessionid, ICommuDataListener listener) {
        // From here on, most methods send through getInstance() rather than this, so the
        // singleton's parser is attached even if another instance built the task.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionid);
        task.setUrl(SERVER_HOST + "/user/info/createQRCodeBefriend.do");
        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 3021, true, listener);
    }

    /**
     * 获取用户的相册
     *
     * @param sessionid
     * @param userid
     * @param pagesize
     * @param pagenum
     * @param listener
     */
    public void requestGetUserPhoto(String sessionid, String userid, String pagesize, String pagenum, ICommuDataListener listener) {
        // Page size and page number arrive as strings and are sent as given. requestUserPhoto
        // further down hits the same URL with the same command 7000 but sends no session.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionid);
        task.setUrl(SERVER_HOST + "/photo/selectPhotoPreview.do");
        task.addParams("userId", userid);
        task.addParams("pageSize", pagesize);
        task.addParams("currentPage", pagenum);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        ConnectionManager.getInstance().sendRequest(task, 7000, true, listener);
    }

    /**
     * 删除指定的照片
     *
     * @param sessionid
     * @param uid
     * @param listener
     */
    public void requestDeleteUserPhoto(String sessionid, String uid, ICommuDataListener listener) {
        // uid is sent as "photoIds". The command id 6020 is shared with requestDeleteCollection
        // and requestUpdateUserConfig.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionid);
        task.setUrl(SERVER_HOST + "/photo/deletePhoto.do");
        task.addParams("photoIds", uid);
        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 6020, true, listener);
    }

    /**
     * 照片排序
     *
     * @param sessionid
     * @param commidsofsort
     * @param sortid
     * @param listener
     */
    public void requestPhotoSort(String sessionid, String commidsofsort, String sortid, ICommuDataListener listener) {
        // The two strings are sent as given. Any agreement between the id list and the sort list
        // is up to the caller. Command 4100 is the same id used by requestAddFollowUser.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionid);
        task.setUrl(SERVER_HOST + "/photo/updatePhotoSort.do");
        task.addParams("photoIds", commidsofsort);
        task.addParams("photoSorts", sortid);
        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 4100, true, listener);
    }

    /**
     * 保存作品到服务器
     *
     * @param sessionid
     * @param workName
     * @param json
     * @param listener
     */
    public void requestSaveWorke(String sessionid, String workName, String json, ICommuDataListener listener, String workType) {
        // workName is optional, while json and workType are always added. The command id 2002 is
        // shared with requestUpdateWorke.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionid);
        task.setUrl(SERVER_HOST + "/work/saveMyWork.do");
        if (!TextUtils.isEmpty(workName))
            task.addParams("workName", workName);
        task.addParams("json", json);
        task.addParams("workType", workType);
        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 2002, true, listener);
    }

    public void requestUpdateWorke(ICommuDataListener listener, String json, String isDraft,
                                   String workId, String workName, String workState, String workType) {
        // Authenticates with the STOKEN token from CommuConst instead of a session id and uses
        // transport code 10. workName and workId are added only when non-empty.
        RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/work/saveMyWork.action");
        if (!TextUtils.isEmpty(workName))
            task.addParams("workName", workName);
        if (!TextUtils.isEmpty(workId))
            task.addParams("workId", workId);

        task.addParams("STOKEN", CommuConst.token);
        task.addParams("isDraft", isDraft);
        task.addParams("json", json);
        task.addParams("workState", workState);
        task.addParams("workType", workType);

        task.setTransport(10);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 2002, true, listener);
    }

    /**
     * 添加收藏
     *
     * @param sessionid
     * @param userid
     * @param type
     * @param ditem
     * @param text
     * @param filehead
     * @param listener
     */
    public void requestAddCollection(String sessionid, String userid, String type, String ditem, String text, String filehead, ICommuDataListener listener) {
        RequestTask task = new RequestTask();
        task.setSessionId(sessionid);
        task.setUrl(SERVER_HOST + "/collection/insertCollection.do");

        task.addParams("collectedUserId", userid);
        task.addParams("collectionType", type);
        task.addParams("collectionDynamicId", ditem);
        task.addParams("collectionContent", text);
        task.addParams("colleCotentPreview", filehead);

        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 6030, true, listener);
    }

    /**
     * 获取作品列表
     *
     * @param pageSize
     * @param pageNum
     * @param listener
     * @param type
     */
    public void requestGetProductionsInfo(int pageSize, int pageNum, ICommuDataListener listener, String type) {
        RequestTask task = new RequestTask();
        task.addParams("pageSize", pageSize + "");
        task.addParams("pageNum", pageNum + "");
        // type must be non-null, or equals throws a NullPointerException. Only "my", "public" and
        // "date" set a URL; any other value leaves the URL unset. Only "my" adds the STOKEN token.
        if (type.equals("my")) {
            task.setUrl(SERVER_HOST + "/work/getMyWork.action");
            task.addParams("STOKEN", CommuConst.token);
        } else if (type.equals("public")) {
            task.setUrl(SERVER_HOST + "/work/getPublicWork.action");
        } else if (type.equals("date")) {
            task.setUrl(SERVER_HOST + "/work/getMyWorkOfDate.do");
        }
        // This body is built after the type-specific STOKEN parameter is added. Unlike
        // requestUpdateWorke, the transport is set after the body.
        task.addParams("body", task.getJsonBody());
        task.setTransport(10);
        ConnectionManager.getInstance().sendRequest(task, 10158, true, listener);
    }

    /**
     * 设置动态的权限
     *
     * @param sessionid
     * @param type
     * @param value
     * @param listener
     */
    public void requestSetDynamicAuth(String sessionid, String type, String value, String workId, ICommuDataListener listener) {
        // Sends the permission type, its content and the target work id under command 2005.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionid);
        task.setUrl(SERVER_HOST + "/workAuth/updateAuth.do");

        task.addParams("authType", type);
        task.addParams("authContent", value);
        task.addParams("workId", workId);

        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 2005, true, listener);
    }

    //发表评论
    public void requestPubComment(String sessionid, String did, String text, String touid,
                                  String tname, String tfilehead, CommentElement followcomment, ICommuDataListener listener, String toUserId) {
        // The touid, tname and tfilehead arguments fill the comment author fields, while toUserId
        // is sent as "userId".
        RequestTask task = new RequestTask();
        task.setSessionId(sessionid);
        task.setUrl(SERVER_HOST + "/social/dynamic/addDynamicComment.do");
        task.addParams("dynamicId", did);
        task.addParams("commentContent", text);
        task.addParams("commentUserId", touid);
        task.addParams("commentNickName", tname);
        task.addParams("commentHeadImg", tfilehead);
        task.addParams("userId", toUserId);

        // Reply fields are added only when replying to an existing comment. A null followcomment
        // sends a top-level comment.
        if (followcomment != null) {
            task.addParams("replyToUserId", followcomment.commentUserId);
            task.addParams("replyToNickName", followcomment.commentNickName);
            task.addParams("replyToHeadImg", followcomment.commentHeadImg);
        }

        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 6010, true, listener);
    }

    /**
     * The id goes out under the key "collentionId". deleteCollection below uses "collectionId" for
     * the same field of CollectionElement.
     */
    public void requestRePubCollection(String sessionid, CollectionElement data, ICommuDataListener listener) {
        RequestTask task = new RequestTask();
        task.setSessionId(sessionid);
        task.setUrl(SERVER_HOST + "/collection/forwardCollection.do");
        task.addParams("collectionType", data.collectionType);
        task.addParams("collectionContent", data.collectionContent);
        task.addParams("collentionId", data.collectionId);
        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 6030, true, listener);
    }

    /**
     * Deletes by the element's collectionId under command 6020.
     */
    public void requestDeleteCollection(String sessionid, CollectionElement data, ICommuDataListener listener) {
        RequestTask task = new RequestTask();
        task.setSessionId(sessionid);
        task.setUrl(SERVER_HOST + "/collection/deleteCollection.do");
        task.addParams("collectionId", data.collectionId);
        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 6020, true, listener);
    }

    /**
     * isLoading is passed through as the showProgress flag. Paging values are sent as given.
     */
    public void requestGetCollections(String sessionid, String pageSize, String pageNum, boolean isLoading, ICommuDataListener listener) {
        RequestTask task = new RequestTask();
        task.setSessionId(sessionid);
        task.setUrl(SERVER_HOST + "/collection/selectCollection.do");
        task.addParams("pageSize", pageSize);
        task.addParams("currentPage", pageNum);
        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 6060, isLoading, listener);
    }

    /**
     * 上传图片和视频到照片墙
     *
     * @param sessionid
     * @param file
     * @param listener
     */
    public void requestUpdataVideoInPhoto(String sessionid, File file, ICommuDataListener listener) {
        // Attaches one file under the form field "photoFiles" and uses transport code 30. All
        // upload methods below follow this same pattern with their own field names.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionid);
        task.setUrl(SERVER_HOST + "/photo/uploadPhoto.do");

        AttachElement attachEl = new AttachElement("photoFiles");
        attachEl.addAttach(file);
        task.setAttach(attachEl);

        task.addParams("body", task.getJsonBody());
        task.setTransport(30);
        ConnectionManager.getInstance().sendRequest(task, 6071, true, listener);
    }

    /**
     * 上传图片到聊天室
     *
     * @param sessionid
     * @param file
     * @param listener
     */
    public void requestUploadChatPic(String sessionid, File file, ICommuDataListener listener) {
        // Same upload pattern, with the file under the field "chatPic" and command 6075.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionid);
        task.setUrl(SERVER_HOST + "/chatVideo/uploadChatPic.do");

        AttachElement attachEl = new AttachElement("chatPic");
        attachEl.addAttach(file);
        task.setAttach(attachEl);

        task.addParams("body", task.getJsonBody());
        task.setTransport(30);
        ConnectionManager.getInstance().sendRequest(task, 6075, true, listener);
    }

    /**
     * 上传视频到动态
     *
     * @param sessionid
     * @param file
     * @param listener
     */
    public void requestUpLoadVideoInDynamic(String sessionid, File file, ICommuDataListener listener) {
        // No session id is set on this task. The file goes under the field "video" with command
        // 2001, the same command as requestUpLoadmediaToH5.
        RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/work/uploadVideo.action");

        AttachElement attachEl = new AttachElement("video");
        attachEl.addAttach(file);
        task.setAttach(attachEl);

        task.setTransport(30);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 2001, true, listener);
    }

    /**
     * 上传动态封面图片
     *
     * @param sessionid
     * @param file
     * @param listener
     */
    public void requestUpLoadDynamicBg(String sessionid, File file, ICommuDataListener listener) {
        // Uploads the file under the field "topicPic". The returned address is presumably passed
        // afterwards to requestUpLoadBgInfo, which sends a topicUrl.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionid);
        task.setUrl(SERVER_HOST + "/user/info/uploadTopicPic.do");
        AttachElement attachEl = new AttachElement("topicPic");
        attachEl.addAttach(file);
        task.setAttach(attachEl);
        task.setTransport(30);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 6073, true, listener);
    }

    /**
     * 上传文件到服务器
     *
     * @param type:capFile-上传到动态
     * @param file
     * @param listener
     */
    public void requestUpLoadH5Files(String type, File file, ICommuDataListener listener) {
        RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/work/uploadFiles.action");

        AttachElement attachEl = new AttachElement("photoFiles");
        attachEl.addAttach(file);
        task.setAttach(attachEl);

        task.setTransport(30);
        task.addParams("body", task.getJsonBody());

        // The command id is chosen by type: "capFile" gives 2009, and anything else gives 2008. A
        // null type throws at equals.
        int id;
        if (type.equals("capFile"))
            id = 2009;
        else
            id = 2008;
        ConnectionManager.getInstance().sendRequest(task, id, true, listener);
    }

    //音频文件上传接口
    public void requestUpLoadH5AudioFiles(String id, File file, ICommuDataListener listener) {
        // Uses the same URL and field name as requestUpLoadH5Files but always uses command 2004.
        RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/work/uploadFiles.action");

        AttachElement attachEl = new AttachElement("photoFiles");
        attachEl.addAttach(file);
        task.setAttach(attachEl);

        task.setTransport(30);
        task.addParams("body", task.getJsonBody());

        ConnectionManager.getInstance().sendRequest(task, 2004, true, listener);
    }

    /**
     * 更新用户封面地址
     *
     * @param sessionid
     * @param url
     * @param listener
     */
    public void requestUpLoadBgInfo(String sessionid, String url, ICommuDataListener listener) {
        // Sends the URL string as "topicUrl" under command 4150.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionid);
        task.setUrl(SERVER_HOST + "/user/info/updateUserTopic.do");
        task.addParams("topicUrl", url);
        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 4150, true, listener);
    }

    public void requestSingeleEmotion(String sessionId, String id, ICommuDataListener listener) {
        // This method goes through repeatRequest and not sendRequest, so it sets the command id,
        // progress flag, parser and listener itself. Because repeatRequest sets the session id
        // again from CommuConst.SessionId, the sessionId argument set here is replaced.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setCommandId(6074);
        task.setUrl(SERVER_HOST + "/phiz/loadPhizPic.do");
        task.addParams("phizId", id);
        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        task.setShowProgress(true);
        task.setResponseParser(parse);
        task.registerCommuDataListener(listener);
        repeatRequest(task);
    }

    /**
     * 获取表情列表
     *
     * @param listener
     */
    public void requestEmotionList(ICommuDataListener listener) {
        // No session is attached. The phiz type is fixed at "1".
        RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/phiz/getPhizList.do");
        task.setTransport(12);
        task.addParams("phizType", "1");
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 4150, false, listener);
    }

    /**
     * 动态点赞
     *
     * @param did
     */
    public void requestAdmireDynamic(String did, ICommuDataListener listener) {
        // Sends the fixed session id "1" instead of one supplied by the caller.
        RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/social/dynamic/admireDynamic.do");
        task.setSessionId("1");
        task.addParams("dynamicId", did);
        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 6080, true, listener);
    }

    /**
     * 动态取消点赞
     *
     * @param did
     */
    public void requestCancelAdmireDynamic(String did, ICommuDataListener listener) {
        // Mirror of requestAdmireDynamic with command 6081.
        RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/social/dynamic/cancelAdmireDynamic.do");
        task.setSessionId("1");
        task.addParams("dynamicId", did);
        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 6081, true, listener);
    }

    //更新用户配置
    public void requestUpdateUserConfig(String sessionId, String userId, String name, String value, ICommuDataListener listener) {
        // Saves one name/value pair silently, under command 6020.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/user/info/saveUserConfValue.do");
        task.addParams("userId", userId);
        task.addParams("configName", name);
        task.addParams("configValue", value);
        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 6020, false, listener);
    }

    public void requestGetUserConfig(String sessionId, String userid, String name, ICommuDataListener listener) {
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/user/info/getUserConfValue.do");
        task.addParams("userId", userid);
        // configName is optional. Without it, only the userId is sent.
        if (!StringTools.isNull(name))
            task.addParams("configName", name);
        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 3050, false, listener);
    }


    //屏蔽某人动态
    public void requestAddDynamicUnseedUser(String sessionId, String userIds, ICommuDataListener listener) {
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/user/info/addDynamicUnseedUser.do");
        // userIds must contain at least one comma, because lastIndexOf returns -1 otherwise and
        // substring(0, -1) throws. For example, "12,34," becomes "12,34", and "12,34" becomes
        // "12".
        task.addParams("unseeUserId", userIds.substring(0, userIds.lastIndexOf(","))); //去掉最后一个","及其后面的内容
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        ConnectionManager.getInstance().sendRequest(task, 4130, true, listener);
    }

    //根据条件获取可搜索的好友
    public void requestSearchFriendsList(String sessionId, String index, ICommuDataListener listener) {
        // The filter value is sent as "filterCondition" under command 4090.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/userFriend/searchFriends.do");
        task.addParams("filterCondition", index);
        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 4090, true, listener);
    }


    /**
     * 获取被屏蔽动态的用户列表
     *
     * @param sessionId
     * @param listener
     */
    public void requestGetUnseedUserList(String sessionId, ICommuDataListener listener) {
        // Command 4000 is also used by both getUserFriends overloads.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/user/info/getDynamicUnseedUserList.do");
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        ConnectionManager.getInstance().sendRequest(task, 4000, true, listener);
    }

    //获取黑名单列表
    public void requestGetUserBlackList(String sessionId, ICommuDataListener listener) {
        // Always shows progress. The overload taking isShow sends the same request through
        // repeatRequest instead.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/user/info/getBlacklistOfUser.do");
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        ConnectionManager.getInstance().sendRequest(task, 4250, true, listener);
    }

    //获取黑名单列表,被拉黑黑名单
    public void requestBeBlackListOfUser(String sessionId, ICommuDataListener listener) {
        // Always shows progress. The overload further down lets the caller choose and uses
        // repeatRequest.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/user/info/getBeBlacklistOfUser.do");
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        ConnectionManager.getInstance().sendRequest(task, 4260, true, listener);
    }

    /**
     * 修改密码
     *
     * @param token
     * @param oldPwd
     * @param newPwd
     * @param imie
     * @param listener
     */
    public void requestModifyPwd(String token, String oldPwd, String newPwd, String imie, ICommuDataListener listener) {
        // Both passwords go through the same Encrypt.md5 and upper-case step as login. The call is
        // authenticated by the caller-supplied token rather than a session, under transport code
        // 10.
        RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/appUser/modifyPwd.action");
        task.addParams("STOKEN", token);
        task.addParams("oldPwd", Encrypt.md5(oldPwd).toUpperCase());
        task.addParams("newPwd", Encrypt.md5(newPwd).toUpperCase());
        task.addParams("phoneUniqueKey", imie);
        task.addParams("body", task.getJsonBody());
        task.setTransport(10);
        ConnectionManager.getInstance().sendRequest(task, 2030, true, listener);
    }

    /**
     * 修改手机号
     *
     * @param token
     * @param newPhoneNumber
     * @param smsCode
     * @param imie
     * @param listener
     */
    public void requestModifyPhone(String token, String newPhoneNumber, String smsCode, String imie, ICommuDataListener listener) {
        // Token-authenticated under transport code 10. It reuses command 2030 from the password
        // methods.
        RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/appUser/modifyMobile.action");
        task.addParams("STOKEN", token);
        task.addParams("mobileNo", newPhoneNumber);
        task.addParams("smsCode", smsCode);
        task.addParams("phoneUniqueKey", imie);
        task.setTransport(10);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 2030, true, listener);
    }

    public void requestModifyUserInfo(String sessionId, String masterId, String key1,
                                      String value1, String key2, String value2,
                                      String key3, String value3, ICommuDataListener listener) {
        // loginName and the first pair are always sent. The second and third pairs are added only
        // when both key and value pass StringTools.isNull. For example, key2 "sex" with a null
        // value2 is dropped.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/user/info/modifiyUserInfo.do");
        task.addParams("loginName", masterId);
        task.addParams(key1, value1);
        if (!StringTools.isNull(key2) && !StringTools.isNull(value2))
            task.addParams(key2, value2);
        if (!StringTools.isNull(key3) && !StringTools.isNull(value3))
            task.addParams(key3, value3);
        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 3020, true, listener);
    }

    /**
     * 获取优惠券的URL
     *
     * @param latitude
     * @param longitude
     * @param listener
     */
    public void requestAbroadCoupon(String latitude, String longitude, ICommuDataListener listener) {
        // The URL here is fixed and not built from SERVER_HOST, so the configured host override
        // does not apply to this request.
        RequestTask task = new RequestTask();
        task.setUrl("http://203.0.113.10:8080/myWeb2/Google.do");
        task.addParams("lat", latitude);
        task.addParams("lng", longitude);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 5027, true, listener);
    }

    public void requestUserPhoto(String userId, int page, ICommuDataListener listener) {
        // No session is attached, the page size is fixed at 10, and progress is never shown. page
        // is sent as its decimal string, for example 2 becomes "2".
        RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/photo/selectPhotoPreview.do");
        task.addParams("userId", userId);
        task.addParams("pageSize", "10");
        task.addParams("currentPage", page + "");
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        ConnectionManager.getInstance().sendRequest(task, 7000, false, listener);
    }

    public void requestUserDynamicPhoto(String userId, int page, ICommuDataListener listener) {
        // Same fixed paging as requestUserPhoto, but against the dynamic-media URL with command
        // 7010.
        RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/social/dynamic/getMediaPicDynamicOfUser.do");
        task.addParams("userId", userId);
        task.addParams("pageSize", "10");
        task.addParams("currentPage", page + "");
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        ConnectionManager.getInstance().sendRequest(task, 7010, false, listener);
    }

    public void requestTouchMainLike(String sessionId, String pid, ICommuDataListener listener) {
        // Silent request keyed by the post id, under command 9995.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/forumPost/postIncreasePraise.do");
        task.addParams("postId", pid);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        ConnectionManager.getInstance().sendRequest(task, 9995, false, listener);
    }

    public void requestTouchReplyLike(String sessionId, String rid, ICommuDataListener listener) {
        // Silent request keyed by the reply id, under command 9994.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/forumReply/replyPraise.do");
        task.addParams("replyId", rid);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        ConnectionManager.getInstance().sendRequest(task, 9994, false, listener);
    }

    /**
     * 获取广告列表
     *
     * @param sceneId
     * @param listener
     */
    public void requestGetNotices(String sceneId, ICommuDataListener listener) {
        // Unauthenticated and silent. The scene id is passed through as given.
        RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/notice/selectNotice.do");
        task.addParams("sceneId", sceneId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        ConnectionManager.getInstance().sendRequest(task, 5040, false, listener);
    }

    /**
     * 上传log到服务器
     *
     * @param sessionId
     * @param url
     * @param listener
     */
    public void requestSeverLogAction(String sessionId, String url, ICommuDataListener listener) {
        // The path is appended directly to SERVER_HOST, so it needs its own leading slash. For
        // example, "/log/a.do" becomes SERVER_HOST followed by "/log/a.do".
        RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + url);
        task.setSessionId(sessionId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        ConnectionManager.getInstance().sendRequest(task, 5027, true, listener);
    }

    /**
     * 上传裁剪完成视频到服务器
     *
     * @param sessionId
     * @param file
     * @param listener
     */
    public void requestUpLoadmediaToH5(String sessionId, File file, ICommuDataListener listener) {
        // Uploads the file under the field "video" under command 2001, with the session attached.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/h5play/uploadVideo.do");

        AttachElement attachEl = new AttachElement("video");
        attachEl.addAttach(file);
        task.setAttach(attachEl);

        task.setTransport(30);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 2001, true, listener);
    }

    /**
     * Same pattern against the video-posts upload URL, under command 6073. That command is also
     * used by requestUpLoadDynamicBg.
     */
    public void requestUpLoadmedia(String sessionId, File file, ICommuDataListener listener) {
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/videoPosts/uploadVideo.do");

        AttachElement attachEl = new AttachElement("video");
        attachEl.addAttach(file);
        task.setAttach(attachEl);

        task.setTransport(30);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 6073, true, listener);
    }

    /**
     * Sends the video and cover URLs plus location as strings, silently, under command 4180.
     */
    public void requestUpLoadmediaUrl(String sessionId, String videoUrl, String coverUrl,
                                      String lng, String lat, String posDesc, ICommuDataListener listener) {
        RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/videoPosts/saveVideo.do");
        task.setSessionId(sessionId);
        task.addParams("videoUrl", videoUrl);
        task.addParams("videoPreviewUrl", coverUrl);
        task.addParams("longitude", lng);
        task.addParams("latitude", lat);
        task.addParams("locationDesc", posDesc);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        ConnectionManager.getInstance().sendRequest(task, 4180, false, listener);
    }

    /**
     * 获取背景音乐列表
     *
     * @param listener
     */
    public void requestgetMusicList(ICommuDataListener listener) {
        // Needs no session or parameters beyond the body, under command 2006.
        RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/playTemplate/getMusicList.action");
        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 2006, true, listener);
    }

    public void requestgetMusicInfo(String id, ICommuDataListener listener) {
        // Here the parameter is added before the URL is set. That order does not matter, since
        // both only have to happen before the body is built.
        RequestTask task = new RequestTask();
        task.addParams("musicId", id);
        task.setUrl(SERVER_HOST + "/playTemplate/musicInfo.action");
        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 2007, true, listener);
    }

    /**
     * Single funnel for most requests. It sets the parser and timeout on every task, so callers
     * never set them. The command id is added as the "cmd" parameter, for example command 2010 is
     * sent as "2010".
     */
    @Override
    public void sendRequest(RequestTask mTask, int command, boolean showProgress, ICommuDataListener listener) {
        Log.i("roman", "请求接口：" + mTask.getUrl());
        mTask.setResponseParser(parse);
        // The timeout is in milliseconds: 30 * 1000 = 30000, or 30 seconds.
        mTask.setTimeout(30 * 1000);
        // Added after the callers have already built their "body" parameter, so cmd travels as its
        // own form field alongside body.
        mTask.addParams("cmd", String.valueOf(command));
        super.sendRequest(mTask, command, showProgress, listener);
    }

    /**
     * Alternative send path that bypasses Manager. It uses the task's own command id for "cmd" and
     * the same 30-second timeout, and it always sets the session id again from
     * CommuConst.SessionId, replacing any value the caller set.
     */
    public void repeatRequest(RequestTask mTask) {
        mTask.addParams("cmd", "" + mTask.getCommandId());
        mTask.setTimeout(30 * 1000);
        mTask.setSessionId(CommuConst.SessionId);
        // Creates a new ConnectionEndPoint for every call, so no endpoint state is kept between
        // requests sent this way.
        ConnectionEndPoint net = new ConnectionEndPoint();
        try {
            net.addTask(mTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getUploadProcess(ICommuDataListener listener) {
        // Polls upload progress through repeatRequest. Unlike the other repeatRequest callers, it
        // sets no response parser and adds no "body" parameter.
        RequestTask task = new RequestTask();
        task.setCommandId(1110);
        task.setShowProgress(false);
        task.registerCommuDataListener(listener);
        task.setUrl(SERVER_HOST + "/upload/getUploadProcess.do");
        task.setTransport(12);
        ConnectionManager.getInstance().repeatRequest(task);
    }

    /**
     * Same URL, paging and command 8010 as the sendRequest-based requestGetGroupChat, but silent
     * and dispatched through repeatRequest.
     */
    public void requestGetGroupChat(String sessionid, ICommuDataListener listener) {
        RequestTask task = new RequestTask();
        task.setSessionId(sessionid);
        task.setCommandId(8010);
        task.setShowProgress(false);
        task.setResponseParser(parse);
        task.registerCommuDataListener(listener);
        task.setUrl(SERVER_HOST + "/chatGroupUser/selectGroup.do");
        task.addParams("currentPage", "1");
        task.addParams("pageSize", "10");
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        repeatRequest(task);
    }

    /**
     * Lists the users that userId follows, silently, under command 4110.
     */
    public void requestFollowUserList(String sessionid, String userId, ICommuDataListener listener) {
        RequestTask task = new RequestTask();
        task.setSessionId(sessionid);
        task.setCommandId(4110);
        task.setShowProgress(false);
        task.setResponseParser(parse);
        task.registerCommuDataListener(listener);
        task.setUrl(SERVER_HOST + "/attention/selectAttention.do");
        task.addParams("attentionUserId", userId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        repeatRequest(task);
    }

    /**
     * Lists the followers of the session user. It is keyed only by session, under command 4200.
     */
    public void requestBeFollowUserList(String sessionId, ICommuDataListener listener) {
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setCommandId(4200);
        task.setShowProgress(false);
        task.setResponseParser(parse);
        task.registerCommuDataListener(listener);
        task.setUrl(SERVER_HOST + "/attention/selectAttentionMe.do");
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        repeatRequest(task);
    }

    /**
     * Same URL and command 4250 as the sendRequest-based overload, with the progress flag left to
     * the caller.
     */
    public void requestGetUserBlackList(String sessionId, boolean isShow, ICommuDataListener listener) {
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setCommandId(4250);
        task.setShowProgress(isShow);
        task.setResponseParser(parse);
        task.registerCommuDataListener(listener);
        task.setUrl(SERVER_HOST + "/user/info/getBlacklistOfUser.do");
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        repeatRequest(task);
    }

    /**
     * 获取好友列表
     *
     * @param sessionId
     * @param userId
     * @param listener
     */
    public void getUserFriends(String sessionId, String userId, ICommuDataListener listener) {
        // Silent repeatRequest version of the friend-list fetch, with the same URL and command
        // 4000 as the isShow overload above.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setCommandId(4000);
        task.setShowProgress(false);
        task.setResponseParser(parse);
        task.registerCommuDataListener(listener);
        task.setUrl(SERVER_HOST + "/social/userFriend/getFriendsOfUser.do");
        task.addParams("userId", userId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        repeatRequest(task);
    }

    /**
     * Same URL and command 4260 as the sendRequest-based overload, dispatched through
     * repeatRequest with the caller's progress flag.
     */
    public void requestBeBlackListOfUser(String sessionId, boolean isShow, ICommuDataListener listener) {
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setCommandId(4260);
        task.setShowProgress(isShow);
        task.setResponseParser(parse);
        task.registerCommuDataListener(listener);
        task.setUrl(SERVER_HOST + "/user/info/getBeBlacklistOfUser.do");
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        repeatRequest(task);
    }
}
