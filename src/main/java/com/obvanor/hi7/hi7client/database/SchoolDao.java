/*
 * Caches the school list locally. replaceAll swaps the table contents, findAll and a paged name
 * search read it, and hasData checks whether any row exists. The reads return an empty list or
 * false instead of throwing.
 */
package com.obvanor.hi7.hi7client.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obvanor.hi7.hi7client.activity.information.entity.SchoolEntity;
import com.obvanor.hi7.hi7client.app.Application;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SchoolDao {

    private Dao<SchoolEntity, String> dao;

    public SchoolDao() {
        try {
            dao = DatabaseHelper.getInstance(Application.getInstance()).getDao(SchoolEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that two replacements on one instance cannot interleave. It deletes the rows
     * just read and then inserts the new list.
     */
    public synchronized void replaceAll(List<SchoolEntity> list) {
        try {
            List<SchoolEntity> oldList = findAll();
            dao.delete(oldList);
            dao.create(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<SchoolEntity> findAll() {
        List<SchoolEntity> list = null;
        try {
            list = dao.queryForAll();
        } catch (SQLException e) {
            list = new ArrayList<SchoolEntity>();
        }
        return list;

    }


    /**
     * Matches names containing key anywhere, sorted by tid ascending. page is zero-based: with
     * pageSize 20 and page 2 it skips 40 rows and returns rows 41 to 60. A % or _ in key acts as a
     * LIKE wildcard.
     */
    public List<SchoolEntity> searchByNamePage(String key, long pageSize, int page) {
        List<SchoolEntity> list = null;
        try {
            QueryBuilder<SchoolEntity, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where().like("name", "%" + key + "%");
            queryBuilder.orderBy("tid", true);
            queryBuilder.offset(pageSize * page);
            queryBuilder.limit(pageSize);
            PreparedQuery<SchoolEntity> preparedQuery = queryBuilder
                    .prepare();
            list = dao.query(preparedQuery);
        } catch (SQLException e) {
            list = new ArrayList<SchoolEntity>();
        }
        return list;
    }

    /**
     * Fetches at most one row instead of counting the table; a failed query reports false.
     */
    public boolean hasData() {
        boolean ishasData = false;
        try {
            QueryBuilder<SchoolEntity, String> queryBuilder = dao.queryBuilder();
            queryBuilder.offset(0l);
            queryBuilder.limit(1l);
            PreparedQuery<SchoolEntity> preparedQuery = queryBuilder
                    .prepare();
            List<SchoolEntity> result = dao.query(preparedQuery);
            ishasData = result != null && result.size() != 0;
        } catch (SQLException e) {
            ishasData = false;
        }
        return ishasData;
    }
}
