/*
 * Keeps synced labels, storing each tagId only once, and reads them by tagType either page by page
 * or all at once. Errors are printed, and the reads then fall back to an empty list.
 */
package com.obvanor.hi7.hi7client.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.entity.SyncLabelEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SyncLabelDao {
    private static final long limit = 5L;
    private Dao<SyncLabelEntity, String> dao;

    public SyncLabelDao() {
        try {
            dao = DatabaseHelper.getInstance(Application.getInstance()).getDao(SyncLabelEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that the tagId check and the insert pair up per call. If a row with this
     * tagId exists, the new entity is dropped rather than merged.
     */
    public synchronized void saveIfAbsent(SyncLabelEntity entity) {
        QueryBuilder<SyncLabelEntity, String> queryBuilder = dao
                .queryBuilder();
        try {
            queryBuilder.where()
                    .eq("tagId", entity.getTagId());
            PreparedQuery<SyncLabelEntity> preparedQuery = queryBuilder
                    .prepare();
            List<SyncLabelEntity> conversation = dao
                    .query(preparedQuery);
            if (conversation == null || conversation.size() == 0) {
                dao.create(entity);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * page is zero-based: with pageSize 5 and page 3 it skips 15 rows and returns rows 16 to 20.
     * With no orderBy, the page content follows the database's own row order.
     */
    public List<SyncLabelEntity> findByTypePage(long pageSize, String type, int page) {
        QueryBuilder<SyncLabelEntity, String> queryBuilder = dao
                .queryBuilder();

        List<SyncLabelEntity> list;
        try {
            queryBuilder.where().eq("tagType", type);
            queryBuilder.offset(pageSize * page);
            queryBuilder.limit(pageSize);
            list = dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            list = new ArrayList<SyncLabelEntity>();
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Returns every label of the type with no paging; an empty list means no match or a failed
     * query.
     */
    public List<SyncLabelEntity> findByType(String type) {
        QueryBuilder<SyncLabelEntity, String> queryBuilder = dao
                .queryBuilder();

        List<SyncLabelEntity> list;
        try {
            queryBuilder.where().eq("tagType", type);
            list = dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            list = new ArrayList<SyncLabelEntity>();
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Deletes all labels because no where clause is set. The method returns false whatever the
     * outcome.
     */
    public boolean deleteAll() {
        DeleteBuilder<SyncLabelEntity, String> deleteBuilder = dao.deleteBuilder();

        try {
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Falls back to an empty list on SQLException without printing it.
     */
    public List<SyncLabelEntity> findAll() {
        List<SyncLabelEntity> list;
        try {
            list = dao.queryForAll();
        } catch (SQLException e) {
            list = new ArrayList<SyncLabelEntity>();
        }
        return list;
    }
}
