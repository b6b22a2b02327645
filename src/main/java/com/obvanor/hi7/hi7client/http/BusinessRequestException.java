/*
 * Business failure with a raw status: the String constructor keeps the status in result and sets
 * mErrorCode to ERROR_CODE_BUSINESS. BusinessRequest.onFailure checks both of these.
 */
package com.obvanor.hi7.hi7client.http;

import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.utils.StringUtils;

public class BusinessRequestException extends MSHttpException
{
    /**
     * 业务逻辑异常
     */
    public static final int ERROR_CODE_BUSINESS = -201;

    /**
     * 数据格式异常
     */
    public static final int ERROR_CODE_FORMAT = -202;

    /**
     * Stays "1" when the int constructor is used.
     */
    private String result = "1";

    public BusinessRequestException(int code, String msg)
    {
        super(code, msg);
    }

    public BusinessRequestException(String code, String msg)
    {
        super(StringUtils.str2Int(code), msg);
        this.mErrorCode = ERROR_CODE_BUSINESS;
        this.result = code;
    }

    public String getResult()
    {
        return result;
    }
}
