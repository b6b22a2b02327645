/*
 * Placeholder entity: every descriptive field is null and the order is 0, so its card is known
 * only by its class and its sort value.
 */
package com.obvanor.hi7.hi7client.cards.entity;

import android.support.annotation.Nullable;

import com.obvanor.hi7.hi7client.entity.SortDefine;
import com.obvanor.hi7.hi7client.entity.base.IEntity;

/**
 * 添加联系人卡片
 */
public class AddContactsEntity implements IEntity {

    @Nullable
    @Override
    public String entityId() {
        // No id, so any id lookup misses it; ContactsCardLayout.findEntity finds it by type when
        // the id is null.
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
    public short entitySort() {
        // The sort value decides where this card is placed among the other entities.
        return SortDefine.SORT_ADD_CONTACTS;
    }

    @Override
    public long entityOrder() {
        return 0;
    }
}
