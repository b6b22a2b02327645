/*
 * Stores synced questions, matched by qid on save. They can be read all at once, by type, or as
 * the set of distinct type values. Errors are printed, except in findAll, and the reads return an
 * empty list.
 */
package com.obvanor.hi7.hi7client.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.entity.SyncQuestionEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SyncQuestionDao {
    private Dao<SyncQuestionEntity, String> dao;

    public SyncQuestionDao() {
        try {
            dao = DatabaseHelper.getInstance(Application.getInstance()).getDao(SyncQuestionEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized like the other sync DAOs. The qid lookup chooses between create and update, and
     * update then matches on the entity's id.
     */
    public synchronized void save(SyncQuestionEntity entity) {
        QueryBuilder<SyncQuestionEntity, String> queryBuilder = dao
                .queryBuilder();
        try {
            queryBuilder.where()
                    .eq("qid", entity.getQid());
            PreparedQuery<SyncQuestionEntity> preparedQuery = queryBuilder
                    .prepare();
            List<SyncQuestionEntity> conversation = dao
                    .query(preparedQuery);
            if (conversation == null || conversation.size() == 0) {
                dao.create(entity);
            } else {
                update(entity);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the whole table. The method returns false whether or not the delete succeeded.
     */
    public boolean deleteAll() {
        DeleteBuilder<SyncQuestionEntity, String> deleteBuilder = dao.deleteBuilder();

        try {
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void update(SyncQuestionEntity entity) {
        try {
            dao.update(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for DISTINCT rows over the type column only, so each returned entity stands for one
     * type value and callers should read only its type.
     */
    public List<SyncQuestionEntity> findDistinctTypes() {
        QueryBuilder<SyncQuestionEntity, String> queryBuilder = dao
                .queryBuilder();

        List<SyncQuestionEntity> list;
        try {
            queryBuilder.distinct().selectColumns("type");
            list = dao.query(queryBuilder.prepare());
            // Logs the number of distinct types found. The message reads "length of the query
            // result from the database".
            com.orhanobut.logger.Logger.i("数据库里面查询的长度：" + list.size());
        } catch (SQLException e) {
            list = new ArrayList<SyncQuestionEntity>();
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns all questions whose type equals the argument; an empty list means no match or a
     * failed query.
     */
    public List<SyncQuestionEntity> findByType(String type) {
        QueryBuilder<SyncQuestionEntity, String> queryBuilder = dao
                .queryBuilder();
        Where<SyncQuestionEntity, String> where = queryBuilder.where();

        List<SyncQuestionEntity> list;
        try {
            where.eq("type", type);
            list = dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            list = new ArrayList<SyncQuestionEntity>();
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Falls back to an empty list on SQLException without printing it.
     */
    public List<SyncQuestionEntity> findAll() {
        List<SyncQuestionEntity> list;
        try {
            list = dao.queryForAll();
        } catch (SQLException e) {
            list = new ArrayList<SyncQuestionEntity>();
        }
        return list;
    }
}
