/*
 * Converts the reply's "data" array into TemplateElement objects with fastjson's JSON.parseArray.
 * The list is read through getDatas and can be replaced with setData.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.alibaba.fastjson.JSON;
import com.obvanor.hi7.hi7client.ui.elements.TemplateElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 获取所有模板数据
 *
 */
public class TemplateListResponse extends JsonResponse {

	ArrayList<TemplateElement> datas;

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		// The parsed list below replaces this empty one. The empty one survives only if
		// getJSONArray throws.
		datas = new ArrayList<TemplateElement>();

		JSONArray jsonArray = jsonObj.getJSONArray("data");
		// The array is written back to text so that fastjson can bind each object to
		// TemplateElement.
		datas = (ArrayList<TemplateElement>) JSON.parseArray(jsonArray.toString(), TemplateElement.class);
	}

	public ArrayList<TemplateElement> getDatas() {
		return datas;
	}

	public void setData(ArrayList<TemplateElement> datas) {
		this.datas = datas;
	}

}
