// Stand-in for ShareSDK's QQ zone platform (cn.sharesdk.tencent.qzone.QZone); its client app is com.tencent.mobileqq.
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    public QZone(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected String getClientPackage() {
        return "com.tencent.mobileqq";
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
