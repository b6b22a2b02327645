/*
 * Keeps the local ExpressionEntity table in the current account's OrmLite database. save creates
 * or updates a row by expressionId. The readers return shelf lists, pages of recently used entries
 * and the newest update date. findById and the list readers return only rows whose isDelete is 1.
 * Separate single-column updates set the last use time, the lock flag and the local file path by
 * expressionId. Each method catches SQLException: list readers then return an empty list, and
 * single-value readers return null.
 */
package com.obvanor.hi7.hi7client.database;

import android.support.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.entity.ExpressionEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情的增删改查
 */
public class ExpressionDao {
    /**
     * Bound in the constructor to the helper of the account that was current then.
     */
    private Dao<ExpressionEntity, Integer> expressionDao;

    public ExpressionDao() {
        try {
            expressionDao = DatabaseHelper.getInstance(Application.getInstance()).getDao(ExpressionEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The lookup and the create-or-update run under this instance's lock, so one instance cannot
     * create duplicates for the same expressionId.
     */
    public synchronized void save(ExpressionEntity expression) {
        QueryBuilder<ExpressionEntity, Integer> builder = expressionDao.queryBuilder();
        try {
            builder.where().eq("expressionId", expression.getExpressionId());

            PreparedQuery<ExpressionEntity> pre = builder.prepare();
            List<ExpressionEntity> list = expressionDao.query(pre);
            if (list == null || list.size() == 0) {
                expressionDao.create(expression);
            } else {
                try {
                    // Only these 8 columns are overwritten. lastUseTime and localPath keep their
                    // stored values, so re-saving an entry does not lose its use history or
                    // downloaded file path.
                    UpdateBuilder<ExpressionEntity, Integer> updateBuilder = expressionDao.updateBuilder();
                    Where<ExpressionEntity, Integer> where = updateBuilder.where();
                    where.eq("expressionId", expression.getExpressionId());

                    updateBuilder.updateColumnValue("expressionUrl", expression.getExpressionUrl());
                    updateBuilder.updateColumnValue("expressionImg", expression.getExpressionImg());
                    updateBuilder.updateColumnValue("expressionName", expression.getExpressionName());
                    updateBuilder.updateColumnValue("updateDate", expression.getUpdateDate());
                    updateBuilder.updateColumnValue("lock", expression.lock());
                    updateBuilder.updateColumnValue("expressionCode", expression.getExpressionCode());
                    updateBuilder.updateColumnValue("isDelete", expression.getIsDelete());
                    updateBuilder.updateColumnValue("isShelf", expression.getIsShelf());

                    PreparedUpdate<ExpressionEntity> preparedUpdate = updateBuilder.prepare();
                    expressionDao.update(preparedUpdate);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * OrmLite removes the row matching the entity's id field.
     */
    public synchronized void delete(ExpressionEntity expression) {
        try {
            expressionDao.delete(expression);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A row whose isDelete is not 1 gives null here, the same as a missing row.
     */
    public ExpressionEntity findById(int expressionId) {
        QueryBuilder<ExpressionEntity, Integer> builder = expressionDao.queryBuilder();
        try {
            builder.where().eq("expressionId", expressionId)
                           .and().eq("isDelete", 1);
            PreparedQuery<ExpressionEntity> pre = builder.prepare();
            List<ExpressionEntity> list = expressionDao.query(pre);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<ExpressionEntity> getShelfExpressions() {
        List<ExpressionEntity> list;
        QueryBuilder<ExpressionEntity, Integer> builder = expressionDao.queryBuilder();
        Where<ExpressionEntity, Integer> where = builder.where();
        // OrmLite combines the two eq terms into (isShelf = 1 OR lock = true) AND isDelete = 1. An
        // entry with isShelf 0 that is locked is therefore still listed.
        try {
            where.or(where.eq("isShelf", 1),
                    where.eq("lock", true))
                    .and().eq("isDelete", 1);
            // The lock sort is descending, so locked entries come first, and each group is ordered
            // by expressionCode ascending. Example: locked codes 5 and 2 and unlocked code 1 come
            // out as 2, 5, 1.
            builder.orderBy("lock", false);
            builder.orderBy("expressionCode", true);
            PreparedQuery<ExpressionEntity> preparedQuery = builder.prepare();
            list = expressionDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Uses the same filter and order as getShelfExpressions, but returns only the first 10 rows.
     */
    public List<ExpressionEntity> getTopShelfExpressions() {
        List<ExpressionEntity> list;
        QueryBuilder<ExpressionEntity, Integer> builder = expressionDao.queryBuilder();
        Where<ExpressionEntity, Integer> where = builder.where();
        try {
            where.or(where.eq("isShelf", 1),
                    where.eq("lock", true))
                    .and().eq("isDelete", 1);
            builder.orderBy("lock", false);
            builder.orderBy("expressionCode", true);
            builder.limit(10L);
            PreparedQuery<ExpressionEntity> preparedQuery = builder.prepare();
            list = expressionDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Only entries given a positive time through updateLastUseTime qualify. The newest come first,
     * and ties are ordered by expressionCode. Example: offset 20 with limit 10 returns the 21st to
     * 30th entries.
     */
    public List<ExpressionEntity> getRecentlyUsed(long offset, long limit) {
        List<ExpressionEntity> list;
        QueryBuilder<ExpressionEntity, Integer> builder = expressionDao.queryBuilder();
        try {
            builder.where().gt("lastUseTime", 0)
                           .and().eq("isDelete", 1);
            builder.offset(offset);
            builder.limit(limit);
            builder.orderBy("lastUseTime", false);
            builder.orderBy("expressionCode", true);
            PreparedQuery<ExpressionEntity> preparedQuery = builder.prepare();
            list = expressionDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Scans all rows, including those whose isDelete is not 1. updateDate is ordered as a string,
     * so the first row is the latest only if the stored text sorts in time order. The method
     * returns null when the table is empty.
     */
    @Nullable
    public String getLatestUpdateDate() {
        QueryBuilder<ExpressionEntity, Integer> builder = expressionDao.queryBuilder();
        try {
            builder.orderBy("updateDate", false);
            ExpressionEntity expressionEntity = expressionDao.queryForFirst(builder.prepare());
            if (expressionEntity != null) {
                return expressionEntity.getUpdateDate();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Changes every row with this expressionId. An unknown id changes nothing and raises no error.
     */
    public void updateLastUseTime(int expressionId, long useTime) {
        try {
            UpdateBuilder<ExpressionEntity, Integer> updateBuilder = expressionDao.updateBuilder();
            updateBuilder.where().eq("expressionId", expressionId);
            updateBuilder.updateColumnValue("lastUseTime", useTime);
            PreparedUpdate<ExpressionEntity> preparedUpdate = updateBuilder.prepare();
            expressionDao.update(preparedUpdate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sets the flag to true. The flag is cleared only when save writes an entity whose lock()
     * is false.
     */
    public void lockExpression(int expressionId) {
        try {
            UpdateBuilder<ExpressionEntity, Integer> updateBuilder = expressionDao.updateBuilder();
            updateBuilder.where().eq("expressionId", expressionId);
            updateBuilder.updateColumnValue("lock", true);
            PreparedUpdate<ExpressionEntity> preparedUpdate = updateBuilder.prepare();
            expressionDao.update(preparedUpdate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * save's update branch never writes localPath, so the path set here survives later saves of
     * the same entry.
     */
    public void updateLocalPath(int expressionId, String storagePath) {
        try {
            UpdateBuilder<ExpressionEntity, Integer> updateBuilder = expressionDao.updateBuilder();
            updateBuilder.where().eq("expressionId", expressionId);
            updateBuilder.updateColumnValue("localPath", storagePath);
            PreparedUpdate<ExpressionEntity> preparedUpdate = updateBuilder.prepare();
            expressionDao.update(preparedUpdate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
