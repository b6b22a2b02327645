/*
 * Holds the fields shared by bottle rows; only id has accessors here, and subclasses reach the
 * rest directly as protected fields.
 */
package com.obvanor.hi7.hi7client.activity.bottle.entity;

import java.io.Serializable;

/**
 * The fields that bottle rows (Bottle, BottleDetail) share; rows travel in Intent extras, so they
 * are serializable.
 */
public class BaseEntity implements Serializable {

    protected String id;
    protected String tId;
    protected int commentNum;
    protected String createDate;
    protected String photo;
    protected String headImg;
    protected String extra;
    protected String isPub;
    protected String msg;
    protected String nickName;
    protected String userId;
    protected String ownerId;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
