/*
 * Stores profession types and, through its own ProfessionDetailTypeDao, their detail lists, joined
 * by the parent's tid held in each detail's pid. A write saves the parent row, then replaces its
 * details by deleting all rows with that pid and inserting the entity's list. Reads fetch parents
 * by tid and attach details with findByPid on request. replaceAll and deleteByTid are synchronized
 * on the instance; save and the reads are not.
 */
package com.obvanor.hi7.hi7client.database;

import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obvanor.hi7.hi7client.activity.information.profession.entity.ProfessionTypeEntity;
import com.obvanor.hi7.hi7client.app.Application;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ProfessionTypeDao {
    private Dao<ProfessionTypeEntity, String> dao;
    private ProfessionDetailTypeDao detailDao;

    public ProfessionTypeDao() {
        try {
            // Created before getDao runs, so detailDao is set even when getting the parent DAO
            // throws.
            detailDao = new ProfessionDetailTypeDao();
            dao = DatabaseHelper.getInstance(Application.getInstance()).getDao(ProfessionTypeEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public synchronized void replaceAll(List<ProfessionTypeEntity> list) {
        try {
            // Loads the current parent rows so they can be deleted by their ids. The detail lists
            // fetched along with them play no part in this delete.
            List<ProfessionTypeEntity> oldList = findAllWithDetails();
            dao.delete(oldList);
            dao.create(list);
            for (ProfessionTypeEntity entity : list) {
                // For each new parent, clears the detail rows whose pid equals its tid and then
                // inserts its list. Details under parents missing from the new list are not
                // touched here.
                detailDao.deleteByPid(entity.getTid());
                detailDao.saveAll(entity.getList());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void save(ProfessionTypeEntity entity) {
        QueryBuilder<ProfessionTypeEntity, String> queryBuilder = dao
                .queryBuilder();
        try {
            queryBuilder.where()
                    .eq("tid", entity.getTid());
            PreparedQuery<ProfessionTypeEntity> preparedQuery = queryBuilder
                    .prepare();
            List<ProfessionTypeEntity> conversation = dao
                    .query(preparedQuery);
            if (conversation == null || conversation.size() == 0) {
                dao.create(entity);
            } else {
                update(entity);
            }
            // Details are rewritten only when the entity carries a non-empty list. A null or empty
            // list leaves the stored details as they are.
            if (entity.getList() != null && entity.getList().size() > 0) {
                detailDao.deleteByPid(entity.getTid());
                for (ProfessionTypeEntity.ProfessionDetailTypeEntity dentity : entity.getList()) {
                    detailDao.save(dentity);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only parent rows whose tid matches the argument; their detail rows stay in the
     * detail table.
     */
    public synchronized void deleteByTid(String userId) {

        DeleteBuilder<ProfessionTypeEntity, String> deleteBuilder = dao.deleteBuilder();

        try {
            deleteBuilder.where().eq("tid", userId);
            PreparedDelete<ProfessionTypeEntity> preparedDelete = deleteBuilder.prepare();
            dao.delete(preparedDelete);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first matching parent without its detail list. It returns null when nothing
     * matches or the query fails.
     */
    @NonNull
    public ProfessionTypeEntity findByTid(int tid) {
        try {
            QueryBuilder<ProfessionTypeEntity, String> builder = dao.queryBuilder();
            builder.where().eq("tid", tid);
            PreparedQuery<ProfessionTypeEntity> preparedQuery = builder.prepare();
            List<ProfessionTypeEntity> list = dao.query(preparedQuery);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like findByTid, but attaches the details found by findByPid(tid), and only when a parent was
     * found. It returns null otherwise.
     */
    @NonNull
    public ProfessionTypeEntity findFullByTid(int tid) {
        ProfessionTypeEntity result = null;
        try {
            QueryBuilder<ProfessionTypeEntity, String> builder = dao.queryBuilder();
            builder.where().eq("tid", tid);
            PreparedQuery<ProfessionTypeEntity> preparedQuery = builder.prepare();
            List<ProfessionTypeEntity> list = dao.query(preparedQuery);
            if (list != null && list.size() > 0) {
                result = list.get(0);
            }
            if (result != null) {
                result.setList(detailDao.findByPid(tid));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void update(ProfessionTypeEntity entity) {
        try {
            dao.update(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs one detail query per parent, so n parents cost n+1 queries. On SQLException it returns
     * an empty list without printing.
     */
    public List<ProfessionTypeEntity> findAllWithDetails() {
        List<ProfessionTypeEntity> list = null;
        try {
            list = dao.queryForAll();
            if (list != null) {
                for (ProfessionTypeEntity entity : list) {
                    entity.setList(detailDao.findByPid(entity.getTid()));
                }
            }
        } catch (SQLException e) {
            list = new ArrayList<>();
        }
        return list;
    }

}
