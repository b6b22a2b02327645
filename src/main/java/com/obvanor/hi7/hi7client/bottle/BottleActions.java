/*
 * Runs the two bottle kinds, bets and time bottles, against the server and the IM layer. Starter
 * methods open the send screen through ActivityManager. Request methods build a request from
 * ApiRequests, attach an HttpCallbackEmptyImplements and execute it. Successful JSON responses are
 * copied field by field into BottleBet, BottleTime, BottleComment or ShareContentEntity objects,
 * which go back through a DataCallback and, for comments and bets, out as BottleEvent posts on the
 * default EventBus. The two send-message methods chain steps: they first create the bottle on the
 * server with action "send", then wrap the returned bottle in a BottleMessage and send it through
 * ImManager.
 */
package com.obvanor.hi7.hi7client.bottle;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.app.EventBusEvent;
import com.obvanor.hi7.foundation.log.LogUtils;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.hi7client.activity.bottle.model.BottleBet;
import com.obvanor.hi7.hi7client.activity.bottle.entity.BottleComment;
import com.obvanor.hi7.hi7client.activity.bottle.model.BottleTime;
import com.obvanor.hi7.hi7client.activity.bottle.entity.Bottle;
import com.obvanor.hi7.hi7client.dialog.BetNonSupportDialog;
import com.obvanor.hi7.hi7client.dialog.BottleSendDialog;
import com.obvanor.hi7.hi7client.entity.ShareContentEntity;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.ImManager;
import com.obvanor.hi7.hi7client.im.message.BottleMessage;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
import com.obvanor.hi7.hi7client.share.ShareHelper;
import com.obvanor.hi7.hi7client.share.ShareResultToaster;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Static and instance methods are mixed here, and the class declares no instance fields, so
 * calling a method through getInstance or statically makes no difference to its result. State that
 * outlives a call lives in the static fields: the singleton and the registered comment callback.
 */
public class BottleActions {

    /**
     * Set on the first getInstance call and then reused; the private constructor keeps other code
     * from making a second instance.
     */
    private static BottleActions instance;
    // Registered through showToastAndRegisterCallback and notified about the result of a topic comment.
    private static DataCallback<Boolean, Object> commentCallback;

    /**
     * Passed as the extra argument after the action when sendTimeBottleMessage and sendBetMessage
     * create a bottle with action "send". For bets it fills the extra slot of loadBetAndShare, and
     * for time bottles the otherExtra slot of loadTimeAndShare.
     */
    public static String STATE_SEND = "1";

    public static String STATE_THREE = "3";
    public static String STATE_FOUR = "4";

    public static String STATE_SIX = "6";

    // The sendType of a bottle shared by SMS, as BottleSendAdapter shows it.
    public static String STATE_SMS = "4";

    public static String EMPTY_TAG = "";

    /**
     * Compared with the chatType argument of the send-message methods. A matching value sends the
     * BottleMessage to a private conversation; any other value, for example "3", sends it to a
     * group conversation.
     */
    public static String PRIVATE_CHAT_TYPE = "5";

    /**
     * Payload posted on the default EventBus. TYPE_1 carries a BottleComment from
     * sendTopicComment, TYPE_2 carries the topic id string from betOnTopic, and TYPE_4 carries a
     * BottleComment from sendBottleComment. Subscribers must therefore check the type before
     * casting the attached object.
     */
    public static class BottleEvent extends EventBusEvent {
        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 2;
        public static final int TYPE_3 = 3;
        public static final int TYPE_4 = 4;

        public BottleEvent(int type) {
            super(type);
        }

        /**
         * Used when the attached value has only a general static type, as with the topic id String
         * posted by betOnTopic.
         */
        public BottleEvent(int type, Object object) {
            super(type, object);
        }

        /**
         * When the second argument is statically typed BottleComment, Java picks this overload
         * over the Object one. Both overloads hand the same two values to the EventBusEvent
         * constructor, so the choice does not change the posted event.
         */
        public BottleEvent(int typeComment, BottleComment bottleComment) {
            super(typeComment, bottleComment);
        }
    }

