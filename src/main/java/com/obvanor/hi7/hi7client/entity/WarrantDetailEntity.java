/*
 * Holds one detail record as plain private fields with matching getters and setters and no other
 * logic, so each value is set independently of the others. openedWantedUsers nests a list of
 * OpenedWantedUsersEntity records. Its getter returns the stored list itself, so changes a caller
 * makes to that list are visible through this object.
 */
package com.obvanor.hi7.hi7client.entity;

import java.util.List;

public class WarrantDetailEntity {

	private String     awardPhotos; 
	private String     content; 		   
	private String     createDate; 		    
	private String     expiredTime; 		     
	private int      isDelete; 		    
	private String     nickName; 
	private String greetContent;
	/**
	 * Stored apart from createDate. Setting one never updates the other, so a caller that changes
	 * the date has to set both to keep them matching.
	 */
	private String formatCreateDate;
	
	public String getGreetContent() {
		return greetContent;
	}
	public void setGreetContent(String greetContent) {
		this.greetContent = greetContent;
	}
	public String getFormatCreateDate() {
		return formatCreateDate;
	}
	public void setFormatCreateDate(String formatCreateDate) {
		this.formatCreateDate = formatCreateDate;
	}

	/**
	 * A separate field that is not derived from the size of openedWantedUsers, so the count and
	 * the list length can differ.
	 */
	private int  openWantedCount;  
	/**
	 * Stays null until setOpenedWantedUsers is called, so readers get null rather than an empty
	 * list on a new instance.
	 */
	private List<OpenedWantedUsersEntity>   openedWantedUsers;
	/**
	 * status, top, type and isDelete are ints with no constants in this class, and each is 0 on a
	 * new instance until it is set.
	 */
	private int  status;  
	private String   tag;  
	private int    top;  
	private int    type;  
	private String     updateDate;  
	private String    userId;  
	private String     wpId;

    public void setAwardPhotos(String awardPhotos) {
        this.awardPhotos = awardPhotos;
    }
    public String getAwardPhotos() {
        return awardPhotos;
    }

    public void setContent(String content) {
        this.content = content;
    }
    public String getContent() {
        return content;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
    public String getCreateDate() {
        return createDate;
    }

    public void setExpiredTime(String expiredTime) {
        this.expiredTime = expiredTime;
    }
    public String getExpiredTime() {
        return expiredTime;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }
    public int getIsDelete() {
        return isDelete;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    public String getNickName() {
        return nickName;
    }

    public void setOpenWantedCount(int openWantedCount) {
        this.openWantedCount = openWantedCount;
    }
    public int getOpenWantedCount() {
        return openWantedCount;
    }

    public void setOpenedWantedUsers(List<OpenedWantedUsersEntity> openedWantedUsers) {
        this.openedWantedUsers = openedWantedUsers;
    }
    public List<OpenedWantedUsersEntity> getOpenedWantedUsers() {
        return openedWantedUsers;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    public int getStatus() {
        return status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
    public String getTag() {
        return tag;
    }

    public void setTop(int top) {
        this.top = top;
    }
    public int getTop() {
        return top;
    }

    public void setType(int type) {
        this.type = type;
    }
    public int getType() {
        return type;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
    public String getUpdateDate() {
        return updateDate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getUserId() {
        return userId;
    }

    public void setWpId(String wpId) {
        this.wpId = wpId;
    }
    public String getWpId() {
        return wpId;
    }
}
