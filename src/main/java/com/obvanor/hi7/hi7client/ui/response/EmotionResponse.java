/*
 * Keeps the raw body bytes without parsing any JSON, and takes id from the request's "phizId"
 * parameter so the bytes stay paired with the request that fetched them.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.bravobex.studio.commu.net.RequestTask;
import com.bravobex.studio.commu.parse.Response;

public class EmotionResponse extends Response {
    public byte[] bytes;
    public String id;
    @Override
    public void parseBody(byte[] buffer, RequestTask task) {
        bytes = buffer;
        id = task.getParams().get("phizId");
    }
}
