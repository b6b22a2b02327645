package com.obvanor.hi7.hi7client.im;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.foundation.utils.SystemUtil;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.common.IntentConstants;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.bottle.NotificationHelper;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
import com.obvanor.hi7.hi7client.im.helper.PushTextBuilder;
import com.obvanor.hi7.hi7client.session.SessionManager;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns IM messages and push payloads into notification Bundles and hands them to
 * NotificationHelper.
 */
public class PushNotifier
{
    public static final String NEW_FRIEND = "NewFriend" ;

    public static final String GROUP_APPLY = "GroupApply" ;

    public static final String FRIEND_REQUEST = "FriendRequest" ;

    public static final String PRIVATE_CHAT = "PrivateChat" ;

    public static final String GROUP_CHAT = "GroupChat" ;

    /**
     * 推送命令
     */
    public static final String PUSH_COMMAND = "PushCommand" ;

    public static final String TARGET_ID = "targetId" ;

    public static final String TARGET_NAME = "targetName" ;

    public static final String CHAT_TYPE = "chatType" ;

    /**
     * 推送扩展信息，命令数据
     */
    public static final String COMMAND_DATA = "commandData" ;

    /**
     * Source-only marker for strings that hold one of the tag constants above.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NotificationTag {}

    /**
     * Keyed by tag + targetId, so a newer message for the same tag and target replaces the queued
     * one. Only the latest per conversation is shown at flush.
     */
    private static ConcurrentHashMap<String,Bundle> pendingBundles = new ConcurrentHashMap<>();

    /**
     * Operation 0 flushes both before and after queueing, so this message is shown at once
     * together with anything pending. Other operations only queue until the next call with 0.
     * Returns false when nothing was queued.
     */
    public static boolean queueMessageNotification(final Message message , int operation)
    {
        // True when the app runs in the background, or the screen is off or locked. Only the
        // private and group chat branches check it. Contact and command notifications are queued
        // even in the foreground.
        boolean notificated = ActivityManager.isBackgroundRunning() || ( !SystemUtil.isScreenOn()|| SystemUtil.isScreenLocked() );
        if( operation == 0 )
            flushPending();

        String senderid = message.getSenderUserId();
        Bundle parameter = new Bundle();
        String groupId ="";
        String groupName="";
        String groupCreator="";

        @NotificationTag
        String tag = "";
        String targetId = message.getTargetId() ;                   //目标序列号
        String targetName = "";		                                //消息源名称
        String msgBody = "";
        String bigPicUlr = null ;
        String title = null ;
        MessageContent mc = message.getContent();
        if( mc instanceof InformationNotificationMessage )//通讯录消息提醒
        {
            String extraData = ((InformationNotificationMessage) mc).getExtra();
            try {
                JSONObject jo = new JSONObject(extraData);
                int msgType = jo.optInt("msgType");
                JSONObject user = jo.optJSONObject("user");
                // Without a user object nothing is queued.
                if( user == null )
                    return false;
                if( 21 == msgType )
                {
                    tag = NEW_FRIEND;
                    targetId = message.getTargetId();
                    targetName = user.optString("nickName","");
                    title = Application.getInstance().getString(R.string.app_018);
                    msgBody = user.optString("nickName","") + " 同意了您的好友请求";
                }
                else if( 20 == msgType )//好友请求
                {
                    tag = FRIEND_REQUEST;
                    targetId = message.getTargetId();
                    targetName = user.optString("nickName","");
                    title = Application.getInstance().getString(R.string.app_019);
                    msgBody = user.optString("nickName","") + " 请求添加您为好友";
                    // The contacts screen's new-friend mark shows this count.
                    int count = (int) SessionManager.getInstance().getAccount().getValueOrDefault(IntentConstants.NEW_FRIEND_NOTIFY_COUNT_KEY, 0);
                    SessionManager.getInstance().getAccount().putValue(IntentConstants.NEW_FRIEND_NOTIFY_COUNT_KEY, count + 1);
                }
                else if( 71 == msgType )//通讯录消息提醒
                {
                    tag = GROUP_APPLY;
                    targetId = message.getTargetId();
                    targetName = user.optString("nickName","");
                    title = Application.getInstance().getString(R.string.group_035);

                    JSONObject gp = jo.optJSONObject("group");
                    groupId = gp.optString("groupId");
                    groupName = gp.optString("name");
                    groupCreator = gp.optString("creator");
                    parameter.putString("groupId", groupId);
                    parameter.putString("groupName", groupName);
                    parameter.putString("groupCreator", groupCreator);

                    msgBody = user.optString("nickName","")+" 请求添加群组";

                    SessionManager.getInstance().getAccount().putCacheObject(groupId+groupCreator+"chat", Boolean.valueOf(true));
                    SessionManager.getInstance().getAccount().putCacheObject(groupId+groupCreator+"member", Boolean.valueOf(true));
                }
            } catch (JSONException e) {
            }
        }
        else if( mc instanceof CommandMessage || mc instanceof CommandNotificationMessage )
        {
            String name="";
            String data = "";
            if( mc instanceof CommandMessage )
            {
                name = ((CommandMessage)mc).getName();
                data = ((CommandMessage)mc).getData();
            }
            else
            {
                name = ((CommandNotificationMessage)mc).getName();
                data = ((CommandNotificationMessage)mc).getData();
            }

            //命令推送
            if( "70".equalsIgnoreCase(name) )
            {
                try {

                    JSONObject jo = new JSONObject(data);
                    title = jo.optString("title");
                    msgBody = jo.optString("content");
                    // The target id is type followed by targetId, for example "a" and "9" give
                    // "a9". It becomes part of the pending key and of the notification id lookup.
                    // handlePushNotification builds it the same way.
                    targetId = jo.optString("type","").concat(jo.optString("targetId",""));

                    tag = PUSH_COMMAND;
                    parameter.putString(COMMAND_DATA, data);

                } catch (Exception e) { return  false; }
            }
            else//未知命令
            {
                // Command names other than "70" produce no notification.
                return false;
            }
        }
        else
        {
            if(message.getConversationType() == Conversation.ConversationType.PRIVATE) //私聊消息
            {
               if( !notificated )
                   return false;

                tag  = PRIVATE_CHAT;

                if( message.getContent() != null )
                {
                    UserInfo info = message.getContent().getUserInfo();
                    if( info != null &&  info.getPortraitUri() != null )
                    {
                        bigPicUlr = info.getPortraitUri().toString();
                    }
                }
                msgBody = PushTextBuilder.buildPushText(message);
            }
            else if(message.getConversationType() == Conversation.ConversationType.GROUP ) //群组聊天消息
            {
                if( !notificated )
                    return false;

                if( message.getContent() != null )
                {
                    UserInfo info = message.getContent().getUserInfo();
                    if( info != null )
                    {
                        if(info.getPortraitUri() != null)
                            bigPicUlr = info.getPortraitUri().toString();
                    }
                }

                tag  = GROUP_CHAT;
                msgBody = PushTextBuilder.buildPushText(message);
            }
        }

        // The tag, target id and sender are copied out, and flushPending later reads these same
        // Bundle keys back.
        Bundle arg = new Bundle();
        arg.putString( "action" , tag );
        arg.putString( "senderId" , senderid );
        arg.putString( "targetId" , targetId );
        arg.putString( "targetName" , targetName);
        arg.putString("title",title);
        arg.putString("msg",msgBody);
        arg.putString("largeIcon",bigPicUlr);
        arg.putBundle( "parameter" , parameter );
        arg.putString( "groupId" , groupId );
        arg.putString( "groupName" , groupName );
        arg.putString( "groupCreator" , groupCreator );
        pendingBundles.put(tag+targetId, arg);

        if( operation == 0 )
            flushPending();

        return true ;
    }

