/*
 * Shares one SQLite connection among all DAOs built on the same CommonDataCreator subclass by
 * counting references under one static lock. open() lazily builds a SQLiteOpenHelper for the
 * creator class, counts the DAO once and returns the writable database. close() drops that count
 * and, at zero, closes the helper and forgets it, so the next open() builds a fresh one.
 */
package com.obvanor.hi7.foundation.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvanor.hi7.foundation.Foundation;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据访问基类。同一结构定义（CommonDataCreator）的所有 Dao 共用一个数据库连接；
 * 每个 Dao 的 open() 只计一次引用，最后一个 close() 时关闭连接。
 */
public class BaseDao {
    /**
     * Keyed by creator class rather than by DAO, so every DAO for the same creator class finds the
     * same Holder.
     */
    private static final Map<Class<?>, Holder> holders = new HashMap<>();

    private static class Holder {
        SQLiteOpenHelper helper;
        /**
         * Number of DAOs currently counted as open; the helper is closed when it falls to zero.
         */
        int references;
    }

    private final Class<? extends CommonDataCreator> creatorClass;
    private SQLiteDatabase database;

    public BaseDao(Class<? extends CommonDataCreator> creatorClass) {
        this.creatorClass = creatorClass;
    }

    /**
     * 打开（或返回已打开的）可写数据库
     */
    public SQLiteDatabase open() {
        synchronized (holders) {
            if (database != null && database.isOpen()) {
                return database;
            }
            Holder holder = holders.get(creatorClass);
            if (holder == null) {
                holder = new Holder();
                holder.helper = createHelper(creatorClass);
                holders.put(creatorClass, holder);
            }
            // Only a DAO that holds no database yet is counted, so reopening after its connection
            // was found closed adds no second reference that close() would never remove.
            if (database == null) {
                holder.references++;
            }
            database = holder.helper.getWritableDatabase();
            return database;
        }
    }

    /**
     * 释放本 Dao 的引用，没有 Dao 再使用时关闭数据库
     */
    public void close() {
        synchronized (holders) {
            if (database == null) {
                return;
            }
            database = null;
            Holder holder = holders.get(creatorClass);
            if (holder != null && --holder.references <= 0) {
                holder.helper.close();
                holders.remove(creatorClass);
            }
        }
    }

    private static SQLiteOpenHelper createHelper(Class<? extends CommonDataCreator> creatorClass) {
        final CommonDataCreator creator;
        try {
            creator = creatorClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + creatorClass.getName(), e);
        }
        Context context = Foundation.shareInstance().currentApplication();
        return new SQLiteOpenHelper(context, creator.getDatabaseName(), null, creator.getVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                creator.onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                creator.onUpgrade(db, oldVersion, newVersion);
            }
        };
    }
}
