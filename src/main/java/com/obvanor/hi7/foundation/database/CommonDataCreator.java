/*
 * Describes one database for BaseDao, which instantiates subclasses by reflection and forwards
 * onCreate, onUpgrade and the version to its SQLiteOpenHelper.
 */
package com.obvanor.hi7.foundation.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库结构定义：建表、升级与版本号。BaseDao 按它打开数据库。
 */
public abstract class CommonDataCreator {

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public abstract int getVersion();

    /**
     * 数据库文件名，默认为结构定义类的类名
     */
    public String getDatabaseName() {
        // A subclass named Foo gives Foo.db.
        return getClass().getSimpleName() + ".db";
    }
}
