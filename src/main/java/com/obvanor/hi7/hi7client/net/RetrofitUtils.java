/*
 * Lazily builds one shared Retrofit instance aimed at ConnectionManager.SERVER_HOST with a Gson
 * converter. getInstance is synchronized, so concurrent first callers cannot build two instances.
 */
package com.obvanor.hi7.hi7client.net;

import com.obvanor.hi7.hi7client.network.ConnectionManager;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit of NetManager's ApiService: the other version's server (config.json's
 * "showme://", as ConnectionManager.SERVER_HOST) with Gson replies.
 */
public class RetrofitUtils {
    private static Retrofit retrofit;

    public static synchronized Retrofit getInstance() {
        if (retrofit == null) {
            // The trailing slash is appended because Retrofit rejects a base URL that does not end
            // in "/".
            retrofit = new Retrofit.Builder()
                    .baseUrl(ConnectionManager.SERVER_HOST + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
