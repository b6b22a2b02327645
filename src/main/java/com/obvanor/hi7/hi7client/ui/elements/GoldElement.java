/*
 * Copies one reward record from JSON. DynamicElement builds an instance of this class for each
 * element of its admire and praise arrays.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

/**
 * 个人点赞和收获金币信息GoldElement
 * 包含：用户Id:userId、用户头像:headImgPreview、得到的金币数:praisePoints、动态Id:dynamicId、获取金币时间:praiseTime、点赞次数:praisCount
 *
 */
public class GoldElement extends BaseElement {
    public String userId, headImgPreview, praisePoints, dynamicId, praiseTime, praisCount;

    @Override
    public void parseJson(JSONObject jsonObj) throws Exception {
        userId = jsonObj.optString("userId");
        headImgPreview = jsonObj.optString("headImgPreview");
        praisePoints = jsonObj.optString("praisePoints");
        dynamicId = jsonObj.optString("dynamicId");
        praiseTime = jsonObj.optString("praiseTime");
        // The key is read as praisCount, exactly as spelled, and an absent key gives an empty
        // string.
        praisCount = jsonObj.optString("praisCount");
    }
}
