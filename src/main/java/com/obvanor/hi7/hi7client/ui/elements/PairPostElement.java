/*
 * Holds one pair-type home feed entry. The outer class wraps a single HomeDataMapEntity, which
 * carries the post's id, creator, location, status and paging values as plain fields. Nothing is
 * parsed or validated here: values go in through the setters and come back unchanged through the
 * getters. Unset strings and the createUser reference read as null, and numeric fields read as 0.
 */
package com.obvanor.hi7.hi7client.ui.elements;

public class PairPostElement extends HomeBaseElement {
	/**
	 * Null until setHomeDataMap is called, so callers of getHomeDataMap must handle a missing
	 * entry.
	 */
	private HomeDataMapEntity homeDataMap;

	public void setHomeDataMap(HomeDataMapEntity homeDataMap) {
		this.homeDataMap = homeDataMap;
	}

	public HomeDataMapEntity getHomeDataMap() {
		return homeDataMap;
	}

	/**
	 * A static nested class, so it can be created without an outer instance and attached later
	 * with setHomeDataMap.
	 */
	public static class HomeDataMapEntity {
		private String createTime;
		private String locationDesc;
		private String userHeadImg;
		private String status;
		private int pageSize;
		private String id;
		private int endRow;
		/**
		 * Stored as a double, unlike the other numeric fields, so fractional values such as 0.85
		 * are kept whole.
		 */
		private double matching;
		private int startRow;
		private String userId;
		private String userSex;
		/**
		 * Coordinates are stored as text, so any distance calculation must parse them first; unset
		 * values are null, not 0.
		 */
		private String longitude;
		private String latitude;
		private UserElement createUser;

		public UserElement getCreateUser() {
			return createUser;
		}

		public void setCreateUser(UserElement createUser) {
			this.createUser = createUser;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public void setLocationDesc(String locationDesc) {
			this.locationDesc = locationDesc;
		}

		public void setUserHeadImg(String userHeadImg) {
			this.userHeadImg = userHeadImg;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setEndRow(int endRow) {
			this.endRow = endRow;
		}

		public void setMatching(double matching) {
			this.matching = matching;
		}

		public void setStartRow(int startRow) {
			this.startRow = startRow;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setUserSex(String userSex) {
			this.userSex = userSex;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		public String getCreateTime() {
			return createTime;
		}

		public String getLocationDesc() {
			return locationDesc;
		}

		public String getUserHeadImg() {
			return userHeadImg;
		}

		public String getStatus() {
			return status;
		}

		public int getPageSize() {
			return pageSize;
		}

		public String getId() {
			return id;
		}

		public int getEndRow() {
			return endRow;
		}

		public double getMatching() {
			return matching;
		}

		public int getStartRow() {
			return startRow;
		}

		public String getUserId() {
			return userId;
		}

		public String getUserSex() {
			return userSex;
		}

		public String getLongitude() {
			return longitude;
		}

		public String getLatitude() {
			return latitude;
		}

	}
}
