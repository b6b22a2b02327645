/*
 * Holds a single work's details together with list-query values in one bean. The query values are
 * paging (currentPage, page, rows, pageSize, startRow, endRow), sorting (sort, order) and a time
 * window (startTime, endTime). The work values are its name, URL, tags, type, state, counters,
 * cover image and draft markers. The class has no parsing or logic: each setter stores its
 * argument and each getter returns it unchanged. Some fields are declared after the methods that
 * use them, which Java allows. Unset strings read as null and unset ints as 0.
 */
package com.obvanor.hi7.hi7client.ui.elements;

public class ProductionsElement {
	/**
	 * Each paging value is a separate field. Nothing here derives startRow or endRow from the page
	 * and pageSize, so the caller must set each one consistently.
	 */
	private int currentPage;
	private int pageSize;
	private String startTime;
	private String endTime;

	private String createDate;
	private int endRow;

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public int getStartRow() {
		return startRow;
	}

	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}

	public int getEndRow() {
		return endRow;
	}

	/**
	 * rows and page are stored alongside pageSize and currentPage. This class does not tie the two
	 * pairs together, so they can disagree.
	 */
	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getRows() {
		return rows;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getSort() {
		return sort;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getOrder() {
		return order;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getEndTime() {
		return endTime;
	}

	private int startRow;
	private String order;
	private int rows;
	private int page;
	private String sort;
	/**
	 * workId is an int, while workType, workState, isDelete and isDraft are string codes, so
	 * checks on them are text comparisons such as "1".equals(getIsDraft()).
	 */
	private int workId;
	private String workName;
	private String workUrl;
	private String workTag;
	private String workTag1;
	private String workTag2;

	public String getWorkTag() {
		return workTag;
	}

	public void setWorkTag(String workTag) {
		this.workTag = workTag;
	}

	public String getWorkTag1() {
		return workTag1;
	}

	public void setWorkTag1(String workTag1) {
		this.workTag1 = workTag1;
	}

	public String getWorkTag2() {
		return workTag2;
	}

	public void setWorkTag2(String workTag2) {
		this.workTag2 = workTag2;
	}

	/**
	 * Raw JSON text stored as given; nothing in this class reads or parses it.
	 */
	private String json;
	private String workType;// 0:movie 1picture
	private String workState;
	/**
	 * The counters start at 0, and their setters replace the value rather than add to it.
	 */
	private int workBrowerNum;
	private int workLikeNum;
	private int workCommentNum;
	private int workDownNum;
	private String workFaceImg;

	// 1为删除，0为正常(处理作品草稿专用)
	private String isDelete;
	// 0:作品 1草稿
	private String isDraft;
	// 草稿时间
	private String draftTime;

	public void setWorkId(int workId) {
		this.workId = workId;
	}

	public int getWorkId() {
		return workId;
	}

	public void setWorkName(String workName) {
		this.workName = workName;
	}

	public String getWorkName() {
		return workName;
	}

	public void setWorkUrl(String workUrl) {
		this.workUrl = workUrl;
	}

	public String getWorkUrl() {
		return workUrl;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getJson() {
		return json;
	}

	public void setWorkType(String workType) {
		this.workType = workType;
	}

	public String getWorkType() {
		return workType;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setWorkState(String workState) {
		this.workState = workState;
	}

	public String getWorkState() {
		return workState;
	}

	public void setWorkBrowerNum(int workBrowerNum) {
		this.workBrowerNum = workBrowerNum;
	}

	public int getWorkBrowerNum() {
		return workBrowerNum;
	}

	public void setWorkLikeNum(int workLikeNum) {
		this.workLikeNum = workLikeNum;
	}

	public int getWorkLikeNum() {
		return workLikeNum;
	}

	public void setWorkCommentNum(int workCommentNum) {
		this.workCommentNum = workCommentNum;
	}

	public int getWorkCommentNum() {
		return workCommentNum;
	}

	public void setWorkDownNum(int workDownNum) {
		this.workDownNum = workDownNum;
	}

	public int getWorkDownNum() {
		return workDownNum;
	}

	public void setWorkFaceImg(String workFaceImg) {
		this.workFaceImg = workFaceImg;
	}

	public String getWorkFaceImg() {
		return workFaceImg;
	}

	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}

	public String getIsDelete() {
		return isDelete;
	}

	public void setIsDraft(String isDraft) {
		this.isDraft = isDraft;
	}

	public String getIsDraft() {
		return isDraft;
	}

	public void setDraftTime(String draftTime) {
		this.draftTime = draftTime;
	}

	public String getDraftTime() {
		return draftTime;
	}
}
