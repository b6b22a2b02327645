/*
 * Models a user record that is stored in a local database through ORMLite's field annotations and
 * passed between Android components as a Parcelable. The Parcel constructor reads values in
 * exactly the order writeToParcel writes them, and CREATOR hands that constructor to the platform.
 * The photo album exists in two forms: userImg holds JSON array text and is persisted, while
 * mUserImages caches the parsed list, is filled lazily by getUserImgList, and is carried across
 * parcels. equals, hashCode and entityId all rest on userId, and the int constants give the codes
 * that relation, disturb and requestSource hold.
 */
package com.obvanor.hi7.hi7client.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.entity.base.IEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 用户（UserInfo）的实体类
 */
public class UserInfo implements Parcelable, IEntity {


    //无关系
    public static final int RELATION_NONE = 0;

    //发出请求
    public static final int RELATION_SEND_REQUEST = 1;

    //接收请求
    public static final int RELATION_RECEIVE_REQUEST = 2;

    //好友关系
    public static final int RELATION_FRIEND = 3;

    /**
     * Lies outside the 0 to 3 range used by the four relation constants above, so it cannot be
     * mistaken for any of them.
     */
    public static final int RELATION_NOT = -1;

    /**
     * SOURCE retention means the compiler discards this marker annotation, so it is never visible
     * at runtime. It declares no members and places no check on the values used here.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UserRelation {
    }

    /**
     * Grows through incrementIntimacy and is returned as the order value by entityOrder. It is not
     * written by writeToParcel, so an unparcelled copy starts again at 0.
     */
    @DatabaseField
    private int intimacy;

    //0:关闭   1：开启
    @DatabaseField
    private int disturb;

    @DatabaseField
    private String bubbleNumber;
    @DatabaseField
    private String canSearch;
    @DatabaseField
    private String clientToken;
    @DatabaseField
    private String dynamicsPhotos;
    @DatabaseField
    private String friendLimit;
    @DatabaseField
    private String headImg;
    @DatabaseField
    private String headImgPreview;
    @DatabaseField
    private String isTrueHeadimg;
    @DatabaseField
    private String lastLoginTime;
    @DatabaseField
    private String latitude;
    @DatabaseField
    private String longitude;
    @DatabaseField
    private String locationDesc;
    @DatabaseField
    private String loginName;
    @DatabaseField
    private String mobileNo;
    @DatabaseField
    private String nickName;
    @DatabaseField
    private String openKey;
    @DatabaseField
    private String phoneUniqueKey;
    @DatabaseField
    private String qrcodeUrl;
    @DatabaseField
    private String registerDate;
    /**
     * Holds one of the RELATION_ constants. A new instance starts at RELATION_NONE because int
     * fields default to 0.
     */
    @DatabaseField
    private int relation;

    /**
     * Read through getRemark and entityName. Both fall back to nickName when this value is null or
     * empty.
     */
    @DatabaseField
    private String remark;
    /**
     * Turned into display text by getRequestSourceText. It defaults to 0, which is the
     * SOURCE_FROM_CONTACTS code.
     */
    @DatabaseField
    private int requestSource;
    @DatabaseField
    private int status;
    @DatabaseField
    private String thirdPartyId;
    @DatabaseField
    private String thirdPartyToken;
    @DatabaseField
    private String thirdPartyType;
    @DatabaseField
    private String topicUrl;
    @DatabaseField
    private String userCategoryId;
    @DatabaseField
    private String userH2Value;
    /**
     * ORMLite uses this column as the row id, so rows are keyed by user id. equals and hashCode
     * compare the same value, which keeps identity in memory consistent with the database.
     */
    @DatabaseField(id = true)
    private String userId;
    @DatabaseField
    private String userMood;
    @DatabaseField
    private String userPhizEndTime;
    @DatabaseField
    private String userPhizId;
    @DatabaseField
    private String userPoints;
    @DatabaseField
    private String userPraise;
    @DatabaseField
    private String userPwd;
    @DatabaseField
    private String userSex;
    @DatabaseField
    private String userSort;
    @DatabaseField
    private String userSource;
    @DatabaseField
    private String userVcr;
    @DatabaseField
    private String imAccount;//IM账户


    /**
     * These four profile fields are stored in the database but are not written by writeToParcel,
     * so they are null in an unparcelled copy. The same holds for profilePercentage and for the
     * fields from tag to company.
     */
    @DatabaseField
    private String birthday;// 生日
    @DatabaseField
    private String profession;// 职业
    @DatabaseField
    private String city;// 城市
    @DatabaseField
    private String regionName;// 地理位置

