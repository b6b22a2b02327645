/*
 * Opens a screen chosen by a push command's JSON. It reads "type", "targetId" and "extra" and
 * starts the matching activity through ActivityManager. The forum topic, tag and warrant screens
 * get targetId as an intent extra. The tag screen opens only when "extra" is present. The peipei
 * upload case may also clear the stored peipei photo. Any other type does nothing. HomeActivity
 * calls dispatch for the PushCommand notification action.
 */
package com.obvanor.hi7.hi7client.activity.home;

import android.content.Intent;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.hi7client.session.SessionManager;

import org.json.JSONObject;

public class PushCommandDispatcher {
  /**
   * Types 0 and 1 have no case of their own, so they fall to the default branch and open nothing.
   */
  private static final int TYPE_RESERVED_0 = 0;
  private static final int TYPE_RESERVED_1 = 1;
  private static final int TYPE_FORUM_TOPIC = 2;
  private static final int TYPE_FORUM_TAG = 3;
  private static final int TYPE_MY_INFORMATION = 4;
  private static final int TYPE_PEIPEI_UPLOAD = 5;
  private static final int TYPE_WARRANT = 6;
  private static final int TYPE_MESSAGE_CENTER = 7;


    /*
       2：帖子/动态
       3：标签
       4：资料
       5：陪陪上传页
       6:签发悬赏详情页
       7:消息中心页
    */


  public static void dispatch(JSONObject commandData) {
    // A null command is ignored.
    if (commandData == null) return;

    // optInt gives 0 when "type" is missing, so such a command opens nothing. optString gives an
    // empty string for a missing targetId.
    int topic = commandData.optInt("type");
    String targetId = commandData.optString("targetId");
    JSONObject extra = commandData.optJSONObject("extra");

    switch (topic) {
      // The default branch comes first, but the switch still matches by value, so its position
      // changes no behaviour.
      default: {
        break;
      }
      case TYPE_FORUM_TOPIC: {
        Intent intent = new Intent();
        intent.putExtra("intent_key_topic_id", targetId);
        ActivityManager.getActivityManager().startWithAction(".activity.forum.ForumDetails", intent);
        break;
      }
      // Type 3 needs the "extra" object; without it, no tag screen opens. A missing tagName is
      // passed as an empty string.
      case TYPE_FORUM_TAG: {
        if (extra != null) {
          Intent intent = new Intent();
          intent.putExtra("tagId", targetId);
          intent.putExtra("tag", extra.optString("tagName", ""));
          ActivityManager.getActivityManager().startWithAction(".activity.forum.TagTopic", intent);
        }
        break;
      }
      case TYPE_MY_INFORMATION: {
        ActivityManager.getActivityManager().
            startWithAction(".activity.information.MyInformation");
        break;
      }
      case TYPE_MESSAGE_CENTER: {
        ActivityManager.getActivityManager().startWithAction(".activity.forum.message.MessageCenter");
        break;
      }
      case TYPE_PEIPEI_UPLOAD: {
          // The peipei photo is cleared and the account saved only when peipei info exists; the
          // upload page opens either way.
          if(SessionManager.getInstance().getAccount().getPeipeiInfo()!=null) {
            SessionManager.getInstance().getAccount().getPeipeiInfo().setPhoto("");
            SessionManager.getInstance().getAccount().save();
          }
          ActivityManager.getActivityManager().
                startWithAction(".activity.peipei.MatchUploadImg");

        break;
      }

      case TYPE_WARRANT:{
        Intent intent = new Intent();
        // The warrant detail screen receives targetId under the wpId key.
        intent.putExtra("wpId", targetId);
        ActivityManager.getActivityManager().startWithAction(".activity.warrant.MyWarrantDetail",intent);
        break;
      }

    }

  }

}
