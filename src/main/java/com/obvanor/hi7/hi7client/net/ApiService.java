/*
 * Declares the Retrofit HTTP API for logging in and for fetching nearby users. Retrofit generates
 * an implementation whose methods return a Call; the caller must execute or enqueue it to send the
 * POST and convert the reply into a LoginResponse or HomeUserResponse. The relative paths resolve
 * against the base URL of the Retrofit instance that creates the implementation.
 */
package com.obvanor.hi7.hi7client.net;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * In loginUser only userPwd is sent in the form-encoded body, and every other argument travels in
 * the query string. getUsers has no body and sends all nine of its arguments, including numbers
 * such as radius and currentPage, as string query parameters.
 */
public interface ApiService {
    /**
     * 根据登录名和密码获取用户
     * @param loginName 登录名
     * @param userPwd 密码
     * @param  phoneUniqueKey  手机唯一标识
     */
    @FormUrlEncoded
    @POST("user/login/login.do")
    Call<LoginResponse> loginUser(@Query("loginName") String loginName,
                                  @Field("userPwd") String userPwd,
                                  @Query("phoneUniqueKey") String phoneUniqueKey,
                                  @Query("longitude")String longitude,
                                  @Query("latitude") String latitude,
                                  @Query("locationDesc") String locationDesc);


    /**
     * 获取附近的用户
     */
    @POST("user/info/getUserByLocation.do")
    Call<HomeUserResponse> getUsers(@Query("longitude") String longitude,
                                    @Query("latitude") String latitude,
                                    @Query("radius") String radius,
                                    @Query("pageSize") String pageSize,
                                    @Query("currentPage") String currentPage,
                                    @Query("locationDesc") String locationDesc,
                                    @Query("sceneId") String sceneId,
                                    @Query("userSex") String userSex,
                                    @Query("phoneUniqueKey") String phoneUniqueKey);
}
