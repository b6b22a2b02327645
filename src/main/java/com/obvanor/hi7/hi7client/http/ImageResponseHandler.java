/*
 * Hands the raw response bytes through unchanged as data; there is no error case.
 */
package com.obvanor.hi7.hi7client.http;

import com.obvanor.hi7.foundation.net.MSHttpResponseHandler;

public class ImageResponseHandler extends MSHttpResponseHandler
{
    @Override
    protected ParseResult parse(byte[] bytes)
    {
        ParseResult parseResult = new ParseResult();
        parseResult.data = bytes;
        return parseResult;
    }
}
