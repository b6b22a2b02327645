/*
 * Wraps the Retrofit calls behind one shared instance. Each method builds an ApiService from
 * RetrofitUtils, fills in any fixed arguments and enqueues the Call, so the reply reaches the
 * given Callback asynchronously. The static fields hold the candidate server and image hosts, and
 * the internal ones are selected by default.
 */
package com.obvanor.hi7.hi7client.net;

import com.bravobex.studio.utils.Encrypt;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;

public class NetManager {
    public static NetManager netManager;
    public static final String SERVER_FILE = "/showMeServer";

    // 外网
    public static final String SERVER_HOST_OUT = "http://203.0.113.10";//这里是访问服务器的根路径
    public static final String SERVER_HOST_OUT_OFFICIAL = "http://www.app-server.example";//这里是访问服务器的根路径

    // 内网
    public static final String SERVER_HOST_IN = "http://192.168.2.235:8088";//这里是访问服务器的根路径
    public static String App_Host = SERVER_HOST_IN;
    /**
     * Computed once, when the class loads, from App_Host plus SERVER_FILE. Assigning App_Host
     * later leaves SERVER_HOST unchanged unless SERVER_HOST is recomputed as well.
     */
    public static String SERVER_HOST = App_Host + SERVER_FILE;
    public static final String IMG_SERVER_HOST_IN = "http://192.168.2.234";//图片服务器的根路径

    public static final String IMG_SERVER_HOST_OUT_OFFICIAL = "http://img01.app-server.example";//图片服务器的根路径
    public static final String IMG_SERVER_HOST_OUT = SERVER_HOST_OUT;//图片服务器的根路径
    public static String IMG_SERVER_HOST = IMG_SERVER_HOST_IN;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static NetManager getInstance() {
        if (netManager == null) {
            netManager = new NetManager();
        }
        return netManager;
    }


    /**
     * 获取附近的用户（半径 50000，每页 30 条）
     */
    public void getUer(String longitude, String latitude, String currentPage,
                       String locationDesc, String sceneId,
                       String userSex, String phoneUniqueKey, Callback callback) {
        ApiService apiService = RetrofitUtils.getInstance().create(ApiService.class);
        // Radius and page size are fixed as the strings "50000" and "30". Only currentPage and the
        // filter arguments vary per call, and each is passed through unchanged.
        Call<HomeUserResponse> call = apiService.getUsers(longitude, latitude, "50000", "30",
                currentPage, locationDesc, sceneId, userSex, phoneUniqueKey);
        call.enqueue(callback);
    }


    public void loginUser(String loginName, String userPwd, String phoneUniqueKey,
                          String longitude, String latitude, String locationDesc, Callback callback) {
        ApiService apiService = RetrofitUtils.getInstance().create(ApiService.class);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("loginName", loginName);
        paramsMap.put("userPwd", Encrypt.md5(userPwd).toUpperCase());
        paramsMap.put("phoneUniqueKey", phoneUniqueKey);
        paramsMap.put("longitude", longitude);
        paramsMap.put("latitude", latitude);
        paramsMap.put("locationDesc", locationDesc);
        // 密码以大写 MD5 形式提交
        Call<LoginResponse> call = apiService.loginUser(loginName, Encrypt.md5(userPwd).toUpperCase(), phoneUniqueKey, longitude, latitude, locationDesc);
        // enqueue returns at once and the callback runs later, so this method yields no result of
        // its own.
        call.enqueue(callback);
    }

}
