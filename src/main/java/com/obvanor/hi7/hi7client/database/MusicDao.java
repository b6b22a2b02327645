/*
 * Stores MusicEntity rows, keyed by a String id, through an ORMLite Dao from the shared
 * DatabaseHelper. SQL errors are caught inside each method, giving a no-op, false or an empty list
 * instead of an exception.
 */
package com.obvanor.hi7.hi7client.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.obvanor.hi7.hi7client.activity.information.music.MusicEntity;
import com.obvanor.hi7.hi7client.app.Application;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicDao {
    private Dao<MusicEntity, String> dao;

    public MusicDao() {
        try {
            // The Dao is obtained once, when the object is built, and reused by every method.
            dao = DatabaseHelper.getInstance(Application.getInstance()).getDao(MusicEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveMusic(MusicEntity entity) {
        try {
            // createIfNotExists keeps an existing row with this id unchanged; updateMusic is
            // needed to change its fields.
            dao.createIfNotExists(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<MusicEntity> findAllMusic() {
        List<MusicEntity> list = null;
        try {
            list = dao.queryForAll();
            // The list is reversed in place, so a table read as [A, B, C] comes back as [C, B, A].
            Collections.reverse(list);
        } catch (SQLException e) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void updateMusic(MusicEntity entity) {
        try {
            dao.update(entity);
        } catch (SQLException ignored) {
        }
    }

    public boolean musicExists(String id) {
        boolean isExists = false;
        try {
            // A failed query returns false, which callers cannot tell apart from a missing id.
            isExists = dao.idExists(id);
        } catch (SQLException ignored) {
        }
        return isExists;
    }

    public void clearMusic() {
        try {
            // The delete builder has no conditions, so every music row is removed.
            DeleteBuilder<MusicEntity, String> builder = dao.deleteBuilder();
            PreparedDelete<MusicEntity> query = builder.prepare();
            dao.delete(query);
        } catch (Exception ignored) {
        }
    }
}
