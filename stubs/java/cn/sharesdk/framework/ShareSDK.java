// Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK): initSDK(context) and
// getPlatform(name) for the platforms the app shares to (QQ, QZone, Wechat, WechatMoments, SinaWeibo).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public final class ShareSDK {

    private static Context appContext;

    private ShareSDK() {
    }

    public static synchronized void initSDK(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The platform of that name, or null before initSDK or for a name no platform has. */
    public static synchronized Platform getPlatform(String name) {
        if (appContext == null || name == null) {
            return null;
        }
        switch (name) {
            case QQ.NAME:
                return new QQ(appContext);
            case QZone.NAME:
                return new QZone(appContext);
            case Wechat.NAME:
                return new Wechat(appContext);
            case WechatMoments.NAME:
                return new WechatMoments(appContext);
            case SinaWeibo.NAME:
                return new SinaWeibo(appContext);
            default:
                return null;
        }
    }
}
