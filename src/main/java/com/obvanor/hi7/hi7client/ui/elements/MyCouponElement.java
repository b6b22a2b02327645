/*
 * Holds one coupon's fields as plain private state with a getter and setter for each. Nothing here
 * parses or validates, so values come in only through the setters. The three display strings and
 * hisId start as non-null text, while every other object field is null and every int is 0 until
 * set.
 */
package com.obvanor.hi7.hi7client.ui.elements;

public class MyCouponElement{
	private String inputDate;//	inputDate
	private String isGiveOut;//	isGiveOut
	private String status;//	status
	private int pageSize;//	pageSize
	private int endRow;//	endRow
	/**
	 * Stored as a String holding those codes, unlike couponsType and couponsExt, which are ints.
	 */
	private String unit;//	0为人民币/1为流量/2为分钟
	private int startRow;//	startRow
	private int couponsExt;//	检查来自标签场景的页面的时候,有这个字段，且为1
	private int couponsType;//	0标签优惠卷1推荐3邀请
	private String couponsId;//	couponsId
	private String couponsStarttime;//	couponsStarttime
	private String couponsDeadline;//	couponsDeadline
	private int createNumber;//	createNumber
	private String couponsName;//	couponsName
	private String couponsValue;//	couponsValue
	private String couponsDesc;//	couponsDesc
	
	/**
	 * mCouponTypeStr and mCouponExtStr start empty rather than null, so callers can append or
	 * display them without a null check.
	 */
	private String mCouponTypeStr = "";
	private String mCouponExtStr = "";
	/**
	 * Default hint text returned by getmCouponHintStr until setmCouponHintStr replaces it.
	 */
	private String mCouponHintStr = "恭喜您捡到";
	
	/**
	 * Starts as an empty string, not null, until setHisId stores another value.
	 */
	private String hisId = "";
	
	public String getHisId() {
		return hisId;
	}
	public void setHisId(String hisId) {
		this.hisId = hisId;
	}
	public String getmCouponTypeStr() {
		return mCouponTypeStr;
	}
	public void setmCouponTypeStr(String mCouponTypeStr) {
		this.mCouponTypeStr = mCouponTypeStr;
	}
	public String getmCouponExtStr() {
		return mCouponExtStr;
	}
	public void setmCouponExtStr(String mCouponExtStr) {
		this.mCouponExtStr = mCouponExtStr;
	}
	public String getmCouponHintStr() {
		return mCouponHintStr;
	}
	public void setmCouponHintStr(String mCouponHintStr) {
		this.mCouponHintStr = mCouponHintStr;
	}

	/**
	 * Setters store values as given, with no range or null checks, so a code outside the listed
	 * values is kept.
	 */
	public void setInputDate(String inputDate) {
		this.inputDate = inputDate;
	}
	public void setIsGiveOut(String isGiveOut) {
		this.isGiveOut = isGiveOut;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public void setCouponsValue(String couponsValue) {
		this.couponsValue = couponsValue;
	}
	public void setCouponsDesc(String couponsDesc) {
		this.couponsDesc = couponsDesc;
	}
	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}
	public void setCouponsId(String couponsId) {
		this.couponsId = couponsId;
	}
	public void setCouponsStarttime(String couponsStarttime) {
		this.couponsStarttime = couponsStarttime;
	}
	public void setCreateNumber(int createNumber) {
		this.createNumber = createNumber;
	}
	public void setCouponsDeadline(String couponsDeadline) {
		this.couponsDeadline = couponsDeadline;
	}
	public void setCouponsName(String couponsName) {
		this.couponsName = couponsName;
	}
	/**
	 * Returns 0 when never set, which differs from the value 1 noted on the field.
	 */
	public int getCouponsExt() {
		return couponsExt;
	}
	public void setCouponsExt(int couponsExt) {
		this.couponsExt = couponsExt;
	}
	/**
	 * Also returns 0 when never set, so an unset element reads as the first type code listed on
	 * the field.
	 */
	public int getCouponsType() {
		return couponsType;
	}
	public void setCouponsType(int couponsType) {
		this.couponsType = couponsType;
	}

	public String getInputDate() {
		return inputDate;
	}
	public String getIsGiveOut() {
		return isGiveOut;
	}
	public String getStatus() {
		return status;
	}
	public int getPageSize() {
		return pageSize;
	}
	public String getCouponsValue() {
		return couponsValue;
	}
	public String getCouponsDesc() {
		return couponsDesc;
	}
	public int getEndRow() {
		return endRow;
	}
	public String getUnit() {
		return unit;
	}
	public int getStartRow() {
		return startRow;
	}
	public String getCouponsId() {
		return couponsId;
	}
	public String getCouponsStarttime() {
		return couponsStarttime;
	}
	public int getCreateNumber() {
		return createNumber;
	}
	public String getCouponsDeadline() {
		return couponsDeadline;
	}
	public String getCouponsName() {
		return couponsName;
	}
	
	

}
