package com.obvanor.hi7.hi7client.activity.home.entity;

import android.support.annotation.Nullable;

import com.obvanor.hi7.hi7client.entity.SortDefine;
import com.obvanor.hi7.hi7client.entity.base.IEntity;

/**
 * 征友卡片
 */
public class FriendWantedEntity implements IEntity {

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
    public short entitySort() {
        return SortDefine.SORT_FRIEND_WANTED;
    }

    @Override
    public long entityOrder() {
        return 0;
    }
}