    /**
     * Sends every pending Bundle and then empties the queue.
     */
    private static void flushPending()
    {
        Iterator<Map.Entry<String, Bundle>> itr = pendingBundles.entrySet().iterator();
        Map.Entry<String ,Bundle> entity = null ;
        while (itr.hasNext())
        {
            entity = itr.next();
            Bundle bandle = entity.getValue();
            if( bandle != null )
                sendChatNotification(
                        bandle.getString("action"),
                        bandle.getString("senderId"),
                        bandle.getString("targetId"),
                        bandle.getString("targetName"),
                        bandle.getString("title"),
                        bandle.getString("msg"),
                        bandle.getString("largeIcon"),
                        bandle.getBundle("parameter"));
        }
        pendingBundles.clear();
    }

    /**
     * Normalises target and sender ids through MessageUtils before anything reads them. With
     * isShowPush true, the push is routed to dispatchClick using its push id. Otherwise a
     * notification is built.
     */
    public static void handlePushNotification( Context context , PushNotificationMessage pushNotificationMessage , boolean isShowPush )
    {
        pushNotificationMessage.setTargetId(MessageUtils.getPushTargetId(pushNotificationMessage));
        pushNotificationMessage.setSenderId(MessageUtils.getPushSenderId(pushNotificationMessage));

        String tag="";
        Bundle parameter = new Bundle();
        String targetId = pushNotificationMessage.getTargetId() ;               //目标序列号
		String targetName = pushNotificationMessage.getTargetUserName();		//消息源名称
        String senderId =  pushNotificationMessage.getSenderId();
        String msg = pushNotificationMessage.getPushContent();
        String title = null;

        try {

            // An "action" in the push data becomes the tag. Only when it is missing or unparsable
            // is the tag derived from the conversation type below.
            JSONObject jo = new JSONObject(pushNotificationMessage.getPushData());
            tag = jo.optString("action", "");

        }catch (Exception e){}

        if("RC:CmdMsg".equalsIgnoreCase(pushNotificationMessage.getObjectName()))
        {
            try {
                JSONObject jo = new JSONObject(pushNotificationMessage.getPushData());
                String cmdName = jo.optString("name");
                // Any other command name, or missing "data", ends here with no notification.
                if (!"70".equalsIgnoreCase(cmdName))
                    return;

                JSONObject data = jo.optJSONObject("data");
                if (data == null)
                    return;

                title = data.optString("title");
                // Reads type and targetId from the top-level push data, not from "data".
                targetId = jo.optString("type","").concat(jo.optString("targetId",""));
                parameter.putString(COMMAND_DATA, data.toString());
                tag = PUSH_COMMAND;
            }catch (Exception e){ return; }
        }
        else
        {
            if (TextUtils.isEmpty(tag)) {
                if (pushNotificationMessage.getConversationType() == RongPushClient.ConversationType.PRIVATE) {
                    title = pushNotificationMessage.getPushTitle();
                    tag = PRIVATE_CHAT;
                } else if (pushNotificationMessage.getConversationType() == RongPushClient.ConversationType.GROUP) {
                    title = pushNotificationMessage.getPushTitle();
                    tag = GROUP_CHAT;
                }
            }
        }

        if( isShowPush )
            sendCommandNotification(pushNotificationMessage.getPushId(),tag,senderId,targetId,targetName,parameter);
        else
            sendChatNotification(tag,senderId,targetId,targetName,title,msg,null,parameter);
    }