    @DatabaseField
    private String profilePercentage;

    public String getProfilePercentage() {
        return profilePercentage;
    }

    public void setProfilePercentage(String profilePercentage) {
        this.profilePercentage = profilePercentage;
    }

    /**
     * Holds JSON array text of album image strings. It is the persisted form, and getUserImgList
     * parses it into mUserImages.
     */
    @DatabaseField
    private String userImg;// 自己的相册
    /**
     * Not a DatabaseField, so it is never stored. It is a cache that setUserImg(String) clears and
     * getUserImgList fills, and setUserImg(ArrayList) and the Parcel constructor can also set it
     * directly.
     */
    private ArrayList<String> mUserImages;// 相册list

    public String getUserImg() {
        return userImg;
    }

    /**
     * Drops the cached list so that the next getUserImgList parses the new text instead of
     * returning entries from the old value.
     */
    public void setUserImg(String userImgString) {
        this.userImg = userImgString;
        this.mUserImages = null;
    }

    /**
     * Returns the cached list when one exists; otherwise it parses userImg as a JSON array and
     * caches the result. For userImg ["a.jpg","b.jpg"], the first call returns a two-element list
     * and later calls return that same instance. Changes a caller makes to the returned list
     * therefore appear in later calls and in the next parcel.
     */
    public ArrayList<String> getUserImgList() {
        ArrayList<String> imgList = mUserImages;
        // After unparcelling, mUserImages holds the parcelled list when one was written, so this
        // returns it and does not parse userImg.
        if (null == imgList && !TextUtils.isEmpty(userImg)) {
            try {
                String imgs = userImg;
                // Text that is not a JSON array throws here, and the empty catch leaves imgList
                // null.
                JSONArray array = new JSONArray(imgs);
                imgList = new ArrayList<String>();
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    // optString turns each element into text, so a non-string element such as a
                    // number is kept as its text form and not dropped.
                    imgList.add(array.optString(i, ""));
                }
            } catch (Exception e) {
            }
        }
        // Stores the result only after a successful parse or when a cache already existed. For
        // empty or malformed userImg, a fresh empty list is returned without caching it, so the
        // text is parsed again on the next call.
        if (null != imgList) {
            this.mUserImages = imgList;
        } else {
            imgList = new ArrayList<String>();
        }
        return imgList;
    }

    /**
     * Replaces only the cache. userImg keeps its old JSON text, so getUserImg and the database
     * column do not reflect this list. A null argument becomes an empty list, after which
     * getUserImgList returns empty without parsing userImg.
     */
    public void setUserImg(ArrayList<String> userImg) {
        if (null != userImg) {
            this.mUserImages = userImg;
        } else {
            this.mUserImages = new ArrayList<String>();
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface UserDisturb {
    }
    public static final int DISTURB_CLOSE = 0;
    public static final int DISTURB_OPEN = 1;


    public String getImAccount() {
        return imAccount;
    }

    public void setImAccount(String imAccount) {
        this.imAccount = imAccount;
    }

    public int getDisturb() {
        return disturb;
    }

    public void setDisturb(int disturb) {
        this.disturb = disturb;
    }

    @DatabaseField
    private String tag;
    @DatabaseField
    private String hobbyBook;                //喜欢的书
    @DatabaseField
    private String hobbyMusic;            //喜欢的音乐
    @DatabaseField
    private String hobbyMovie;                //喜欢的电影
    @DatabaseField
    private String age;                    //年龄
    @DatabaseField
    private String regionId;
    @DatabaseField
    private String industryId;
    @DatabaseField
    private String schoolName;
    @DatabaseField
    private String horoscope;                //星座
    @DatabaseField
    private String company;                // 单位 (工作地点)

    public String getBubbleNumber() {
        return bubbleNumber;
    }

    public void setBubbleNumber(String bubbleNumber) {
        this.bubbleNumber = bubbleNumber;
    }

    public String getCanSearch() {
        return canSearch;
    }

    public void setCanSearch(String canSearch) {
        this.canSearch = canSearch;
    }

    public String getClientToken() {
        return clientToken;
    }

    public void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }

    public String getDynamicsPhotos() {
        return dynamicsPhotos;
    }

    public void setDynamicsPhotos(String dynamicsPhotos) {
        this.dynamicsPhotos = dynamicsPhotos;
    }

    public String getFriendLimit() {
        return friendLimit;
    }

    public void setFriendLimit(String friendLimit) {
        this.friendLimit = friendLimit;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getHeadImgPreview() {
        return headImgPreview;
    }

    public void setHeadImgPreview(String headImgPreview) {
        this.headImgPreview = headImgPreview;
    }

    public String getIsTrueHeadimg() {
        return isTrueHeadimg;
    }

    public void setIsTrueHeadimg(String isTrueHeadimg) {
        this.isTrueHeadimg = isTrueHeadimg;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLocationDesc() {
        return locationDesc;
    }

    public void setLocationDesc(String locationDesc) {
        this.locationDesc = locationDesc;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOpenKey() {
        return openKey;
    }

    public void setOpenKey(String openKey) {
        this.openKey = openKey;
    }

    public String getPhoneUniqueKey() {
        return phoneUniqueKey;
    }

    public void setPhoneUniqueKey(String phoneUniqueKey) {
        this.phoneUniqueKey = phoneUniqueKey;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public void setQrcodeUrl(String qrcodeUrl) {
        this.qrcodeUrl = qrcodeUrl;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    /**
     * Falls back to nickName when remark is null or empty. For example, remark "" with nickName
     * "nick" returns "nick"; the result is null only when the chosen field is null.
     */
    public String getRemark() {
        return TextUtils.isEmpty(remark) ? nickName : remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getRequestSource() {
        return requestSource;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    /**
     * Looks up the text for requestSource in the application's string resources, so
     * Application.getInstance() must already return an instance. Code 8, and any value not listed,
     * falls to the default resource. A new instance, whose requestSource is 0, gets the
     * SOURCE_FROM_CONTACTS text.
     */
    public String getRequestSourceText() {
        String source = "";
        switch (getRequestSource()) {
            case UserInfo.SOURCE_FROM_SEARCH:
                source = Application.getInstance().getString(R.string.app_020);
                break;
            case UserInfo.SOURCE_FROM_GROUP:
                source = Application.getInstance().getString(R.string.app_021);
                break;
            case UserInfo.SOURCE_FROM_FRIEND_CARD:
                source = Application.getInstance().getString(R.string.app_022);
                break;
            case UserInfo.SOURCE_FROM_SEARCH_ID:
                source = Application.getInstance().getString(R.string.app_023);
                break;
            case UserInfo.SOURCE_FROM_PEIPEI:
                source = Application.getInstance().getString(R.string.app_027);
                break;
            case UserInfo.SOURCE_FROM_BOTTLE:
                source = Application.getInstance().getString(R.string.app_028);
                break;
            case UserInfo.SOURCE_FROM_ANONYMOUS_GROUP:
                source =  Application.getInstance().getString(R.string.app_032);
                break;
            case UserInfo.SOURCE_FROM_WANTED:
                source = Application.getInstance().getString(R.string.app_024);
                break;
            case UserInfo.SOURCE_FROM_FORUM:
                source = Application.getInstance().getString(R.string.app_025);
                break;
            case UserInfo.SOURCE_FROM_CONTACTS:
                source =  Application.getInstance().getString(R.string.app_019);
                break;
            default:
                source = Application.getInstance().getString(R.string.app_026);
        }
        return source;
    }

    public void setRequestSource(int requestSource) {
        this.requestSource = requestSource;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getThirdPartyId() {
        return thirdPartyId;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    public String getThirdPartyToken() {
        return thirdPartyToken;
    }

    public void setThirdPartyToken(String thirdPartyToken) {
        this.thirdPartyToken = thirdPartyToken;
    }

    public String getThirdPartyType() {
        return thirdPartyType;
    }

    public void setThirdPartyType(String thirdPartyType) {
        this.thirdPartyType = thirdPartyType;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public void setTopicUrl(String topicUrl) {
        this.topicUrl = topicUrl;
    }

    public String getUserCategoryId() {
        return userCategoryId;
    }

    public void setUserCategoryId(String userCategoryId) {
        this.userCategoryId = userCategoryId;
    }

    public String getUserH2Value() {
        return userH2Value;
    }

    public void setUserH2Value(String userH2Value) {
        this.userH2Value = userH2Value;
    }

    public String getUserMood() {
        return userMood;
    }

    public void setUserMood(String userMood) {
        this.userMood = userMood;
    }

    public String getUserPhizEndTime() {
        return userPhizEndTime;
    }

    public void setUserPhizEndTime(String userPhizEndTime) {
        this.userPhizEndTime = userPhizEndTime;
    }

    public String getUserPhizId() {
        return userPhizId;
    }

    public void setUserPhizId(String userPhizId) {
        this.userPhizId = userPhizId;
    }

    public String getUserPoints() {
        return userPoints;
    }

    public void setUserPoints(String userPoints) {
        this.userPoints = userPoints;
    }

    public String getUserPraise() {
        return userPraise;
    }

    public void setUserPraise(String userPraise) {
        this.userPraise = userPraise;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getUserSort() {
        return userSort;
    }

    public void setUserSort(String userSort) {
        this.userSort = userSort;
    }

    public String getUserSource() {
        return userSource;
    }

    public void setUserSource(String userSource) {
        this.userSource = userSource;
    }

    public String getUserVcr() {
        return userVcr;
    }

    public void setUserVcr(String userVcr) {
        this.userVcr = userVcr;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     * Adds count to intimacy, so a negative count lowers it. The int sum wraps on overflow:
     * Integer.MAX_VALUE plus 1 becomes Integer.MIN_VALUE.
     */
    public void incrementIntimacy(int count) {
        this.intimacy += count;
    }

    public int getIntimacy() {
        return intimacy;
    }

    public void setIntimacy(int intimacy) {
        this.intimacy = intimacy;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public String getHobbyBook() {
        return hobbyBook;
    }

    public void setHobbyBook(String hobbyBook) {
        this.hobbyBook = hobbyBook;
    }

    public String getIndustryId() {
        return industryId;
    }

    public void setIndustryId(String industryId) {
        this.industryId = industryId;
    }

    public String getHoroscope() {
        return horoscope;
    }

    public void setHoroscope(String horoscope) {
        this.horoscope = horoscope;
    }

    public String getHobbyMusic() {
        return hobbyMusic;
    }

    public void setHobbyMusic(String hobbyMusic) {
        this.hobbyMusic = hobbyMusic;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }


    public String getHobbyMovie() {
        return hobbyMovie;
    }

    public void setHobbyMovie(String hobbyMovie) {
        this.hobbyMovie = hobbyMovie;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    @Override
    public int describeContents() {
        // 0 declares that writeToParcel writes no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here is the parcel format, and the Parcel constructor reads the same
        // fields in the same order with matching readString and readInt calls. A field must be
        // added, removed or moved in both places together, or every later value lands in the wrong
        // field. Fields not listed here, such as intimacy, disturb, birthday, profilePercentage,
        // tag and the hobby fields, are not carried.
        dest.writeString(this.bubbleNumber);
        dest.writeString(this.canSearch);
        dest.writeString(this.clientToken);
        dest.writeString(this.dynamicsPhotos);
        dest.writeString(this.friendLimit);
        dest.writeString(this.headImg);
        dest.writeString(this.headImgPreview);
        dest.writeString(this.isTrueHeadimg);
        dest.writeString(this.lastLoginTime);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.locationDesc);
        dest.writeString(this.loginName);
        dest.writeString(this.mobileNo);
        dest.writeString(this.nickName);
        dest.writeString(this.openKey);
        dest.writeString(this.phoneUniqueKey);
        dest.writeString(this.qrcodeUrl);
        dest.writeString(this.registerDate);
        dest.writeInt(this.relation);
        dest.writeString(this.remark);
        dest.writeInt(this.requestSource);
        dest.writeInt(this.status);
        dest.writeString(this.thirdPartyId);
        dest.writeString(this.thirdPartyToken);
        dest.writeString(this.thirdPartyType);
        dest.writeString(this.topicUrl);
        dest.writeString(this.userCategoryId);
        dest.writeString(this.userH2Value);
        dest.writeString(this.userId);
        dest.writeString(this.userMood);
        dest.writeString(this.userPhizEndTime);
        dest.writeString(this.userPhizId);
        dest.writeString(this.userPoints);
        dest.writeString(this.userPraise);
        dest.writeString(this.userPwd);
        dest.writeString(this.userSex);
        dest.writeString(this.userSort);
        dest.writeString(this.userSource);
        dest.writeString(this.userVcr);
        dest.writeString(this.imAccount);
        dest.writeString(this.userImg);
        // Writes the cached list even when it only mirrors userImg, so the receiver gets the list
        // without parsing it again. A null cache is written as null.
        dest.writeStringList(this.mUserImages);
    }

    /**
     * ORMLite builds the rows it reads through a no-argument constructor and then fills the
     * annotated fields.
     */
    public UserInfo() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them. Fields it does not read keep Java
     * defaults: 0 for intimacy and disturb, and null for the String fields.
     */
    protected UserInfo(Parcel in) {
        this.bubbleNumber = in.readString();
        this.canSearch = in.readString();
        this.clientToken = in.readString();
        this.dynamicsPhotos = in.readString();
        this.friendLimit = in.readString();
        this.headImg = in.readString();
        this.headImgPreview = in.readString();
        this.isTrueHeadimg = in.readString();
        this.lastLoginTime = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.locationDesc = in.readString();
        this.loginName = in.readString();
        this.mobileNo = in.readString();
        this.nickName = in.readString();
        this.openKey = in.readString();
        this.phoneUniqueKey = in.readString();
        this.qrcodeUrl = in.readString();
        this.registerDate = in.readString();
        this.relation = in.readInt();
        this.remark = in.readString();
        this.requestSource = in.readInt();
        this.status = in.readInt();
        this.thirdPartyId = in.readString();
        this.thirdPartyToken = in.readString();
        this.thirdPartyType = in.readString();
        this.topicUrl = in.readString();
        this.userCategoryId = in.readString();
        this.userH2Value = in.readString();
        this.userId = in.readString();
        this.userMood = in.readString();
        this.userPhizEndTime = in.readString();
        this.userPhizId = in.readString();
        this.userPoints = in.readString();
        this.userPraise = in.readString();
        this.userPwd = in.readString();
        this.userSex = in.readString();
        this.userSort = in.readString();
        this.userSource = in.readString();
        this.userVcr = in.readString();
        this.imAccount = in.readString();
        this.userImg = in.readString();
        // createStringArrayList returns null when a null list was written, so userImg is still
        // parsed later in that case.
        // Reads the list written last by writeToParcel.
        this.mUserImages = in.createStringArrayList();
    }

    /**
     * The platform looks up this static CREATOR field to rebuild UserInfo objects from a Parcel.
     * newArray supplies typed arrays when arrays of users are unparcelled.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * Two users are equal when their userIds match as text, including when both are null. A
     * non-UserInfo argument falls to Object.equals and is never equal, since it cannot be this
     * object.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UserInfo) {
            return TextUtils.equals(((UserInfo) obj).getUserId(), userId);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal userIds give equal hashes, and a null userId hashes to 0, just as
        // all users with a null id compare equal.
        return userId == null ? 0 : userId.hashCode();
    }

    @Override
    public String entityId() {
        return userId;
    }

    @Override
    public String entityName() {
        // Uses the same fallback as getRemark, returning nickName when remark is null or empty.
        return TextUtils.isEmpty(remark) ? nickName : remark;
    }

    @Override
    public String entityDescription() {
        return userMood;
    }

    @Override
    public String entityImage() {
        return headImg;
    }

    @Override
    public short entitySort() {
        // Every user returns the same sort value 0.
        return 0;
    }

    @Override
    public long entityOrder() {
        // Returns intimacy widened to long, so the order follows the count kept by
        // incrementIntimacy and setIntimacy.
        return intimacy;
    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestSource {
    }

    public static final int SOURCE_FROM_CONTACTS = 0;
    public static final int SOURCE_FROM_SEARCH = 1;
    public static final int SOURCE_FROM_GROUP = 2;
    public static final int SOURCE_FROM_FRIEND_CARD = 3;
    public static final int SOURCE_FROM_SEARCH_ID = 4;
    public static final int SOURCE_FROM_PEIPEI = 5;
    public static final int SOURCE_FROM_BOTTLE = 6;
    public static final int SOURCE_FROM_ANONYMOUS_GROUP = 7;

    /**
     * 8 has no constant, so a stored 8 reaches the default branch of getRequestSourceText.
     */
    public static final int SOURCE_FROM_WANTED = 9;

    public static final int SOURCE_FROM_FORUM = 10;

    //用户性别
    public static final String SEX_MALE = "1";
    /**
     * Stored as strings so they compare directly with the String userSex field, for example
     * SEX_MALE.equals(getUserSex()).
     */
    public static final String SEX_FEMALE = "0";

}
