/*
 * Carries one page of recommended groups as a home-feed entity: a list of GroupItem wrappers plus
 * the page size and total count, all set from outside through setters. Each GroupItem wraps a
 * Group built by Group.fromJson together with a selection flag. Of the IEntity methods, only
 * entitySort returns a non-default value, 6.
 */
package com.obvanor.hi7.hi7client.activity.home.entity;

import android.support.annotation.Nullable;

import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.base.IEntity;

import java.util.List;

import org.json.JSONObject;

/**
 * 热门推荐群
 */
public class HotGroupEntity implements IEntity {

    private List<GroupItem> list;
    private int             pageSize;
    private int             total;

    public void setList(List<GroupItem> list) {
        this.list = list;
    }

    public List<GroupItem> getList() {
        return list;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public short entitySort() {
        return 6;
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

    public static class GroupItem {
        public Group   group;
        /**
         * Starts false on every item built by fromJson; nothing here changes it.
         */
        public boolean selected;

        /**
         * Passes the object straight to Group.fromJson with false as its second argument and adds
         * no error handling of its own.
         */
        public static GroupItem fromJson(JSONObject jo) {
            GroupItem item = new GroupItem();
            item.group = Group.fromJson(jo, false);
            return item;
        }
    }
}
