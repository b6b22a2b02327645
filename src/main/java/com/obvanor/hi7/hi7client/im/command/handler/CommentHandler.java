/*
 * Parses the "dcComment" object of a comment command into a NotifyCommentEntity, saves it through
 * NotifyCommentDao and posts it as a CommandEvent keyed by code 60.
 */
package com.obvanor.hi7.hi7client.im.command.handler;

import com.orhanobut.logger.Logger;
import com.obvanor.hi7.hi7client.database.NotifyCommentDao;
import com.obvanor.hi7.hi7client.entity.NotifyCommentEntity;
import com.obvanor.hi7.hi7client.im.command.CommandCodes;
import com.obvanor.hi7.hi7client.im.command.CommandDispatcher;
import com.obvanor.hi7.hi7client.im.command.CommandEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收到评论
 */
@SuppressWarnings("unchecked")
public class CommentHandler implements CommandDispatcher.CommandHandler {
    private NotifyCommentDao commentRepository;
    @Override
    public String getCode() {
        return CommandCodes.COMMENT;
    }

    @Override
    public void handle(String strJSon) {
        // The DAO is created on the first call and reused for later commands.
        if (commentRepository == null) {
            commentRepository = new NotifyCommentDao();
        }

        try {
            JSONObject jsonObject = new JSONObject(strJSon);

            JSONObject jObject = jsonObject.optJSONObject("dcComment");
            NotifyCommentEntity model = NotifyCommentEntity.fromJson(jObject.toString());

            commentRepository.saveComment(model);

            EventBus.getDefault().post(new CommandEvent(getCode(), model));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This sits after the try block, so the raw data is logged even when parsing fails.
        Logger.d("收到评论--------" + strJSon);
    }






}
