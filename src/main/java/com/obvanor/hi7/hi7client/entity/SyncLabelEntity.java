/*
 * ORMLite row for one synced wanted label: an int id, its text, and two string fields for the sex
 * and type it applies to.
 */
package com.obvanor.hi7.hi7client.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * A wanted label synced from the server (wanted/tags/sync), keyed by tagId.
 */
public class SyncLabelEntity {
    /**
     * id = true makes tagId the primary key, so a label id appears in one row at most.
     */
    @DatabaseField(id = true)
    private int tagId;
    @DatabaseField
    private String content;
    @DatabaseField
    private String tagSex;
    @DatabaseField
    private String tagType;

    /**
     * Kept for ORMLite, which builds an object with this constructor before filling its fields
     * from a row.
     */
    public SyncLabelEntity() {
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTagSex() {
        return tagSex;
    }

    public void setTagSex(String tagSex) {
        this.tagSex = tagSex;
    }

    public String getTagType() {
        return tagType;
    }

    public void setTagType(String tagType) {
        this.tagType = tagType;
    }
}
