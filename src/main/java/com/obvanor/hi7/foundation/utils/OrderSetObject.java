/*
 * Element of OrderSet: a non-null map key and compareTo for sort order.
 */
package com.obvanor.hi7.foundation.utils;

import android.support.annotation.NonNull;

/**
 * 有序集合对象需要实现类型
 */
public interface OrderSetObject<K> extends Comparable
{
    @NonNull
    K getObjectKey();
}
