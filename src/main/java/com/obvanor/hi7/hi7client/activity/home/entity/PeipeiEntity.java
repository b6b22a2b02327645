/*
 * Implements IEntity with no state: entitySort returns 3, entityOrder returns 0, and the id, name,
 * description and image are all null.
 */
package com.obvanor.hi7.hi7client.activity.home.entity;

import android.support.annotation.Nullable;

import com.obvanor.hi7.hi7client.entity.base.IEntity;

/**
 * 配配
 */
public class PeipeiEntity implements IEntity {

    @Override
    public short entitySort() {
        return 3;
    }

    @Nullable
    @Override
    public String entityId() {
        return null;
    }

    @Nullable
    @Override
    public String entityName() {
        return null;
    }

    @Nullable
    @Override
    public String entityDescription() {
        return null;
    }

    @Nullable
    @Override
    public String entityImage() {
        return null;
    }

    @Override
    public long entityOrder() {
        return 0;
    }
}
