/*
 * Streams a response body into the file path set on the BusinessRequest and returns that File as
 * data. read runs first and stores any IOException in a field. parse then ignores its bytes and
 * reports the stored error as an MSHttpException.
 */
package com.obvanor.hi7.hi7client.http;

import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpResponseHandler;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okio.BufferedSource;

public class FileResponseHandler extends MSHttpResponseHandler
{

    /**
     * Shared between read and parse on one instance; stays null when the write succeeds.
     */
    IOException ioException;

    @Override
    protected ParseResult parse(byte[] bytes)
    {
        ParseResult parseResult = new ParseResult();
        File file = new File(((BusinessRequest) mRequest).getFilePath());
        parseResult.data = file;
        if (ioException != null)
            parseResult.exception = new MSHttpException(ioException);
        return parseResult;
    }

    @Override
    protected byte[] read(ResponseBody body) throws IOException
    {
        String filePath = ((BusinessRequest) mRequest).getFilePath();
        FileOutputStream output;
        try
        {
            output = new FileOutputStream(new File(filePath));

            // contentLength is -1 when the size is unknown, so the reported total can be -1.
            int total = (int) body.contentLength();

            BufferedSource source = body.source();
            byte[] buffer = new byte[2048];
            int progress = 0;
            int currentLen;
            while ((currentLen = source.read(buffer)) != -1)
            {
                output.write(buffer, 0, currentLen);
                progress += currentLen;
                // progress is the running byte count, e.g. 4096 after two full 2048-byte reads.
                mRequest.fireOnProgress(progress, total);
            }
            Util.closeQuietly(output);
        }
        catch (IOException e)
        {
            ioException = e;
        }

        // Returns null because the body is already in the file.
        return null;
    }
}
