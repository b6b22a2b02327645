/*
 * Params whose appendCommonParams adds nothing; BusinessRequest adds only STOKEN.
 */
package com.obvanor.hi7.hi7client.http;

import com.obvanor.hi7.foundation.net.MSHttpRequestParams;

public class CommonRequestParams extends MSHttpRequestParams
{
    @Override
    public void appendCommonParams()
    {
        // NOOP
    }
}
