package com.obvanor.hi7.hi7client.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.crypto.Digest;
import com.obvanor.hi7.foundation.utils.DeviceUtils;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.session.SessionManager;

import java.io.File;
import java.util.List;

import org.json.JSONArray;

/**
 * Stateless holder of static factories with no fields. Every call builds its own builder, so two
 * requests never share params, and the methods can be called in any order from any caller.
 */
public class ApiRequests {
    /**
     * Sends the login name unchanged, but the password only after Digest.md5 and toUpperCase.
     * registerRequest and modifyPwdRequest apply the same two steps, so changing the transform in
     * one place without the others would make the submitted values disagree. Location and device
     * id are read from SessionManager and DeviceUtils at the moment this runs, so a request built
     * before a location is known carries whatever those return then. loginType is fixed at 1.
     */
    public static BusinessRequest loginRequest(@NonNull String userName, @NonNull String password,@NonNull String areaCode) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://appUser/login.action")
                .addParam("loginName", (Object) userName)
                .addParam("userPwd", (Object) Digest.md5(password).toUpperCase())
                .addParam("latitude", SessionManager.getInstance().getLatitude())
                .addParam("longitude", SessionManager.getInstance().getLongitude())
                .addParam("locationDesc", (Object) SessionManager.getInstance().getLocationDescription())
                .addParam("loginType", 1)
                .addParam("phoneUniqueKey", (Object) DeviceUtils.getDeviceId())
                .addParam("areaCode", (Object) areaCode)
                .setShowLoading(true)
                .build();
        return request;
    }

    /**
     * Asks about a phone number together with its country code, sent as areaCode. Unlike
     * loginRequest it calls setRequestType(1). Factories that skip that call get whatever type the
     * builder uses by default.
     */
    public static BusinessRequest checkPhoneRequest(@NonNull String phone, @NonNull String countryCode) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://appUser/checkPhone.action")
                .setRequestType(1)
                .addParam("areaCode", (Object) countryCode)
                .addParam("mobileNo", (Object) phone)
                .setShowLoading(true)
                .build();
        return request;
    }

    public static BusinessRequest registerRequest(@NonNull String avatar, @NonNull String phone, @NonNull String validateCode, @NonNull String password, @NonNull String sex,@Nullable String nick, @NonNull String countryCode) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://appUser/register.action")
                .addParam("headImg", (Object) avatar)
                .addParam("mobileNo", (Object) phone)
                .addParam("smsCode", (Object) validateCode)
                .addParam("nickName", (Object) nick)
                .addParam("userSex", (Object) sex)
                .addParam("userPwd", (Object) Digest.md5(password).toUpperCase())
                .addParam("latitude", SessionManager.getInstance().getLatitude())
                .addParam("longitude", SessionManager.getInstance().getLongitude())
                .addParam("locationDesc", (Object) SessionManager.getInstance().getLocationDescription())
                .addParam("loginType", 1)
                .addParam("userSource", 2)
                .addParam("phoneUniqueKey", (Object) DeviceUtils.getDeviceId())
                .addParam("areaCode", (Object) countryCode)
                .setShowLoading(true)
                .build();
        return request;
    }

    /**
     * Requests an SMS code for a country code and phone number. smsTypeEnum is passed through as
     * plain text. checkSmsCodeRequest sends the code type under the same smsTypeEnum key when the
     * entered code is verified.
     */
    public static BusinessRequest sendSmsCodeRequest(@NonNull String countryCode, @NonNull String phoneNumber, @NonNull String smsTypeEnum) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://sms/sendSmsCode.action")
                .addParam("areaCode", (Object) countryCode)
                .addParam("mobileNo", (Object) phoneNumber)
                .addParam("smsTypeEnum", (Object) smsTypeEnum)
                .setShowLoading(true)
                .build();
        return request;
    }

    /**
     * Parameter order here is code, phone, type, country. sendSmsCodeRequest takes country, phone,
     * type, so callers passing positional strings between the two must keep the order straight.
     * The params are sent under the same keys as in sendSmsCodeRequest, plus smsCode.
     */
    public static BusinessRequest checkSmsCodeRequest(@NonNull String validateCode, @NonNull String phoneNum, @NonNull String smsType, @NonNull String countryCode) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://sms/checkCode.action")
                .addParam("smsCode", (Object) validateCode)
                .addParam("mobileNo", (Object) phoneNum)
                .addParam("smsTypeEnum", (Object) smsType)
                .addParam("areaCode", (Object) countryCode)
                .setShowLoading(true)
                .build();
        return request;
    }

    /**
     * Attaches the avatar File as a file part named photoFiles. It replaces the builder's default
     * loading text with a custom message and keeps the loading indicator on.
     */
    public static BusinessRequest uploadHeadImgRequest(@NonNull File avatar) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://appUser/uploadHeadImg.action")
                .setRequestType(1)
                .addFile("photoFiles", avatar)
                .setLoadingMessage("上传中...")
                .setShowLoading(true)
                .build();
        return request;
    }

    /**
     * Resets the password using phone, SMS code and country code. The new password goes through
     * the same Digest.md5 then toUpperCase steps as in loginRequest and registerRequest, so a
     * later login with that password produces a matching value.
     */
    public static BusinessRequest modifyPwdRequest(@NonNull String phone, @NonNull String validateCode, @NonNull String password, @NonNull String countryCode) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://appUser/modifyPwd.action")
                .setRequestType(1)
                .addParam("mobileNo", (Object) phone)
                .addParam("smsCode", (Object) validateCode)
                .addParam("userPwd", (Object) Digest.md5(password).toUpperCase())
                .addParam("areaCode", (Object) countryCode)
                .setShowLoading(true)
                .build();
        return request;
    }

    /**
     * addressList must already be serialised text; it is sent as-is under the key json. Both the
     * loading indicator and error handling are turned off, which suits a background upload.
     */
    public static BusinessRequest uploadAddressRequest(String addressList) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://userAddressBook/uploadAddress.action")
                .setRequestType(1)
                .addParam("json", (Object) addressList)
                .setShowLoading(false)
                .setHandleError(false)
                .build();
        return request;
    }

    /**
     * The whole phoneNumList string is sent as one searchKey value, with no splitting or
     * validation here.
     */
    public static BusinessRequest searchAllRequest(String phoneNumList) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://appUser/searchAll.action")
                .setRequestType(1)
                .addParam("searchKey", (Object) phoneNumList)
                .setShowLoading(true)
                .build();
        return request;
    }

    /**
     * Pages the friend list by pageNum. pageSize is always sent as 0, and no loading indicator is
     * shown.
     */
    public static BusinessRequest friendListRequest(int pageNum) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://userFriend/list.action")
                .addParam("pageNum", pageNum)
                .addParam("pageSize", 0)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Has no params. It asks for new-friend messages with loading off and leaves error handling at
     * the builder default.
     */
    public static BusinessRequest newFriendRequest() {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://userAddressBookMessage/newFriend.action")
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * friendId is sent as userFriendId. Error handling is set explicitly to true, so this request
     * does not depend on the builder default.
     */
    public static BusinessRequest addFriendRequest(String friendId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://userFriend/addFriend.action")
                .addParam("userFriendId", (Object) friendId)
                .setShowLoading(true)
                .setHandleError(true)
                .build();
        return request;
    }

    /**
     * Removes an address-book message, identified by the friendId value.
     */
    public static BusinessRequest deleteAddressBookMessageRequest(String friendId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://userAddressBookMessage/delete.action")
                .addParam("friendId", (Object) friendId)
                .setShowLoading(true)
                .build();
        return request;
    }

    /**
     * Fetches the group list with no params and no loading indicator.
     */
    public static BusinessRequest groupListRequest() {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://group/list.action")
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Both branches use the same URL and flags. The only difference is that q_updateDateBegin is
     * added when updateDateBegin is non-empty.
     */
    public static BusinessRequest expressionListsRequest(String updateDateBegin) {
        BusinessRequest.Builder builder = new BusinessRequest.Builder();
        // TextUtils.isEmpty treats null and "" alike. Either one gives a request with no date
        // param at all, instead of one carrying an empty date.
        if(TextUtils.isEmpty(updateDateBegin)){
            return builder.setUrl("msvr://expression/lists.action")
                    .setShowLoading(false)
                    .setHandleError(false)
                    .build();
        }else{
            return builder.setUrl("msvr://expression/lists.action")
                    .addParam("q_updateDateBegin", (Object) updateDateBegin)
                    .setShowLoading(false)
                    .setHandleError(false)
                    .build();
        }
    }

    /**
     * Fetches the current user's expressions silently: loading and error handling are both off.
     */
    public static BusinessRequest myExpressionRequest() {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://expression/my.action")
                .setShowLoading(false)
                .setHandleError(false)
                .build();
        return request;
    }

    /**
     * groupType is sent as isPrivate. The member ids are sent as a JSON array string under json.
     */
    public static BusinessRequest createGroupRequest(int groupType, List<CommonEntity> list) {
        BusinessRequest.Builder builder = new BusinessRequest.Builder();
        JSONArray jsonArray = new JSONArray();
        // A null list is allowed and yields the text "[]". A null element inside the list would
        // throw when getId() is called on it.
        if(list!=null){
            for (int i = 0, size = list.size(); i < size; i++) {
                // Each entity contributes its getId() in list order. For example, ids 5 and 8 give
                // [5,8] if they are numbers, or ["5","8"] if they are strings, as JSONArray quotes
                // strings.
                jsonArray.put(list.get(i).getId());
            }
        }
        String val = jsonArray.toString();
        BusinessRequest request = builder.setRequestType(1)
                .setUrl("msvr://group/create.action")
                .addParam("json", (Object) val)
                .addParam("isPrivate", groupType)
                .setShowLoading(true)
                .setHandleError(true)
                .build();
        return request;
    }

    /**
     * Creates a group from a name and head image instead of a member list, using a different URL
     * from createGroupRequest. groupType is again sent as isPrivate.
     */
    public static BusinessRequest createGroupNewRequest(int groupType, String groupName,String headImg) {
        BusinessRequest.Builder builder = new BusinessRequest.Builder();
        BusinessRequest request = builder.setRequestType(1)
                .setUrl("msvr://group/create/new.action")
                .addParam("headImg", (Object) headImg)
                .addParam("isPrivate", groupType)
                .addParam("name", (Object) groupName)
                .setShowLoading(true)
                .setHandleError(true)
                .build();
        return request;
    }

    /**
     * Builds the same id array as createGroupRequest and sends it under json, plus the target
     * groupId. A null list sends "[]".
     */
    public static BusinessRequest joinGroupRequest(List<CommonEntity> list,String groupId) {
        BusinessRequest.Builder builder = new BusinessRequest.Builder();
        JSONArray jsonArray = new JSONArray();
        if(list!=null){
            for (int i = 0, size = list.size(); i < size; i++) {
                jsonArray.put(list.get(i).getId());
            }
        }
        String val = jsonArray.toString();
        BusinessRequest request = builder.setRequestType(1)
                .setUrl("msvr://group/join.action")
                .addParam("json", (Object) val)
                .addParam("groupId", (Object) groupId)
                .setShowLoading(true)
                .setHandleError(true)
                .build();
        return request;
    }

    /**
     * Adds a user to a group's blacklist. contactsId is sent under the key userId.
     */
    public static BusinessRequest addGroupBlacklistRequest(String groupId, String contactsId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setRequestType(1)
                .setUrl("msvr://group/blacklist/add.action")
                .addParam("groupId", (Object) groupId)
                .addParam("userId", (Object) contactsId)
                .setShowLoading(true)
                .setHandleError(true)
                .build();
        return request;
    }

    /**
     * Builds the array the same way as joinGroupRequest, but reads getUserId() from UserInfo
     * rather than getId() from CommonEntity. It posts to the initiative join URL. A null
     * selectedContacts list sends "[]".
     */
    public static BusinessRequest initiativeJoinGroupRequest(List<UserInfo> selectedContacts, String groupId) {
        BusinessRequest.Builder builder = new BusinessRequest.Builder();
        JSONArray jsonArray = new JSONArray();
        if(selectedContacts!=null){
            for (int i = 0, size = selectedContacts.size(); i < size; i++) {
                jsonArray.put(selectedContacts.get(i).getUserId());
            }
        }
        String val = jsonArray.toString();
        BusinessRequest request = builder.setRequestType(1)
                .setUrl("msvr://group/initiative/join.action")
                .addParam("json", (Object) val)
                .addParam("groupId", (Object) groupId)
                .setShowLoading(true)
                .setHandleError(true)
                .build();
        return request;    }

    /**
     * Fetches group details with the group id under the key id and the loading indicator on.
     * groupInfoShortRequest sends the same URL and param with loading off.
     */
    public static BusinessRequest groupInfoRequest(String groupId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://group/info.action")
                .addParam("id", (Object) groupId)
                .setShowLoading(true)
                .build();
        return request;
    }

    /**
     * Takes the name first, then groupId. renameGroupByNameRequest builds the same URL and keys
     * with the arguments in the opposite order, so a caller switching between them must swap its
     * arguments too.
     */
    public static BusinessRequest renameGroupRequest(String groupName, String groupId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://group/rename.action")
                .addParam("name", (Object) groupName)
                .addParam("groupId", (Object) groupId)
                .setShowLoading(true)
                .build();
        return request;    }

    /**
     * Posts to group/remove.action with userId first. removeGroupMemberRequest posts to a
     * different URL, group/user/remove.action, and takes groupId first.
     */
    public static BusinessRequest removeGroupUserRequest(String userId, String groupId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://group/remove.action")
                .addParam("userId", (Object) userId)
                .addParam("groupId", (Object) groupId)
                .setShowLoading(true)
                .build();
        return request;
    }

    /**
     * on is sent as whatever string the caller passes. groupMsgToggleRequest hits the same URL but
     * sends on as a boolean.
     */
    public static BusinessRequest groupMsgSwitchRequest(String msgSwitch, String groupId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://group/msgSwitch.action")
                .addParam("on", (Object) msgSwitch)
                .addParam("groupId", (Object) groupId)
                .setShowLoading(true)
                .build();
        return request;    }

    /**
     * Sends a request to join a group, with an accompanying message. Error handling is set
     * explicitly to true.
     */
    public static BusinessRequest applyGroupRequest(String groupId, String msg) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://group//request/apply.action")
                .addParam("groupId", (Object) groupId)
                .addParam("msg", (Object) msg)
                .setShowLoading(true)
                .setHandleError(true)
                .build();
        return request;
    }

    /**
     * Fetches the daily data silently, with loading and error handling both off.
     */
    public static BusinessRequest getDailyRequest() {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://appUser/getDaily.action")
                .setShowLoading(false)
                .setHandleError(false)
                .build();
        return request;    }

    /**
     * Same silent flags as getDailyRequest, but it also sets request type 1.
     */
    public static BusinessRequest getChanceRequest() {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://joker/getChance.action")
                .setRequestType(1)
                .setShowLoading(false)
                .setHandleError(false)
                .build();
        return request;
    }

    /**
     * Carries only the current SessionManager location: latitude, longitude and description. No
     * token value appears among the params added here.
     */
    public static BusinessRequest verifyStokenRequest() {
        BusinessRequest request = new BusinessRequest.Builder().setUrl("msvr://common/stoken/verify.action")
                .addParam("latitude", SessionManager.getInstance().getLatitude())
                .addParam("longitude", SessionManager.getInstance().getLongitude())
                .addParam("locationDesc", (Object) SessionManager.getInstance().getLocationDescription())
                .setShowLoading(false)
                .setHandleError(false)
                .build();
        return request;
    }

    /**
     * The file part name is the caller's videoName, not a fixed key. filePath "common" and
     * fileType "video" are fixed. uploadWantedRequest uses the same URL, but with part name file
     * and filePath "wanted".
     */
    public static BusinessRequest uploadVideoRequest(String videoName, File videoPath) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://common/upload.action")
                .setRequestType(1)
                .addFile(videoName,videoPath)
                .addParam("filePath", (Object) "common")
                .addParam("fileType", (Object) "video")
                .setShowLoading(false)
                .setHandleError(false)
                .build();
        return request;
    }

    /**
     * Uses the uploadPre URL with the part name fixed to file. The display name goes in fileName.
     * filePath "chat" is what separates it from uploadPreDcRequest, which uses "dc".
     */
    public static BusinessRequest uploadPreFileRequest(String fileName, File filePath) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://common/uploadPre.action")
                .setRequestType(1)
                .addFile("file", filePath)
                .addParam("fileName", (Object) fileName)
                .addParam("filePath", (Object) "chat")
                .addParam("fileType", (Object) "file")
                .setShowLoading(false)
                .setHandleError(false)
                .build();
        return request;
    }

    /**
     * videoType chooses fileType: true sends "video", false sends "file". Unlike
     * uploadPreFileRequest it never calls setHandleError, so the builder default applies.
     */
    public static BusinessRequest uploadPreDcRequest(String fileName, File filePath,boolean videoType) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://common/uploadPre.action")
                .setRequestType(1)
                .addFile("file", filePath)
                .addParam("fileName", (Object) fileName)
                .addParam("filePath", (Object) "dc")
                .addParam("fileType", (Object) (videoType?"video":"file"))
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Uploads a single file under part name file, with filePath "wanted" and fileType "file". It
     * is silent: loading and error handling are off.
     */
    public static BusinessRequest uploadWantedRequest(File file) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://common/upload.action")
                .setRequestType(1)
                .addFile("file", file)
                .addParam("filePath", (Object) "wanted")
                .addParam("fileType", (Object) "file")
                .setShowLoading(false)
                .setHandleError(false)
                .build();
        return request;
    }

    /**
     * Builds a file download for an object key. objectKey must be non-null, because startsWith is
     * called on it directly and null would throw NullPointerException.
     */
    public static BusinessRequest imageRequest(String objectKey) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl(objectKey.startsWith("/")?"img:/"+objectKey:"img://"+objectKey)
                .setRequestType(0)
                .setResponseType("RESPONSE_TYPE_FILE")
                .setShowLoading(false)
                .setHandleError(false)
                .build();
        return request;
    }

    /**
     * Shows the loading indicator but turns error handling off, so failures are left to the caller
     * to handle.
     */
    public static BusinessRequest userInfoRequest(String userId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://appUser/info.action")
                .setRequestType(1)
                .addParam("userId", (Object) userId)
                .setShowLoading(true)
                .setHandleError(false)
                .build();
        return request;
    }

    /**
     * field becomes the parameter name itself, so the caller decides which user attribute is
     * edited. A null or mistyped field is passed straight to addParam, with no check here.
     */
    public static BusinessRequest editUserRequest(String field, String value) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://appUser/edit.action")
                .setRequestType(1)
                .addParam(field, (Object) value)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * sex is sent under the key type here. tagLibRequest sends the same kind of value under the
     * key sex.
     */
    public static BusinessRequest hobbyLibRequest(String sex) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://lib/hobby.action")
                .setRequestType(1)
                .addParam("type", (Object) sex)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Fetches the tag library filtered by sex, with loading off.
     */
    public static BusinessRequest tagLibRequest(String sex) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://lib/tag.action")
                .setRequestType(1)
                .addParam("sex", (Object) sex)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Fetches the current user's school with no params and no loading indicator.
     */
    public static BusinessRequest mySchoolRequest() {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://userSchool/my.action")
                .setRequestType(1)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * userInfo must be non-null, because its getters are called without a check. headImg,
     * enrollmentTime and schoolId come from the arguments rather than from userInfo. The last two
     * are sent under enrollmentTimeS and schoolIdS.
     */
    public static BusinessRequest modifyUserInfoRequest(String enrollmentTime,String headImg, String schoolId, UserInfo userInfo) {
        BusinessRequest.Builder builder = new BusinessRequest.Builder();
        // The always-sent fields are added in one chain and the builder variable is reassigned to
        // the result. The conditional blocks below then work on that builder.
        builder = builder.setUrl("msvr://appUser/modify.action")
                .setRequestType(1)
                .addParam("nickName", (Object) userInfo.getNickName())
                .addParam("userSex", (Object) userInfo.getUserSex())
                .addParam("headImg", (Object) headImg)
                .addParam("company", (Object) userInfo.getCompany())
                .addParam("hobbyMusic", (Object) userInfo.getHobbyMusic())
                .addParam("hobbyBook", (Object) userInfo.getHobbyBook())
                .addParam("hobbyMovie", (Object) userInfo.getHobbyMovie())
                .addParam("industryId", (Object) userInfo.getIndustryId())
                .addParam("profession", (Object) userInfo.getProfession())
                .addParam("tag", (Object) userInfo.getTag())
                .addParam("userMood", (Object) userInfo.getUserMood())
                .addParam("enrollmentTimeS", (Object) enrollmentTime)
                .addParam("schoolIdS", (Object) schoolId);

        // Each field from here on is added only when non-empty. A missing age, birthday,
        // horoscope, city, region id or region name is left out instead of being sent as null or
        // blank. These calls act on the same builder, and their return values are not used.
        if(!TextUtils.isEmpty(userInfo.getAge())){
            builder.addParam("age", (Object) userInfo.getAge());
        }

        if(!TextUtils.isEmpty(userInfo.getBirthday())){
            builder.addParam("birthday", (Object) userInfo.getBirthday());
        }
        if(!TextUtils.isEmpty(userInfo.getHoroscope())){
            builder.addParam("horoscope", (Object) userInfo.getHoroscope());
        }
        if(!TextUtils.isEmpty(userInfo.getCity())){
            builder.addParam("city", (Object) userInfo.getCity());
        }
        // regionId and regionName are checked separately, so either one can be sent without the
        // other.
        if(!TextUtils.isEmpty(userInfo.getRegionId())){
            builder.addParam("regionId", (Object) userInfo.getRegionId());
        }
        if(!TextUtils.isEmpty(userInfo.getRegionName())){
            builder.addParam("regionName", (Object) userInfo.getRegionName());
        }
        // Loading is turned on only here, after all params are in place, just before build.
        return builder.setShowLoading(true).build();
    }

    /**
     * receiver is sent under the key berequestedUserId and sourceType as requestSource. The
     * message text is sent as msg.
     */
    public static BusinessRequest sendFriendRequestRequest(String receiver, String msg, int sourceType) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://userFriend/sendFriendRequest.action")
                .addParam("berequestedUserId", (Object) receiver)
                .addParam("msg", (Object) msg)
                .addParam("requestSource", sourceType)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * chatId is sent under the key friendId, next to the new remark.
     */
    public static BusinessRequest updateRemarkRequest(String chatId, String remark) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://userFriend/updateRemark.action")
                .addParam("friendId", (Object) chatId)
                .addParam("remark", (Object) remark)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * userId is sent under the key userFriendId, the same key addFriendRequest uses.
     */
    public static BusinessRequest removeFriendRequest(String userId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://userFriend/removeFriend.action")
                .setRequestType(1)
                .addParam("userFriendId", (Object) userId)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Sends one intimacy change for one friend. Error handling is off, so a failure does not reach
     * the user through this request's flags.
     */
    public static BusinessRequest addIntimacyRequest(String friendId, int val) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://userFriend/addIntimacy.action")
                .addParam("list", (Object) ("[{friendId:"+friendId+",intimacy:"+val+"}]"))
                .setShowLoading(false)
                .setHandleError(false)
                .build();
        return request;
    }

    /**
     * The caller decides whether the loading indicator shows. versionType is always "android", and
     * error handling is always off.
     */
    public static BusinessRequest appVersionRequest(boolean showLoading) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://appVersion/get.action")
                .addParam("versionType", (Object) "android")
                .setShowLoading(showLoading)
                .setHandleError(false)
                .build();
        return request;
    }

    /**
     * Same URL and id param as groupInfoRequest, but with no loading indicator.
     */
    public static BusinessRequest groupInfoShortRequest(String groupId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://group/info.action")
                .setShowLoading(false)
                .addParam("id", (Object) groupId)
                .build();
        return request;
    }

    /**
     * Leaves a group. The loading indicator is on.
     */
    public static BusinessRequest quitGroupRequest(String groupId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://group/quit.action")
                .setShowLoading(true)
                .addParam("groupId", (Object) groupId)
                .build();
        return request;
    }

    /**
     * on is sent as a boolean here. groupMsgSwitchRequest posts the same URL with a string
     * instead.
     */
    public static BusinessRequest groupMsgToggleRequest(String groupId,boolean on) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://group/msgSwitch.action")
                .setShowLoading(true)
                .addParam("groupId", (Object) groupId)
                .addParam("on",on)
                .build();
        return request;
    }

    /**
     * The phone key comes from the caller. loginRequest and registerRequest read it from
     * DeviceUtils instead. countryNo is sent as areaCode.
     */
    public static BusinessRequest modifyMobileRequest(String mobileNo, String phoneKey, String smsCode, String countryNo) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://appUser/modifyMobile.action")
                .setRequestType(1)
                .setShowLoading(true)
                .addParam("mobileNo", (Object) mobileNo)
                .addParam("phoneUniqueKey", (Object) phoneKey)
                .addParam("smsCode", (Object) smsCode)
                .addParam("areaCode", (Object) countryNo)
                .build();
        return request;
    }

    /**
     * Removes a user from a group's blacklist. contactsId is sent as userId, the counterpart of
     * addGroupBlacklistRequest.
     */
    public static BusinessRequest removeGroupBlacklistRequest(String groupId, String contactsId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://group/blacklist/remove.action")
                .setShowLoading(true)
                .addParam("groupId", (Object) groupId)
                .addParam("userId", (Object) contactsId)
                .build();
        return request;
    }

    /**
     * Posts to group/user/remove.action with groupId first. Compare removeGroupUserRequest, which
     * uses another URL and the reverse argument order.
     */
    public static BusinessRequest removeGroupMemberRequest(String groupId, String userId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://group/user/remove.action")
                .setShowLoading(true)
                .addParam("groupId", (Object) groupId)
                .addParam("userId", (Object) userId)
                .build();
        return request;
    }

    /**
     * Requests the blacklist as one fixed page: pageNum 0 and pageSize 1000. Entries beyond that
     * size are not requested here.
     */
    public static BusinessRequest groupBlacklistRequest(String groupId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://group/blacklist.action")
                .setShowLoading(true)
                .setRequestType(1)
                .addParam("groupId", (Object) groupId)
                .addParam("pageNum",0)
                .addParam("pageSize",1000)
                .build();
        return request;
    }

    /**
     * Lists pending join requests for a group. Loading is on, and request type 1 is set.
     */
    public static BusinessRequest groupRequestListRequest(String groupId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://group/request/list.action")
                .setShowLoading(true)
                .setRequestType(1)
                .addParam("groupId", (Object) groupId)
                .build();
        return request;
    }

    /**
     * Takes userId then groupId. The params are added in the opposite order, which does not matter
     * since they are named.
     */
    public static BusinessRequest agreeGroupRequestRequest(String userId,String groupId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://group/request/agree.action")
                .setShowLoading(true)
                .setRequestType(1)
                .addParam("groupId", (Object) groupId)
                .addParam("userId", (Object) userId)
                .build();
        return request;
    }

    /**
     * Mirrors agreeGroupRequestRequest with the refuse URL. The argument order is the same, userId
     * then groupId.
     */
    public static BusinessRequest refuseGroupRequestRequest(String userId,String groupId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://group/request/refuse.action")
                .setShowLoading(true)
                .setRequestType(1)
                .addParam("groupId", (Object) groupId)
                .addParam("userId", (Object) userId)
                .build();
        return request;
    }

    /**
     * Same URL and keys as renameGroupRequest, but takes groupId first and the name second.
     */
    public static BusinessRequest renameGroupByNameRequest(String groupId, String groupName) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://group/rename.action")
                .setShowLoading(true)
                .addParam("groupId", (Object) groupId)
                .addParam("name", (Object) groupName)
                .build();
        return request;
    }

    /**
     * Sends the search text unchanged as searchKey, with the loading indicator on.
     */
    public static BusinessRequest searchUsersRequest(String searchKey) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://appUser/search.action")
                .setShowLoading(true)
                .addParam("searchKey", (Object) searchKey)
                .build();
        return request;
    }


    /**
     * Fetches the new-friend count silently: loading and error handling are off.
     */
    public static BusinessRequest friendCountRequest() {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://userAddressBookMessage/countFriend.action")
                .setRequestType(1)
                .setShowLoading(false)
                .setHandleError(false)
                .build();
        return request;
    }

    /**
     * Resets the new-friend count with the same silent flags as friendCountRequest.
     */
    public static BusinessRequest resetFriendCountRequest() {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://userAddressBookMessage/resetFriendCount.action")
                .setRequestType(1)
                .setShowLoading(false)
                .setHandleError(false)
                .build();
        return request;
    }

    /**
     * The given string is used as the whole URL, unchanged, with request type 0 and no params.
     * imageRequest is the variant that adds the img scheme for object keys.
     */
    public static BusinessRequest rawUrlRequest(String avatar) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl(avatar)
                .setRequestType(0)
                .setShowLoading(false)
                .setHandleError(false)
                .build();
        return request;
    }

    /**
     * The integer sw is sent as userMsgSwitch for the friend given by userId. The request is
     * silent.
     */
    public static BusinessRequest updateFriendSwitchRequest(int sw, String userId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://userFriend/switch/update.action")
                .setRequestType(1)
                .addParam("userMsgSwitch", sw)
                .addParam("userFriendId", (Object) userId)
                .setShowLoading(false)
                .setHandleError(false)
                .build();
        return request;
    }

    /**
     * Sends the photos string as one photo param, with a custom loading message. It uses the same
     * URL as editPeiFieldRequest.
     */
    public static BusinessRequest editPhotoRequest(@NonNull String photos) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://pei/edit.action")
                .setRequestType(1)
                .addParam("photo", (Object) photos)
                .setLoadingMessage("上传中...")
                .setShowLoading(true)
                .build();
        return request;
    }

    /**
     * key becomes the parameter name, so the caller chooses which field on that endpoint is
     * changed. Loading is off.
     */
    public static BusinessRequest editPeiFieldRequest(@NonNull String key, @NonNull String val) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://pei/edit.action")
                .setRequestType(1)
                .addParam(key, (Object) val)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Sends an integer type to the victory endpoint with the loading indicator on.
     */
    public static BusinessRequest victoryRequest(int type) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://pei/victory.action")
                .setRequestType(1)
                .addParam("type",type)
                .setShowLoading(true)
                .build();
        return request;
    }

    /**
     * Reads the user id from SessionManager's current account. If getAccount() returns null, a
     * NullPointerException is thrown here before the request is built.
     */
    public static BusinessRequest peiInfoRequest() {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://pei/info.action")
                .setRequestType(1)
                .addParam("userId", (Object) SessionManager.getInstance().getAccount().getUserId())
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Fetches the current user's data silently.
     */
    public static BusinessRequest peiMyRequest() {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://pei/my.action")
                .setRequestType(1)
                .setShowLoading(false)
                .setHandleError(false)
                .build();
        return request;
    }

    public static BusinessRequest recommendRequest(int range, int size, int pageNo) {
        BusinessRequest.Builder builder = new BusinessRequest.Builder()
                .setUrl("peipei://recommend.do");
        builder = builder.addParam("distance",range).addParam("lat",SessionManager.getInstance().getLatitude())
                .addParam("lon",SessionManager.getInstance().getLongitude())
                .addParam("pageNo",pageNo)
                .addParam("pagerSize",size)
                .setRequestType(1)
                .setShowLoading(false)
                .setHandleError(true);
        return builder.build();
    }

    /**
     * opt is sent as hateId and friendId as likeId. Both are added even when null, and the request
     * is silent.
     */
    public static BusinessRequest likePeiRequest(String friendId, String opt) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://pei/like.action")
                .addParam("hateId", (Object) opt)
                .addParam("likeId", (Object) friendId)
                .setRequestType(1)
                .setShowLoading(false)
                .setHandleError(false)
                .build();
        return request;
    }

    /**
     * Removes a friend, sending the id as friendId, with loading off.
     */
    public static BusinessRequest deletePeiFriendRequest(String friendId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://pei/deleteFriend.action")
                .setRequestType(1)
                .addParam("friendId", (Object) friendId)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Creates a share whose shareType is always "victory".
     */
    public static BusinessRequest shareVictoryRequest() {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://share/create.action")
                .setRequestType(1)
                .addParam("shareType", (Object) "victory")
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * sendId is added even when null. notOpen follows the rule below.
     */
    public static BusinessRequest bottleTimeListRequest(@NonNull String way, String sendId,@NonNull int pageNum, int pageSize, int notOpen) {
        BusinessRequest.Builder builder = new BusinessRequest.Builder();
        // notOpen is sent only when it equals 1. Any other value, 0 included, leaves the key out
        // entirely.
        if(notOpen == 1){
            builder = builder.addParam("notOpen",notOpen);
        }
        BusinessRequest request = builder.setUrl("msvr://bottleTime/list.action")
                .setRequestType(1)
                .addParam("way", (Object) way)
                .addParam("pageNum",pageNum)
                .addParam("pageSize",pageSize)
                .addParam("sendId", (Object) sendId)
                .setShowLoading(false)
                .setHandleError(false)
                .build();
        return request;
    }

    /**
     * Pages by id range. The method call chain starts on a builder that is not reassigned, so the
     * conditional params below are added to that same object.
     */
    public static BusinessRequest bottleHomeRequest(int pageSize,int action, String tIdBegin,String tIdEnd) {
        BusinessRequest.Builder builder = new BusinessRequest.Builder();
        builder.setUrl("msvr://bottle/home.action")
                .setRequestType(1)
                .addParam("pageSize",pageSize)
                .setShowLoading(false);
        // q_tIdBegin and q_tIdEnd are each sent only when non-empty, and type only when action is
        // non-zero. For example, pageSize 20, action 0, tIdBegin null and tIdEnd "99" send just
        // pageSize=20 and q_tIdEnd=99.
        if(!TextUtils.isEmpty(tIdBegin)){
            builder.addParam("q_tIdBegin", (Object) tIdBegin);
        }
        if(!TextUtils.isEmpty(tIdEnd)){
            builder.addParam("q_tIdEnd", (Object) tIdEnd);
        }
        if(action!=0){
            builder.addParam("type",action);
        }
        return builder.build();
    }

    /**
     * betId is sent under the key tId, with loading on.
     */
    public static BusinessRequest bottleBetInfoRequest(@NonNull String betId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://bottleBet/info.action")
                .setRequestType(1)
                .addParam("tId", (Object) betId)
                .setShowLoading(true)
                .build();
        return request;
    }

    /**
     * Fetches one time bottle; timeId is sent under the key tId.
     */
    public static BusinessRequest getTimeBottle(@NonNull String timeId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://bottleTime/info.action")
                .setRequestType(1)
                .addParam("tId", (Object) timeId)
                .setShowLoading(true)
                .build();
        return request;
    }

    /**
     * Pages the user's own bets by pageNum, with loading on.
     */
    public static BusinessRequest bottleBetMyRequest(@NonNull int pageNum) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://bottleBet/my.action")
                .setRequestType(1)
                .addParam("pageNum",pageNum)
                .setShowLoading(true)
                .build();
        return request;
    }

    public static BusinessRequest betOnTopic(@NonNull String tId, @Nullable String msg, @NonNull String opt) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://bottleBet/opt.action")
                .setRequestType(1)
                .addParam("betId", (Object) tId)
                .addParam("content", (Object) msg)
                .addParam("isAgree", (Object) opt)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Pages a bottle's comments. The bottle id is sent as bottleId, and only pageNum is given.
     */
    public static BusinessRequest bottleCommentListRequest(@NonNull String tId, @NonNull int pageNum) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://bottleComment/list.action")
                .setRequestType(1)
                .addParam("bottleId", (Object) tId)
                .addParam("pageNum",pageNum)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Same URL as bottleCommentListRequest, but it also sends pageSize, so the caller controls the
     * page length.
     */
    public static BusinessRequest bottleCommentPageRequest(String tId, int pageSize, int pageNo) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://bottleComment/list.action")
                .setRequestType(1)
                .addParam("bottleId", (Object) tId)
                .addParam("pageNum",pageNo)
                .addParam("pageSize",pageSize)
                .setShowLoading(false)
                .build();
        return request;
    }

    public static BusinessRequest initBottleTimeRequest(@Nullable String friendId,@NonNull String closeType,
                                                              @NonNull String bottleWords,@NonNull String openDate,
                                                              @Nullable String receiverId, @NonNull String way, @NonNull String shareType) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://bottleTime/init.action")
                .setRequestType(1)
                .addParam("fromId", (Object) friendId)
                .addParam("isPub", (Object) closeType)
                .addParam("msg", (Object) bottleWords)
                .addParam("openDate", (Object) openDate)
                .addParam("wayEnum", (Object) way)
                .addParam("receiveId", (Object) receiverId)
                .addParam("sendType", (Object) shareType)
                .setShowLoading(true)
                .build();
        return request;
    }

    /**
     * isPub is always sent as 1. bottleWords, way and shareType go to msg, wayEnum and sendType on
     * the bottleBet init URL.
     */
    public static BusinessRequest operateBetBottle(@NonNull String closeType,
                                                             @NonNull String bottleWords,
                                                             @NonNull String way, @NonNull String shareType) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://bottleBet/init.action")
                .setRequestType(1)
                .addParam("isPub",1)
                .addParam("msg", (Object) bottleWords)
                .addParam("wayEnum", (Object) way)
                .addParam("sendType", (Object) shareType)
                .setShowLoading(true)
                .build();
        return request;
    }

    /**
     * Uses the same bottleBet init URL as operateBetBottle, with wayEnum fixed to "share" and the
     * target tId.
     */
    public static BusinessRequest getShareContent(@NonNull String tId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://bottleBet/init.action")
                .setRequestType(1)
                .addParam("wayEnum", (Object) "share")
                .addParam("tId", (Object) tId)
                .setShowLoading(true)
                .build();
        return request;
    }

    /**
     * Sends isPub and tId unchanged to the bottle edit endpoint.
     */
    public static BusinessRequest operateBottle(@NonNull String isPub, @NonNull String tId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://bottle/edit.action")
                .setRequestType(1)
                .addParam("isPub", (Object) isPub)
                .addParam("tId", (Object) tId)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * tId is sent under the key bottleId, beside the comment content.
     */
    public static BusinessRequest commentBottle(@NonNull String tId, @NonNull String content) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://bottleComment/edit.action")
                .setRequestType(1)
                .addParam("bottleId", (Object) tId)
                .addParam("content", (Object) content)
                .setShowLoading(false)
                .build();
        return request;
    }

    public static BusinessRequest foundCommonRequest() {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://common/found.action")
                .setRequestType(0)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Sends the feedback text as content with loading shown.
     */
    public static BusinessRequest feedbackRequest(@NonNull String msg) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://common/feedback.action")
                .setRequestType(1)
                .addParam("content", (Object) msg)
                .setShowLoading(true)
                .build();
        return request;
    }

    /**
     * Pages the user's published wanted posts by pageNum.
     */
    public static BusinessRequest wantedPublishedListRequest(@NonNull int pageNum) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://wanted/user/published/list.action")
                .setRequestType(1)
                .addParam("pageNum",pageNum)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Pages the user's opened wanted posts by pageNum.
     */
    public static BusinessRequest wantedOpenedListRequest(@NonNull int pageNum) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://wanted/user/opened/list.action")
                .setRequestType(1)
                .addParam("pageNum",pageNum)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Asks for the index with pageSize fixed at 3, silently.
     */
    public static BusinessRequest wantedIndexRequest() {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://wanted/index.action")
                .setRequestType(1)
                .addParam("pageSize",3)
                .setShowLoading(false)
                .setHandleError(false)
                .build();
        return request;
    }

    /**
     * The three sync requests that follow differ only by URL. None of them sends params.
     */
    public static BusinessRequest wantedQuestionsSyncRequest() {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://wanted/questions/sync.action")
                .setRequestType(1)
                .setShowLoading(false)
                .build();
        return request;
    }

    public static BusinessRequest wantedTagsSyncRequest() {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://wanted/tags/sync.action")
                .setRequestType(1)
                .setShowLoading(false)
                .build();
        return request;
    }

    public static BusinessRequest wantedNoticesSyncRequest() {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://wanted/notices/sync.action")
                .setRequestType(1)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * answerId is sent as content and answerMsg as greetContent. toWho goes under type and
     * wantedId under wpId.
     */
    public static BusinessRequest saveWantedAnswerRequest(String answerId, String answerMsg, int toWho, String wantedId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://wanted/answer/save.action")
                .setRequestType(1)
                .addParam("content", (Object) answerId)
                .addParam("greetContent", (Object) answerMsg)
                .addParam("type",toWho)
                .addParam("wpId", (Object) wantedId)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * answerUserId is sent as opUserId, together with the post id under wpId.
     */
    public static BusinessRequest satisfyAnswerRequest(String answerUserId, String wantedId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://wanted/answer/satisfy.action")
                .setRequestType(1)
                .addParam("opUserId", (Object) answerUserId)
                .addParam("wpId", (Object) wantedId)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Same keys as satisfyAnswerRequest, posted to the unsatisfy URL.
     */
    public static BusinessRequest unsatisfyAnswerRequest(String answerUserId, String wantedId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://wanted/answer/unsatisfy.action")
                .setRequestType(1)
                .addParam("opUserId", (Object) answerUserId)
                .addParam("wpId", (Object) wantedId)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Has no params and uses request type 1, with loading off.
     */
    public static BusinessRequest wantedSaveCheckRequest() {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://wanted/save/check.action")
                .setRequestType(1)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * wantedMsg is sent as content and greetMsg as greet. photoUrls goes as photos, tagsId as
     * tags, and isPublicRoom under type.
     */
    public static BusinessRequest createWarrant(String wantedMsg, String greetMsg, String tagsId, int isPublicRoom,String photoUrls) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://wanted/save.action")
                .setRequestType(1)
                .addParam("content", (Object) wantedMsg)
                .addParam("greet", (Object) greetMsg)
                .addParam("photos", (Object) photoUrls)
                .addParam("tags", (Object) tagsId)
                .addParam("type",isPublicRoom)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * wantedUserId is added only when non-empty. With null or "" the request carries only wpId.
     */
    public static BusinessRequest wantedInfoRequest(@NonNull String wantedId, String wantedUserId) {
        BusinessRequest.Builder builder = new BusinessRequest.Builder()
                .setUrl("msvr://wanted/info.action")
                .setRequestType(1)
                .addParam("wpId", (Object) wantedId)
                .setShowLoading(true);
        if(!TextUtils.isEmpty(wantedUserId)){
            builder.addParam("wantedUserId", (Object) wantedUserId);
        }
        return builder.build();
    }

    /**
     * Fetches all fresh counts silently.
     */
    public static BusinessRequest freshCountAllRequest() {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://wanted/user/freshcount/all.action")
                .setRequestType(1)
                .setShowLoading(false)
                .setHandleError(false)
                .build();
        return request;
    }

    /**
     * Clears fresh counts with no wpId. clearFreshCountForRequest posts the same URL with one wpId
     * and error handling off.
     */
    public static BusinessRequest freshCountClearRequest() {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://wanted/user/freshcount/clear.action")
                .setRequestType(1)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Every filter is optional. isHot and isNew are sent only when exactly 1, and pageSize and
     * pageNum only when non-zero. For example, (1, 2, 0, 3) sends isHot=1 and pageNum=3. isNew=2
     * and pageSize=0 are left out.
     */
    public static BusinessRequest roomListRequest(int isHot, int isNew, int pageSize,int pageNum) {
        BusinessRequest.Builder builder = new BusinessRequest.Builder()
                .setUrl("msvr://room/list.action")
                .setRequestType(1)
                .setShowLoading(false);
        if(isHot == 1){
            builder.addParam("isHot",isHot);
        }
        if(isNew == 1){
            builder.addParam("isNew",isNew);
        }
        if(pageSize != 0){
            builder.addParam("pageSize",pageSize);
        }
        if(pageNum !=0 ){
            builder.addParam("pageNum",pageNum);
        }
        return builder.build();
    }

    /**
     * Builds with no URL, params or flags, so every value comes from the builder's defaults.
     */
    public static BusinessRequest defaultRequest() {
        return new BusinessRequest.Builder().build();
    }


    /**
     * Same URL as freshCountClearRequest, narrowed to the one post given by wpId, and silent.
     */
    public static BusinessRequest clearFreshCountForRequest(String wantedId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://wanted/user/freshcount/clear.action")
                .addParam("wpId", (Object) wantedId)
                .setRequestType(1)
                .setShowLoading(false)
                .setHandleError(false)
                .build();
        return request;
    }

    /**
     * The first argument i is sent under the key type. The paging values are passed through
     * unchanged.
     */
    public static BusinessRequest discoverGroupsRequest(int i, int pageNum, int pageSize) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://group/discover/index.action")
                .addParam("type",i)
                .addParam("pageNum",pageNum)
                .addParam("pageSize",pageSize)
                .setRequestType(1)
                .setShowLoading(false)
                .setHandleError(false)
                .build();
        return request;
    }

    /**
     * Pages the group index with caller-given pageNum and pageSize, silently.
     */
    public static BusinessRequest groupIndexRequest(int pageNum, int pageSize) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://group/index.action")
                .addParam("pageNum",pageNum)
                .addParam("pageSize",pageSize)
                .setRequestType(1)
                .setShowLoading(false)
                .setHandleError(false)
                .build();
        return request;
    }

    /**
     * Always sends pageSize and pageNum.
     */
    public static BusinessRequest dcTagListRequest(String searchKey,int pageNum, int pageSize, int isHot) {
        BusinessRequest.Builder builder = new BusinessRequest.Builder()
                .setUrl("msvr://dcTag/list.action")
                .addParam("pageSize",pageSize)
                .addParam("pageNum",pageNum)
                .setRequestType(1)
                .setShowLoading(false);
        // Exactly one filter is sent. isHot 1 adds status=1 and drops searchKey. Any other isHot
        // value adds q_name=searchKey, even when searchKey is null, and sends no status.
        if(isHot == 1){
            builder.addParam("status",isHot);
        }
        if(isHot != 1){
            builder.addParam("q_name", (Object) searchKey);
        }
        return builder.build();
    }

    /**
     * Reads SessionManager once into a local, so both coordinates come from the same instance.
     * dcId is sent under the key tid.
     */
    public static BusinessRequest dcInfoRequest(String dcId) {
        SessionManager sessionManager = SessionManager.getInstance();
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://dc/info.action")
                .setRequestType(1)
                .addParam("tid", (Object) dcId)
                .addParam("lat",sessionManager.getLatitude())
                .addParam("lon",sessionManager.getLongitude())
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Always sends pageNum and the current location as lat/lon.
     */
    public static BusinessRequest dcCommentListRequest(String dcId, int pageNum, boolean isMine) {
        BusinessRequest.Builder builder = new BusinessRequest.Builder();
        builder.setUrl("msvr://dcComment/list.action")
                .setRequestType(1)
                .addParam("pageNum",pageNum)
                .addParam("lat",SessionManager.getInstance().getLatitude())
                .addParam("lon",SessionManager.getInstance().getLongitude())
                .setShowLoading(false);
        // When isMine is true, dcId is sent as userId together with _withDc=true. Otherwise it is
        // sent as dcId. The same argument therefore means a user id in one case and an item id in
        // the other.
        if(isMine) {
            builder.addParam("_withDc", true);
            builder.addParam("userId", (Object) dcId);
        }else{
            builder.addParam("dcId", (Object) dcId);
        }
        return builder.build();
    }

    public static BusinessRequest dcListRequest(int dcType, String company, String profession,
                                                String friendId, String dcTag,
                                                long nextFlag, int direction,
                                                int pageSize, int pageNum) {
        BusinessRequest.Builder builder = new BusinessRequest.Builder().setUrl("peipei://dc/list.do").setRequestType(1)
                .addParam("pageNum", pageNum).addParam("pageSize", pageSize)
                .addParam("lat", SessionManager.getInstance().getLatitude())
                .addParam("lon", SessionManager.getInstance().getLongitude())
                .setShowLoading(false);
        // updatedFlag is sent only when direction is -1. For any other direction nextFlag is
        // dropped and direction alone is sent.
        if(direction == -1){
            builder.addParam("updatedFlag",nextFlag).addParam("direction",direction);
        }else{
            builder.addParam("direction",direction);
        }
        // A dcType of -1 means no _types filter. Each string filter is added only when non-empty.
        if (dcType != -1) {
            builder.addParam("_types", dcType);
        }
        // company is sent as q_tidBegin and profession as q_tidEnd. dcTag goes as q_tagId and
        // friendId as userId.
        if (!TextUtils.isEmpty(company)) {
            builder.addParam("q_tidBegin", (Object) company);
        }
        if (!TextUtils.isEmpty(profession)) {
            builder.addParam("q_tidEnd", (Object) profession);
        }
        if (!TextUtils.isEmpty(dcTag)) {
            builder.addParam("q_tagId", (Object) dcTag);
        }
        if (!TextUtils.isEmpty(friendId)) {
            builder.addParam("userId", (Object) friendId);
        }
        return builder.build();
    }

    /**
     * Always sends isAnon, notice, location, summary and contentType. The three lists are each
     * sent only when non-null and non-empty.
     */
    public static BusinessRequest createDcRequest(boolean isPublish,boolean autoSync,
                                                  List<String> localMedias,List<String> tagsIds,List<String> tagsName,
                                                  String content, int contentType) {
        // isAnon is 1 when isPublish is true. notice is 1 only when autoSync is true and isPublish
        // is false. For example, (true, true) gives isAnon=1 and notice=0, and (false, true) gives
        // isAnon=0 and notice=1.
        BusinessRequest.Builder builder = new BusinessRequest.Builder()
                .setUrl("msvr://dc/create.action")
                .addParam("isAnon",isPublish ? 1 : 0)
                .addParam("notice",(autoSync&& !isPublish) ? 1 : 0)
                .addParam("latitude",SessionManager.getInstance().getLatitude())
                .addParam(("longitude"), SessionManager.getInstance().getLongitude())
                .addParam("summary", (Object) content)
                .addParam("contentType", contentType)
                .setRequestType(1)
                .setShowLoading(false);
        // Joins ids with commas by adding a separator before every element after the first.
        // ["a","b","c"] becomes "a,b,c", and a single id is sent with no comma.
        if(tagsIds!=null && tagsIds.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String tagId:tagsIds){
                if(stringBuilder.length() > 0){
                    stringBuilder.append(",");
                }
                stringBuilder.append(tagId);
            }
            builder.addParam("tagIds", (Object) stringBuilder.toString());
        }
        // Tag names are joined the same way and sent as tagNames.
        if(tagsName!=null && tagsName.size() > 0) {
            StringBuilder tagNameBuilder = new StringBuilder();
            for (String tag:tagsName){
                if(tagNameBuilder.length() > 0){
                    tagNameBuilder.append(",");
                }
                tagNameBuilder.append(tag);
            }
            builder.addParam("tagNames", (Object) tagNameBuilder.toString());
        }
        // Media entries are joined the same way and sent as medias, so entries must not contain
        // commas themselves.
        if(localMedias!=null && localMedias.size() > 0){
            StringBuilder sb = new StringBuilder();
            for (String url:localMedias) {
                if(sb.length() >0){
                    sb.append(",");
                }
                sb.append(url);
            }
            builder.addParam("medias", (Object) sb.toString());
        }
        return builder.build();
    }

    /**
     * Takes latitude and longitude as arguments instead of reading SessionManager, and uses
     * request type 0.
     */
    public static BusinessRequest nearbyDcRequest(double lat, double lon, int pageNum, int pageSize) {
        BusinessRequest.Builder requestBuilder = new BusinessRequest.Builder().setUrl("msvr://dc/nearby.action")
                .addParam("pageSize", pageSize).addParam("pageNum", pageNum).addParam("latitude", lat).addParam("longitude", lon)
                .setRequestType(0).setShowLoading(false);
        return requestBuilder.build();    }

    /**
     * replyId is sent as commentId for the comment being answered. The new text goes as comment.
     */
    public static BusinessRequest createDcCommentRequest(String replyId, String reply,String dcId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://dcComment/create.action")
                .setRequestType(1)
                .addParam("commentId", (Object) replyId)
                .addParam("comment", (Object) reply)
                .addParam("dcId", (Object) dcId)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * showSelf chooses the URL: true posts to shareAll, false to share. Both send the id as tid.
     */
    public static BusinessRequest shareDcRequest(String dcId, boolean showSelf) {
        String apiUrl = showSelf ? "msvr://dc/shareAll.action" : "msvr://dc/share.action";
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl(apiUrl)
                .setRequestType(1)
                .addParam("tid", (Object) dcId)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * The argument, named dcId, is sent under the key commentId.
     */
    public static BusinessRequest likeComment(String dcId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://dcComment/like.action")
                .setRequestType(1)
                .addParam("commentId", (Object) dcId)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Deletes an item by sending its id as tid.
     */
    public static BusinessRequest deleteDcRequest(String dcId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://dc/delete.action")
                .setRequestType(1)
                .addParam("tid", (Object) dcId)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Deletes a comment, also sending its id under tid.
     */
    public static BusinessRequest deleteDcCommentRequest(String commentId) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://dcComment/delete.action")
                .setRequestType(1)
                .addParam("tid", (Object) commentId)
                .setShowLoading(false)
                .build();
        return request;
    }

    public static BusinessRequest searchDcRequest(String key) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("peipei://dc/search.do")
                .setRequestType(0)
                .addParam("key", (Object) key)
                .addParam("lat",SessionManager.getInstance().getLatitude())
                .addParam("lon", SessionManager.getInstance().getLongitude())
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Same search parameters as searchDcRequest, plus pageNum, for further pages of items.
     */
    public static BusinessRequest moreDcRequest(String key,int pageNum) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("peipei://dc/moredc.do")
                .setRequestType(0)
                .addParam("key", (Object) key)
                .addParam("lat",SessionManager.getInstance().getLatitude())
                .addParam("lon", SessionManager.getInstance().getLongitude())
                .addParam("pageNum", pageNum)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Same as moreDcRequest, but for the user results URL.
     */
    public static BusinessRequest moreDcUserRequest(String key,int pageNum) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("peipei://dc/moreuser.do")
                .setRequestType(0)
                .addParam("key", (Object) key)
                .addParam("lat",SessionManager.getInstance().getLatitude())
                .addParam("lon", SessionManager.getInstance().getLongitude())
                .addParam("pageNum", pageNum)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Pages the notice list with the caller's pageNum and pageSize.
     */
    public static BusinessRequest dcNoticeListRequest(int pageNum, int pageSize) {
        BusinessRequest request = new BusinessRequest.Builder().setUrl("msvr://dc/noticeList.action")
                .addParam("pageSize", pageSize).addParam("pageNum", pageNum)
                .setRequestType(1)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * tid is added only when noticeId is non-empty. Otherwise the clear request goes out with no
     * id param.
     */
    public static BusinessRequest clearRyNoticeRequest(String noticeId) {
        BusinessRequest.Builder builder = new BusinessRequest.Builder().setUrl("msvr://ryNotice/clear.action")
                .setRequestType(1)
                .setShowLoading(false);
        if(!TextUtils.isEmpty(noticeId)){
            builder.addParam("tid", (Object) noticeId);
        }
        return builder.build();
    }

    /**
     * Fetches counts for one user silently.
     */
    public static BusinessRequest dcUserCountRequest(String userId) {
        BusinessRequest request = new BusinessRequest.Builder().setUrl("msvr://dc/userCount.action")
                .addParam("userId", (Object) userId)
                .setRequestType(1)
                .setHandleError(false)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * referChat is sent unchanged under the key json, so the caller must pass already-serialised
     * text.
     */
    public static BusinessRequest chatCountRequest(String referChat) {
        BusinessRequest request = new BusinessRequest.Builder().setUrl("msvr://chat/count.action")
                .setRequestType(1)
                .addParam("json", (Object) referChat)
                .setHandleError(false)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * The three group edit factories share one URL. Each sends groupId plus a single field; this
     * one sends isPrivate, with loading off.
     */
    public static BusinessRequest editGroupRequest(String groupId, int isPrivate) {
        BusinessRequest request = new BusinessRequest.Builder().setUrl("msvr://group/edit.action")
                .setRequestType(1)
                .addParam("groupId", (Object) groupId)
                .addParam("isPrivate",isPrivate)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Sends only headImg as the changed field, with loading on.
     */
    public static BusinessRequest editGroupHeadImgRequest(String groupId,String headImg) {
        BusinessRequest request = new BusinessRequest.Builder().setUrl("msvr://group/edit.action")
                .setRequestType(1)
                .addParam("groupId", (Object) groupId)
                .addParam("headImg", (Object) headImg)
                .setShowLoading(true)
                .build();
        return request;    }

    /**
     * Sends only announcement as the changed field, with loading on.
     */
    public static BusinessRequest editGroupAnnouncementRequest(String groupId, String announcement) {
        BusinessRequest request = new BusinessRequest.Builder().setUrl("msvr://group/edit.action")
                .setRequestType(1)
                .addParam("groupId", (Object) groupId)
                .addParam("announcement", (Object) announcement)
                .setShowLoading(true)
                .build();
        return request;
    }

    /**
     * q_tidLevel is added before the URL and flags are set. It is sent only when tid is non-empty.
     */
    public static BusinessRequest industryLibRequest(String tid) {
        BusinessRequest.Builder builder = new BusinessRequest.Builder();
        if(!TextUtils.isEmpty(tid)){
            builder.addParam("q_tidLevel", (Object) tid);
        }
        return builder.setUrl("msvr://lib/industry.action")
                .setRequestType(1)
                .setShowLoading(false)
                .build();
    }

    /**
     * Has no params and uses request type 1, with loading off.
     */
    public static BusinessRequest commendPeiRequest() {
        BusinessRequest request = new BusinessRequest.Builder().setUrl("msvr://pei/commend.action")
                .setRequestType(1)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * Has no params and uses request type 1, with loading off.
     */
    public static BusinessRequest appStartInfoRequest() {
        BusinessRequest request = new BusinessRequest.Builder().setUrl("msvr://common/appStartInfo.action")
                .setRequestType(1)
                .setShowLoading(false)
                .build();
        return request;
    }

    /**
     * msgId is sent as cascadeId, reason as cause and detail as des. type is fixed at 1. No
     * loading or error flag is set, so both come from the builder defaults.
     */
    public static BusinessRequest editReportRequest(String msgId, int reason, String detail) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://report/edit.action")
                .setRequestType(1)
                .addParam("cascadeId", (Object) msgId)
                .addParam("cause",reason)
                .addParam("des", (Object) detail)
                .addParam("type",1)
                .build();
        return request;
    }

    /**
     * schoolName is sent as q_name even when null or empty, together with the caller's paging
     * values.
     */
    public static BusinessRequest schoolLibRequest(String schoolName, int pageNum, int pageSize) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://lib/school.action")
                .setRequestType(1)
                .addParam("pageNum",pageNum)
                .addParam("pageSize",pageSize)
                .addParam("q_name", (Object) schoolName)
                .build();
        return request;
    }

    /**
     * Has only a URL and request type 1. The loading and error flags come from the builder
     * defaults.
     */
    public static BusinessRequest groupCreatePreInfoRequest() {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://group/create/pre/info.action")
                .setRequestType(1)
                .build();
        return request;
    }
}
