/*
 * Copies one love-quiz question from JSON: its text, its level, three answers, each with an
 * answerNResp value, a date range, a status and paging values.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

/**
 * 关于爱情问答
 *
 */
public class LoveQueElement extends BaseElement {
    /**
     * Every field, even numeric-looking ones such as questLevel and pageSize, stays a String, and
     * optString turns each missing key into an empty string.
     */
    public String answer2Resp, startRow, endDate, questContent, answer3, answer2, pageSize, answer1,
            questLevel, endRow, questId, answer1Resp, answer3Resp, startDate, status;

    @Override
    public void parseJson(JSONObject jsonObj) throws Exception {
        answer2Resp = jsonObj.optString("answer2Resp");
        startRow = jsonObj.optString("startRow");
        endDate = jsonObj.optString("endDate");
        questContent = jsonObj.optString("questContent");
        answer3 = jsonObj.optString("answer3");
        answer2 = jsonObj.optString("answer2");
        pageSize = jsonObj.optString("pageSize");
        answer1 = jsonObj.optString("answer1");
        questLevel = jsonObj.optString("questLevel");
        endRow = jsonObj.optString("endRow");
        questId = jsonObj.optString("questId");
        answer1Resp = jsonObj.optString("answer1Resp");
        answer3Resp = jsonObj.optString("answer3Resp");
        startDate = jsonObj.optString("startDate");
        status = jsonObj.optString("status");
    }
}
