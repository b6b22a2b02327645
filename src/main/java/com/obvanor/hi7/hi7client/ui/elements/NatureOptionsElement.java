/*
 * Holds one answer option of a test, filled either from JSON by parseJson or directly by the
 * constructors for default home options. parseJson copies its keys as strings and then picks the
 * title. Checked state, background resource and id are never read from JSON; only the constructors
 * and setters set them.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import com.bravobex.studio.utils.StringTools;

import org.json.JSONObject;

public class NatureOptionsElement extends BaseElement {
	/**
	 * Fixes the version Java serialization uses for this class; changing it stops earlier
	 * serialized forms from being read.
	 */
	private static final long serialVersionUID = 2684657309332033242L;
	private String title;
	private boolean isChecked;
	private int backgroundResId;
	private int id;
	public String createTime;
	public String testId;
	public String createUserId;
	public String testOptionTitle;
	public String testOptionDesc;
	public String testOptionSex;
	public String testOptionId;
	public String order;
	public String sort;
	public String currentPage;
	public String pageSize;
	public String startRow;
	public String startTime;
	public String endRow;
	public String rows;
	public String endTime;
	public String page;
	public String parentid;
	public String categoryName;
	public String categoryId;
	public String maxAttendNum;
	public String status;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		createTime = jsonObj.optString("createTime");
		testId = jsonObj.optString("testId");
		createUserId = jsonObj.optString("createUserId");
		testOptionTitle = jsonObj.optString("testOptionTitle");
		testOptionDesc = jsonObj.optString("testOptionDesc");
		testOptionSex = jsonObj.optString("testOptionSex");
		testOptionId = jsonObj.optString("testOptionId");
		order = jsonObj.optString("order");
		sort = jsonObj.optString("sort");
		currentPage = jsonObj.optString("currentPage");
		pageSize = jsonObj.optString("pageSize");
		startRow = jsonObj.optString("startRow");
		startTime = jsonObj.optString("startTime");
		endRow = jsonObj.optString("endRow");
		rows = jsonObj.optString("rows");
		endTime = jsonObj.optString("endTime");
		page = jsonObj.optString("page");
		parentid = jsonObj.optString("parentid");
		categoryName = jsonObj.optString("categoryName");
		categoryId = jsonObj.optString("categoryId");
		maxAttendNum = jsonObj.optString("maxAttendNum");
		status = jsonObj.optString("status");

		// Prefers categoryName as the title. When StringTools.isNull reports it empty, as with a
		// missing key that optString turns into "", testOptionTitle is used instead. Example:
		// categoryName "" and testOptionTitle "A" give the title "A", while categoryName "B" gives
		// "B".
		if(StringTools.isNull(categoryName)){
			setTitle(testOptionTitle);
		}else{
			setTitle(categoryName);
		}
	}

	public NatureOptionsElement() {
	}

	/**
	 * 默认首页选项
	 *
	 * @param backgroundResId
	 *            背景资源id
	 * @param title
	 *            标题
	 */
	public NatureOptionsElement(int backgroundResId, String title) {
		// Only the background and title are set; every JSON-backed field stays null.
		this.backgroundResId = backgroundResId;
		this.title = title;
	}

	public NatureOptionsElement(String title) {
		this.title = title;
	}

	public int getBackgroundResId() {
		return backgroundResId;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}

	/**
	 * Stores a UI selection flag that parseJson never changes, so parsing again keeps the current
	 * choice.
	 */
	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
