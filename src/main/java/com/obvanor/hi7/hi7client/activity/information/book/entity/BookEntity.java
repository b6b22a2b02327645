/*
 * ORMLite-mapped row of table CustomBook holding a book name, which is the primary key, and
 * whether it is checked.
 */
package com.obvanor.hi7.hi7client.activity.information.book.entity;

import android.support.annotation.Keep;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Desc:    书籍实体类
 */
@DatabaseTable(tableName = "CustomBook")
@Keep
public class BookEntity {
    /**
     * Because the name is the id, there is one row per name.
     */
    @DatabaseField(id = true)
    private String mBookName;
    @DatabaseField
    private boolean isChecked;
    /**
     * No-argument constructor for ORMLite, which creates instances this way when reading rows.
     */
    public BookEntity() {
    }

    public BookEntity(String string, boolean isChecked) {
        this.mBookName = string;
        this.isChecked = isChecked;
    }

    public String getmBookName() {
        return mBookName;
    }

    public void setmBookName(String mBookName) {
        this.mBookName = mBookName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
