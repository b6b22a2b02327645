/*
 * Creates and upgrades three tables with raw SQL statements for the CommonDataCreator layer.
 * onCreate builds all three tables. onUpgrade adds the tables introduced after version 1 according
 * to the stored version. Every statement uses CREATE TABLE IF NOT EXISTS, so running a step on a
 * table that already exists leaves it as it is. getVersion reports the schema level that the
 * upgrade checks build up to.
 */
package com.obvanor.hi7.hi7client.database;

import android.database.sqlite.SQLiteDatabase;

import com.obvanor.hi7.foundation.database.CommonDataCreator;
import com.obvanor.hi7.foundation.database.TableExtraData;

import java.text.MessageFormat;

public class SchemaCreator extends CommonDataCreator {

    @Override
    public void onCreate(SQLiteDatabase db) {
        UserInfoTable.createTable(db);
        UserInfoExtraTable.createTable(db);
        AppInfoExtraTable.createTable(db);
    }

    /**
     * The checks are independent, not exclusive. A version 1 database gets both tables, while
     * version 2 gets only AppInfoExtra.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            UserInfoExtraTable.createTable(db);
        }

        if (oldVersion < 3) {
            AppInfoExtraTable.createTable(db);
        }
    }

    @Override
    public int getVersion() {
        // Must be raised together with any new check added to onUpgrade.
        return 3;
    }

    public static class UserInfoTable {
        public static final String TABLE_NAME = "UserInfo";
        public static final String USER_ID_COLUMN = "UserId";
        public static final String DATA_COLUMN = "Data";

        /**
         * UserId is declared INTEGER PRIMARY KEY, so each user id holds at most one row.
         */
        public static void createTable(SQLiteDatabase database) {
            String command = MessageFormat.format(
                    "CREATE TABLE IF NOT EXISTS {0} ({1} INTEGER PRIMARY KEY,{2} TEXT)",
                    TABLE_NAME,
                    USER_ID_COLUMN,
                    DATA_COLUMN
            );
            database.execSQL(command);
        }
    }

    public static class UserInfoExtraTable extends TableExtraData {
        public static final String TABLE_NAME = "UserInfoExtra";
        public static final String USER_ID_COLUMN = "UserId";

        /**
         * UserId here has no key, so one user can have many rows, one for each DataKey.
         */
        public static void createTable(SQLiteDatabase database) {
            String command = MessageFormat.format(
                    "CREATE TABLE IF NOT EXISTS {0} ({1} INTEGER ,{2} TEXT,{3} INTEGER,{4} BLOB)",
                    TABLE_NAME,
                    USER_ID_COLUMN,
                    "DataKey",
                    "DataType",
                    "Data"
            );
            database.execSQL(command);
        }
    }

    public static class AppInfoExtraTable extends TableExtraData {
        public static final String TABLE_NAME = "AppInfoExtra";

        /**
         * This table has no user column and no key, so keeping one row per DataKey is left to
         * AppInfoExtraDao deleting before it inserts.
         */
        public static void createTable(SQLiteDatabase database) {
            String command = MessageFormat.format(
                    "CREATE TABLE IF NOT EXISTS {0} ({1} TEXT,{2} INTEGER,{3} BLOB)",
                    TABLE_NAME,
                    "DataKey",
                    "DataType",
                    "Data"
            );
            database.execSQL(command);
        }
    }
}
