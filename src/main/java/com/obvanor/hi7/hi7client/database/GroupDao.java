/*
 * Stores Group rows keyed by groupId and, through an owned GroupUserDao, the member rows of each
 * group. saveGroup creates or updates the group and, when the group carries users, replaces that
 * group's member rows. getGroupWithUsers reads a group back and attaches its members from the same
 * member table. The partial updates use update builders that touch only the named columns of one
 * groupId. SQL errors are printed and turned into null, 0 or an empty list.
 */
package com.obvanor.hi7.hi7client.database;

import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.entity.Group;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GroupDao {
    private Dao<Group, String> dao;
    /**
     * Member-table access; it is created before the Dao lookup, so it exists even if that lookup
     * throws.
     */
    private GroupUserDao userDao;

    public GroupDao() {
        try {
            userDao = new GroupUserDao();
            dao = DatabaseHelper.getInstance(Application.getInstance()).getDao(Group.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on this instance only, so replaceAll and deleteGroup on the same GroupDao do
     * not interleave; another GroupDao instance is not excluded. No transaction wraps the delete
     * and the create, so if create throws, the old rows are already gone.
     */
    public synchronized void replaceAll(List<Group> groups) {
        try {
            List<Group> groupList = findAllGroups();
            // Rows are deleted by the entities just read; member rows in the GroupUserDao table
            // are left untouched.
            dao.delete(groupList);
            dao.create(groups);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveGroup(Group group) {
        QueryBuilder<Group, String> builder = dao.queryBuilder();
        try {
            builder.where().eq("groupId", group.getGroupId());
            PreparedQuery<Group> preparedQuery = builder.prepare();
            List<Group> list = dao.query(preparedQuery);
            // Existence is decided by a groupId query, not by queryForId.
            if (null == list || list.size() == 0) {
                dao.create(group);
            } else {
                updateGroup(group);
            }

            // Members are replaced only when the list is non-empty; a null or empty list keeps the
            // stored members, so saving a bare group never wipes them.
            if (null != group.getUsers() && group.getUsers().size() > 0) {
                // Old members are removed first so that users no longer in the list do not linger;
                // each user is then saved through saveGroupUser's own pair lookup.
                userDao.removeByGroupId(group.getGroupId());
                for (Group.GroupUserInfo user : group.getUsers()) {
                    userDao.saveGroupUser(user);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public void updateGroup(Group group) {
        try {
            dao.update(group);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public void removeGroupUser(String groupId, String userId) {
        userDao.removeGroupUser(groupId, userId);
    }

    /**
     * Only the group row is deleted; member rows for this id stay in the member table.
     */
    public synchronized void deleteGroup(String id) {
        DeleteBuilder<Group, String> builder = dao.deleteBuilder();
        try {
            builder.where().eq("groupId", id);
            PreparedDelete<Group> preparedDelete = builder.prepare();
            dao.delete(preparedDelete);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    public Group findGroupById(String id) {
        try {
            QueryBuilder<Group, String> builder = dao.queryBuilder();
            builder.where().eq("groupId", id);
            PreparedQuery<Group> preparedQuery = builder.prepare();
            List<Group> list = dao.query(preparedQuery);
            // If several rows share the groupId, the first one returned is used.
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached when no row matches or the query fails; the result is then null.
        return null;
    }

    @NonNull
    public Group getGroupWithUsers(String groupId) {
        Group group = null;
        try {
            QueryBuilder<Group, String> builder = dao.queryBuilder();
            builder.where().eq("groupId", groupId);
            PreparedQuery<Group> preparedQuery = builder.prepare();
            List<Group> list = dao.query(preparedQuery);
            if (list != null && list.size() > 0) {
                group = list.get(0);
            } else {
                group = null;
            }
            // Members are attached only when a group was found; an empty member list is attached
            // as-is.
            if (group != null) {
                List<Group.GroupUserInfo> users = userDao.findByGroupId(groupId);
                group.setAppUserList(users);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // On any SQL error the result is null, even if the group row had already been read.
            group = null;
        }
        return group;
    }


    public void updateNameAndHeadImg(String id, String headImg, String name) {
        try {
            UpdateBuilder<Group, String> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("groupId", id);
            // Both columns are set in one UPDATE statement and all other columns keep their
            // values; for example, ("g1", "h.png", "Team") changes only name and headImg of the
            // row whose groupId is g1.
            updateBuilder.updateColumnValue("name", name);
            updateBuilder.updateColumnValue("headImg", headImg);
            PreparedUpdate<Group> preparedUpdate = updateBuilder.prepare();
            dao.update(preparedUpdate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateAnnouncementAndPrivate(String id, String announcement, int isPrivate) {
        try {
            UpdateBuilder<Group, String> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("groupId", id);
            updateBuilder.updateColumnValue("announcement", announcement);
            // isPrivate is written as the int passed in; no range is enforced here.
            updateBuilder.updateColumnValue("isPrivate", isPrivate);
            PreparedUpdate<Group> preparedUpdate = updateBuilder.prepare();
            dao.update(preparedUpdate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateHeadImg(String id, String headImg) {
        try {
            UpdateBuilder<Group, String> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("groupId", id);
            updateBuilder.updateColumnValue("headImg", headImg);
            PreparedUpdate<Group> preparedUpdate = updateBuilder.prepare();
            dao.update(preparedUpdate);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public void updateName(String id, String name) {
        try {
            UpdateBuilder<Group, String> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("groupId", id);
            updateBuilder.updateColumnValue("name", name);
            PreparedUpdate<Group> preparedUpdate = updateBuilder.prepare();
            dao.update(preparedUpdate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateDisturb(String id, int isDisturb) {
        try {
            UpdateBuilder<Group, String> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("groupId", id);
            // The isDisturb argument is written to the groupDisturb column.
            updateBuilder.updateColumnValue("groupDisturb", isDisturb);
            PreparedUpdate<Group> preparedUpdate = updateBuilder.prepare();
            dao.update(preparedUpdate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int getMemberNums(String id) {
        try {
            // Unlike the other methods, this looks up by the table's id column through queryForId
            // rather than by a groupId where clause.
            Group group = dao.queryForId(id);
            if (group != null) {
                return group.getMemberNums();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Returns 0 both for a missing group and for a failed query.
        return 0;
    }

    public int countGroups() {
        // Loads every row just to count them; a failed read counts as 0 because findAllGroups then
        // returns an empty list.
        return findAllGroups().size();
    }


    public int countByCreator(String id) {
        QueryBuilder<Group, String> builder = dao.queryBuilder();
        try {
            // Counts the groups whose creator column equals the given id.
            builder.where().eq("creator", id);
            PreparedQuery<Group> preparedQuery = builder.prepare();
            List<Group> list = dao.query(preparedQuery);
            if (list != null) {
                return list.size();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public List<Group> findAllGroups() {
        List<Group> list;
        try {
            list = dao.queryForAll();
        } catch (SQLException e) {
            // On failure the result is an empty list and the exception is not printed.
            list = new ArrayList<>();
        }
        return list;
    }


}
