// Stand-in for WeChat SDK's request base (com.tencent.mm.sdk.modelbase.BaseReq): the type its callback handlers read.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