    /**
     * For chat tags, locally known contact or group data overrides title, icon and name. Its
     * disturb flag can suppress the notification entirely. Other tags pass their arguments through
     * unchanged.
     */
    private static void sendChatNotification(
            @NotificationTag String tag,String senderId,
            String targetId, String targetName,
            String title,String msg,String bigPicUrl,
            Bundle parameter) {

        int unreadCount = 0;

        if( PRIVATE_CHAT.equals(tag) )
        {
            com.obvanor.hi7.hi7client.entity.UserInfo ui = ContactManager.getInstance().getUserInfo(targetId);
            if (ui != null) {
                title = ui.entityName();

                // A disturb value of 0 (the chat details' 接收消息 switched off) returns before the
                // unread count is read or stored, so nothing is shown.
                if (ui.getDisturb() == 0)
                    return;

                bigPicUrl = ui.getHeadImg();
                targetName = ui.entityName();
            }

            unreadCount = ImManager.getInstance().onUnreadCleared(Conversation.ConversationType.PRIVATE, targetId);
            parameter.putString(CHAT_TYPE, "private");

        }
        else if( GROUP_CHAT.equals(tag) )
        {
            Group group = ContactManager.getInstance().getGroup(targetId);
            if (group != null) {
                title = group.entityName();

                // msgSwitch 0 (the group data's message switch off) shows nothing.
                if (group.getGroupDisturb() == 0)
                    return;

                bigPicUrl = group.getHeadImg();
                targetName = group.entityName();
            }


            unreadCount = ImManager.getInstance().onUnreadCleared(Conversation.ConversationType.GROUP, targetId);
            parameter.putString(CHAT_TYPE, "group");
        }

        parameter.putString(TARGET_ID, targetId);
        parameter.putString(TARGET_NAME, targetName);

        // The id depends on tag and target, so repeated notifications for one conversation reuse
        // the same id and count.
        int notificationId = NotificationHelper.getInstance().findId(tag,targetId);
        //未计算消息条数
        if( unreadCount < 1)
            unreadCount = NotificationHelper.getInstance().getCountById(notificationId);
        else
            NotificationHelper.getInstance().setCountById(notificationId, unreadCount);

        NotificationHelper.getInstance().show(notificationId , tag , title , msg ,  parameter , unreadCount , bigPicUrl );
    }

    /**
     * The string push id is converted to an int through StringUtils.str2Int to serve as the
     * notification id.
     */
    private static void sendCommandNotification( String notificationId,
                                                 @NotificationTag String tag,
                                                 String senderId, String targetId,
                                                 String targetName, Bundle parameter){

        if (PRIVATE_CHAT.equals(tag)) {
            parameter.putString(CHAT_TYPE, "private");
        } else if (GROUP_CHAT.equals(tag)) {
            parameter.putString(CHAT_TYPE, "group");
        }

        parameter.putString(TARGET_ID, targetId);
        parameter.putString(TARGET_NAME, targetName);

        NotificationHelper.getInstance().dispatchClick(StringUtils.str2Int(notificationId),tag,parameter);
    }

}
