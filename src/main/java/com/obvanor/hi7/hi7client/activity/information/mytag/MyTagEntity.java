/*
 * ORMLite-mapped row of the CustomMyTag table holding a tag name and whether it is checked; the
 * tag screens build, toggle and cache these.
 */
package com.obvanor.hi7.hi7client.activity.information.mytag;

import android.support.annotation.Keep;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CustomMyTag")
@Keep
public class MyTagEntity {

    /**
     * The name is the primary key, so the table holds at most one row per name.
     */
    @DatabaseField(id = true)
    private String mMyTagName;
    @DatabaseField
    private boolean isChecked;

    /**
     * No-argument constructor for ORMLite to create rows when reading them.
     */
    public MyTagEntity() {
    }

    public MyTagEntity(String tag, boolean checked) {
        mMyTagName = tag;
        isChecked = checked;
    }

    public String getmMyTagName() {
        return mMyTagName;
    }

    public void setmMyTagName(String mMyTagName) {
        this.mMyTagName = mMyTagName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
