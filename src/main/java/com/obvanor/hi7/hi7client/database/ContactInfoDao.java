/*
 * Reads and writes ContactInfo rows through an OrmLite Dao taken from DatabaseHelper for the
 * account logged in at construction. The mobile number is the match key for saves and updates.
 * save looks for a row with that number and either creates it or hands off to updateContact, which
 * rewrites a fixed set of columns. updateRelation rewrites only the relation column. Each method
 * catches SQLException, so a failure reaches callers only as a null or empty result from the
 * readers, or as no visible change.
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
import com.obvanor.hi7.hi7client.entity.ContactInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人本地数据库的增删改查
 */
public class ContactInfoDao {
    /**
     * Bound once in the constructor, so this instance keeps using the database of the user who was
     * current then, even after getInstance switches to another account. If getDao throws, the
     * field stays null.
     */
    private Dao<ContactInfo, Integer> contactDao;

    public ContactInfoDao() {
        try {
            contactDao = DatabaseHelper.getInstance(Application.getInstance()).getDao(ContactInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The lookup and the create-or-update run under this instance's lock, so two saves of the same
     * number through one instance cannot both take the create branch.
     */
    public synchronized void save(ContactInfo contact) {
        QueryBuilder<ContactInfo, Integer> builder = contactDao.queryBuilder();
        try {
            builder.where().eq("contactMobileNo", contact.getContactMobileNo());
            PreparedQuery<ContactInfo> pre = builder.prepare();
            List<ContactInfo> list = contactDao.query(pre);
            // No match means a new row is created. Otherwise every row with that mobile number is
            // overwritten through updateContact.
            if (list == null || list.size() == 0) {
                contactDao.create(contact);
            } else {
                updateContact(contact);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes every row matching the mobile number and never creates one, so an unknown number
     * changes nothing.
     */
    public synchronized void updateRelation(ContactInfo contactInfo) {
        UpdateBuilder<ContactInfo, Integer> updateBuilder = contactDao.updateBuilder();
        try {
            updateBuilder.where().eq("contactMobileNo", contactInfo.getContactMobileNo());
            updateBuilder.updateColumnValue("relation", contactInfo.getRelation());
            PreparedUpdate<ContactInfo> preparedUpdate = updateBuilder.prepare();
            contactDao.update(preparedUpdate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * An exact match on contactName. If several contacts share the name, the first row the query
     * returns is used. The method returns null both when nothing matches and when the query fails.
     */
    @Nullable
    public ContactInfo findByName(String name) {
        QueryBuilder<ContactInfo, Integer> builder = contactDao.queryBuilder();
        try {
            builder.where().eq("contactName", name);
            PreparedQuery<ContactInfo> pre = builder.prepare();
            List<ContactInfo> list = contactDao.query(pre);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This method is not synchronized. It overwrites 11 columns on the rows matching the mobile
     * number, and columns not listed here keep their stored values. The mobile number is written
     * back with the same value it was matched on.
     */
    public void updateContact(ContactInfo contact) {
        try {
            UpdateBuilder<ContactInfo, Integer> updateBuilder = contactDao.updateBuilder();
            Where<ContactInfo, Integer> where = updateBuilder.where();
            where.eq("contactMobileNo", contact.getContactMobileNo());

            updateBuilder.updateColumnValue("contactUserId", contact.getContactUserId());
            updateBuilder.updateColumnValue("contactAppName", contact.getContactAppName());
            updateBuilder.updateColumnValue("contactHeadimg", contact.getContactHeadimg());
            updateBuilder.updateColumnValue("contactMobileNo", contact.getContactMobileNo());
            updateBuilder.updateColumnValue("contactName", contact.getContactName());
            updateBuilder.updateColumnValue("isRegister", contact.getIsRegister());
            updateBuilder.updateColumnValue("isSelect", contact.getIsSelect());
            updateBuilder.updateColumnValue("priority", contact.getPriority());
            updateBuilder.updateColumnValue("relation", contact.getRelation());
            updateBuilder.updateColumnValue("isFriend", contact.getIsFriend());
            updateBuilder.updateColumnValue("sortKey", contact.getSortKey());

            PreparedUpdate<ContactInfo> preparedUpdate = updateBuilder.prepare();
            contactDao.update(preparedUpdate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * On failure the caller gets a new empty list, never null.
     */
    public List<ContactInfo> getAll() {
        try {
            return contactDao.queryForAll();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }
}
