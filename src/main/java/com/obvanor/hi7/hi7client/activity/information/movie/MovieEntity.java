/*
 * ORMLite row of the CustomMovie table holding a movie name and its checked flag; it also serves
 * as the list item for the selection screen and adapter.
 */
package com.obvanor.hi7.hi7client.activity.information.movie;

import android.support.annotation.Keep;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 描述：        自定义电影
 */
@DatabaseTable(tableName = "CustomMovie")
@Keep
public class MovieEntity {
    /**
     * Caller-supplied primary key, not generated, so two entities with the same name map to one
     * row.
     */
    @DatabaseField(generatedId = false, id = true)
    private String mMovieName;
    @DatabaseField
    private boolean isChecked;

    /**
     * ORMLite builds rows it reads through this no-argument constructor.
     */
    public MovieEntity() {

    }

    public MovieEntity(String mMovieName, boolean isChecked) {
        this.mMovieName = mMovieName;
        this.isChecked = isChecked;
    }

    public String getmMovieName() {
        return mMovieName;
    }

    public void setmMovieName(String mMovieName) {
        this.mMovieName = mMovieName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
