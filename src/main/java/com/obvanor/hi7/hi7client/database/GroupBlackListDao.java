/*
 * Keeps group blacklist entries, one row per (groupId, userId) pair, in an ORMLite table.
 * saveBlackListEntry looks for the pair first and then either creates the row or hands off to
 * updateBlackListEntry. findByGroupId lists a group's entries and removeFromBlackList deletes by
 * the pair. Failures are printed or logged and never rethrown, and reads fall back to an empty
 * list.
 */
package com.obvanor.hi7.hi7client.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obvanor.hi7.foundation.log.LogUtils;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.entity.Group;

import java.sql.SQLException;
import java.util.ArrayList;

public class GroupBlackListDao {

    /**
     * This field is public, so code outside this class can run its own queries on the same table.
     */
    public Dao<Group.GroupBlackListEntity, String> dao;

    public GroupBlackListDao() {
        try {
            dao = DatabaseHelper.getInstance(Application.getInstance()).getDao(Group.GroupBlackListEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveBlackListEntry(Group.GroupBlackListEntity blackListEntity) {
        QueryBuilder<Group.GroupBlackListEntity, String> builder = dao.queryBuilder();
        // A null entry is ignored: nothing is queried or written.
        if (blackListEntity == null) return;
        try {
            // The match needs both columns, so the same user blacklisted in two groups is stored
            // as two separate rows.
            builder.where().eq("groupId", blackListEntity.getGroupId()).and().eq("userId", blackListEntity.getUserId());
            PreparedQuery<Group.GroupBlackListEntity> preparedQuery = builder.prepare();
            ArrayList<Group.GroupBlackListEntity> query = (ArrayList<Group.GroupBlackListEntity>) dao.query(preparedQuery);
            if (query == null || query.size() == 0) {
                dao.create(blackListEntity);
            } else {
                // ORMLite's update(T) matches rows on the entity's id field, not on groupId and
                // userId, so the passed entry must carry the id of the stored row.
                updateBlackListEntry(blackListEntity);
            }
            // This log runs after both the create branch and the update branch.
            LogUtils.i("GroupBlackListDao：表Group_BlackList insert 成功！");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public ArrayList<Group.GroupBlackListEntity> findByGroupId(String groupId) {
        QueryBuilder<Group.GroupBlackListEntity, String> builder = dao.queryBuilder();
        try {
            builder.where().eq("groupId", groupId);
            PreparedQuery<Group.GroupBlackListEntity> preparedQuery = builder.prepare();
            ArrayList<Group.GroupBlackListEntity> query = (ArrayList<Group.GroupBlackListEntity>) dao.query(preparedQuery);
            if (query != null) {
                return query;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached when the query yields null or throws; the caller always gets a fresh, non-null
        // list.
        return new ArrayList<>();
    }

    public void removeFromBlackList(String groupId, String userId) {
        try {
            DeleteBuilder<Group.GroupBlackListEntity, String> deleteBuilder = dao.deleteBuilder();
            // Only rows matching both ids are deleted; if none match, the delete affects zero rows
            // and still logs as a success.
            deleteBuilder.where().eq("groupId", groupId).and().eq("userId", userId);
            PreparedDelete<Group.GroupBlackListEntity> preparedDelete = deleteBuilder.prepare();
            dao.delete(preparedDelete);
            LogUtils.e("GroupBlackListDao:黑名单从数据库中移除成功！");
        } catch (Exception e) {
            LogUtils.e("GroupBlackListDao:黑名单从数据库中移除失败了...");
        }
    }

    public void updateBlackListEntry(Group.GroupBlackListEntity blackListEntity) {
        try {
            dao.update(blackListEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
