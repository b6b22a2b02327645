// Stand-in for WeChat SDK's response base (com.tencent.mm.sdk.modelbase.BaseResp): result code and type read by the callbacks.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();
}
