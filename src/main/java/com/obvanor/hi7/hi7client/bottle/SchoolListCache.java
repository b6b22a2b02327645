/*
 * Keeps a local copy of the school list, shared through one lazily created instance.
 * requestSchoolList fetches the list from the server, parses the reply's "list" field into
 * SchoolEntity objects, and then, on the main thread, replaces the stored rows and records the
 * fetch time in the session under schoolListTimeKey. Callers read pages of the stored rows through
 * loadList and can ask hasSchoolList whether any rows are stored.
 */
package com.obvanor.hi7.hi7client.bottle;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.activity.information.entity.SchoolEntity;
import com.obvanor.hi7.hi7client.database.SchoolDao;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolListCache {
    private static SchoolListCache instance;
    private SchoolDao cache;
    public static final String schoolListTimeKey = "get_school_list_time_key" ;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building their own instance.
     */
    public static SchoolListCache getInstance() {
        if (instance == null) {
            synchronized (ContactSyncManager.class) {
                if (instance == null) {
                    instance = new SchoolListCache();
                }
            }
        }
        return instance;
    }

    public SchoolListCache() {
        cache = new SchoolDao();
    }

    /**
     * The DAO's replaceAll takes the whole list, so each successful fetch swaps out what was
     * stored before.
     */
    public void saveList(List<SchoolEntity> data) {
        cache.replaceAll(data);
    }

    /**
     * The name filter and paging bounds go straight to searchByNamePage; this class adds no
     * filtering of its own.
     */
    public List<SchoolEntity> loadList(String key, long minId, int count) {
        return cache.searchByNamePage(key, minId, count);
    }

    public boolean hasSchoolList() {
       return cache.hasData();
    }

    public synchronized void requestSchoolList() {
        BusinessRequest request = ApiRequests.schoolLibRequest("", 0, 0);
        request.setCallback(new HttpCallbackEmptyImplements(){
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                super.onSuccess(request, data);
                if(data != null && data instanceof JSONObject){
                    JSONObject json = (JSONObject)data;
                    // optString gives an empty string when the field is absent, so the isEmpty
                    // check skips replies without a list.
                    String list = json.optString("list");
                    if(!TextUtils.isEmpty(list)){
                        final List<SchoolEntity> datas = new ArrayList<SchoolEntity>();
                        try {
                            // The list field holds text that is parsed again as a JSON array; if
                            // it is not a valid array, the catch below leaves the stored list and
                            // timestamp unchanged.
                            JSONArray array = new JSONArray(list);
                            for (int i = 0; i < array.length(); i++) {
                                SchoolEntity schoolEntity = SchoolEntity.fromJson(array.optJSONObject(i));
                                // optJSONObject gives null for elements that are not objects, and
                                // any entry that fromJson turns into null is dropped rather than
                                // stored.
                                if (schoolEntity != null) {
                                    datas.add(schoolEntity);
                                }
                            }
                            // The save and the timestamp run in one main-thread task, so the time
                            // is recorded only after the new list is stored.
                            GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                                                                             @Override
                                                                             public void run() {
                                                                                 SchoolListCache.getInstance().saveList(datas);
                                                                                 SessionManager.getInstance().putValue(SchoolListCache.schoolListTimeKey, System.currentTimeMillis());
                                                                             }
                                                                         });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException error, @Nullable Object data) {
                // Failure only calls the base handler, so the old list and timestamp stay as they
                // were.
                super.onFailure(request, error, data);
            }
        });
        request.execute();
    }
}
