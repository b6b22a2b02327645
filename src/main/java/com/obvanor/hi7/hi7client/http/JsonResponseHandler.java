/*
 * Decodes the body with the platform default charset and parses it as a JSON object, or as an
 * array if that fails, so data is a JSONObject or a JSONArray.
 */
package com.obvanor.hi7.hi7client.http;

import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseHandler extends MSHttpResponseHandler
{
    @Override
    protected ParseResult parse(byte[] bytes)
    {
        ParseResult parseResult = new ParseResult();
        String responseBody = new String(bytes);
        try
        {
            parseResult.data = new JSONObject(responseBody);
        }
        catch (JSONException e1)
        {
            try
            {
                parseResult.data = new JSONArray(responseBody);
            }
            catch (JSONException e2)
            {
                // Neither form parsed: data is null and the format error quotes the whole body.
                parseResult.data = null;
                parseResult.exception = new MSHttpException(BusinessRequestException.ERROR_CODE_FORMAT, String.format("\"%s\" is not a json", responseBody));
            }
        }
        return parseResult;
    }
}
