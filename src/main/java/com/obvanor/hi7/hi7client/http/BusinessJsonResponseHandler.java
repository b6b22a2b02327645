/*
 * Turns a business response into a ParseResult. The body is Base64-decoded first if requested,
 * then read as a JSON object whose "status", "msg" and "result" fields go into code, msg and data.
 * The "success" flag decides the outcome: if it is missing, the result gets a format exception; if
 * it is false, a BusinessRequestException built from status and msg; if it is true, no exception.
 */
package com.obvanor.hi7.hi7client.http;

import android.support.annotation.WorkerThread;
import android.util.Base64;

import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpResponseHandler;

import org.json.JSONObject;

public class BusinessJsonResponseHandler extends MSHttpResponseHandler
{
    private static final String TAG = "BusinessJsonResponseHandler";

    /**
     * Set once per instance; BusinessRequest passes true for RESPONSE_TYPE_JSON_BASE64 and for
     * unknown response types.
     */
    private boolean base64Encoded;

    public BusinessJsonResponseHandler(boolean base64Encoded)
    {
        this.base64Encoded = base64Encoded;
    }

    @WorkerThread
    @Override
    public final ParseResult parse(byte[] bytes)
    {
        ParseResult result = new ParseResult();
        String responseBody = null;
        if (base64Encoded)
        {
            try
            {
                responseBody = new String(Base64.decode(bytes, Base64.DEFAULT));
            }
            catch (Exception ignore)
            {
            }

            // If decoding fails, responseBody stays null and the JSON step below fails too, so the
            // result ends with ERROR_CODE_FORMAT.
            if (responseBody == null)
            {
                result.exception = new MSHttpException(BusinessRequestException.ERROR_CODE_FORMAT,
                        String.format("\"%s\" is not a json", responseBody));
            }
        }
        else
        {
            responseBody = new String(bytes);
        }

        JSONObject jsonObject = null;
        try
        {
            jsonObject = new JSONObject(responseBody);
        }
        catch (Exception ignore)
        {
        }

        if (jsonObject == null)
        {
            result.exception = new MSHttpException(BusinessRequestException.ERROR_CODE_FORMAT,
                    String.format("\"%s\" is not a json", responseBody));
        }
        else
        {
            result.code = jsonObject.optString("status", "");
            result.msg = jsonObject.optString("msg", "");
            // optBoolean gives false for an absent key, so the has() check below is what tells
            // missing apart from false.
            boolean success = jsonObject.optBoolean("success");
            try
            {
                // get throws when "result" is absent, leaving data null while code and msg are
                // still filled.
                result.data = jsonObject.get("result");
            }
            catch (Exception ignore)
            {
            }

            if (!jsonObject.has("success"))
            {
                result.exception = new MSHttpException(BusinessRequestException.ERROR_CODE_FORMAT, "format error");
            }
            else if (!success)
            {
                result.exception = new BusinessRequestException(result.code, result.msg);
            }
        }
        return result;
    }
}
