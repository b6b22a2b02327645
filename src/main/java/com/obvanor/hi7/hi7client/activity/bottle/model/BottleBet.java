/*
 * Adds a remark string to a bottle detail, with a plain getter and setter.
 */
package com.obvanor.hi7.hi7client.activity.bottle.model;

import com.obvanor.hi7.hi7client.activity.bottle.entity.BottleDetail;

/**
 * A bet as the bet init and info requests answer it: a bottle detail plus its remark.
 */
public class BottleBet extends BottleDetail {

    private String remark;

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }
}
