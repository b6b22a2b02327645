/*
 * Routes share requests to ShareSDK platforms and to in-app sharing for the signed-in account.
 * share() filters the platform code and hands supported ones to shareToPlatform. shareToPlatform
 * builds that platform's ShareParams, fills default content from the SessionManager account when
 * no action type is given, checks that the platform's client is installed and reports completion
 * or error through the caller's DataCallback. buildShareUrl supplies the default link,
 * shareToContacts opens a contact picker and passes the choice to a send or share dialog, and
 * shareToForum sends a request and notifies listeners through EventBus.
 */
package com.obvanor.hi7.hi7client.share;

import android.app.Activity;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.contacts.ContactPicker;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic;
import com.obvanor.hi7.hi7client.activity.forum.event.ForumSourceEvent;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.dialog.ForumSendDialog;
import com.obvanor.hi7.hi7client.dialog.ForumShareDialog;
import com.obvanor.hi7.hi7client.entity.ShareContentEntity;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @description 分享至平台的帮助类
 */
public class ShareHelper {

    private static ShareHelper instance = null;
    /**
     * Computed once at class initialization; it ends in "?", so buildShareUrl appends its query
     * parameters directly.
     */
    private static final String shareUrlPrefix = BusinessRequest.resolveUrl("msvr://" + "/surfaceh5/share.html?");

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls cannot
     * create two.
     */
    public static synchronized ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    private ShareHelper() {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PLATFORM_NONE, PLATFORM_QQ, PLATFORM_QZONE, PLATFORM_WECHAT, PLATFORM_WECHAT_MOMENTS, PLATFORM_WEIBO})
    public @interface SharePlatformType {
    }

    public static final int PLATFORM_NONE = 0;//无
    public static final int PLATFORM_QQ = 1;//QQ
    public static final int PLATFORM_QZONE = 2;//QQ空间
    public static final int PLATFORM_WECHAT = 3;//微信
    public static final int PLATFORM_WECHAT_MOMENTS = 4;//朋友圈
    public static final int PLATFORM_WEIBO = 5;//新浪微博


    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ACTION_NONE, ACTION_TEXT, ACTION_LINK, ACTION_IMAGE, ACTION_VIDEO, ACTION_OTHER})
    public @interface ShareActionType {
    }

    public static final int ACTION_NONE = 0;//无
    public static final int ACTION_TEXT = 1;//纯文字
    public static final int ACTION_LINK = 2;//链接
    public static final int ACTION_IMAGE = 3;//图片
    public static final int ACTION_VIDEO = 4;//视频
    public static final int ACTION_OTHER = 5;//待定

    /**
     * @description performs the share action
     * @param sharePlatformType  share platform type {@link SharePlatformType}
     * @param shareActionType  share action type {@link ShareActionType}
     */
    public void share(int sharePlatformType, int shareActionType, ShareContentEntity shareContentEntity, DataCallback<String, String> callback) {
        // PLATFORM_NONE returns without showing anything or calling callback; unknown codes show
        // an unsupported toast and also leave callback uncalled.
        switch (sharePlatformType) {
            case PLATFORM_NONE:
                //direct return
                break;
            case PLATFORM_QQ:
            case PLATFORM_QZONE:
            case PLATFORM_WECHAT:
            case PLATFORM_WECHAT_MOMENTS:
            case PLATFORM_WEIBO:
                shareToPlatform(sharePlatformType, shareActionType, shareContentEntity, callback);
                break;
            default:
                ToastHelper.showToast(R.string.share_unsupport_001);
                break;
        }
    }

    private void shareToPlatform(int sharePlatformType, int shareActionType, ShareContentEntity shareContentEntity, final DataCallback<String, String> callback) {
        Platform.ShareParams params = null;
        String platformName = null;
        switch (sharePlatformType) {
            case PLATFORM_QQ:
                params = new QQ.ShareParams();
                platformName = QQ.NAME;
                break;
            case PLATFORM_QZONE:
                params = new QZone.ShareParams();
                platformName = QZone.NAME;
                break;
            case PLATFORM_WECHAT:
                params = new Wechat.ShareParams();
                params.setShareType(Platform.SHARE_WEBPAGE);
                platformName = Wechat.NAME;
                break;
            case PLATFORM_WECHAT_MOMENTS:
                params = new WechatMoments.ShareParams();
                platformName = WechatMoments.NAME;
                break;
            case PLATFORM_WEIBO:
                params = new SinaWeibo.ShareParams();
                platformName = SinaWeibo.NAME;
                break;
            // share() forwards only the five known codes; if this branch is ever reached, params
            // stays null and the whole block below is skipped.
            default:
                ToastHelper.showToast(R.string.share_unsupport_001);
                break;
        }
        if (params != null && platformName != null) {
            //这里赋值默认值
            if (shareActionType == ACTION_NONE) {
                // With ACTION_NONE, the caller's entity is overwritten in place with the profile
                // share link, the account avatar URL and a fixed title and message. Any other
                // action value leaves the entity as supplied, and the action type is read nowhere
                // else.
                shareContentEntity.setLink(buildShareUrl());
                shareContentEntity.setImg(BusinessRequest.resolveImageUrl(SessionManager.getInstance().getAccount().getAvatar()));
                shareContentEntity.setMsg(Application.getInstance().getResources().getString(R.string.share_add_new_content_004));
                shareContentEntity.setTitle(Application.getInstance().getResources().getString(R.string.share_add_new_title_003));
            }

            // Every platform ends up with SHARE_WEBPAGE, so the WeChat-specific call above sets
            // the same value. The image string is always set as a URL; of the five platforms, only
            // QQ also falls into the image-path branch below and receives the same string there.
            params.setShareType(Platform.SHARE_WEBPAGE);
            params.setText(shareContentEntity.getMsg());
            params.setTitle(shareContentEntity.getTitle());
            //domain(URL)
            params.setTitleUrl(shareContentEntity.getLink());
            //imageUrl
            params.setImageUrl(shareContentEntity.getImg());


            //朋友圈、QQ空间、微信、新浪微博使用图片url，其他平台使用图片路径
            if (sharePlatformType == PLATFORM_WECHAT_MOMENTS || sharePlatformType == PLATFORM_QZONE || sharePlatformType == PLATFORM_WECHAT || sharePlatformType == PLATFORM_WEIBO) {
                //url
                params.setImageUrl(shareContentEntity.getImg());
            } else {
                //imagePath
                params.setImagePath(shareContentEntity.getImg());
            }
            // The link serves both as the title URL set above and as the page URL.
            params.setUrl(shareContentEntity.getLink());

            Platform platform = ShareSDK.getPlatform(platformName);
            // When the platform is unavailable, only a failure toast is shown and callback is not
            // called.
            if (platform == null) {
                ToastHelper.showToast(Application.getInstance().getString(R.string.share_fail_006));
                return;
            }

            // When the platform's client app is not installed, only a toast appears and callback
            // is not called.
            if (!platform.isClientValid()) {
                ToastHelper.showToast(Application.getInstance().getString(R.string.share_no_client_005));
            } else {
                // onComplete reports the fixed string "success" and onError reports the
                // throwable's message, which may be null; a cancel is ignored, so the callback
                // hears nothing.
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        callback.onSuccess("success");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        callback.onFailure(throwable.getMessage());
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
                platform.share(params);
            }
        }
    }


    /**
     * @description 分享至指定联系人
     */
    public void shareToContacts(final ForumTopic forum, Activity activity) {
        ContactPicker.openObjectSelector(null, new ContactPicker.SelectionCallback() {

            @Override
            public boolean onConfirm(@Nullable String sessionId, @NonNull ArrayList<CommonEntity> data) {
                // A single picked contact gets ForumSendDialog and several get ForumShareDialog,
                // both for the same topic. An empty selection opens nothing and returns true,
                // while the dialog cases return false.
                if (data.size() == 0) {
                    return true;
                } else if (data.size() == 1) {
                    //发给单个联系人
                    ForumSendDialog.newInstance(data.get(0), forum).show();
                } else {
                    //批量 转发
                    ForumShareDialog.newInstance(data, forum).show();
                }
                return false;
            }

            @Override
            public void onCancelled(@Nullable String sessionId) {

            }
        });

    }

    /**
     * @description 分享至家庭圈
     */
    public void shareToForum(String dcId, final String source, final int position) {
        // Builds the request with ApiRequests.deleteDcRequest for dcId and runs it; the callbacks
        // below decide what the screen does with the result.
        BusinessRequest request = ApiRequests.deleteDcRequest(dcId);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                ToastHelper.showToast(R.string.forum_0033);
                // On success, the topmost activity is finished before the ForumSourceEvent
                // carrying source and position is posted on the default EventBus.
                ActivityManager.getActivityManager().getTopActivity().finish();
                org.greenrobot.eventbus.EventBus.getDefault().post(new ForumSourceEvent(source, position));
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException ex, @Nullable Object canceller) {
                // A failure only shows the exception's message and leaves the screen open.
                ToastHelper.showToast(ex.getMessage());
            }
        });
        request.execute();

    }

    /**
     * @description 构建分享Url
     */
    public String buildShareUrl() {
        // Returns "" if encoding fails; every Java platform must support UTF-8, so that catch is
        // not expected to run.
        String result = "";
        try {
            // Only the avatar is URL-encoded, and URLEncoder.encode requires it to be non-null;
            // the nickname and Hi7 number go in as they are. For example, nickname "Ann", sex 0,
            // number "123" and avatar "a/b.jpg" give prefix +
            // "userName=Ann&userSex=0&bubbleNumber=123&headImg=a%2Fb.jpg".
            String encodedAvatar = URLEncoder.encode(SessionManager.getInstance().getAccount().getAvatar(), "utf-8");
            result = shareUrlPrefix + "userName=" + SessionManager.getInstance().getAccount().getNickName() +
                    "&userSex=" + SessionManager.getInstance().getAccount().getSex() +
                    "&bubbleNumber=" + SessionManager.getInstance().getAccount().getHi7Number() +
                    "&headImg=" + encodedAvatar;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
