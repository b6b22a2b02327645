/*
 * Stores one expression's server fields, its local file path and its last-use time as ORMLite
 * columns, and exposes them through plain getters and setters. Identity rests on the generated id:
 * equals and hashCode both use it, and entityId turns it into text for the IEntity view. In that
 * view the expression name is the display name, while description, image, sort and order are fixed
 * values. Because it is Serializable, whole instances can be written with Java serialization.
 */
package com.obvanor.hi7.hi7client.entity;

import com.j256.ormlite.field.DatabaseField;
import com.obvanor.hi7.hi7client.entity.base.IEntity;

import java.io.Serializable;

/**
 * 表情ORM映射表. <br/>
 *
 */
public class ExpressionEntity implements IEntity,Serializable{
    /**
     * Filled in by ORMLite when the row is first inserted; until then it stays 0, which matters
     * for equals below.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int isDelete;
    @DatabaseField
    private int isShelf;
    @DatabaseField
    private int expressionCode;
    @DatabaseField
    private String userid;
    @DatabaseField
    private boolean isFresh;//是否最新上线表情
    @DatabaseField
    private boolean isHot;//是否热门表情
    @DatabaseField
    private boolean lock;// 是否上锁
    @DatabaseField
    private String localPath;//本地路径
    /**
     * This class never updates it on its own; callers must set it with setLastUseTime after a use.
     */
    @DatabaseField
    private long lastUseTime;// 最后一次使用时间
    @DatabaseField
    private int expressionId;//表情ID
    @DatabaseField
    private String expressionUrl;//表情URl
    @DatabaseField
    private String expressionImg;//表情图片
    @DatabaseField
    private String expressionName;//表情名称
    @DatabaseField
    private String updateDate;//创建时间

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public int getIsShelf() {
        return isShelf;
    }

    public void setIsShelf(int isShelf) {
        this.isShelf = isShelf;
    }

    public int getExpressionCode() {
        return expressionCode;
    }

    public void setExpressionCode(int expressionCode) {
        this.expressionCode = expressionCode;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isHot() {
        return isHot;
    }

    public void setHot(boolean hot) {
        isHot = hot;
    }

    public boolean isFresh() {
        return isFresh;
    }

    public void setFresh(boolean fresh) {
        isFresh = fresh;
    }

    /**
     * Plain getter for lock; unlike the other boolean getters it carries no is prefix.
     */
    public boolean lock(){
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public long getLastUseTime() {
        return lastUseTime;
    }

    public void setLastUseTime(long lastUseTime) {
        this.lastUseTime = lastUseTime;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getExpressionId() {
        return expressionId;
    }

    public void setExpressionId(int expressionId) {
        this.expressionId = expressionId;
    }

    public String getExpressionUrl() {
        return expressionUrl;
    }

    public void setExpressionUrl(String expressionUrl) {
        this.expressionUrl = expressionUrl;
    }

    public String getExpressionImg() {
        return expressionImg;
    }

    public void setExpressionImg(String expressionImg) {
        this.expressionImg = expressionImg;
    }

    public String getExpressionName() {
        return expressionName;
    }

    public void setExpressionName(String expressionName) {
        this.expressionName = expressionName;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when the other object is an ExpressionEntity with the same id; otherwise it falls
        // back to Object identity. For example, two entities that are not yet inserted both have
        // id 0 and so compare equal, while two instances loaded for row 5 are also equal.
        return o instanceof ExpressionEntity && ((ExpressionEntity) o).id == this.id ? true : super.equals(o);
    }

    @Override
    public int hashCode() {
        // Returns the id itself, so objects that are equal by id share a hash code, as HashSet and
        // HashMap require.
        return id;
    }

    @Override public String toString() {
        return "ExpressionEntity{"
                + "id="
                + id
                + ", userid='"
                + userid
                + '\''
                + ", localPath='"
                + localPath
                + '\''
                + ", lastUseTime="
                + lastUseTime
                + ", lock="
                + lock
                + ", expressionId="
                + expressionId
                + ", expressionUrl='"
                + expressionUrl
                + '\''
                + ", expressionImg='"
                + expressionImg
                + '\''
                + ", expressionName='"
                + expressionName
                + '\''
                + ", createDate='"
                + updateDate
                + '\''
                + ", isFresh="
                + isFresh
                + ", isHot="
                + isHot
                + '}';
    }

    /**
     * The generated id as text, so id 42 gives "42".
     */
    @Override public String entityId() {
        return String.valueOf(id);
    }

    @Override public String entityName() {
        return expressionName;
    }

    /**
     * No description or image is offered: both this and entityImage return empty strings rather
     * than null.
     */
    @Override public String entityDescription() {
        return "";
    }

    @Override public String entityImage() {
        return "";
    }

    /**
     * Reports SortDefine.SORT_GROUP, the same code that Group returns.
     */
    @Override public short entitySort() {
        return SortDefine.SORT_GROUP;
    }

    /**
     * Every expression reports order 0, so this value does not tell expressions apart.
     */
    @Override public long entityOrder() {
        return 0;
    }
}
