/*
 * Wraps one private SharedPreferences file in a singleton created from the first Context passed
 * in; later calls reuse it and ignore their Context. Every write uses commit, which blocks the
 * calling thread until the data is on disk, and the success value it returns is discarded here.
 */
package com.obvanor.hi7.foundation.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil
{
    private static SharedPreferencesUtil instance = null;
    private static SharedPreferences preferences = null;

    private SharedPreferencesUtil(Context context)
    {
        if(preferences == null)
            preferences = context.getSharedPreferences("hi7client", Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtil getInstances(Context context)
    {
        if(instance == null)
        {
            instance = new SharedPreferencesUtil(context);
        }

        return instance;
    }

    public void clear()
    {
        // Removes every key in the file, not only the keys written through this class.
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    public int get(String key, int defaultValue)
    {
        // getInt throws ClassCastException if the key holds a value of another type.
        return preferences.getInt(key, defaultValue);
    }

    public String get(String key)
    {
        // A missing key returns an empty string rather than null.
        return preferences.getString(key, "");
    }

    public String get(String key, String defaultValue)
    {
        return preferences.getString(key, defaultValue);
    }

    public boolean get(String key, boolean defaultValue)
    {
        return preferences.getBoolean(key, defaultValue);
    }

    public void put(String key, int value)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void put(String key, String value)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void put(String key, boolean value)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
