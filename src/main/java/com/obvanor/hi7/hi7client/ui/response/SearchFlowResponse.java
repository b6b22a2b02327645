/*
 * Parses the reply's "data" array into SearchFlowElement objects and splits them by homeType into
 * two lists, each kept in array order. getJSONArray throws JSONException when "data" is absent.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.obvanor.hi7.hi7client.ui.elements.SearchFlowElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFlowResponse extends JsonResponse{

	public ArrayList<SearchFlowElement> flowArr = new ArrayList<SearchFlowElement>();

	public ArrayList<SearchFlowElement> collectionArr = new ArrayList<SearchFlowElement>();
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		JSONArray JsonArr = jsonObj.getJSONArray("data");
		if(JsonArr != null){
			for (int i = 0; i < JsonArr.length(); i++) {
				JSONObject obj = (JSONObject) JsonArr.get(i);
				SearchFlowElement el = new SearchFlowElement();
				el.parseJson(obj);
				// The match is exact and case-sensitive. Only homeType "dynamic" goes to flowArr,
				// and any other value, including "Dynamic" or empty text, goes to collectionArr.
				if(el.homeType.equals("dynamic")){
					flowArr.add(el);
				}else{
					collectionArr.add(el);
	
				}
			}
		}
	}

}
