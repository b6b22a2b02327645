/*
 * A chat cell for friend-wanted tip messages, whose hasBubble answers false. It offers a JSON
 * parser that returns [type, content], and a way to open a private chat with a user.
 * sendRemarkNotice loads the user's info through ContactManager and, on success, passes the remark
 * to ChatLauncher.startPrivateChat. A failure does nothing. reset takes a message and a voice flag
 * but changes nothing.
 */
package com.obvanor.hi7.hi7client.activity.im.friendwanted;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.im.cell.base.ChatMessageCell;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.entity.UserInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收方----接受文字方式猎取
 */

public class FriendWantedTipCell extends ChatMessageCell {

    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;

    public FriendWantedTipCell(Context context, int indicator) {
        super(context, indicator);
    }


    protected boolean hasBubble() {
        return false;
    }

    public void reset(String message,String isVoiceSend) {

    }

    /**
     * Same parsing as FriendWantedCell.parseMessage: returns [type, content], with null for any
     * entry not read. A null or empty message is only logged; parsing still runs. With
     * isVoiceSend non-empty, "type" must hold an integer string.
     */
    public ArrayList<String> parseMessage(String message,String isVoiceSend){
        ArrayList<String> arrayList = new ArrayList<String>();
        String type = null;
        String content = null;
        if(StringUtils.isNull(message)){
            com.orhanobut.logger.Logger.i("BaseSendCell", "获取的消息实体为null");
        }
        try {
            // A JSONObject built from an empty string throws JSONException, so null input returns
            // [null, null] after the log line.
            JSONObject json = new JSONObject(message == null ? "" : message);
            if(!TextUtils.isEmpty(isVoiceSend)){
                // For example, a type of "8" becomes the send_voice_length text filled with 8.
                type = String.format(getResources().getString(R.string.send_voice_length), Integer.valueOf((String) json.get("type")));
            }else{
                type = (String) json.get("type");
            }
            content = (String) json.get("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        arrayList.add(type);
        arrayList.add(content);
        return arrayList;
    }

    public void sendRemarkNotice(final String userId) {
        ContactManager.getInstance().loadUserInfo(userId, new DataCallback<UserInfo, Exception>() {
            @Override
            public void onSuccess(@Nullable UserInfo info) {
                // The remark is read from the loaded UserInfo once ContactManager reports success.
                ChatLauncher.startPrivateChat(userId, info.getRemark());
            }

            @Override
            public void onFailure(@Nullable Exception exception) {

            }
        });
    }


}
