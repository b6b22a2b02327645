/*
 * Envelope fields filled by Gson and shared by reply beans. success defaults to false and msg to
 * null when absent.
 */
package com.obvanor.hi7.hi7client.ui.beanentity;

/**
 * 应答信封的公共部分：success 与 msg（Gson 读取）。
 */
public class BaseBean {
    private boolean success;
    private String msg;

    public boolean getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
