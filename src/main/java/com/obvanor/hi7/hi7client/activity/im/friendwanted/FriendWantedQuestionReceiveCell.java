/*
 * Shows a received question-style friend-wanted answer: the question, the candidate's answer taken
 * from the content's JSON, and agree and refuse buttons. refresh copies the ids, texts and status
 * from the FriendWantedQuestionMessage, then updates the views. Button taps go to
 * FriendWantedCell's agreeFriend and disagreeFriend. The answered flag decides whether agree only
 * opens the private chat and whether refuse only closes the top activity.
 */
package com.obvanor.hi7.hi7client.activity.im.friendwanted;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.im.message.friendwanted.FriendWantedQuestionMessage;

import java.util.ArrayList;

/**
 * 接收方----接受问题方式猎取
 */

public class FriendWantedQuestionReceiveCell extends FriendWantedCell{

    private TextView refuseView;
    private TextView agreeView;
    private TextView questionView;
    private TextView answerView;
    private FriendWantedQuestionMessage questionMessage;
    private String questionContent;
    private String content;
    private String candidatesUserId;
    private String wantedId;
    /**
     * True once the status is 2 or 3. It is reset on every refresh.
     */
    private boolean answered = false;
    private int status;

    public FriendWantedQuestionReceiveCell(Context context, int indicator) {
        super(context, indicator);
    }

    @Override
    @NonNull
    protected ViewGroup initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        ViewGroup container = super.initView(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.item_chat_cell_friend_wanted_receive_question, container);
        bindViews(container);
        return container;
    }

    @Override
    protected void refresh(){
        super.refresh();
        if(message != null) {
            // The content must be a FriendWantedQuestionMessage, otherwise this cast fails.
            questionMessage = (FriendWantedQuestionMessage) message.getContent();
            candidatesUserId = questionMessage.getCandidatesUserId();
            content = questionMessage.getContnet();
            questionContent = questionMessage.getQuestionContent();
            wantedId = questionMessage.getWantedId();
            status = questionMessage.getStatus();
            updateStatusViews();
        }
    }

    private void updateStatusViews() {
        questionView.setText(questionContent);
        // The answer is the content entry of the parsed JSON. An empty content leaves the answer
        // view's text unchanged.
        if(! TextUtils.isEmpty(content)) {
            ArrayList<String> strings = parseMessage(content, null);
            String message = strings.get(1);
            answerView.setText(message);
        }
        // Flag, visibility and the refuse listener are reset before the switch, so a reused cell
        // starts with both buttons shown and answering enabled. Only 2 and 3, the values of
        // STATUS_AGREED and STATUS_DISAGREED, change them.
        answered = false;
        agreeView.setVisibility(View.VISIBLE);
        refuseView.setVisibility(View.VISIBLE);
        // disagreeFriend swaps in a closing listener on success.
        refuseView.setOnClickListener(this);
        switch (status){
            case 2:
                answered = true;
                agreeView.setText(getResources().getString(R.string.receive_agree_answer));
                agreeView.setTextColor(getResources().getColor(R.color.w4));
                agreeView.setBackgroundResource(R.color.c1);
                refuseView.setVisibility(View.GONE);
                break;
            case 3:
                answered = true;
                refuseView.setText(getResources().getString(R.string.receive_disagree_answer));
                refuseView.setTextColor(getResources().getColor(R.color.white));
                refuseView.setBackgroundResource(R.color.w3);
                agreeView.setVisibility(View.GONE);
                break;
        }
    }

    private void bindViews(ViewGroup container){
        questionView = (TextView) container.findViewById(R.id.tv_message_question);
        answerView = (TextView) container.findViewById(R.id.et_question_answer);
        refuseView = (TextView) container.findViewById(R.id.tv_refuse);
        agreeView = (TextView) container.findViewById(R.id.tv_agree);
        refuseView.setOnClickListener(this);
        agreeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only refuseView and agreeView get this listener, so the default branch is the agree
        // button.
        switch (v.getId()){
            case  R.id.tv_refuse:
                if(answered){
                    ActivityManager.getActivityManager().getTopActivity().finish();
                }else{
                    disagreeFriend(candidatesUserId,wantedId,refuseView,agreeView);
                }
                break;
            default:
                // answered goes in as autoAccept. With status 2, an agree tap opens the chat
                // without another request.
                agreeFriend(candidatesUserId,wantedId,answered);
                break;
        }
    }
}
