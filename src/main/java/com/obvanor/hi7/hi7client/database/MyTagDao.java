/*
 * Stores MyTagEntity rows, keyed by a String id, through an ORMLite Dao from the shared
 * DatabaseHelper. No method rethrows a SQL error; callers instead see a no-op, false or an empty
 * list.
 */
package com.obvanor.hi7.hi7client.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.obvanor.hi7.hi7client.activity.information.mytag.MyTagEntity;
import com.obvanor.hi7.hi7client.app.Application;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyTagDao {
    private Dao<MyTagEntity, String> dao;

    public MyTagDao() {
        try {
            // The Dao is fetched once, when the object is built, and held for all later calls.
            dao = DatabaseHelper.getInstance(Application.getInstance()).getDao(MyTagEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveMyTag(MyTagEntity entity) {
        try {
            // If a row with this id already exists, nothing is written; updateMyTag is the way to
            // change it.
            dao.createIfNotExists(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<MyTagEntity> findAllMyTags() {
        List<MyTagEntity> list = null;
        try {
            list = dao.queryForAll();
            // The list is reversed in place, so a table read as [A, B, C] is returned as [C, B,
            // A].
            Collections.reverse(list);
        } catch (SQLException e) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void updateMyTag(MyTagEntity entity) {
        try {
            dao.update(entity);
        } catch (SQLException ignored) {
        }
    }

    public boolean myTagExists(String id) {
        boolean isExists = false;
        try {
            // On error the result stays false, so an error looks the same as an absent id.
            isExists = dao.idExists(id);
        } catch (SQLException ignored) {
        }
        return isExists;
    }

    public void clearMyTags() {
        try {
            // An unconditioned delete builder matches all rows, clearing the tag table.
            DeleteBuilder<MyTagEntity, String> builder = dao.deleteBuilder();
            PreparedDelete<MyTagEntity> query = builder.prepare();
            dao.delete(query);
        } catch (Exception ignored) {
        }
    }
}
