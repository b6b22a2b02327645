/*
 * ORMLite row of the CustomMusic table holding a music name and its checked flag; it also serves
 * as the list item for the selection screen and adapter.
 */
package com.obvanor.hi7.hi7client.activity.information.music;

import android.support.annotation.Keep;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 描述：        自定义音乐
 */
@DatabaseTable(tableName = "CustomMusic")
@Keep
public class MusicEntity {
    /**
     * Caller-supplied primary key, not generated, so one row per distinct name.
     */
    @DatabaseField(generatedId = false, id = true)
    private String mMusicName;
    @DatabaseField
    private boolean isChecked;

    /**
     * ORMLite builds rows it reads through this no-argument constructor.
     */
    public MusicEntity() {

    }

    public MusicEntity(String mMusicName, boolean isChecked) {
        this.mMusicName = mMusicName;
        this.isChecked = isChecked;
    }

    public String getmMusicName() {
        return mMusicName;
    }

    public void setmMusicName(String mMusicName) {
        this.mMusicName = mMusicName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
