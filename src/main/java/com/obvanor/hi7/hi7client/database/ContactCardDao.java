/*
 * Persists contact cards through a DAO that the constructor gets from the DatabaseHelper
 * singleton, keyed by a String id. Writes either replace a whole row (upsert and saveOrUpdate
 * first check whether the id exists) or change only chosen columns through a prepared UPDATE
 * filtered on the id column. Each method catches SQLException, prints it and returns normally, so
 * callers see no failure; findById returns null instead.
 */
package com.obvanor.hi7.hi7client.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.cards.entity.ContactCardEntity;

import java.sql.SQLException;

public class ContactCardDao {
    /**
     * Stays null if getDao throws in the constructor; later calls then fail with a
     * NullPointerException, which the SQLException handlers do not catch.
     */
    private Dao<ContactCardEntity, String> dao;

    public ContactCardDao() {
        try {
            dao = DatabaseHelper.getInstance(Application.getInstance()).getDao(ContactCardEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存或更新
     *
     * @param conversation
     */
    public void upsert(ContactCardEntity conversation) {
        try {
            // Looks the row up by primary key first: a missing id is inserted, and an existing one
            // is overwritten with every column from the entity.
            if (dao.queryForId(conversation.getId()) == null) {
                dao.create(conversation);
            } else {
                dao.update(conversation);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除
     *
     * @param userId
     */
    public void deleteById(String userId) {
        try {
            dao.deleteById(userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存或更新
     *
     * @param entity
     */
    public void saveOrUpdate(ContactCardEntity entity) {
        try {
            if (dao.queryForId(entity.getId()) == null) {
                dao.create(entity);
            } else {
                dao.update(entity);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only translationX, translationY and rotation on the row whose id matches, leaving
     * the other card fields as stored; an unknown id updates zero rows without raising an error.
     */
    public void updateTransform(String id, float x, float y, float rotation) {
        try {
            UpdateBuilder<ContactCardEntity, String> updateBuilder = dao.updateBuilder();
            // set the criteria like you would a QueryBuilder
            updateBuilder.where().eq("id", id);
            updateBuilder.updateColumnValue("translationX", x);
            updateBuilder.updateColumnValue("translationY", y);
            updateBuilder.updateColumnValue("rotation", rotation);
            PreparedUpdate<ContactCardEntity> preparedUpdate = updateBuilder.prepare();
            // finally execute the update
            dao.update(preparedUpdate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as updateTransform, but writes only lastTouchTime, so saving a touch never
     * overwrites position or rotation.
     */
    public void updateLastTouchTime(String id, long time) {
        try {
            UpdateBuilder<ContactCardEntity, String> updateBuilder = dao.updateBuilder();
            // set the criteria like you would a QueryBuilder
            updateBuilder.where().eq("id", id);
            updateBuilder.updateColumnValue("lastTouchTime", time);
            PreparedUpdate<ContactCardEntity> preparedUpdate = updateBuilder.prepare();
            // finally execute the update
            dao.update(preparedUpdate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public ContactCardEntity findById(String id) {
        // Stays null both when no row has this id and when the query throws, so callers cannot
        // tell the two apart.
        ContactCardEntity result = null;
        try {
            result = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

}
