/*
 * Holds group member rows, one per (groupId, userId) pair, used by GroupDao and by any other
 * caller. saveGroupUser looks up the pair and then creates or updates the row, and findByGroupId
 * lists a group's members. Removal works either for one pair or for a whole group. Errors are
 * printed or dropped silently, and reads fall back to an empty list.
 */
package com.obvanor.hi7.hi7client.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.entity.Group;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GroupUserDao {

    /**
     * This field is public, so outside code can query the member table directly.
     */
    public Dao<Group.GroupUserInfo, String> dao;

    public GroupUserDao() {
        try {
            dao = DatabaseHelper.getInstance(Application.getInstance()).getDao(Group.GroupUserInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveGroupUser(Group.GroupUserInfo user) {
        QueryBuilder<Group.GroupUserInfo, String> builder = dao.queryBuilder();
        try {
            // The match needs both ids, so one user in two groups gives two rows.
            builder.where().eq("groupId", user.getGroupId()).and().eq("userId", user.getUserId());
            PreparedQuery<Group.GroupUserInfo> preparedQuery = builder.prepare();
            List<Group.GroupUserInfo> list = dao.query(preparedQuery);
            if (list == null || list.size() == 0) {
                dao.create(user);
            } else {
                // The update matches on the entity's id field, so the passed user must carry the
                // id of the stored row.
                updateGroupUser(user);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<Group.GroupUserInfo> findByGroupId(String groupId) {
        QueryBuilder<Group.GroupUserInfo, String> builder = dao.queryBuilder();
        try {
            builder.where().eq("groupId", groupId);
            PreparedQuery<Group.GroupUserInfo> preparedQuery = builder.prepare();
            List<Group.GroupUserInfo> list = dao.query(preparedQuery);
            // A null result becomes an empty list, so callers never receive null.
            return list != null ? list : new ArrayList<Group.GroupUserInfo>();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public void updateGroupUser(Group.GroupUserInfo user) {
        try {
            dao.update(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public void removeGroupUser(String groupId, String userId) {
        try {
            DeleteBuilder<Group.GroupUserInfo, String> deleteBuilder = dao.deleteBuilder();
            // Deletes only the row for this pair; any exception is swallowed, so a failed removal
            // gives no signal.
            deleteBuilder.where().eq("groupId", groupId).and().eq("userId", userId);
            PreparedDelete<Group.GroupUserInfo> preparedDelete = deleteBuilder.prepare();
            dao.delete(preparedDelete);
        } catch (Exception e) {

        }
    }

    public void removeByGroupId(String groupId) {
        try {
            DeleteBuilder<Group.GroupUserInfo, String> deleteBuilder = dao.deleteBuilder();
            // Deletes every member row of the group; GroupDao.saveGroup calls this before saving
            // the new member list.
            deleteBuilder.where().eq("groupId", groupId);
            PreparedDelete<Group.GroupUserInfo> preparedDelete = deleteBuilder.prepare();
            dao.delete(preparedDelete);
        } catch (Exception e) {

        }
    }

}
