/*
 * Reads a JSON configuration asset at startup and keeps its server-address object and several
 * string keys in static fields, which the getters return. loadConfig must run before any getter;
 * until it has run, every getter returns null.
 */
package com.obvanor.hi7.hi7client.app;

import android.support.annotation.Nullable;
import android.util.Log;

import com.obvanor.hi7.foundation.utils.FileUtils;

import org.json.JSONObject;

/**
 * 从assets资源文件中读取AppConfig
 */
public final class AppConfig {

    @Nullable
    private static JSONObject serverConfig;
    private static String smallSevenId;
    private static String talkingDataStatisticsAppKey;
    private static String talkingDataAdTrackingAppKey;
    private static String umAppKey;

    /**
     * 加载assets文件夹中的配置文件
     */
    protected static void loadConfig() {
        // config stays null to mark failure; read and parse exceptions are swallowed, so the null
        // check below handles both cases the same way.
        JSONObject config = null;
        try {
            String jsonString = FileUtils.readAssetsFileContent("config.json");
            config = new JSONObject(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (config == null) {
            Log.e("init", "read config.json is failure.");
            // Ends the process with status 1, because none of the fields below can be filled
            // without a parsed object.
            System.exit(1);
        }

        // optJSONObject returns null when the key is absent or is not an object, so
        // getServerConfig can return null even after a successful load. optString returns an empty
        // string for a missing key instead.
        serverConfig = config.optJSONObject("ServerAddress");
        smallSevenId = config.optString("SmallSevenId");
        talkingDataStatisticsAppKey = config.optString("TalkingDataStatisticsAppKey");
        talkingDataAdTrackingAppKey = config.optString("TalkingDataAdTrackingAppKey");
        umAppKey = config.optString("UmAppKey");
    }

    /**
     * @return 服务器地址配置
     */
    @Nullable
    public static JSONObject getServerConfig() {
        return serverConfig;
    }

    /**
     * @return 小7ID
     */
    @Nullable
    public static String getSmallSevenId() {
        return smallSevenId;
    }

    /**
     * @return TalkingData统计注册Key
     */
    @Nullable
    public static String getTalkingDataStatisticsAppKey() {
        return talkingDataStatisticsAppKey;
    }

    /**
     * @return TalkingData统计广告投放App Key
     */
    @Nullable
    public static String getTalkingDataAdTrackingAppKey() {
        return talkingDataAdTrackingAppKey;
    }

    /**
     * @return UMeng的App Key
     */
    @Nullable
    public static String getUmAppKey() {
        return umAppKey;
    }
}
