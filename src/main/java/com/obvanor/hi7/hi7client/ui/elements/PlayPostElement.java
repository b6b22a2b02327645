/*
 * Holds one play-type home feed entry. The outer class wraps a single HomeDataMapEntity describing
 * a group activity: its creator, location, category, group name, size limits and member list. The
 * entity only holds values, so nothing is parsed, checked or computed here; values go in through
 * the setters and come back unchanged through the getters. Strings and the member list read as
 * null until set, and int fields read as 0.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import java.util.ArrayList;

public class PlayPostElement extends HomeBaseElement {
	/**
	 * Null until setHomeDataMap runs, so readers must check it before use.
	 */
	private HomeDataMapEntity homeDataMap;

	public void setHomeDataMap(HomeDataMapEntity homeDataMap) {
		this.homeDataMap = homeDataMap;
	}

	public HomeDataMapEntity getHomeDataMap() {
		return homeDataMap;
	}

	/**
	 * A static nested class, so it can be built on its own and attached to the outer post
	 * afterwards.
	 */
	public static class HomeDataMapEntity {
		private String locationDesc;
		private String createTime;
		private String userHeadImg;
		private String groupName;
		private String nickname;
		private String status;
		/**
		 * categoryId is an int while playId and groupId are strings, so the ids must be compared
		 * as text.
		 */
		private int categoryId;
		private int pageSize;
		private String playId;
		private int endRow;
		/**
		 * groupCount and groupMaxSize are independent ints, and nothing here keeps the count
		 * within the maximum. A display such as 3 of 5 depends entirely on the values supplied.
		 */
		private int groupCount;
		private String groupId;
		private int startRow;
		private String userId;
		private String longitude;
		private String latitude;
		private String option;
		private int groupMaxSize;
		private String createUserId;
		/**
		 * Declared as ArrayList rather than List, so the setter only accepts an ArrayList.
		 */
		private ArrayList<GroupUsersEntity> groupUsers;

		public void setLocationDesc(String locationDesc) {
			this.locationDesc = locationDesc;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public void setUserHeadImg(String userHeadImg) {
			this.userHeadImg = userHeadImg;
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setCategoryId(int categoryId) {
			this.categoryId = categoryId;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPlayId(String playId) {
			this.playId = playId;
		}

		public void setEndRow(int endRow) {
			this.endRow = endRow;
		}

		public void setGroupCount(int groupCount) {
			this.groupCount = groupCount;
		}

		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}

		public void setStartRow(int startRow) {
			this.startRow = startRow;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		public void setOption(String option) {
			this.option = option;
		}

		public void setGroupMaxSize(int groupMaxSize) {
			this.groupMaxSize = groupMaxSize;
		}

		public void setCreateUserId(String createUserId) {
			this.createUserId = createUserId;
		}

		public void setGroupUsers(ArrayList<GroupUsersEntity> groupUsers) {
			// Stores the caller's list itself, so later changes to that list show through
			// getGroupUsers.
			this.groupUsers = groupUsers;
		}

		public String getLocationDesc() {
			return locationDesc;
		}

		public String getCreateTime() {
			return createTime;
		}

		public String getUserHeadImg() {
			return userHeadImg;
		}

		public String getGroupName() {
			return groupName;
		}

		public String getNickname() {
			return nickname;
		}

		public String getStatus() {
			return status;
		}

		public int getCategoryId() {
			return categoryId;
		}

		public int getPageSize() {
			return pageSize;
		}

		public String getPlayId() {
			return playId;
		}

		public int getEndRow() {
			return endRow;
		}

		public int getGroupCount() {
			return groupCount;
		}

		public String getGroupId() {
			return groupId;
		}

		public int getStartRow() {
			return startRow;
		}

		public String getUserId() {
			return userId;
		}

		public String getLongitude() {
			return longitude;
		}

		public String getLatitude() {
			return latitude;
		}

		public String getOption() {
			return option;
		}

		public int getGroupMaxSize() {
			return groupMaxSize;
		}

		public String getCreateUserId() {
			return createUserId;
		}

		public ArrayList<GroupUsersEntity> getGroupUsers() {
			return groupUsers;
		}

	}
}
