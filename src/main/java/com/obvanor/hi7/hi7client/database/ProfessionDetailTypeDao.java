/*
 * Keeps detail rows that hang under a profession type, linked through their pid column.
 * ProfessionTypeDao passes a parent's tid as the pid whenever it writes or reads these rows.
 * Lookups and deletes go by the pid or tid column values rather than the String primary key, and a
 * delete removes every matching row. SQL errors are printed and list queries then return an empty
 * list; the two delete methods swallow any exception without output.
 */
package com.obvanor.hi7.hi7client.database;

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

public class ProfessionDetailTypeDao {
    /**
     * Public, so other classes can run their own queries on this table through the same DAO.
     */
    public Dao<ProfessionTypeEntity.ProfessionDetailTypeEntity, String> dao;

    public ProfessionDetailTypeDao() {
        try {
            dao = DatabaseHelper.getInstance(Application.getInstance()).getDao(ProfessionTypeEntity.ProfessionDetailTypeEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up existing rows by pid, not by primary key. It creates the entity when no row
     * with that pid exists; otherwise it creates or updates it by the entity's own id.
     */
    public void save(ProfessionTypeEntity.ProfessionDetailTypeEntity entity) {
        QueryBuilder<ProfessionTypeEntity.ProfessionDetailTypeEntity, String> queryBuilder = dao
                .queryBuilder();
        try {
            queryBuilder.where()
                    .eq("pid", entity.getPid());
            PreparedQuery<ProfessionTypeEntity.ProfessionDetailTypeEntity> preparedQuery = queryBuilder
                    .prepare();
            List<ProfessionTypeEntity.ProfessionDetailTypeEntity> conversation = dao
                    .query(preparedQuery);
            if (conversation == null || conversation.size() == 0) {
                dao.create(entity);
            } else {
                dao.createOrUpdate(entity);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the whole list in one call with no existence check. ProfessionTypeDao.replaceAll
     * therefore deletes by pid before calling it. A null list does nothing.
     */
    public void saveAll(List<ProfessionTypeEntity.ProfessionDetailTypeEntity> list) {
        if (list != null) {
            try {
                dao.create(list);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Never returns null: a failed query or a null result both give a new empty list.
     */
    public List<ProfessionTypeEntity.ProfessionDetailTypeEntity> findByPid(int pid) {
        QueryBuilder<ProfessionTypeEntity.ProfessionDetailTypeEntity, String> queryBuilder = dao
                .queryBuilder();
        List<ProfessionTypeEntity.ProfessionDetailTypeEntity> list;
        try {
            queryBuilder.where()
                    .eq("pid", pid);
            PreparedQuery<ProfessionTypeEntity.ProfessionDetailTypeEntity> preparedQuery = queryBuilder
                    .prepare();
            list = dao.query(preparedQuery);
            if (list != null) return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Same as findByPid but filters on the tid column.
     */
    public List<ProfessionTypeEntity.ProfessionDetailTypeEntity> findByTid(int tid) {
        QueryBuilder<ProfessionTypeEntity.ProfessionDetailTypeEntity, String> queryBuilder = dao
                .queryBuilder();
        List<ProfessionTypeEntity.ProfessionDetailTypeEntity> list;
        try {
            queryBuilder.where()
                    .eq("tid", tid);
            PreparedQuery<ProfessionTypeEntity.ProfessionDetailTypeEntity> preparedQuery = queryBuilder
                    .prepare();
            list = dao.query(preparedQuery);
            if (list != null) return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Matches the row by the entity's own id; if that id is not stored, nothing is written.
     */
    public void update(ProfessionTypeEntity.ProfessionDetailTypeEntity entity) {
        try {
            dao.update(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only rows matching both tid and pid, which are passed as Strings here. Any
     * exception, not only SQLException, is swallowed without being printed.
     */
    public void deleteByTidAndPid(String tid, String pid) {
        try {
            DeleteBuilder<ProfessionTypeEntity.ProfessionDetailTypeEntity, String> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("tid", tid).and().eq("pid", pid);
            PreparedDelete<ProfessionTypeEntity.ProfessionDetailTypeEntity> preparedDelete = deleteBuilder.prepare();
            dao.delete(preparedDelete);
        } catch (Exception ex) {
        }
    }

    /**
     * Removes every detail row under one parent. ProfessionTypeDao calls this before it writes
     * that parent's new list.
     */
    public void deleteByPid(int pid) {
        try {
            DeleteBuilder<ProfessionTypeEntity.ProfessionDetailTypeEntity, String> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("pid", pid);
            PreparedDelete<ProfessionTypeEntity.ProfessionDetailTypeEntity> preparedDelete = deleteBuilder.prepare();
            dao.delete(preparedDelete);
        } catch (Exception ex) {
        }
    }
}
