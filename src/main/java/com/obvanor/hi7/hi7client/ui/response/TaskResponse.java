/*
 * Builds a TaskElement from the reply's nested "task" object. taskElement stays null until that
 * happens.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.obvanor.hi7.hi7client.ui.elements.TaskElement;

import org.json.JSONObject;

public class TaskResponse extends JsonResponse {
	
	public TaskElement taskElement;
	

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		// getJSONObject throws JSONException when "task" is absent or not an object, so
		// taskElement then stays null.
		JSONObject obj = jsonObj.getJSONObject("task");
		if(obj != null){
			taskElement = new TaskElement();
			taskElement.parseJson(obj);
			
		}
	}
	
	
}