    private BottleActions(){}

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BottleActions getInstance(){
        if (instance==null){
            instance = new BottleActions();
        }
        return instance;
    }

    /**
     * Opens the send screen in bet mode. The screen is addressed by the relative action string
     * given to ActivityManager, and it gets "bottleTag" set to "bet" plus the bottleId. A null
     * bottleId is stored in the Intent as a null extra.
     */
    public void startSendBottle(@Nullable String bottleId){
        Intent intent = new Intent();
        intent.putExtra("bottleTag", "bet");
        intent.putExtra("bottleId", bottleId);
        ActivityManager.getActivityManager().startWithAction(".activity.bottle.SendBottle", intent);
        // The analytics event is recorded after the launch request, under the bet label.
        AnalyticsManager.getInstance().onEvent("", "打赌_发起新打赌");
    }

    /**
     * Same launch as startSendBottle, with targetId and chatTag extras added. Any of the three
     * values may be null; putExtra stores each one as given.
     */
    public void startSendBottleWithTarget(@Nullable String bottleId, @Nullable String targetId, @Nullable String chatTag){
        Intent intent = new Intent();
        intent.putExtra("bottleTag","bet");
        intent.putExtra("bottleId", bottleId);
        intent.putExtra("targetId", targetId);
        intent.putExtra("chatTag", chatTag);
        ActivityManager.getActivityManager().startWithAction(".activity.bottle.SendBottle", intent);
        AnalyticsManager.getInstance().onEvent("", "打赌_发起新打赌");
    }


    /**
     * Time-bottle counterpart of startSendBottle. It opens the same screen, but sets bottleTag to
     * "time" and records the analytics event under the time-bottle category.
     */
    public void startTimeBottle(@Nullable String bottleId){
        Intent intent = new Intent();
        intent.putExtra("bottleTag","time");
        intent.putExtra("bottleId", bottleId);
        ActivityManager.getActivityManager().startWithAction(".activity.bottle.SendBottle", intent);
        AnalyticsManager.getInstance().onEvent("时光瓶光流程","时光瓶_发起新时光瓶");
    }

    /**
     * Time-bottle counterpart of startSendBottleWithTarget. The extras are the same except that
     * bottleTag is "time".
     */
    public void startTimeBottleWithTarget(@Nullable String bottleId, @Nullable String targetId, @Nullable String chatTag){
        Intent intent = new Intent();
        intent.putExtra("bottleTag","time");
        intent.putExtra("bottleId", bottleId);
        intent.putExtra("targetId", targetId);
        intent.putExtra("chatTag", chatTag);
        ActivityManager.getActivityManager().startWithAction(".activity.bottle.SendBottle", intent);
        AnalyticsManager.getInstance().onEvent("时光瓶光流程","时光瓶_发起新时光瓶");
    }

    /**
     * Shows a BetNonSupportDialog with the message, then stores the callback in the static
     * commentCallback field, where sendTopicComment later notifies it. A null argument leaves any
     * earlier registration in place, so a registered callback stays until a non-null one replaces
     * it.
     */
    public static void showToastAndRegisterCallback(@NonNull String toastMsg,@Nullable DataCallback<Boolean, Object> dateCallback){
        BetNonSupportDialog.newInstance(toastMsg).show();
        if (dateCallback!=null){
            commentCallback = dateCallback;
        }
        AnalyticsManager.getInstance().onEvent("", "");
    }

    public  void showUserInfoDialog(UserInfo userInfo,Bottle bottleTime){
        BottleSendDialog.newInstance(userInfo,bottleTime).show();
    }

