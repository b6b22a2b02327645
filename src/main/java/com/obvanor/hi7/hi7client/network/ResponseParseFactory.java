/*
 * Implements IResponseParser by mapping a server command number to a new, empty Response of the
 * matching type. Several commands share one type, and any number not listed yields null, so
 * callers must check for null. A fresh instance is made on every call, so no parsed state is
 * shared between requests.
 */
package com.obvanor.hi7.hi7client.network;

import com.bravobex.studio.commu.parse.IResponseParser;
import com.bravobex.studio.commu.parse.Response;
import com.obvanor.hi7.hi7client.ui.response.DynamicResponse;
import com.obvanor.hi7.hi7client.ui.response.ModifiyPwdResponse;
import com.obvanor.hi7.hi7client.ui.response.PhotoFileResponse;
import com.obvanor.hi7.hi7client.ui.response.PhotoIDResponse;
import com.obvanor.hi7.hi7client.ui.response.PhotoResponse;
import com.obvanor.hi7.hi7client.ui.response.ProductionListResponse;
import com.obvanor.hi7.hi7client.ui.response.QRcodeResponse;
import com.obvanor.hi7.hi7client.ui.response.ResultStatusResponse;
import com.obvanor.hi7.hi7client.ui.response.SmsVerifyResponse;
import com.obvanor.hi7.hi7client.ui.response.ThumbResponse;
import com.obvanor.hi7.hi7client.ui.response.UploadFileResponse;
import com.obvanor.hi7.hi7client.ui.response.UploadHeadImgResponse;
import com.obvanor.hi7.hi7client.ui.response.UploadMediaFileResponse;
import com.obvanor.hi7.hi7client.ui.response.UserConfigResponse;
import com.obvanor.hi7.hi7client.ui.response.UserInfoResponse;
import com.obvanor.hi7.hi7client.ui.response.UserLogOutResponse;

/**
 * 按命令号给出应答对象（各界面在 onNetworkAction 中按命令号转换的类型）。
 */
public class ResponseParseFactory implements IResponseParser {
    @Override
    public Response getResponse(int commandId) {
        // Several ids fall through to one type: 2010, 2020, 3000, 3001 and 3020 all produce a
        // UserInfoResponse. Adding an id to one of these groups therefore decides which class
        // parses its reply.
        switch (commandId) {
            case 2000:
                return new SmsVerifyResponse();
            case 2010:
            case 2020:
            case 3000:
            case 3001:
            case 3020:
                return new UserInfoResponse();
            case 2030:
            case 2033:
                return new ModifiyPwdResponse();
            case 2080:
                return new UserLogOutResponse();
            case 3010:
                return new UploadHeadImgResponse();
            case 3021:
                return new QRcodeResponse();
            case 3050:
                return new UserConfigResponse();
            case 4100:
                return new ResultStatusResponse();
            case 6020:
            case 6030:
                return new ThumbResponse();
            case 6071:
                return new PhotoFileResponse();
            case 7000:
                return new PhotoResponse();
            case 7010:
                return new DynamicResponse();
            case 7020:
                return new PhotoIDResponse();
            case 10158:
                return new ProductionListResponse();
            // These groups come after 10158, but order does not matter in a switch. Each id may
            // appear only once, or the class will not compile.
            case 2004:
            case 2008:
            case 2009:
                return new UploadFileResponse();
            case 2001:
                return new UploadMediaFileResponse();
            default:
                // Unknown ids return null rather than a generic response.
                return null;
        }
    }
}
