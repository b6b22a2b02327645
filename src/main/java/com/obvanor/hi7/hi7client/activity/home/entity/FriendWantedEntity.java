/*
 * Holds one page of wanted cards: the card list plus a page size and total, which have setters
 * only. As an IEntity it has no id, name, description or image, returning null for all four. It
 * sorts under SORT_FRIEND_WANTED and always has order 0. Each CardEntity carries one card's fields
 * through getters and setters, plus two public fields that no accessor covers.
 */
package com.obvanor.hi7.hi7client.activity.home.entity;

import android.support.annotation.Nullable;

import com.obvanor.hi7.hi7client.entity.SortDefine;
import com.obvanor.hi7.hi7client.entity.base.IEntity;

import java.util.List;

/**
 * 征友卡片：wanted/index返回的一页通缉令（list、pageSize、total）
 */
public class FriendWantedEntity implements IEntity {
    /**
     * Null until setList runs; getList returns it as is.
     */
    private List<CardEntity> list;
    private int pageSize;
    private int total;

    public List<CardEntity> getList() {
        return list;
    }

    public void setList(List<CardEntity> list) {
        this.list = list;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Nullable
    @Override
    public String entityId() {
        // All four descriptive accessors return null, so callers have to accept null for this
        // entity kind.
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
        // The sort key is the only value that sets this entity apart from other IEntity kinds,
        // since its order is fixed at 0.
        return SortDefine.SORT_FRIEND_WANTED;
    }

    @Override
    public long entityOrder() {
        return 0;
    }

    /**
     * 一张通缉令卡片；fastjson按getter名写入缓存（wpId、userId…），parseCard按同名键读回
     */
    public static class CardEntity {
        private String wpId;
        private String userId;
        private String headImg;
        private String tag;
        private String content;
        private String createDate;
        private String updateDate;
        /**
         * The int fields type, status, top and isDelete stay 0 when never set.
         */
        private int type;
        private int status;
        private int top;
        private String awardPhotos;
        private int openWantedCount;
        private int isDelete;
        private String nickName;
        /**
         * No getter or setter; callers read and write these two fields directly.
         */
        public int lableBackground;
        public boolean isNewAdd;

        public String getWpId() {
            return wpId;
        }

        public void setWpId(String wpId) {
            this.wpId = wpId;
        }

        public String getUserId() {
            return userId;
        }

        /**
         * Takes an int and stores its decimal string, e.g. 1024 becomes "1024", so the getter
         * returns a String while this setter takes an int, and there is no String setter.
         */
        public void setUserId(int userId) {
            this.userId = String.valueOf(userId);
        }

        public String getHeadImg() {
            return headImg;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public void setUpdateDate(String updateDate) {
            this.updateDate = updateDate;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public String getAwardPhotos() {
            return awardPhotos;
        }

        public void setAwardPhotos(String awardPhotos) {
            this.awardPhotos = awardPhotos;
        }

        public int getOpenWantedCount() {
            return openWantedCount;
        }

        public void setOpenWantedCount(int openWantedCount) {
            this.openWantedCount = openWantedCount;
        }

        public int getIsDelete() {
            return isDelete;
        }

        public void setIsDelete(int isDelete) {
            this.isDelete = isDelete;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }
}
