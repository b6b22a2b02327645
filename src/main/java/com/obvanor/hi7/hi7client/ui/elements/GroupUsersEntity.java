/*
 * Plain data holder for one member of a chat group, combining member fields with paging and filter
 * fields. It has no parseJson and extends no class, so each field is set only through its setter
 * and read back unchanged through its getter.
 */
package com.obvanor.hi7.hi7client.ui.elements;

public class GroupUsersEntity {

    /**
     * userSex : F
     * headImg : C7E43CF0684FC95650F8C077F6633C70
     * userIds : null
     * userNickname : sample_user
     * userJoinDate : 1434514957256
     * isGroupOwner : Y
     * status : I
     * userId : 2
     * groupId : 0DE627E0C20DC21EDEA50717D11AC016
     * order : null
     * sort : null
     * currentPage : 1
     * pageSize : 10
     * rows : 0
     * startRow : 0
     * endRow : 10
     * endTime : null
     * startTime : null
     * page : 1
     */

    private String userSex;
    private String headImg;
    /**
     * userIds, order, sort, endTime and startTime are typed Object, in line with the null values
     * in the sample above; readers must cast them to whatever type was stored.
     */
    private Object userIds;
    private String userNickname;
    /**
     * A long is needed because the sample join value 1434514957256 is larger than the int maximum
     * of 2147483647.
     */
    private long userJoinDate;
    /**
     * isGroupOwner is a String flag, "Y" in the sample, not a boolean, so it must be compared as
     * text.
     */
    private String isGroupOwner;
    private String status;
    /**
     * userId is a String here, whereas GoodsPostElement's entity stores its userId as an int.
     */
    private String userId;
    private String groupId;
    private Object order;
    private Object sort;
    /**
     * The paging ints are 0 if never set; in the sample, endRow 10 equals startRow 0 plus pageSize
     * 10.
     */
    private int currentPage;
    private int pageSize;
    private int rows;
    private int startRow;
    private int endRow;
    private Object endTime;
    private Object startTime;
    private int page;

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setUserIds(Object userIds) {
        this.userIds = userIds;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    /**
     * Stores the value as given, with no conversion or range check.
     */
    public void setUserJoinDate(long userJoinDate) {
        this.userJoinDate = userJoinDate;
    }

    public void setIsGroupOwner(String isGroupOwner) {
        this.isGroupOwner = isGroupOwner;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setOrder(Object order) {
        this.order = order;
    }

    public void setSort(Object sort) {
        this.sort = sort;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public void setEndRow(int endRow) {
        this.endRow = endRow;
    }

    public void setEndTime(Object endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(Object startTime) {
        this.startTime = startTime;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getUserSex() {
        return userSex;
    }

    public String getHeadImg() {
        return headImg;
    }

    /**
     * Returns the stored Object, which is null unless setUserIds was called with a value.
     */
    public Object getUserIds() {
        return userIds;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public long getUserJoinDate() {
        return userJoinDate;
    }

    public String getIsGroupOwner() {
        return isGroupOwner;
    }

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public Object getOrder() {
        return order;
    }

    public Object getSort() {
        return sort;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getRows() {
        return rows;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getEndRow() {
        return endRow;
    }

    public Object getEndTime() {
        return endTime;
    }

    public Object getStartTime() {
        return startTime;
    }

    /**
     * page and currentPage are separate fields, and each getter returns only what its own setter
     * stored.
     */
    public int getPage() {
        return page;
    }
}