    /**
     * Places a bet on a topic through the betOnTopic endpoint with an empty comment and "1" as the
     * last argument; sendTopicComment uses the same endpoint with "0". On success the callback
     * gets the agree count first, and then a TYPE_2 event with the topicId is posted. A null
     * result leads to neither step.
     */
    public static void betOnTopic(String topicId,@Nullable DataCallback<Integer, Object> betCallBack) {

        BusinessRequest request = ApiRequests.betOnTopic(topicId, "", "1");
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest httpRequest, Object result) {
                if (result != null) {

                    // Some replies are a bare code rather than an object, so the result is
                    // compared through toString. That way a String "2" and a boxed 2 both match.
                    // Code "2" shows the already-bet toast, and "3" and "4" each show their own
                    // toast without calling the callback.
                    if (result.toString().equals("2")) {
                        ToastHelper.showToast("你已经对该话题打过赌");
                    } else if (result.toString().equals("3")) {
                        ToastHelper.showToast("");
                    } else if (result.toString().equals("4")) {
                        ToastHelper.showToast("");
                    } else {
                        // Any other result is treated as a JSONObject. The agree count is read
                        // from the nested bottleBet object, and optInt returns 0 when the key is
                        // missing or not numeric.
                        JSONObject jsonObject = (JSONObject) result;
                        JSONObject bottleObject = jsonObject.optJSONObject("bottleBet");
                        if (betCallBack != null){
                            betCallBack.onSuccess(bottleObject.optInt("agreeNum"));
                        }
                        BottleEvent bottleEvent = new BottleEvent(BottleActions.BottleEvent.TYPE_2, topicId);
                        EventBus.getDefault().post(bottleEvent);
                    }
                }
            }

