/*
 * Renders a chat cell that shows a question from a wanted notice and lets the user type and submit
 * an answer. refresh copies ids, status and content from the message. renderState then shows the
 * question and any saved answer, and locks or unlocks the edit box by status. A tap on the submit
 * view sends the answer with a random greeting through sendAnswer, whose success locks the box and
 * posts a completion event. Once answered, the same tap sends a remark notice for status 2 or else
 * finishes the top activity. requestFocusOnAttach defers showing the keyboard until the view is
 * attached.
 */
package com.obvanor.hi7.hi7client.activity.im.friendwanted;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.utils.SystemUtil;
import com.obvanor.hi7.foundation.widget.ProgressDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.bottle.SyncManager;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.entity.SyncHelloMesEntity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.message.friendwanted.FriendWantedQuestionMessage;
import com.obvanor.hi7.hi7client.activity.im.event.ObjectEvent;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Description 向对方发送询问问题，比如通缉令中发给男追女的
 */
public class FriendWantedQuestionChatCell extends FriendWantedTipCell{

    private ProgressDialog progressDialog;
    private TextView questionView, submitView;
    private EditText answerEdit;
    private FriendWantedQuestionMessage questionMessage;
    /**
     * True once status is 1 to 3 or a submit succeeds; it switches onClick from submitting to the
     * follow-up action.
     */
    private Boolean answered=false;
    /**
     * One-shot flag set by requestFocusOnAttach and consumed in onAttachedToWindow.
     */
    private boolean pendingFocus = false;
    private String wantedId;

    private int messageType,status;
    private String publishUserId,candidatesUserId,content,questionContent;

    public FriendWantedQuestionChatCell(Context context, int messageAttributes) {
        super(context, messageAttributes);
    }

