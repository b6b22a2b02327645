/*
 * Stores BookEntity rows, keyed by a String id, through an ORMLite Dao taken from the shared
 * DatabaseHelper. Every method catches the SQL error itself, so a caller gets a no-op, false or an
 * empty list and never an exception.
 */
package com.obvanor.hi7.hi7client.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.obvanor.hi7.hi7client.activity.information.book.entity.BookEntity;
import com.obvanor.hi7.hi7client.app.Application;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookDao {
    private Dao<BookEntity, String> dao;

    public BookDao() {
        try {
            // The Dao is fetched once, when the object is built, and every later method reuses it.
            dao = DatabaseHelper.getInstance(Application.getInstance()).getDao(BookEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveBook(BookEntity entity) {
        try {
            // createIfNotExists leaves a row that already has this id as it is, so saving changed
            // fields again does not overwrite it; updateBook is the way to do that.
            dao.createIfNotExists(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<BookEntity> findAllBooks() {
        List<BookEntity> list = null;
        try {
            list = dao.queryForAll();
            // The list from queryForAll is reversed in place, so a table read as [A, B, C] comes
            // back as [C, B, A].
            Collections.reverse(list);
        } catch (SQLException e) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void updateBook(BookEntity entity) {
        try {
            dao.update(entity);
        } catch (SQLException ignored) {
        }
    }

    public boolean bookExists(String id) {
        boolean isExists = false;
        try {
            // A failed lookup also yields false, so an error cannot be told apart from an id that
            // is absent.
            isExists = dao.idExists(id);
        } catch (SQLException ignored) {
        }
        return isExists;
    }

    public void clearBooks() {
        try {
            // The delete builder has no where clause, so the prepared delete matches every row and
            // empties the table.
            DeleteBuilder<BookEntity, String> builder = dao.deleteBuilder();
            PreparedDelete<BookEntity> query = builder.prepare();
            dao.delete(query);
        } catch (Exception ignored) {
        }
    }
}
