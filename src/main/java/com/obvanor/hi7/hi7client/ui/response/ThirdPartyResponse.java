/*
 * Overrides body handling: it decodes the raw bytes itself and sets the status code, message and
 * relation on the base class. It then reads "data" according to the status. Status 999999 fills
 * isEverRegister and status 0 fills userEl. parserJson is left empty because parseBody reads the
 * body directly.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.bravobex.studio.commu.net.RequestTask;
import com.obvanor.hi7.hi7client.ui.elements.UserElement;

import org.json.JSONObject;

public class ThirdPartyResponse extends JsonResponse {

	public String isEverRegister = "";

	public UserElement userEl = new UserElement();

	@Override
	public void parseBody(byte[] buffer, RequestTask task) {
		try {
			// new String(buffer) decodes with the platform's default charset.
			String content = new String(buffer);
			System.out.println("response:" + content);
			JSONObject jsonObj = new JSONObject(content);
			// A missing STATUS gives -1, which matches neither branch below, so isEverRegister and
			// userEl keep their defaults.
			setStatusCode(jsonObj.optInt("STATUS", -1));
			setMsg(jsonObj.optString("MSG", ""));
			setRelation(jsonObj.optString("relation", ""));
			if (getStatusCode() == 999999) {
				JSONObject jsonData = jsonObj.optJSONObject("data");
				if (jsonData != null) {
					// getString throws when "isEverRegisted" is absent, and the catch below
					// handles that.
					isEverRegister = jsonData.getString("isEverRegisted");
				}
			} else if (getStatusCode() == 0) {
				JSONObject jsonData = jsonObj.optJSONObject("data");
				if (jsonData != null) {
					userEl.parseJson(jsonData);
				}
			}
		} catch (Exception e) {
			// Any failure is only printed. Values set before it, such as the status code, stay as
			// they were.
			e.printStackTrace();
		}
	}

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
	}

}
