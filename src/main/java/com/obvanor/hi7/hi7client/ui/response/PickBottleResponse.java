/*
 * Fills one MyBottleElement directly from the whole reply object.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.obvanor.hi7.hi7client.ui.elements.MyBottleElement;

import org.json.JSONObject;

public class PickBottleResponse extends JsonResponse{

	
	public MyBottleElement myBottleElement = new MyBottleElement();
	
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		
		// A null reply leaves myBottleElement as its freshly constructed, unfilled instance.
		if(jsonObj != null){
			myBottleElement.parseJson(jsonObj);
		}
	
	}

}
