/*
 * Caches Group records keyed by group id on top of AsyncCache and supplies the storage and network
 * hooks that the base class calls. A direct load reads GroupDao, a remote fetch sends the short
 * group-info request and parses the JSON, writes go to saveGroup and deletes go to deleteGroup.
 * The base class runs this work on the given TaskQueue, which is limited here to 20 concurrent
 * async tasks.
 */
package com.obvanor.hi7.hi7client.bottle;

import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.TaskQueue;
import com.obvanor.hi7.hi7client.cache.AsyncCache;
import com.obvanor.hi7.hi7client.database.GroupDao;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.http.ApiRequests;

import org.json.JSONObject;

public class GroupCache extends AsyncCache<String, Group> {

  private GroupDao groupDao;

  public GroupCache(TaskQueue taskQueue, GroupDao groupDao) {
    super(taskQueue);
    this.taskQueue.setMaxAsyncTaskCount(20);

    this.groupDao = groupDao;
  }

  @Override
  protected Group loadEntry(String key) {
    return loadGroup(key);
  }

  protected Group loadGroup(String key) {
    return this.groupDao.findGroupById(key);
  }

  @Override
  protected UpdateTask<String, Group> createUpdateTask() {
    return new GroupPutListener(groupDao);
  }

  @Override
  protected FetchTask<String, Group> createFetchTask() {
    return new GroupLoader();
  }

  @Override
  protected DeleteTask<String, Group> createDeleteTask() {
    return new GroupEvictionListener(groupDao);
  }

  /**
   * A read-modify-write: it does nothing when get returns null, and put passes the changed group
   * to the update task, which saves it through GroupDao.
   */
  public void updateDisturb(String groupId, int disturbValue) {
    Group group = get(groupId);
    if (group != null) {
      group.setGroupDisturb(disturbValue);
      put(groupId, group);
    }
  }

  /**
   * Remote loader: the request is built with error toasts off, and the response must be a
   * JSONObject because the cast throws on any other type.
   */
  private static class GroupLoader extends FetchTask<String, Group> {

    @Override
    protected MSHttpRequest createRequest(String key) {
      return buildGroupRequest(key);
    }

    protected Group parseGroup(Object data) {
      return Group.fromJson((JSONObject) data, false);
    }

    protected MSHttpRequest buildGroupRequest(String key) {
      return ApiRequests.groupInfoShortRequest(key).setShowErrorToast(false);
    }

    @Override
    protected Group parseResponse(Object data) {
      return parseGroup(data);
    }

  }

  private static class GroupPutListener extends UpdateTask<String, Group> {
    private GroupDao listener;

    private GroupPutListener(GroupDao listener) {
      this.listener = listener;
    }

    @Override
    protected void saveEntry(String key, Group group) {
      this.listener.saveGroup(group);
    }
  }

  private static class GroupEvictionListener extends DeleteTask<String, Group> {

    private GroupDao groupDao;

    private GroupEvictionListener(GroupDao groupDao) {
      this.groupDao = groupDao;
    }

    @Override
    protected void deleteEntry(String key) {
      this.groupDao.deleteGroup(key);
    }
  }

  /**
   * isAcceptable returns false for every key and value.
   */
  private static class GroupRetainPolicy extends LoadTask<String, Group> {

    @Override
    protected boolean isAcceptable(String key, Group value) {
      return false;
    }
  }
}
