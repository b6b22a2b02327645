/*
 * Stores MovieEntity rows, keyed by a String id, through an ORMLite Dao from the shared
 * DatabaseHelper. Each method catches its own SQL error, so callers see a no-op, false or an empty
 * list rather than an exception.
 */
package com.obvanor.hi7.hi7client.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.obvanor.hi7.hi7client.activity.information.movie.MovieEntity;
import com.obvanor.hi7.hi7client.app.Application;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MovieDao {
    private Dao<MovieEntity, String> dao;

    public MovieDao() {
        try {
            // The Dao is looked up once, when the object is built, and shared by all methods.
            dao = DatabaseHelper.getInstance(Application.getInstance()).getDao(MovieEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveMovie(MovieEntity entity) {
        try {
            // An existing row with the same id is not overwritten; changed fields must go through
            // updateMovie.
            dao.createIfNotExists(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<MovieEntity> findAllMovies() {
        List<MovieEntity> list = null;
        try {
            list = dao.queryForAll();
            // The result is reversed in place, so a table read as [A, B, C] is returned as [C, B,
            // A].
            Collections.reverse(list);
        } catch (SQLException e) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void updateMovie(MovieEntity entity) {
        try {
            dao.update(entity);
        } catch (SQLException ignored) {
        }
    }

    public boolean movieExists(String id) {
        boolean isExists = false;
        try {
            // An error leaves the result false, the same as for an id that is absent.
            isExists = dao.idExists(id);
        } catch (SQLException ignored) {
        }
        return isExists;
    }

    public void clearMovies() {
        try {
            // With no where clause, the prepared delete matches every row, so the movie table is
            // emptied.
            DeleteBuilder<MovieEntity, String> builder = dao.deleteBuilder();
            PreparedDelete<MovieEntity> query = builder.prepare();
            dao.delete(query);
        } catch (Exception ignored) {
        }
    }
}
