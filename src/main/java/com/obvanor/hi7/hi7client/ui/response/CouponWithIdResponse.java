/*
 * Keeps only the payload's "hisId" value as id; optString gives an empty string when the key is
 * missing.
 */
package com.obvanor.hi7.hi7client.ui.response;

import org.json.JSONObject;

public class CouponWithIdResponse extends JsonResponse{
    public String id;
    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        id = jsonObj.optString("hisId");
    }
}
