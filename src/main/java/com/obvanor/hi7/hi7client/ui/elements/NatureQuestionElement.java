/*
 * Holds one test question read from JSON, including its options, which are parsed one by one into
 * NatureOptionsElement instances in list.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NatureQuestionElement extends BaseElement {
	public String createTime;
	public String testId;
	public String createUserId;
	public String testTitle;
	public String testDesc;
	public String testSex;
	public String pageSize;
	public String startRow;
	public String endRow;
	public String random;
	public List<NatureOptionsElement> list = new ArrayList<NatureOptionsElement>();

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		createTime = jsonObj.optString("createTime");
		testId = jsonObj.optString("testId");
		createUserId = jsonObj.optString("createUserId");
		testTitle = jsonObj.optString("testTitle");
		testDesc = jsonObj.optString("testDesc");
		testSex = jsonObj.optString("testSex");
		pageSize = jsonObj.optString("pageSize");
		startRow = jsonObj.optString("startRow");
		endRow = jsonObj.optString("endRow");
		
		// A missing optionList leaves list as it was. The list is never cleared, so parsing twice
		// into one instance appends the options again.
		JSONArray array = jsonObj.optJSONArray("optionList");
		if(array != null){
		for(int i=0; i<array.length(); i++){
			// The cast throws ClassCastException when an entry is not a JSON object, and parseJson
			// then exits with the options read so far already added.
			JSONObject obj = (JSONObject)array.get(i);
			NatureOptionsElement el = new NatureOptionsElement();
			el.parseJson(obj);
			list.add(el);
		}
		}
	}
}
