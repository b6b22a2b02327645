/*
 * Adds a receiver id, kept as a string, to a bottle row, with a plain getter and setter.
 */
package com.obvanor.hi7.hi7client.activity.bottle.model;

import com.obvanor.hi7.hi7client.activity.bottle.entity.Bottle;

/**
 * A time bottle as bottleTime/init and bottleTime/info answer it: a bottle row plus its receiver.
 */
public class BottleTime extends Bottle {

    private String receiveId;

    public void setReceiveId(String receiveId) {
        this.receiveId = receiveId;
    }

    public String getReceiveId() {
        return receiveId;
    }
}
