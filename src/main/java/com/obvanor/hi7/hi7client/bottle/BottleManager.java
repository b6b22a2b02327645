package com.obvanor.hi7.hi7client.bottle;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.hi7client.http.ApiRequests;

/**
 * Keeps the first page of the bottle home (bottle/home.action); refresh() loads it again.
 */
public class BottleManager {
    private static final int PAGE_SIZE = 20;

    private static BottleManager instance;

    private Object homeData;

    public static BottleManager getInstance() {
        synchronized (BottleManager.class) {
            if (instance == null) {
                instance = new BottleManager();
            }
        }
        return instance;
    }

    private BottleManager() {
    }

    public void refresh() {
        ApiRequests.bottleHomeRequest(PAGE_SIZE, 0, null, null)
                .setCallback(new HttpCallbackEmptyImplements() {
                    @Override
                    public void onSuccess(MSHttpRequest request, Object data) {
                        homeData = data;
                    }
                }).execute();
    }
}
