/*
 * Stores the payload's STOKEN value, or an empty string when the key is missing.
 */
package com.obvanor.hi7.hi7client.ui.response;

import org.json.JSONObject;

public class ModifiyPwdResponse extends JsonResponse {
    public String STOKEN;
    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        STOKEN = jsonObj.optString("STOKEN", "");
    }
}
