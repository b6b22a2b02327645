/*
 * Holds the signed-in account's profile and persists it through a UserDataDao, which is created
 * lazily on first use and closed when the object is finalized. save() flattens the fields into one
 * JSONObject stored under the numeric user id, and load(id) reads that object back after reset(),
 * so the two key sets must stay identical. Several setters write through with save() once their
 * field already had a value, while setUserId bumps a version counter. The same store also keeps
 * per-user key/value extras. The class also builds per-user cache directories and loads the avatar
 * through Glide.
 */
package com.obvanor.hi7.hi7client.session;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.obvanor.hi7.foundation.app.EventBusEvent;
import com.obvanor.hi7.foundation.io.Path;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.database.UserDataDao;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo2 {

	private UserDataDao store;

	/**
	 * Closes the store only when the garbage collector finalizes this object; no other method in
	 * the class closes it.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (store != null) {
			store.close();
		}
	}

	private int userChannel;
	private String userId;
	/**
	 * Counts user id changes made through setUserId; save() does not persist it, so every new
	 * instance starts at 0.
	 */
	private long version;
	private String userName;
	/**
	 * Set to true by reset() and to false by a successful load(); an instance that was never reset
	 * or loaded keeps the default false.
	 */
	private boolean fresh;
	private String nickName;
	/**
	 * -1 marks an unset sex; setSex uses it to decide whether to save, and getSexLabel treats it
	 * like any non-zero value.
	 */
	private int sex = -1;
	private String token;
	private String avatar;
	private String avatarPreview;
	private String mobileNumber;
	private String intro;
	private int loginType;
	//hi7聊天号
	private String hi7Number;
	private String area;
	/**
	 * Replaced by a new instance in reset() and load(); save() stores its toJson() under
	 * "Settings".
	 */
	private NotificationSettings settings = new NotificationSettings();
	private String imToken;
	private String imAccount;

	/**
	 * Optional nested profile; it is null after reset() and when the stored JSON is missing or
	 * unparsable.
	 */
	private PeipeiInfo peipeiInfo;

	/**
	 * Value holder for a nested JSON object; fromJson and toJsonString use the same eight keys, so
	 * the string saved under "PeipeiJson" round-trips through save() and load().
	 */
	public static class PeipeiInfo {

		private String createDate;
		private String updateDate;
		private int filterAddress;
		private int isDelete;
		private String photo;
		private int status;
		private String distance;
		private String nickName;

		/**
		 * Missing keys become "" for strings and 0 for ints through optString/optInt, so a round
		 * trip turns a null string field into an empty one.
		 */
		public static PeipeiInfo fromJson(JSONObject json) {
			PeipeiInfo peipeiInfo = new PeipeiInfo();
			peipeiInfo.setCreateDate(json.optString("createDate"));
			peipeiInfo.setUpdateDate(json.optString("updateDate"));
			peipeiInfo.setFilterAddress(json.optInt("filterAddress"));
			peipeiInfo.setIsDelete(json.optInt("isDelete"));
			peipeiInfo.setPhoto(json.optString("photo"));
			peipeiInfo.setStatus(json.optInt("status"));
			peipeiInfo.setDistance(json.optString("distance"));
			peipeiInfo.setNickName(json.optString("nickName"));
			return peipeiInfo;
		}

		/**
		 * Returns null when data is not valid JSON, after printing the stack trace; load() then
		 * stores that null.
		 */
		public static PeipeiInfo fromJsonString(String data) {
			PeipeiInfo peipeiInfo = null;
			try {
				peipeiInfo = fromJson(new JSONObject(data));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return peipeiInfo;
		}

		/**
		 * Null string fields are left out because JSONObject.put removes a key when given null; ""
		 * is returned if building the object fails.
		 */
		public String toJsonString() {
			String result = "";
			try {
				JSONObject json = new JSONObject();
				json.put("createDate", createDate);
				json.put("updateDate", updateDate);
				json.put("filterAddress", filterAddress);
				json.put("isDelete", isDelete);
				json.put("photo", photo);
				json.put("status", status);
				json.put("distance", distance);
				json.put("nickName", nickName);
				result = json.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		public String getCreateDate() {
			return createDate;
		}

		public void setCreateDate(String createDate) {
			this.createDate = createDate;
		}

		public String getUpdateDate() {
			return updateDate;
		}

		public void setUpdateDate(String updateDate) {
			this.updateDate = updateDate;
		}

		public int getFilterAddress() {
			return filterAddress;
		}

		public void setFilterAddress(int filterAddress) {
			this.filterAddress = filterAddress;
		}

		public int getIsDelete() {
			return isDelete;
		}

		public void setIsDelete(int isDelete) {
			this.isDelete = isDelete;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getDistance() {
			return distance;
		}

		public void setDistance(String distance) {
			this.distance = distance;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}


	}

	public PeipeiInfo getPeipeiInfo() {
		return peipeiInfo;
	}

	public void setPeipeiInfo(PeipeiInfo peipeiInfo) {
		this.peipeiInfo = peipeiInfo;
	}

	/**
	 * Restores signed-out defaults and marks the object fresh. userId is written directly rather
	 * than through setUserId, so version is not bumped here; intro, imToken, mobileNumber,
	 * hi7Number, area, loginType and the store keep their previous values.
	 */
	public UserInfo2 reset() {
		userChannel = 0;
		userId = "0";
		userName = "";
		fresh = true;
		nickName = "";
		sex = -1;
		token = "";
		avatar = "";
		imAccount = "";
		avatarPreview = "";
		settings = new NotificationSettings();
		peipeiInfo = null;
		return this;
	}

	/**
	 * The keys written here must match those read in load(), including the lowercase "loginType"
	 * and "imAccount". Null fields end up absent, so load() falls back to its defaults for them.
	 */
	public synchronized void save() {
		ensureStore();

		JSONObject data = new JSONObject();
		try {
			data.put("UserChannel", userChannel);
			data.put("UserId", userId);
			data.put("UserName", userName);
			data.put("NickName", nickName);
			data.put("Sex", sex);
			data.put("Token", token);
			data.put("Avatar", avatar);
			data.put("Intro", intro);
			data.put("loginType", loginType);
			data.put("IMToken", this.imToken);
			data.put("AvatarPreview", avatarPreview);
			data.put("MobileNumber", mobileNumber);
			data.put("Hi7Number", hi7Number);
			data.put("Area", area);
			data.put("imAccount", imAccount);
			if (peipeiInfo != null) {
				data.put("PeipeiJson", peipeiInfo.toJsonString());
			}
			if (settings != null) {
				data.put("Settings", settings.toJson());
			}
		} catch (Exception ex) {
		}

		// An exception while filling data is swallowed above, so whatever keys were added are
		// still saved. The record is keyed by str2Long(userId), and load(long) must be given that
		// same number to find it.
		store.saveUserData(StringUtils.str2Long(userId), data);
	}

	/**
	 * Returns false and changes nothing when the store has no record for userId. Otherwise reset()
	 * runs first and empties userName, nickName and avatar and sets sex to -1, so the
	 * write-through setters below take their no-save branch and save() does not fire mid-load.
	 */
	public synchronized boolean load(long userId) {
		ensureStore();

		boolean result = false;
		JSONObject data = store.getUserData(userId);
		if (data != null) {
			reset();

			setUserChannel(data.optInt("UserChannel"));
			// reset() left userId as "0", so this call increments version whenever the stored id
			// differs from "0", even when the same user is reloaded; a missing UserId key falls
			// back to the argument.
			setUserId(data.optString("UserId", String.valueOf(userId)));
			setUserName(data.optString("UserName", ""));
			setNickName(data.optString("NickName", ""));
			setSex(data.optInt("Sex", -1));
			setToken(data.optString("Token", ""));
			setAvatar(data.optString("Avatar", ""));
			setIntro(data.optString("Intro", ""));
			setLoginType(data.optInt("loginType"));
			setImToken(data.optString("IMToken", ""));
			setAvatarPreview(data.optString("AvatarPreview", ""));
			setMobileNumber(data.optString("MobileNumber", ""));
			setHi7Number(data.optString("Hi7Number", ""));
			setArea(data.optString("Area", ""));
			setImAccount(data.optString("imAccount", ""));

			String peipeiJson = data.optString("PeipeiJson");
			// Only a non-empty stored string is parsed; otherwise peipeiInfo stays null from
			// reset().
			if (!TextUtils.isEmpty(peipeiJson)) {
				setPeipeiInfo(PeipeiInfo.fromJsonString(peipeiJson));
			}

			settings = new NotificationSettings().applyJson(data.optJSONObject("Settings"));

			// Cleared only here, so fresh stays true only for an object that was reset and has not
			// been loaded since.
			fresh = false;
			result = true;
		}

		return result;
	}
    //加载图片到指定的ImageView
    public void loadAvatar(@android.support.annotation.NonNull ImageView avatarView) {
        // An empty or null avatar shows the bundled default image without starting Glide.
        if (TextUtils.isEmpty(getAvatar())) {
            avatarView.setImageResource(R.drawable.default_avatar);
        } else {
            final String avatarUrl;
            String imageUrl = getAvatar();

            // A single leading slash is dropped before resolving; for example, "/img/a.jpg"
            // becomes "img/a.jpg".
            if (imageUrl.startsWith("/")) {
                imageUrl = imageUrl.substring(1);
            }
            avatarUrl = BusinessRequest.resolveImageUrl(imageUrl);

            // The raw avatar string is the cache signature, so Glide reuses a cached image only
            // while the avatar value is unchanged; the default image covers both loading and
            // failure.
            Glide.with(Application.getInstance())
                    .load(avatarUrl)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .signature(new StringSignature(this.getAvatar()))
                    .into(avatarView);
        }
    }
    //加载 sd卡上指定文件
	public void loadAvatarFile(@android.support.annotation.NonNull String filePath, @android.support.annotation.NonNull ImageView avatarView) {
		// Loads a local file rather than a URL but signs the request with the current avatar
		// value; String.valueOf turns a null avatar into "null" instead of passing null.
		Glide.with(Application.getInstance())
				.load(new File(filePath))
				.placeholder(R.drawable.default_avatar)
				.error(R.drawable.default_avatar)
				.signature(new StringSignature(String.valueOf(this.getAvatar())))
				.into(avatarView);
	}

	/**
	 * Synchronized so that concurrent first calls create only one UserDataDao; every store access
	 * in the class (save, load and the extras) calls this first.
	 */
	private synchronized void ensureStore() {
		if (store == null) {
			store = new UserDataDao();
		}
	}

	/**
	 * @Description 获取通知设置
	 */
	public NotificationSettings getSettings() {
		return settings;
	}


	/**
	 * @Description 获取用户Id long值
	 */
	public long getUserIdAsLong() {
		// Parsed with StringUtils.str2Long on every call, which is the same conversion save() uses
		// for the record key.
		return StringUtils.str2Long(userId);
	}

	/**
	 * @Description 获取用户Id
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @Description 设置用户id
	 */
	public UserInfo2 setUserId(String userId) {
		// TextUtils.equals treats two nulls as equal, so only a real change bumps version; for
		// example, "0" to "42" adds one and "42" to "42" adds none.
		if (!TextUtils.equals(this.userId, userId)) {
			version++;
		}
		this.userId = userId;
		return this;
	}

	/**
	 * 账户版本：换了用户（用户id变化）就加一，用来作废按用户缓存的数据
	 */
	public long getVersion() {
		return version;
	}

	/**
	 * @Description 获取用户名
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @Description 设置用户名
	 *
	 */
	public UserInfo2 setUserName(String userName) {

		// Saves only if a non-empty name was already present; setting the first name after reset()
		// or during load() just assigns it. Each save writes every field, not only this one.
		if(!TextUtils.isEmpty(this.userName)){
			this.userName = userName;
			this.save();
		}else{
			this.userName = userName;
		}

		return this;
	}

	/**
	 * @Description 获取用户昵称
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * @Description 设置用户昵称
	 */
	public UserInfo2 setNickName(String nickName) {

		// Same write-through rule as setUserName, decided by whether a nickname was already set.
		if(!TextUtils.isEmpty(this.nickName)){
			this.nickName = nickName;
			this.save();
		}else {
			this.nickName = nickName;
		}
		return this;
	}

	/**
	 * @Description 设置用户频道
	 */
	public UserInfo2 setUserChannel(int userChannel) {
		this.userChannel = userChannel;
		return this;
	}

	/**
	 * @Description 获取用户频道
	 */
	public int getUserChannel() {
		return userChannel;
	}

	/**
	 * @Description 获取用户性别
	 */
	public int getSex() {
		return sex;
	}

	/**
	 * @Description 设置性别
	 */
	public UserInfo2 setSex(int sex) {
		// -1 is the unset marker from reset(), so only changing an already known sex triggers
		// save().
		if(this.sex != -1){
			this.sex = sex;
			this.save();
		}else {
			this.sex = sex;
		}
		return this;
	}

	/**
	 * @Description 获取性别标签
	 */
	@NonNull
	public String getSexLabel() {
		// 0 maps to the woman label; every other value, including the unset -1, maps to man.
		if (sex == 0) {
			return Application.getInstance().getString(R.string.woman);
		} else {
			return Application.getInstance().getString(R.string.man);
		}
	}

	/**
	 * @Description 获取用户token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * @Description 设置用户token
	 */
	public UserInfo2 setToken(String token) {
		this.token = token;
		return this;
	}

	/**
	 * @Description 获取头像
	 */
	@Nullable
	public String getAvatar() {
		return avatar;
	}

	/**
	 * @Description 设置头像
	 */
	public UserInfo2 setAvatar(@Nullable String avatar) {
		// Same rule as setUserName: save() runs only when an avatar was already set.
		if(!TextUtils.isEmpty(this.avatar)){
			this.avatar = avatar;
			this.save();
		}else {
			this.avatar = avatar;
		}

		return this;
	}

	/**
	 * @description 是否登录了
	 */
	public boolean isLoggedIn() {
		// Only phone, QQ and WeChat logins count; NONE, CUSTOM and TEMP all return false.
		int loginType = this.getLoginType();
		return loginType == LOGIN_TYPE_PHONE || loginType == LOGIN_TYPE_QQ || loginType == LOGIN_TYPE_WECHAT;
	}

	/**
	 * @Description 获取简介
	 */
	public String getIntro() {
		return intro;
	}

	/**
	 * @Description 设置简介
	 */
	public UserInfo2 setIntro(String intro) {
		this.intro = intro;
		return this;
	}

	/**
	 * @Description 是否是新账号
	 */
	public boolean isFresh() {
		return fresh;
	}

	/**
	 * @Description 获取登录类型
	 *
	 */
	@LoginType
	public int getLoginType() {
		return loginType;
	}

	/**
	 * @Description 设置登录类型
	 *
	 */
	public UserInfo2 setLoginType(@LoginType int loginType) {
		this.loginType = loginType;
		return this;
	}

	/**
	 * 获取IM账号
	 */
	public String getImAccount() {
		return this.imAccount;
	}

	/**
	 * 设置IM账号
	 */
	public void setImAccount(String imAccount) {
		this.imAccount = imAccount;
	}

	/**
	 * 获取IM的登陆token
	 */
	@Nullable
	public String getImToken() {
		return this.imToken;
	}

	/**
	 * 设置IM的登陆token
	 */
	public void setImToken(@Nullable String imToken) {
		this.imToken = imToken;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getAvatarPreview() {
		return avatarPreview;
	}

	public void setAvatarPreview(String avatarPreview) {
		this.avatarPreview = avatarPreview;
	}

	public String getHi7Number() {
		return hi7Number;
	}

	public void setHi7Number(String hi7Number) {
		this.hi7Number = hi7Number;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	/**
	 * @Description 缓存key-->value 数据
	 */
	public synchronized void putCacheObject(@NonNull String key, @Nullable Object value) {
		ensureStore();
		// Extras are keyed by the userId string rather than its long form, so each user's entries
		// stay apart and changing userId changes the visible set.
		store.saveExtra(userId, key, value);
	}

	/**
	 * @Description 根据Key获取缓存数据
	 */
	@Nullable
	public Object getCacheObject(String key) {
		return getCacheObjectOrDefault(key, null);
	}

	/**
	 * @Description 根据key获取缓存数据
	 */
	@Nullable
	public Object getCacheObjectOrDefault(String key, Object defaultValue) {
		ensureStore();
		// Falls back to defaultValue only when the store returns null, so a stored null and a
		// missing key look the same to callers.
		Object result = store.getExtra(userId, key);
		if (result == null) {
			result = defaultValue;
		}
		return result;
	}

	// Other names callers use for the members above.
	public void put(@NonNull String key, @Nullable Object value) { putCacheObject(key, value); }
	public void putValue(@NonNull String key, @Nullable Object value) { putCacheObject(key, value); }
	/** Records a marker the next screen reads back with getValue(key), e.g. ("changpwd", page). */
	public void onEvent(@NonNull String key, @Nullable String value) { putCacheObject(key, value); }
	@Nullable
	public Object get(String key, Object defaultValue) { return getCacheObjectOrDefault(key, defaultValue); }
	@Nullable
	public Object getValue(String key, Object defaultValue) { return getCacheObjectOrDefault(key, defaultValue); }
	/**
	 * The cast requires the stored value to be a String or null; any other stored type makes this
	 * throw ClassCastException.
	 */
	@Nullable
	public String getValue(String key) { return (String) getCacheObject(key); }
	public String getMobile() { return getMobileNumber(); }
	public String getUid() { return getUserId(); }
	public String getSignUserId() { return getUserId(); }
	public void saveAccount() { save(); }
	@Nullable
	public Object getValueOrDefault(String key, Object defaultValue) { return getCacheObjectOrDefault(key, defaultValue); }
	@Nullable
	public Object getCache(String key) { return getCacheObject(key); }
	public void putCache(@NonNull String key, @Nullable Object value) { putCacheObject(key, value); }
	public void saveCache() { save(); }
	public String getAccountId() { return getUserId(); }
	/**
	 * Not stored on this object; it is read from the SessionManager singleton on each call.
	 */
	public String getLastLoginAccount() { return SessionManager.getInstance().getLastLoginAccount(); }

	/**
	 * @Description 获取用户缓存根文件夹
	 */
	public String getCacheRootDir() {
		// Nothing is inserted between the storage root and "user", so the root's own trailing
		// separator forms the join. With root "R/" and userId "42", this yields "R/user/42/cache",
		// which is created if absent and returned as "R/user/42/cache/".
		String rootDirStr = String.format("%suser%s%s%scache", Path.getPrivateStorageRootPath(), File.separator, userId, File.separator);
		Path.ensureDirectory(rootDirStr);
		return rootDirStr.concat(File.separator);
	}

	/**
	 * @Description 获取用户图片缓存文件夹
	 */
	public String getImageCacheDir() {
		// Builds on getCacheRootDir, which already ends in a separator and re-ensures the root on
		// each call, giving for example "R/user/42/cache/image/"; the video and voice folders
		// below follow the same pattern.
		String imageDirStr = String.format("%simage", getCacheRootDir());
		Path.ensureDirectory(imageDirStr);
		return imageDirStr.concat(File.separator);
	}

	/**
	 * @Description 获取用户视频缓存文件夹
	 */
	public String getVideoCacheDir() {
		String imageDirStr = String.format("%svideo", getCacheRootDir());
		Path.ensureDirectory(imageDirStr);
		return imageDirStr.concat(File.separator);
	}

	/**
	 * @Description 获取用户语音缓存文件夹
	 */
	public String getVoiceCacheDir() {
		String imageDirStr = String.format("%svoice", getCacheRootDir());
		Path.ensureDirectory(imageDirStr);
		return imageDirStr.concat(File.separator);
	}

	/**
	 * 用户事件标识
	 *
	 */
	public static class UserEvent extends EventBusEvent {
		/**
		 * Flags 1 to 3 are passed straight to EventBusEvent, optionally with a message; the IntDef
		 * only checks callers at compile time.
		 */
		@Retention(RetentionPolicy.SOURCE)
		@IntDef({TYPE_FIRST, TYPE_SECOND, TYPE_THIRD})
		public @interface UserEventFlag {
		}

		public static final int TYPE_FIRST = 1;
		public static final int TYPE_SECOND = 2;
		public static final int TYPE_THIRD = 3;

		public UserEvent(@UserEventFlag int flag) {
			super(flag);
		}

		public UserEvent(@UserEventFlag int flag, String msg) {
			super(flag, msg);
		}
	}

	/**
	 * 登录类型
	 *
	 * {@link #LOGIN_TYPE_NONE} {@link #LOGIN_TYPE_PHONE}{@link #LOGIN_TYPE_WECHAT} {@link #LOGIN_TYPE_QQ}
	 * {@link #LOGIN_TYPE_CUSTOM} {@link #LOGIN_TYPE_TEMP}
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({ LOGIN_TYPE_NONE, LOGIN_TYPE_PHONE, LOGIN_TYPE_WECHAT, LOGIN_TYPE_QQ, LOGIN_TYPE_CUSTOM, LOGIN_TYPE_TEMP })
	public @interface LoginType {
	}

	/**
	 * 未使用账户登录
	 */
	public static final int LOGIN_TYPE_NONE = 0;

	/**
	 * 手机号登录
	 */
	public static final int LOGIN_TYPE_PHONE = 1;

	/**
	 * 微信登录
	 */
	public static final int LOGIN_TYPE_WECHAT = 2;

	/**
	 * QQ登录
	 */
	public static final int LOGIN_TYPE_QQ = 3;

	/**
	 * 自定义登录
	 */
	public static final int LOGIN_TYPE_CUSTOM = 100;

	/**
	 * 临时账号登录
	 */
	public static final int LOGIN_TYPE_TEMP = 101;

}
