/*
 * Stores and reads single key/value entries in the AppInfoExtra table, using the database that
 * BaseDao opens with SchemaCreator. saveExtra replaces a key's entry by deleting it first and then
 * inserting only a non-null value, so passing null removes the key. getExtra selects at most one
 * row and passes the cursor to the table helper to decode.
 */
package com.obvanor.hi7.hi7client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obvanor.hi7.foundation.database.BaseDao;

public class AppInfoExtraDao extends BaseDao {
    public AppInfoExtraDao() {
        super(SchemaCreator.class);
    }

    public void saveExtra(@NonNull String key, @Nullable Object value) {
        ContentValues values = SchemaCreator.UserInfoExtraTable.putExtra(key, value);
        // Deleting first keeps at most one row per key, because the AppInfoExtra table has no key
        // or unique constraint on DataKey.
        open().delete(
                SchemaCreator.AppInfoExtraTable.TABLE_NAME,
                String.format("%s=?", "DataKey"),
                new String[] { key }
        );
        // A null value stops after the delete, so saving null removes the key.
        if (value != null) {
            open().insert(SchemaCreator.AppInfoExtraTable.TABLE_NAME, null, values);
        }
    }

    @Nullable
    public Object getExtra(@NonNull String key) {
        String command = String.format(
                "Select %s,%s From %s Where %s=? Limit 1",
                "DataType",
                "Data",
                SchemaCreator.AppInfoExtraTable.TABLE_NAME,
                "DataKey"
        );
        String[] args = new String[] { key };
        Cursor cursor = open().rawQuery(command, args);
        Object result = SchemaCreator.AppInfoExtraTable.getExtra(cursor);
        cursor.close();
        return result;
    }
}