            @Override
            public void onFailure(MSHttpRequest httpRequest, MSHttpException httpException, @Nullable Object result) {
                // The base failure handling runs first. The caller's callback then receives null
                // rather than the exception or the result.
                super.onFailure(httpRequest, httpException, result);
                if (betCallBack != null){
                    betCallBack.onFailure(null);
                }
            }
        });
        request.execute();
    }

    /**
     * Sends a comment on a topic through betOnTopic with "0" as the last argument. The parameter
     * named commentCallback hides the static field of the same name. The static callback
     * registered by showToastAndRegisterCallback is reached only through the qualified name
     * BottleActions.commentCallback.
     */
    public static void sendTopicComment(String topicId,String comment,@Nullable final DataCallback<Boolean, Object> commentCallback){
        AnalyticsManager.getInstance().onEvent("","打赌_发送评论");

        BusinessRequest request = ApiRequests.betOnTopic(topicId,comment,"0");
        request.setCallback(new HttpCallbackEmptyImplements(){
            @Override
            public void onSuccess(MSHttpRequest req, Object obj) {
                if(obj!=null){
                    // These are the same bare reply codes and toasts that betOnTopic handles.
                    if(obj.toString().equals("2")){
                        ToastHelper.showToast("你已经对该话题打过赌");
                    } else  if(obj.toString().equals("3")){
                        ToastHelper.showToast("");
                    } else if(obj.toString().equals("4")){
                        ToastHelper.showToast("");
                    }
                    else {
                        // The new comment arrives nested under "comment". Each field is copied
                        // with optString, which yields an empty string for a missing key instead
                        // of throwing.
                        JSONObject jsonObject = (JSONObject)obj;
                        JSONObject commentObject = jsonObject.optJSONObject("comment");
                        BottleComment bottleComment = new BottleComment();
                        bottleComment.setId(commentObject.optString("TId"));
                        bottleComment.setBottleId(commentObject.optString("bottleId"));
                        bottleComment.setNoanName(commentObject.optString("noanName"));
                        bottleComment.setContent(commentObject.optString("content"));
                        bottleComment.setCreateDate(commentObject.optString("createDate"));
                        bottleComment.setNoanId(commentObject.optString("noanId"));
                        bottleComment.setPhoto(commentObject.optString("photo"));
                        bottleComment.setRemark(commentObject.optString("remark"));
                        bottleComment.setUserId(commentObject.optString("userId"));
                        // The TYPE_1 event is posted before either callback runs, so subscribers
                        // see the comment first.
                        BottleEvent bottleEvent = new BottleEvent(BottleActions.BottleEvent.TYPE_1, bottleComment);
                        EventBus.getDefault().post(bottleEvent);

                        // The per-call callback is told first, and the static registered callback
                        // is reached only inside this check. On success, the static callback is
                        // therefore called only when a per-call callback was given. On failure,
                        // only the static callback is called, with false.
                        if (commentCallback != null){
                            commentCallback.onSuccess(true);
                            if (BottleActions.commentCallback != null){
                                BottleActions.commentCallback.onSuccess(true);
                            }
                        }
                    }

                }
            }

            @Override
            public void onFailure(MSHttpRequest httpRequest, MSHttpException httpException, @Nullable Object result) {
                super.onFailure(httpRequest, httpException, result);
                if (BottleActions.commentCallback != null){
                    BottleActions.commentCallback.onFailure(false);
                }
            }

        });
        request.execute();
    }

    /**
     * Sends an operation on a bottle, with the agree value passed to operateBottle. The response
     * is cast to Integer: 0 and 1 each show their own toast, 2 shows the no-permission toast, and
     * any other number shows nothing. The caller receives no callback.
     */
    public  static  void applyBottleOperation(String agree,String bottleId) {
        BusinessRequest request = ApiRequests.operateBottle(bottleId, agree);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest req, Object obj) {
                if (obj != null) {

                    int boj =  (Integer) obj;
                    if(boj== 0){
                        ToastHelper.showToast("");
                    }else if(boj==1){
                        ToastHelper.showToast("");

                    }else if(boj==2){
                        ToastHelper.showToast("您无权限操作");
                    }
                }
            }

            @Override
            public void onFailure(MSHttpRequest httpRequest, MSHttpException httpException, @Nullable Object result) {
                super.onFailure(httpRequest, httpException, result);
            }
        });
        request.execute();
    }


    /**
     * Loads the share content of a bottle and copies img, link, msg and title into a
     * ShareContentEntity. When the response is null or has no "share" object, neither onSuccess
     * nor onFailure runs, so the caller hears nothing back.
     */
    public  void fetchShareContent(@NonNull final String bottleId,@Nullable final DataCallback<ShareContentEntity, Object> shareCallback) {
        ApiRequests.getShareContent(bottleId)
                .setCallback(new HttpCallbackEmptyImplements() {
                    @Override
                    public void onSuccess(MSHttpRequest req, Object obj) {
                        if (obj != null){
                            JSONObject shareObject = ((JSONObject)obj ).optJSONObject("share");
                            if (shareObject != null){
                                ShareContentEntity shareEntity = new ShareContentEntity();
                                shareEntity.setImg(shareObject.optString("img"));
                                shareEntity.setLink(shareObject.optString("link"));
                                shareEntity.setMsg(shareObject.optString("msg"));
                                shareEntity.setTitle(shareObject.optString("title"));
                                if (shareCallback != null){
                                    shareCallback.onSuccess(shareEntity);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(MSHttpRequest req, MSHttpException e, @Nullable Object result) {
                        if(shareCallback!=null){
                            shareCallback.onFailure(null);
                        }
                    }

                }).execute();
    }

    /**
     * A single operateBetBottle request both loads or updates a bet and, when action is "share",
     * shares the content the server returns. The bet built from "bottleBet" is handed to the
     * callback before sharing starts. A response without "bottleBet" skips the callback but still
     * reaches the share check. The shareType value goes straight to ShareHelper.
     */
    public  void loadBetAndShare(@Nullable final int shareType,@Nullable String bottleId, @Nullable String targetId,
                                 @Nullable final String action, @Nullable String extra, @Nullable final Activity activity,
                                 @Nullable final DataCallback<BottleBet, Object> callback) {
        ApiRequests.operateBetBottle(bottleId, targetId,action,extra)
                .setCallback(new HttpCallbackEmptyImplements() {
                    @Override
                    public void onSuccess(MSHttpRequest req, Object obj) {
                        if (obj != null){
                            JSONObject rootJsonObject = (JSONObject)obj;
                            JSONObject bottleObject = rootJsonObject.optJSONObject("bottleBet");
                            if (bottleObject != null){
                                BottleBet bottleDetail = new BottleBet();
                                bottleDetail.setId(bottleObject.optString("TId"));
                                bottleDetail.setNickName(bottleObject.optString("nickName"));
                                bottleDetail.setHeadImg(bottleObject.optString("headImg"));
                                bottleDetail.setMsg(bottleObject.optString("msg"));
                                bottleDetail.setRemark(bottleObject.optString("remark"));
                                bottleDetail.setStatus(bottleObject.optInt("status"));
                                bottleDetail.setEndTime(bottleObject.optString("endTime"));
                                bottleDetail.setEndTimeF(bottleObject.optString("endTimeF"));
                                bottleDetail.setCommentNum(bottleObject.optInt("commentNum"));
                                bottleDetail.setAgreeNum(bottleObject.optInt("agreeNum"));
                                bottleDetail.setDisagreeNum(bottleObject.optInt("disagreeNum"));
                                bottleDetail.setCreateDate(bottleObject.optString("createDate"));
                                bottleDetail.setUserId(bottleObject.optString("userId"));
                                if (callback != null){
                                    callback.onSuccess(bottleDetail);
                                }
                            }
                            // The action is compared on the success path, so callers must pass a
                            // non-null action. sendBetMessage passes "send", which skips the share
                            // step.
                            if (action.equals("share")){
                                JSONObject shareObject = rootJsonObject.optJSONObject("share");
                                ShareContentEntity shareEntity = new ShareContentEntity();
                                shareEntity.setImg(shareObject.optString("img"));
                                shareEntity.setLink(shareObject.optString("link"));
                                shareEntity.setMsg(shareObject.optString("msg"));
                                shareEntity.setTitle(shareObject.optString("title"));
                                ShareHelper.getInstance().share(shareType,3, shareEntity, new ShareResultToaster());
                            }
                        }
                    }

                    @Override
                    public void onFailure(MSHttpRequest req, MSHttpException e, @Nullable Object result) {
                        if(callback!=null){
                            callback.onFailure(null);
                        }
                    }

                }).execute();
    }

    /**
     * Time-bottle counterpart of loadBetAndShare. The arguments are forwarded in order to
     * initBottleTimeRequest. The bottle is read from "bottleTime" and includes the open state and
     * both open-date forms, but not receiveId. Sharing runs only when action is "share".
     */
    public  void loadTimeAndShare(@Nullable final int shareType,@Nullable String bottleId, @Nullable String targetId,
                                 @Nullable String extra, @Nullable String sendMsg,@Nullable String endTime, @Nullable final String action,
                                 @Nullable String otherExtra,@Nullable final Activity activity,
                                 @Nullable final DataCallback<BottleTime, Object> callback) {
        ApiRequests.initBottleTimeRequest(bottleId, targetId,extra,sendMsg,endTime,action,otherExtra)
                .setCallback(new HttpCallbackEmptyImplements() {
                    @Override
                    public void onSuccess(MSHttpRequest req, Object obj) {
                        if(obj!=null){
                            JSONObject  rootJsonObject = (JSONObject)obj;
                            JSONObject bottleObject = rootJsonObject.optJSONObject("bottleTime");
                            if (bottleObject != null){
                                BottleTime bottleTime = new BottleTime();
                                bottleTime.setId(bottleObject.optString("TId"));
                                bottleTime.setNickName(bottleObject.optString("nickName"));
                                bottleTime.setHeadImg(bottleObject.optString("headImg"));
                                bottleTime.setMsg(bottleObject.optString("msg"));
                                bottleTime.setRemark(bottleObject.optString("remark"));
                                bottleTime.setIsOpen(bottleObject.optString("isOpen"));
                                bottleTime.setOpenDate(bottleObject.optString("openDate"));
                                bottleTime.setOpenDateF(bottleObject.optString("openDateF"));
                                bottleTime.setCommentNum(bottleObject.optInt("commentNum"));
                                bottleTime.setCreateDate(bottleObject.optString("createDate"));
                                bottleTime.setUserId(bottleObject.optString("userId"));

                                if (callback!=null){
                                    callback.onSuccess(bottleTime);
                                }
                            }
                            if (action.equals("share")){
                                JSONObject shareJsonObject = rootJsonObject.optJSONObject("share");
                                // When the response has no "share" object, onSuccess returns
                                // quietly after the bottle callback has already run.
                                if (shareJsonObject == null){
                                    return;
                                }else {
                                    JSONObject shareObject = rootJsonObject.optJSONObject("share");
                                    ShareContentEntity shareEntity = new ShareContentEntity();
                                    shareEntity.setImg(shareObject.optString("img"));
                                    shareEntity.setLink(shareObject.optString("link"));
                                    shareEntity.setMsg(shareObject.optString("msg"));
                                    shareEntity.setTitle(shareObject.optString("title"));
                                    ShareHelper.getInstance().share(shareType,3, shareEntity, new ShareResultToaster());
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(MSHttpRequest req, MSHttpException e, @Nullable Object result) {
                        if(callback!=null){
                            // The failure path forwards the result object it received, whereas
                            // loadBetAndShare passes null.
                            callback.onFailure(result);
                        }
                    }

                }).execute();
    }

    /**
     * Creates a time bottle on the server, then sends it into a conversation as an IM message. The
     * callback receives true only after the IM send succeeds. A failed server call or a failed
     * send ends without calling the callback.
     */
    public  void sendTimeBottleMessage(String bottleId,String targetId,String content,final String msg,String conversationTarget, String chatType ,
                                       @Nullable final DataCallback<Boolean, Object> callback) {
        // Action "send" keeps loadTimeAndShare from sharing, and shareType 0 with a null activity
        // goes along unread on that path.
        getInstance().loadTimeAndShare(0, bottleId,targetId,content,msg,conversationTarget, "send",
                BottleActions.STATE_SEND,null,new DataCallback(){
                    @Override
                    public void onSuccess(Object result) {

                        // loadTimeAndShare passes onSuccess only the BottleTime it built from
                        // "bottleTime", so this cast matches what it receives.
                        sendBottleMessage((BottleTime)result);
                    }

                    @Override
                    public void onFailure(Object result) {
                    }

                    // Builds the message from the bottle id, a fixed title, the raw and formatted
                    // open dates and the bottle text, with "1" as the last argument;
                    // sendBetMessage passes "2" there. The conversation type comes from chatType,
                    // and MessageUtils addresses the outgoing message to conversationTarget.
                    public  void sendBottleMessage(BottleTime bottleTime) {

                        BottleMessage bottleMessage = BottleMessage.obtain(bottleTime.getId(), "我为你制作了一个时光瓶", bottleTime.getOpenDate()
                                , bottleTime.getOpenDateF(), bottleTime.getMsg(),"1");
                        Conversation.ConversationType conversationType = chatType.equals(BottleActions.PRIVATE_CHAT_TYPE) ? Conversation.ConversationType.PRIVATE : Conversation.ConversationType.GROUP;
                        Message message = MessageUtils.createOutgoingMessage(conversationTarget,conversationType,bottleMessage);
                        ImManager.getInstance().sendMessage(message, new RongIMClient.SendMessageCallback() {
                            // Send errors are ignored here, so the caller's callback stays silent
                            // when the IM send fails.
                            @Override
                            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                            }
                            @Override
                            public void onSuccess(Integer integer) {
                                onSendSuccess(integer);
                            }
                            // Forwards a successful send to the caller as true; the message id
                            // supplied by the IM client is not passed on.
                            public  void onSendSuccess(Integer integer){
                                if (callback!=null){
                                    callback.onSuccess(true);
                                }
                            }
                        });
                    }
                });

    }


    /**
     * Bet counterpart of sendTimeBottleMessage. loadBetAndShare runs with action "send" and
     * STATE_SEND as the extra, so nothing is shared. The returned bet is then sent into the
     * conversation, and the callback gets true once the IM send succeeds.
     */
    public  void sendBetMessage(String bottleId,String targetId,String conversationTarget ,String chatType,
                                           @Nullable final DataCallback<Boolean, Object> callback) {
        getInstance().loadBetAndShare(0, bottleId,targetId,"send",
                BottleActions.STATE_SEND,null,new DataCallback(){
                    @Override
                    public void onSuccess(Object result) {
                        // This call resolves to the one-argument sendBetMessage of the anonymous
                        // class, not the outer method. Java looks a method name up in the
                        // innermost class that declares it. The cast holds because loadBetAndShare
                        // passes onSuccess only a BottleBet.
                        sendBetMessage((BottleBet)result);
                    }

                    @Override
                    public void onFailure(Object result) {

                    }

                    public  void sendBetMessage(BottleBet bottleDetail) {
                        // The bet message carries the raw end time in the date slot and "2" as the
                        // last argument, which separates it from the "1" used for time bottles.
                        BottleMessage bottleMessage = BottleMessage.obtain(bottleDetail.getId(), "见证新一代赌神降临", bottleDetail.getEndTime()
                                , "", bottleDetail.getMsg(),"2");

                        Conversation.ConversationType conversationType = chatType.equals(BottleActions.PRIVATE_CHAT_TYPE) ? Conversation.ConversationType.PRIVATE : Conversation.ConversationType.GROUP;
                        Message message = MessageUtils.createOutgoingMessage(conversationTarget,conversationType,bottleMessage);

                        ImManager.getInstance().sendMessage(message, new RongIMClient.SendMessageCallback() {
                            @Override
                            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                                // A failed send is only logged, with the numeric code and the
                                // error code, and the caller is not called back.
                                LogUtils.e("底层瓶子的分享失败！integer："+integer+""+errorCode);
                            }

                            @Override
                            public void onSuccess(Integer integer) {
                                onSendSuccess(integer);
                            }
                            public void onSendSuccess(Integer integer){
                                LogUtils.e("底层瓶子的分享成功！");
                                if (callback!=null){
                                    callback.onSuccess(true);
                                }
                            }
                        });
                    }
                });

    }


    /**
     * Posts a comment on a bottle. The response is the comment object itself, not nested. The
     * callback receives the fixed value 1, not a value read from the response, and a TYPE_4 event
     * with the built comment follows. The analytics event is recorded right after execute,
     * whatever the request's outcome.
     */
    public  void sendBottleComment(String bottleId,final String bottleComment,
                                          @Nullable final DataCallback<Integer, Object> callBack) {
        BusinessRequest request = ApiRequests.commentBottle(bottleId,bottleComment);
        request.setCallback(new HttpCallbackEmptyImplements(){
            @Override
            public void onSuccess(MSHttpRequest req, Object obj) {
                if(obj!=null){
                    JSONObject commentObject = (JSONObject)obj;
                    // Inside onSuccess this local BottleComment hides the String parameter of the
                    // same name, so from here the name means the new object.
                    BottleComment bottleComment = new BottleComment();

                    bottleComment.setId(commentObject.optString("TId"));
                    bottleComment.setBottleId(commentObject.optString("bottleId"));
                    bottleComment.setNoanName(commentObject.optString("noanName"));
                    bottleComment.setContent(commentObject.optString("content"));
                    bottleComment.setCreateDate(commentObject.optString("createDate"));
                    bottleComment.setNoanId(commentObject.optString("noanId"));
                    bottleComment.setPhoto(commentObject.optString("photo"));
                    bottleComment.setRemark(commentObject.optString("remark"));
                    bottleComment.setUserId(commentObject.optString("userId"));
                    if (callBack != null){
                        callBack.onSuccess(1);
                    }
                    BottleEvent bottleEvent = new BottleEvent(BottleEvent.TYPE_4, bottleComment);
                    EventBus.getDefault().post(bottleEvent);

                    com.orhanobut.logger.Logger.d("发送评论事件=========");

                }
            }

            @Override
            public void onFailure(MSHttpRequest httpRequest, MSHttpException httpException, @Nullable Object result) {
                super.onFailure(httpRequest, httpException, result);
                if (callBack != null){
                    callBack.onFailure(null);
                }
            }

        });
        request.execute();
        AnalyticsManager.getInstance().onEvent("时光瓶光流程","时光瓶_发送评论");
    }


    /**
     * Loads one time bottle. The response object is the bottle itself rather than nested, and
     * unlike loadTimeAndShare this copy also takes receiveId. On failure the callback receives
     * true instead of the server result.
     */
    public  void fetchTimeBottle(String bottleId,
                                        @Nullable final DataCallback<BottleTime, Object> callBack) {
        BusinessRequest request = ApiRequests.getTimeBottle(bottleId);
        request.setCallback(new HttpCallbackEmptyImplements(){
            @Override
            public void onSuccess(MSHttpRequest req, Object obj) {
                JSONObject bottleObject = (JSONObject)obj;
                BottleTime bottleTime = new BottleTime();
                bottleTime.setId(bottleObject.optString("TId"));
                bottleTime.setNickName(bottleObject.optString("nickName"));
                bottleTime.setHeadImg(bottleObject.optString("headImg"));
                bottleTime.setMsg(bottleObject.optString("msg"));
                bottleTime.setRemark(bottleObject.optString("remark"));
                bottleTime.setIsOpen(bottleObject.optString("isOpen"));
                bottleTime.setOpenDate(bottleObject.optString("openDate"));
                bottleTime.setOpenDateF(bottleObject.optString("openDateF"));
                bottleTime.setCommentNum(bottleObject.optInt("commentNum"));
                bottleTime.setCreateDate(bottleObject.optString("createDate"));
                bottleTime.setUserId(bottleObject.optString("userId"));
                bottleTime.setReceiveId(bottleObject.optString("receiveId"));
                if (callBack != null){
                    callBack.onSuccess(bottleTime);
                }

            }
            @Override
            public void onFailure(MSHttpRequest httpRequest, MSHttpException httpException, @Nullable Object result) {
                super.onFailure(httpRequest, httpException, result);
                if (callBack != null){
                    callBack.onFailure(true);
                }
            }

        });
        request.execute();

    }



    /**
     * Loads one bet. The response object is the bet itself, copied with the same keys as
     * loadBetAndShare. The only difference is that "TId" is stored through setTId here, while
     * loadBetAndShare stores it through setId. On failure the callback receives true.
     */
    public  void fetchBet(String bottleId,
                                 @Nullable final DataCallback<BottleBet, Object> callBack) {
        BusinessRequest request = ApiRequests.bottleBetInfoRequest(bottleId);
        request.setCallback(new HttpCallbackEmptyImplements(){
            @Override
            public void onSuccess(MSHttpRequest req, Object obj) {
                JSONObject bottleObject = (JSONObject) obj;
                BottleBet bottleDetail = new BottleBet();
                bottleDetail.setTId(bottleObject.optString("TId"));
                bottleDetail.setNickName(bottleObject.optString("nickName"));
                bottleDetail.setHeadImg(bottleObject.optString("headImg"));
                bottleDetail.setMsg(bottleObject.optString("msg"));
                bottleDetail.setRemark(bottleObject.optString("remark"));
                bottleDetail.setStatus(bottleObject.optInt("status"));
                bottleDetail.setEndTime(bottleObject.optString("endTime"));
                bottleDetail.setEndTimeF(bottleObject.optString("endTimeF"));
                bottleDetail.setCommentNum(bottleObject.optInt("commentNum"));
                bottleDetail.setAgreeNum(bottleObject.optInt("agreeNum"));
                bottleDetail.setDisagreeNum(bottleObject.optInt("disagreeNum"));
                bottleDetail.setCreateDate(bottleObject.optString("createDate"));
                bottleDetail.setUserId(bottleObject.optString("userId"));

                if (callBack != null){
                    callBack.onSuccess(bottleDetail);
                }

            }
            @Override
            public void onFailure(MSHttpRequest httpRequest, MSHttpException httpException, @Nullable Object result) {
                super.onFailure(httpRequest, httpException, result);
                if (callBack != null){
                    callBack.onFailure(true);
                }
            }

        });
        request.execute();
    }

}
