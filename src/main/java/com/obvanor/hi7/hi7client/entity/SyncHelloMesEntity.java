/*
 * ORMLite row for one synced greeting message, stored with its id, text and int status.
 */
package com.obvanor.hi7.hi7client.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * A greeting message synced from the server (wanted/notices/sync), keyed by nid; status is the
 * message type the chat cells query by.
 */
public class SyncHelloMesEntity {
    /**
     * id = true makes nid the table's primary key, so the table holds one row per nid.
     */
    @DatabaseField(id = true)
    private int nid;
    @DatabaseField
    private String content;
    @DatabaseField
    private int status;

    /**
     * ORMLite needs the no-argument constructor to build objects from rows.
     */
    public SyncHelloMesEntity() {
    }

    public int getNid() {
        return nid;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
