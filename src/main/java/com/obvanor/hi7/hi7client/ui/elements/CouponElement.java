/*
 * Describes one coupon, built either by the ten-argument constructor or from JSON through
 * parseJson. Both paths map the numeric type code and range code to display text with the same two
 * switch blocks. They then append value, type text and range text to a hint string that starts
 * with a fixed prefix.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

/**
 * 券
 */
public class CouponElement extends BaseElement {

    public String mCouponId;		// 券id
    public String mCouponName;		// 券名称
    public String mCouponValue;	    // 券面值
    public String mCouponStartTime;	// 券开始时间
    public String mCouponDeadTime;  // 券到期时间
    public int mCouponType;	// 券类型	1积分券，2现金券，3折扣券
    public int mCouponExt;  // 券范围 1为A，2为B，3为整张
    public String mCouponDesc;	// 券详情
    public int mCouponUnit; // 券单位
    public String hisId;
    public String inputDate;
    public String isGiveOut;
    public String status;
    public String pageSize;
    public String endRow;
    public String startRow;
    public String createNumber;

    /**
     * A code matching no case leaves its text empty, so the hint then gains nothing for that part;
     * type 4 adds no type text.
     */
    public String mCouponTypeStr = "";
    public String mCouponExtStr = "";
    /**
     * The hint grows by appending; each parseJson call appends again, so parsing twice into one
     * instance repeats the value, type and range suffix.
     */
    public String mCouponHintStr = "恭喜您捡到";

    public CouponElement() {

    }

    /**
     * Unlike parseJson, this sets no inputDate, isGiveOut, status, paging fields or createNumber;
     * they stay null.
     */
    public CouponElement(String couponId, String couponName, String couponValue, String starttime, String deadTime, int type, int extCoupon, String desc, int unit, String hisId) {
        this.mCouponId = couponId;
        this.mCouponName = couponName;
        this.mCouponValue = couponValue;
        this.mCouponStartTime = starttime;
        this.mCouponDeadTime = deadTime;

        this.mCouponType = type;
        this.mCouponExt = extCoupon;
        this.mCouponDesc = desc;
        this.mCouponUnit = unit;
        this.hisId = hisId;
        // Worked example: value 50, type 2 and ext 1 give type text 现金劵, range text A and hint
        // 恭喜您捡到50现金劵A.
        switch (mCouponType) {
            case 1:
                mCouponTypeStr = "积分劵";
                break;
            case 2:
                mCouponTypeStr = "现金劵";
                break;
            case 3:
                mCouponTypeStr = "折扣劵";
                break;
            default:
                break;
        }

        switch (mCouponExt) {
            case 1:
                mCouponExtStr = "A";
                break;
            case 2:
                mCouponExtStr = "B";
                break;
            case 3:
                mCouponExtStr = "整张";
                break;
            default:
                break;
        }

        // mCouponValue is appended as given, so a null value adds the text null to the hint.
        mCouponHintStr += mCouponValue + mCouponTypeStr + mCouponExtStr;
    }

    @Override
    public void parseJson(JSONObject jsonObj) throws Exception {
        // A null jsonObj leaves the object unchanged instead of throwing.
        if (jsonObj != null) {
            mCouponId = jsonObj.optString("couponsId");
            mCouponName = jsonObj.optString("couponsName");
            mCouponValue = jsonObj.optString("couponsValue");
            mCouponStartTime = jsonObj.optString("couponsStarttime");
            mCouponDeadTime = jsonObj.optString("couponsDeadline");
            // optInt with default 0 turns a missing or non-numeric code into 0, which matches no
            // case below, so any type or range text from an earlier parse stays.
            mCouponType = jsonObj.optInt("couponsType", 0);
            mCouponExt = jsonObj.optInt("couponsExt", 0);
            mCouponDesc = jsonObj.optString("couponsDesc");
            mCouponUnit = jsonObj.optInt("unit", 0);
            hisId = jsonObj.optString("hisId");
            inputDate = jsonObj.optString("inputDate");
            isGiveOut = jsonObj.optString("isGiveOut");
            status = jsonObj.optString("status");
            pageSize = jsonObj.optString("pageSize");
            endRow = jsonObj.optString("endRow");
            startRow = jsonObj.optString("startRow");
            createNumber = jsonObj.optString("createNumber");
            switch (mCouponType) {
                case 1:
                    mCouponTypeStr = "积分劵";
                    break;
                case 2:
                    mCouponTypeStr = "现金劵";
                    break;
                case 3:
                    mCouponTypeStr = "折扣劵";
                    break;
                default:
                    break;
            }

            switch (mCouponExt) {
                case 1:
                    mCouponExtStr = "A";
                    break;
                case 2:
                    mCouponExtStr = "B";
                    break;
                case 3:
                    mCouponExtStr = "整张";
                    break;
                default:
                    break;
            }

            // A missing couponsValue reads as an empty string, so the hint gets only type and
            // range text, such as 恭喜您捡到积分劵整张 for type 1 and ext 3.
            mCouponHintStr += mCouponValue + mCouponTypeStr + mCouponExtStr;
        }
    }

}
