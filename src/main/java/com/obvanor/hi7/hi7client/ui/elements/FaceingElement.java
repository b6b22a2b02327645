/*
 * Copies a phiz record's name, id, photo, timing and paging values out of a JSON object, keeping
 * all of them as Strings.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import java.util.Timer;

import org.json.JSONObject;

/**
 * 【个人脸色信息 FaceingElement】包含：脸色名称、PhizId、图片地址、创建时间、持续时间
 *
 */
public class FaceingElement extends BaseElement {

    public String endRow, createTime, status, startRow, pageSize, phizPhoto, phizName, phizId, keepTime;
    public Timer timer;

    @Override
    public void parseJson(JSONObject jsonObj) throws Exception {
        endRow = jsonObj.optString("endRow");
        createTime = jsonObj.optString("createTime");
        status = jsonObj.optString("status");
        startRow = jsonObj.optString("startRow");
        pageSize = jsonObj.optString("pageSize");
        phizPhoto = jsonObj.optString("phizPhoto");
        // Unlike the other keys, phizName is required: getString throws a JSONException when it is
        // missing, so parseJson fails for such objects.
        phizName = jsonObj.getString("phizName");
        phizId = jsonObj.optString("phizId");
        keepTime = jsonObj.optString("keepTime");
    }

}
