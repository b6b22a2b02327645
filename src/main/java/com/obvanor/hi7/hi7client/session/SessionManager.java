/*
 * Keeps the process-wide session: location, city, last login name and the current UserInfo2
 * account. It also offers a key-value store backed by AppInfoExtraDao and helpers that return app
 * directories. save writes the session fields as one JSON string under the "Session" preference
 * and then saves the account; restore reads that string back and reloads the account by its stored
 * user id. getInstance creates the single instance lazily, and the constructor opens the store.
 */
package com.obvanor.hi7.hi7client.session;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.app.EventBusEvent;
import com.obvanor.hi7.foundation.io.Path;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.database.AppInfoExtraDao;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionManager
{
    private static SessionManager instance;
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String city;
    private String locationDescription = "";
    /**
     * Never null; restore resets and reloads this object rather than replacing it.
     */
    private UserInfo2 account = new UserInfo2();
    private String lastLoginAccount;

    /**
     * Opened in the constructor, so putValue and getValue work as soon as getInstance returns.
     */
    private AppInfoExtraDao store = new AppInfoExtraDao();

    private SessionManager() {
        store.open();
    }

    public static class SessionEvent extends EventBusEvent
    {
        public static final int ACTION_LOGIN = 1;
        public static final int ACTION_LOGOUT = 2;
        public static final int ACTION_UPDATE = 3;

        public SessionEvent(int actionId) {
            super(actionId);
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    @NonNull
    public static synchronized SessionManager getInstance() {
        if (null == instance) {
            instance = new SessionManager();
        }

        return instance;
    }

    @NonNull
    public UserInfo2 getAccount() {
        return account;
    }

    public SessionManager setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        return this;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public SessionManager setCity(@Nullable String cityName) {
        this.city = cityName;
        return this;
    }

    @Nullable
    public String getCity() {
        return city;
    }

    public SessionManager setLocationDescription(String locationDescription) {
        this.locationDescription = locationDescription;
        return this;
    }

    public String getLocationDescription() {
        return locationDescription;
    }

    public SessionManager setLastLoginAccount(String account) {
        this.lastLoginAccount = account;
        return this;
    }

    /**
     * Logged in means the account has a non-empty token.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getAccount().getToken());
    }

    public String getLastLoginAccount() {
        return lastLoginAccount;
    }

    /**
     * When logged in, lastLoginAccount is first replaced by the account's user name. The JSON is
     * committed synchronously before account.save runs.
     */
    public void save() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Application.getInstance()).edit();
        if (this.isLoggedIn()) {
            lastLoginAccount = account.getUserName();
        }

        final JSONObject json = new JSONObject();
        try {
            json.put("City", city);
            json.put("Latitude", latitude);
            json.put("Longitude", longitude);
            json.put("LastLoginUserAccount", lastLoginAccount);
            json.put("LocationDescription", locationDescription);
            json.put("UserId", account.getUserIdAsLong());
        } catch (Exception e) {
        }
        editor.putString("Session", json.toString());
        editor.commit();
        account.save();
    }

    /**
     * Returns false only when no "Session" preference exists. If the stored JSON fails to parse,
     * it still returns true and loads the account with user id 0.
     */
    public boolean restore() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
        String userInfoStr = pref.getString("Session", null);
        long userId = 0;
        if (null == userInfoStr) {
            return false;
        } else {
            try {
                JSONObject jo = new JSONObject(userInfoStr);
                // Location fields are read from storage only while locationDescription is empty. A
                // description already set in this process therefore wins over the saved one, and
                // the saved coordinates and city are not loaded either.
                if (TextUtils.isEmpty(locationDescription)) {
                    city = jo.optString("City", null);
                    latitude = jo.optDouble("Latitude", 0.0);
                    longitude = jo.optDouble("Longitude", 0.0);
                    locationDescription = jo.optString("LocationDescription", "");
                }
                lastLoginAccount = jo.optString("LastLoginUserAccount", null);
                // optLong gives 0 when UserId is missing.
                userId = jo.optLong("UserId");
            } catch (JSONException e) {
            }
        }

        account.reset();
        account.load(userId);
        return true;
    }

    /**
     * Each directory helper makes sure its folder exists and returns the path with a trailing
     * separator, ready for a file name. The capture and app folders are joined directly onto
     * Path.getStorageRootPath; the cache folders sit under the app's cache directory.
     */
    public String getAppDirectory() {
        String path = Path.getStorageRootPath();
        path += "HI7";
        Path.ensureDirectory(path);
        return path + File.separator;
    }

    public String getCaptureImageDirectory() {
        String path = Path.getStorageRootPath();
        path += "capture/image";
        Path.ensureDirectory(path);
        return path + File.separator;
    }

    public String getGlideCacheDirectory() {
        final String path = Application.getInstance().getCacheDir().getAbsolutePath() + "/glide";
        Path.ensureDirectory(path);
        return path + File.separator;
    }


    public String getCaptureMediaDirectory() {
        String path = Path.getStorageRootPath();
        path += "capture/medias";
        Path.ensureDirectory(path);
        return path + File.separator;
    }

    public String getImageCacheDirectory() {
        String path = Application.getInstance().getCacheDir().getAbsolutePath() + "/image";
        Path.ensureDirectory(path);
        return path + File.separator;
    }

    public String getMediaCacheDirectory() {
        String path = Application.getInstance().getCacheDir().getAbsolutePath() + "/medias";
        Path.ensureDirectory(path);
        return path + File.separator;
    }

    /**
     * Synchronized, which serializes writes to the store; the readers are not synchronized.
     */
    public synchronized void putValue(@NonNull String key, @Nullable Object value) {
        store.saveExtra(key, value);
    }

    @Nullable
    public Object getValue(String key) {
        return getValueOrDefault(key, null);
    }

    /**
     * A stored null and a missing key both give defaultValue.
     */
    @Nullable
    public Object getValueOrDefault(String key, Object defaultValue) {
        Object result = store.getExtra(key);
        if (null == result) {
            return defaultValue;
        }
        return result;
    }

    public boolean isUserName(String username) {
        return TextUtils.equals(username, account.getUserId());
    }

    public boolean isUserId(long userId) {
        return userId == account.getUserIdAsLong();
    }
}
