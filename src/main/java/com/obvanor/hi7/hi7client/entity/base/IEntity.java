/*
 * Supplies the values CommonEntity mirrors for display and identity, plus the sort and order its
 * compareTo ranks by.
 */
package com.obvanor.hi7.hi7client.entity.base;

import android.support.annotation.Nullable;

public interface IEntity {
    @Nullable
    String entityId();

    @Nullable
    String entityName();

    @Nullable
    String entityDescription();

    @Nullable
    String entityImage();

    short entitySort();

    long entityOrder();
}
