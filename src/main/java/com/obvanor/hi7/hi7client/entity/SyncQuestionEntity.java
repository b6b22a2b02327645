/*
 * ORMLite row for one synced wanted question: its int id, its text and a string type.
 */
package com.obvanor.hi7.hi7client.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * A wanted question synced from the server (wanted/questions/sync), keyed by qid.
 */
public class SyncQuestionEntity {
    /**
     * id = true makes qid the primary key of the table.
     */
    @DatabaseField(id = true)
    private int qid;
    @DatabaseField
    private String content;
    @DatabaseField
    private String type;

    /**
     * Required by ORMLite to build rows back into objects.
     */
    public SyncQuestionEntity() {
    }

    public int getQid() {
        return qid;
    }

    public void setQid(int qid) {
        this.qid = qid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