    @Override
    @NonNull
    protected ViewGroup initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ViewGroup rootView = super.initView(context, attrs, defStyleAttr, defStyleRes);
        View.inflate(context, R.layout.item_chat_cell_friend_wanted_send_question, rootView);
        initViews(rootView);
        return rootView;
    }

    //关于打招呼
    private String pickRandomGreeting() {
        // Picks one stored greeting uniformly at random, or the fallback resource when the query
        // returns null or an empty list.
        List<SyncHelloMesEntity> list = SyncManager.getInstance().queryHelloMessages(2);
        if (list != null) list.size();
        String msg;
        if (list != null && list.size() != 0) {
            int position = new Random().nextInt(list.size());
            msg = list.get(position).getContent();
        }else {
            msg = getResources().getString(R.string.voice_upload_send_question_null);
        }

        return msg;
    }

    @Override
    protected void refresh() {
        super.refresh();
        if (message != null) {
            questionMessage = (FriendWantedQuestionMessage) message.getContent();
            candidatesUserId = questionMessage.getCandidatesUserId();//被操作的人
            content = questionMessage.getContnet();
            publishUserId = questionMessage.getPublishUserId();            //操作人
            status = questionMessage.getStatus();

            questionContent = questionMessage.getQuestionContent();     //问题内容
            wantedId = questionMessage.getWantedId();
            messageType = questionMessage.getType();

            renderState();
        }
    }

    private void renderState() {
        questionView.setText(questionContent);

        // A non-empty content is split by parseMessage, and element 1 is shown as the earlier
        // answer.
        if (!TextUtils.isEmpty(content)) {
            ArrayList<String> mContentList = parseMessage(content,null);   //取出answer
            answerEdit.setText(mContentList.get(1));
        }

        // Statuses 1, 2 and 3 all disable the edit box and mark the cell answered; they differ
        // only in the submit label, and 3 also recolors it.
        switch (status) {
            case 1:                 //处理结果
                submitView.setText(getResources().getString(R.string.voice_upload_success));
                answerEdit.setBackgroundResource(R.color.white);
                answerEdit.setClickable(false);
                answerEdit.setEnabled(false);
                answered = true;
                break;
            case 2: //同意
                submitView.setText(getResources().getString(R.string.voice_upload_send_agree));
                answerEdit.setBackgroundResource(R.color.white);
                answerEdit.setClickable(false);
                answerEdit.setEnabled(false);
                answered = true;
                break;
            case 3:   //拒绝
                submitView.setText(getResources().getString(R.string.voice_upload_send_refuse));
                submitView.setTextColor(getResources().getColor(R.color.white));
                submitView.setBackgroundResource(R.color.w3);
                answerEdit.setBackgroundResource(R.color.white);
                answerEdit.setClickable(false);
                answerEdit.setEnabled(false);
                answered = true;
                break;
            // Any other status resets the flag and re-enables the edit box, so answered state from
            // an earlier refresh does not carry over.
            default:
                answerEdit.setClickable(true);
                answerEdit.setEnabled(true);
                answered = false;
                break;
        }
    }

    private void initViews(ViewGroup rootView) {
        questionView = (TextView) rootView.findViewById(R.id.tv_message_question);
        answerEdit = (EditText) rootView.findViewById(R.id.et_question_answer);
        submitView = (TextView) rootView.findViewById(R.id.tv_send_answer);
        // Only the submit view is wired to onClick, which is why onClick ignores the clicked
        // view's id.
        submitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(answered){
            // Status 2 sends a remark notice to the publisher; any other answered status closes
            // the topmost activity.
            if (status == 2) {      //同意
                sendRemarkNotice(publishUserId);
            } else {
                ActivityManager.getActivityManager().getTopActivity().finish();
            }
        }else{
            submitAnswer();
        }
    }

    private void submitAnswer() {
        String answer =answerEdit.getText().toString();
        // An empty answer only warns; otherwise the progress dialog is shown before the request so
        // the callbacks can close it.
        if(!TextUtils.isEmpty(answer)){
           progressDialog = new ProgressDialog();
            progressDialog.show();
            sendAnswer(answer, pickRandomGreeting());
        }else {
            ToastHelper.showToast("问题你还没有回答呢！");
        }
    }

    private void sendAnswer(final String answer, final String greeting) {
        // The typed text is sent as the answer, with the greeting and the message type and wanted
        // id taken in refresh.
        BusinessRequest request = ApiRequests.saveWantedAnswerRequest(answer, greeting, messageType,wantedId);
        request.setCallback(new HttpCallbackEmptyImplements() {

            @Override
            public void onSuccess(MSHttpRequest request, Object result) {
                // Marks the cell answered so the next tap takes the follow-up branch, then locks
                // the edit box and posts the completion event for this cell.
                answered = true;
                ToastHelper.showToast("提交成功");
                AnalyticsManager.getInstance().onEvent("通缉令流程", "提交问题按钮");
                if(progressDialog  !=null && progressDialog.isVisible()){
                    progressDialog.close();
                }
                submitView.setText(getResources().getString(R.string.voice_upload_success));
                answerEdit.setBackgroundColor(getResources().getColor(R.color.white));
                answerEdit.setClickable(false);
                answerEdit.setFocusable(false);
                EventBus.getDefault().post(new ObjectEvent(FriendWantedQuestionChatCell.this, "RESULT_KEY_ANSWER_COMPLETE", true));
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException error, @Nullable Object result) {
                // On failure, answered stays false, so the user can edit the answer and tap again.
                if(progressDialog  !=null && progressDialog.isVisible()){
                    progressDialog.close();
                }
                ToastHelper.showToast(error.getMessage());
            }
        });
        request.execute();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The keyboard request waits until the edit box is attached and is cleared after one use,
        // so later attaches do not reopen the keyboard.
        if (pendingFocus) {
            pendingFocus = false;
            SystemUtil.showSoftInput(answerEdit);
        }
    }

    public void requestFocusOnAttach() {
      pendingFocus = true;
    }
}
