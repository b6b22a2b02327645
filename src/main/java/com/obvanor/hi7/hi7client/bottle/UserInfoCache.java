/*
 * Caches UserInfo objects by user tag on top of AsyncCache by supplying its task hooks. Local
 * reads go to the DAO. Remote fetches send a user-info request and parse the reply with fastjson.
 * Saves and deletes are passed to the DAO. updateRemark and addIntimacy change the cached object
 * in place and hand it back through onPut.
 */
package com.obvanor.hi7.hi7client.bottle;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.TaskQueue;
import com.obvanor.hi7.hi7client.cache.AsyncCache;
import com.obvanor.hi7.hi7client.database.UserInfoDao;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.http.ApiRequests;

public class UserInfoCache extends AsyncCache<String, UserInfo> {

    private UserInfoDao dao;

    public UserInfoCache(TaskQueue taskQueue, UserInfoDao dao) {
        super(taskQueue);
        // The limit of 20 is set on the queue passed in, so it also holds for any other user of
        // that queue.
        this.taskQueue.setMaxAsyncTaskCount(20);
        this.dao = dao;
    }

    @Override
    protected UserInfo loadEntry(String key) {
        return getUserInfo(key);
    }

    protected UserInfo getUserInfo(String userTag) {
        // A null or empty tag yields null without querying the DAO.
        return TextUtils.isEmpty(userTag) ? null : dao.getUserInfo(userTag);
    }

    @Override
    protected UpdateTask<String, UserInfo> createUpdateTask() {
        return new UserInfoSaver(dao);
    }

    @Override
    protected FetchTask<String, UserInfo> createFetchTask() {
        return new UserInfoLoader();
    }

    @Override
    protected DeleteTask<String, UserInfo> createDeleteTask() {
        return new UserInfoRemover(dao);
    }

    @Override
    protected LoadTask<String, UserInfo> createLoadTask() {
        return new UserInfoValidator();
    }

    /**
     * 修改用户备注
     */
    public UserInfo updateRemark(String userTag, String remark) {
        // If no entry is found, nothing is written and null is returned to the caller.
        UserInfo userInfo = get(userTag);
        if (userInfo != null) {
            userInfo.setRemark(remark);
            // Changing the object alone is not enough; onPut is what passes the edited entry back
            // through the cache's put path.
            onPut(userTag, userInfo);
        }
        return userInfo;
    }

    /**
     * 增加 nowCount 亲密度
     */
    public UserInfo addIntimacy(String userTag, int nowCount) {
        UserInfo userInfo = get(userTag);
        if (userInfo != null) {
            // Adds nowCount to the stored intimacy, e.g. 5 plus 3 gives 8, then writes back the
            // same way as updateRemark.
            userInfo.incrementIntimacy(nowCount);
            onPut(userTag, userInfo);
        }
        return userInfo;
    }

    private static class UserInfoValidator extends LoadTask<String, UserInfo> {

        @Override
        protected boolean isAcceptable(String key, UserInfo userInfo) {
            // An entry counts as acceptable only when canSearch is null or empty; any non-empty
            // value rejects it.
            return TextUtils.isEmpty(userInfo.getCanSearch());
        }
    }

    /**
     * Declared with raw types, so keys and responses arrive as Object and the key is cast to
     * String before the request is built.
     */
    private static class UserInfoLoader extends FetchTask {

        @Override
        protected Object parseResponse(Object o) {
            return parseUserInfo(o);
        }

        @Override
        protected MSHttpRequest createRequest(Object key) {
            return buildRequest((String) key);
        }

        protected MSHttpRequest buildRequest(String key) {
            // The error toast is turned off for this request.
            return ApiRequests.userInfoRequest(key).setShowErrorToast(false);
        }

        protected UserInfo parseUserInfo(Object ret) {
            // Parses the response's string form as JSON into a UserInfo.
            return JSON.parseObject(ret.toString(), UserInfo.class);
        }
    }

    private static class UserInfoSaver extends UpdateTask<String, UserInfo> {

        private UserInfoDao dao;

        private UserInfoSaver(UserInfoDao dao) {
            this.dao = dao;
        }

        @Override
        protected void saveEntry(String key, UserInfo value) {
            dao.saveUserInfo(value);
        }
    }

    private static class UserInfoRemover extends DeleteTask<String, UserInfo> {

        private UserInfoDao dao;

        private UserInfoRemover(UserInfoDao dao) {
            this.dao = dao;
        }

        @Override
        protected void deleteEntry(String key) {
            // Deletion for a key is handed to the DAO's removeRelation.
            dao.removeRelation(key);
        }
    }
}
