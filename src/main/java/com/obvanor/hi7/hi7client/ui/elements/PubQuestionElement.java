/*
 * Reads a public question from JSON into string fields: its id, scene, type, priority and text,
 * and the yes and no answer labels. For each answer it also reads three response texts (plain,
 * Very and Super), each with its own weight. Every key falls back to "", so no field is null after
 * parsing.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

/**
 * 公共问答
 * 
 */
public class PubQuestionElement extends BaseElement {
	/**
	 * Weights, priority and answerUserNum are kept as strings. A caller doing arithmetic must
	 * parse them and handle the "" left by a missing key; for example, Integer.parseInt("") throws
	 * NumberFormatException.
	 */
	public String questId, questSceneId, questType, priority, questContent, answerYes, answerNo, answerYesResp,
			answerYesRespWeight, answerYesVeryResp, answerYesVeryRespWeight, answerYesSuperResp,
			answerYesSuperRespWeight, answerNoResp, answerNoRespWeight, answerNoVeryResp, answerNoVeryRespWeight,
			answerNoSuperResp, answerNoSuperRespWeight, status, createTime, startDate, endDate, answerUserNum;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		questId = jsonObj.optString("questId", "");
		questSceneId = jsonObj.optString("questSceneId", "");
		questType = jsonObj.optString("questType", "");
		priority = jsonObj.optString("priority", "");
		questContent = jsonObj.optString("questContent", "");
		answerYes = jsonObj.optString("answerYes", "");
		answerNo = jsonObj.optString("answerNo", "");
		// The fields come in pairs, such as answerYesResp with answerYesRespWeight. Each key is
		// read on its own, so one can be present while its partner is "".
		answerYesResp = jsonObj.optString("answerYesResp", "");
		answerYesRespWeight = jsonObj.optString("answerYesRespWeight", "");
		answerYesVeryResp = jsonObj.optString("answerYesVeryResp", "");
		answerYesVeryRespWeight = jsonObj.optString("answerYesVeryRespWeight", "");
		answerYesSuperResp = jsonObj.optString("answerYesSuperResp", "");
		answerYesSuperRespWeight = jsonObj.optString("answerYesSuperRespWeight", "");
		answerNoResp = jsonObj.optString("answerNoResp", "");
		answerNoRespWeight = jsonObj.optString("answerNoRespWeight", "");
		answerNoVeryResp = jsonObj.optString("answerNoVeryResp", "");
		answerNoVeryRespWeight = jsonObj.optString("answerNoVeryRespWeight", "");
		answerNoSuperResp = jsonObj.optString("answerNoSuperResp", "");
		answerNoSuperRespWeight = jsonObj.optString("answerNoSuperRespWeight", "");
		status = jsonObj.optString("status", "");
		createTime = jsonObj.optString("createTime", "");
		startDate = jsonObj.optString("startDate", "");
		endDate = jsonObj.optString("endDate", "");
		answerUserNum = jsonObj.optString("answerUserNum", "");
	}
}
