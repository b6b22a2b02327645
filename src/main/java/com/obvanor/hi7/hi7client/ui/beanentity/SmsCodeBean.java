/*
 * Gson reply for an SMS code request: the BaseBean envelope plus a nested result holding smsCode.
 * Either of these is null when absent.
 */
package com.obvanor.hi7.hi7client.ui.beanentity;

/**
 * 发送短信验证码的应答（Gson 读取）。
 */
public class SmsCodeBean extends BaseBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String smsCode;

        public String getSmsCode() {
            return smsCode;
        }
    }
}
