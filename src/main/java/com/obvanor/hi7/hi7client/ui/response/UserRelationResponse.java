/*
 * Holds no data of its own, and parserJson reads nothing from the reply.
 */
package com.obvanor.hi7.hi7client.ui.response;

import org.json.JSONObject;

public class UserRelationResponse extends JsonResponse {

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {

	}
}
