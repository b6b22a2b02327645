/*
 * Serializable contact record whose @DatabaseField fields are mapped by ORMLite. belongUserId,
 * createDate and updateDate carry no annotation, so annotation-based mapping skips them. Every
 * value is a string, and getRelationInt parses relation on demand. Through IEntity it exposes
 * contactUserId as its id, contactAppName (or contactName when that is null) as its name, and
 * contactHeadimg as its image. It has no description, and sort and order are fixed at 0.
 */
package com.obvanor.hi7.hi7client.entity;

import android.support.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.hi7client.entity.base.IEntity;

import java.io.Serializable;

public class ContactInfo implements IEntity, Serializable {
    @DatabaseField
    public String addressId;            //数据表中的id

    public String belongUserId;           //所属用户的id

    @DatabaseField
    public String contactAppName;       //联系人的用户名（应用）

    @DatabaseField
    public String contactHeadimg;       //联系人的头像（应用）

    @DatabaseField
    public String contactMobileNo;      //联系人的手机号

    @DatabaseField
    public String contactName;          //联系人在客户端的备注名，或者是手机中存储的名字

    @DatabaseField
    public String contactUserId;          //联系人的userId

    /**
     * Like updateDate, this is unannotated, so it lives only on the object and in its serialized
     * form.
     */
    public String createDate;           //创建时间

    @DatabaseField
    public String isRegister;           //是否是注册用户

    @DatabaseField
    public String isSelect;

    /**
     * Unlike the other fields this one is private, so callers must go through getIsFriend and
     * setIsFriend.
     */
    @DatabaseField
    private String isFriend;            //是否为好友

    @DatabaseField
    public String priority;             //优先级

    @DatabaseField
    public String relation;             //与联系人的关系

    public String updateDate;           //更新时间

    @DatabaseField
    public String sortKey; //排序方式

    @DatabaseField
    public String requestMsg;//好友请求中，请求说明的信息

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getBelongUserId() {
        return belongUserId;
    }

    public void setBelongUserId(String belongUserId) {
        this.belongUserId = belongUserId;
    }

    public String getContactAppName() {
        return contactAppName;
    }

    public void setContactAppName(String contactAppName) {
        this.contactAppName = contactAppName;
    }

    public String getContactHeadimg() {
        return contactHeadimg;
    }

    public void setContactHeadimg(String contactHeadimg) {
        this.contactHeadimg = contactHeadimg;
    }

    public String getContactMobileNo() {
        return contactMobileNo;
    }

    public void setContactMobileNo(String contactMobileNo) {
        this.contactMobileNo = contactMobileNo;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactUserId() {
        return contactUserId;
    }

    public void setContactUserId(String contactUserId) {
        this.contactUserId = contactUserId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getIsRegister() {
        return isRegister;
    }

    public void setIsRegister(String isRegister) {
        this.isRegister = isRegister;
    }

    public String getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getRelation() {
        return relation;
    }

    public int getRelationInt() {
        // Converts the stored relation string with StringUtils.str2Int. What null or non-numeric
        // text gives depends on that helper.
        return StringUtils.str2Int(relation);
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(String isFriend) {
        this.isFriend = isFriend;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getRequestMsg() {
        return requestMsg;
    }

    public void setRequestMsg(String requestMsg) {
        this.requestMsg = requestMsg;
    }

    @Nullable
    @Override
    public String entityId() {
        // The contact's user id serves as the entity id.
        return contactUserId;
    }

    @Nullable
    @Override
    public String entityName() {
        // Only null falls back: an app name of "" is still returned, while a null app name with
        // contactName "Mom" returns "Mom".
        return contactAppName != null ? contactAppName : contactName;
    }

    @Nullable
    @Override
    public String entityDescription() {
        // Contacts provide no description line.
        return null;
    }

    @Nullable
    @Override
    public String entityImage() {
        return contactHeadimg;
    }

    @Override
    public short entitySort() {
        // Returns 0 for every contact, so sort and order values never tell two contacts apart.
        return 0;
    }

    @Override
    public long entityOrder() {
        return 0;
    }
}
