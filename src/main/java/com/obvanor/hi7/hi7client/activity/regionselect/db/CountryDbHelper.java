/*
 * Gives one shared SQLiteOpenHelper for countryall.db at version 1, created lazily by getInstance
 * from the application context and dropped by closeInstance. onCreate and onUpgrade are empty, so
 * this helper creates no tables and migrates nothing.
 */
package com.obvanor.hi7.hi7client.activity.regionselect.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CountryDbHelper extends SQLiteOpenHelper {

    private static CountryDbHelper instance;
    /**
     * Uses the application context so the shared helper does not keep an Activity alive; the
     * second null check inside the lock stops two racing callers from both building an instance.
     */
    public static CountryDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CountryDbHelper.class) {
                if (instance == null) {
                    instance = new CountryDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
    /**
     * After this call, the next getInstance builds a fresh helper.
     */
    public static void closeInstance() {
        if (instance!=null) {
            instance.close();
        }
        instance = null;
    }

    private final static String DATABASE_NAME = "countryall.db";
    private final static int DATABASE_VERSION = 1;

    public CountryDbHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public CountryDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


}
