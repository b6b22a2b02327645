/*
 * Turns the reply's "result" array into ProductionsElement objects with fastjson's JSON.parseArray
 * and exposes them through getDatas.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.alibaba.fastjson.JSON;
import com.obvanor.hi7.hi7client.ui.elements.ProductionsElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductionListResponse extends JsonResponse {
	/**
	 * Null until parserJson or setData runs.
	 */
	ArrayList<ProductionsElement> datas;

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		// The parsed list below replaces this empty one. The empty one only remains if
		// getJSONArray throws.
		datas = new ArrayList<ProductionsElement>();

		// JsonResponse hands over the "result" object; its "result" array holds the works.
		JSONArray jsonArray = jsonObj.getJSONArray("result");

		// The array is written back to JSON text and re-read by fastjson, which maps each object's
		// fields onto ProductionsElement.
		datas = (ArrayList<ProductionsElement>) JSON.parseArray(jsonArray.toString(), ProductionsElement.class);
	}

	public ArrayList<ProductionsElement> getDatas() {
		return datas;
	}

	public void setData(ArrayList<ProductionsElement> datas) {
		this.datas = datas;
	}
}
