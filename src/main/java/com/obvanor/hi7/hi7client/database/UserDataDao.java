/*
 * Stores per-user data in two SQLite tables through the connection returned by BaseDao's open().
 * UserInfo holds one JSON document per numeric user id, and UserInfoExtra holds key/value entries
 * per user id string. SchemaCreator.UserInfoExtraTable encodes and decodes the extra values, so
 * saveExtra and getExtra must stay in step with it.
 */
package com.obvanor.hi7.hi7client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.database.BaseDao;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataDao extends BaseDao
{
    public UserDataDao()
    {
        super(SchemaCreator.class);
    }

    /**
     * Returns the parsed Data column of the first matching row. It returns null when no row exists
     * or when the stored text is not valid JSON; the cursor is closed on both paths.
     */
    @Nullable
    public JSONObject getUserData(long userId)
    {
        String[] args = new String[] { String.valueOf(userId) };
        String sql = String.format("Select %s,%s From %s Where UserId=?", "UserId",
                "Data", "UserInfo");

        Cursor cursor = open().rawQuery(sql, args);
        JSONObject objJson = null;
        if (cursor.moveToFirst()) {
            String jsonString = cursor.getString(cursor.getColumnIndex("Data"));
            try {
                objJson = new JSONObject(jsonString);
            }
            catch (JSONException e) {}
        }

        cursor.close();
        return objJson;
    }

    public void saveUserData(long userId, @NonNull JSONObject json)
    {
        ContentValues values = new ContentValues();
        values.put("UserId", userId);
        values.put("Data", json.toString());

        // replace inserts the row, or replaces an existing row it conflicts with on a unique key,
        // so a repeated save for one id overwrites instead of failing.
        open().replace("UserInfo", "", values);
    }
    public void saveExtra(String userId, @NonNull String key, @Nullable Object object) {
        // An empty or null user id is stored under "0", as in getExtra. The old entry for the key
        // is deleted first and a new one is inserted only for a non-null object, so passing null
        // removes the key.
        if(TextUtils.isEmpty(userId)){
            userId = "0";
        }
        ContentValues values = SchemaCreator.UserInfoExtraTable.putExtra(key, object);
        values.put("UserId", userId);

        String where = String.format("%s=? AND %s=?", "UserId",
                "DataKey");
        open().delete("UserInfoExtra", where, new String[] { userId, key });

        if (object != null) {
            open().insert("UserInfoExtra", null, values);
        }
    }

    @Nullable
    public Object getExtra(String userId, @NonNull String key) {
        if(TextUtils.isEmpty(userId)){
            userId = "0";
        }

        String sql = String.format("Select %s,%s From %s Where %s=? And %s=?  Limit 1",
                "DataType", "Data",
                "UserInfoExtra", "UserId",
                "DataKey");
        String[] args = new String[] { userId, key };

        // Reads at most one row for the user and key, then hands the cursor to
        // UserInfoExtraTable.getExtra to decode it.
        Cursor cursor = open().rawQuery(sql, args);
        Object object = SchemaCreator.UserInfoExtraTable.getExtra(cursor);
        cursor.close();
        return object;
    }
}
