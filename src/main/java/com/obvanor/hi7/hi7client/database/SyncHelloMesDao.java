/*
 * Stores synced hello-message entries, matched by nid. save inserts an entry when no row has that
 * nid and otherwise updates by primary key. Reads filter by status or return everything, falling
 * back to an empty list on SQL errors, and deleteAll clears the table.
 */
package com.obvanor.hi7.hi7client.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.entity.SyncHelloMesEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SyncHelloMesDao {
    private Dao<SyncHelloMesEntity, String> dao;

    public SyncHelloMesDao() {
        try {
            dao = DatabaseHelper.getInstance(Application.getInstance()).getDao(SyncHelloMesEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that another save on the same instance cannot run between the nid check and
     * the insert. The nid lookup only chooses create or update, and update then matches on the
     * entity's id.
     */
    public synchronized void save(SyncHelloMesEntity entity) {
        QueryBuilder<SyncHelloMesEntity, String> queryBuilder = dao
                .queryBuilder();
        try {
            queryBuilder.where()
                    .eq("nid", entity.getNid());
            PreparedQuery<SyncHelloMesEntity> preparedQuery = queryBuilder
                    .prepare();
            List<SyncHelloMesEntity> conversation = dao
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

    public void update(SyncHelloMesEntity entity) {
        try {
            dao.update(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The Where comes from the builder before the try block; only eq and the query inside it can
     * throw SQLException.
     */
    public List<SyncHelloMesEntity> findByStatus(int status) {
        QueryBuilder<SyncHelloMesEntity, String> queryBuilder = dao
                .queryBuilder();
        Where<SyncHelloMesEntity, String> where = queryBuilder.where();

        List<SyncHelloMesEntity> list;
        try {
            where.eq("status", status);
            list = dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            list = new ArrayList<SyncHelloMesEntity>();
            e.printStackTrace();
        }
        return list;
    }



    /**
     * With no where clause set, this deletes every row. The method returns false whether or not
     * the delete succeeded.
     */
    public boolean deleteAll() {
        DeleteBuilder<SyncHelloMesEntity, String> deleteBuilder = dao.deleteBuilder();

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
    public List<SyncHelloMesEntity> findAll() {
        List<SyncHelloMesEntity> list;
        try {
            list = dao.queryForAll();
        } catch (SQLException e) {
            list = new ArrayList<SyncHelloMesEntity>();
        }
        return list;
    }
}
