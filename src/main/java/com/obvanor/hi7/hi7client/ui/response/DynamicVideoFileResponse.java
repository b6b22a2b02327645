/*
 * Copies six URL fields from the payload. optString sets each one to an empty string when its key
 * is missing, which matches the field defaults.
 */
package com.obvanor.hi7.hi7client.ui.response;

import org.json.JSONObject;

public class DynamicVideoFileResponse extends JsonResponse {
    public String mediaUrl = "";
    public String picUrl1 = "";
    public String picUrl = "";
    public String preUrl = "";
    public String url = "";
    public String picPreUrl = "";
    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        mediaUrl = jsonObj.optString("mediaUrl");
        picUrl1 = jsonObj.optString("picUrl1");
        picUrl = jsonObj.optString("picUrl");
        preUrl = jsonObj.optString("preUrl");
        url = jsonObj.optString("url");
        picPreUrl = jsonObj.optString("picPreUrl");
    }
}
