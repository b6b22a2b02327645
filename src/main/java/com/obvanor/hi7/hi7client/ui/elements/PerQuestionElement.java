/*
 * Reads a personal question record from JSON into public string fields; every key falls back to an
 * empty string, so a missing key leaves "" rather than null.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

public class PerQuestionElement extends BaseElement {
	public String persQuestContent, createUserId, createUserAnswer, createTime, persQuestId, answerYes, answerNo;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		persQuestContent = jsonObj.optString("persQuestContent", "");
		createUserId = jsonObj.optString("createUserId", "");
		createUserAnswer = jsonObj.optString("createUserAnswer", "");
		createTime = jsonObj.optString("createTime", "");
		persQuestId = jsonObj.optString("persQuestId", "");
		answerYes = jsonObj.optString("answerYes", "");
		answerNo = jsonObj.optString("answerNo", "");
	}
}
