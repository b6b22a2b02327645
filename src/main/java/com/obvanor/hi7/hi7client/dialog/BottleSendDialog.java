/*
 * Shows a confirmation dialog for sending a bottle to one receiving user, and sends it when the
 * user confirms. newInstance packs the receiver and the bottle into the fragment arguments.
 * onCreate unpacks them into fields, and onCreateView binds the views and fills them from those
 * fields. The confirm button picks a timed send when the bottle has an open date and a plain send
 * otherwise, both through the BottleActions singleton. Either way the dialog closes once the
 * request reports back, and a successful send also notifies ContactPicker and posts a BottleEvent
 * on the default EventBus.
 */
package com.obvanor.hi7.hi7client.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.BaseToolbarActivity;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.bottle.entity.Bottle;
import com.obvanor.hi7.hi7client.activity.contacts.ContactPicker;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.bottle.BottleActions;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import org.greenrobot.eventbus.EventBus;

/**
 * 海漂瓶子发送
 */
public class BottleSendDialog extends BaseDialog{
    private Button cancelButton;
    private Button sendButton;
    private CircleImageView headView;
    private TextView nicknameView;
    private TextView openTimeView;
    private EditText contentEdit;

    private UserInfo userInfo; // 接收用户信息
    private String content; //发送内容
    private String openTime; //是 否定时发送
    /**
     * Bottle passed in through the arguments; its TId is sent only on the timed path.
     */
    private Bottle bottleEntity;
    /**
     * Taken from the bottle's getIsPub value in onCreate and passed as the id argument of both
     * send calls.
     */
    private String bottleId;

    public BottleSendDialog(){
        super(R.layout.dialog_bottle_send_haiqi, 0);
    }

    /**
     * The values travel in the arguments Bundle, so they come back through getArguments when the
     * fragment is recreated. timeBottle must not be null, because onCreate reads from it without a
     * check. userInfo is needed by the send path, which reads its user id.
     */
    public static BottleSendDialog newInstance(UserInfo userInfo, Bottle timeBottle){
        BottleSendDialog dialog = new BottleSendDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", userInfo);
        bundle.putSerializable("timeBottleEntity", timeBottle);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so these fields are set by the time refreshViews reads them.
        Bundle bundle = getArguments();
        userInfo = (UserInfo)bundle.getParcelable("userInfo");
        bottleEntity = (Bottle)bundle.getSerializable("timeBottleEntity");
        bottleId = bottleEntity.getIsPub();
        content = bottleEntity.getMsg();
        openTime = bottleEntity.getOpenDate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(view);
        // initViews must run first, because refreshViews writes into the view fields that
        // initViews looks up.
        refreshViews();
        return view;
    }

    private void refreshViews(){
        // Without receiver info the avatar and nickname views keep their layout defaults.
        if(userInfo != null){
            //  头像
            Glide.with(Application.getInstance()).load(BusinessRequest.resolveImageUrl(userInfo.getHeadImg()))
                    .placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(headView);
            nicknameView.setText(userInfo.getNickName());
        }

        contentEdit.setText(content);
        // An empty or null open time hides the time row; the same test in onClick chooses the
        // plain send.
        if(!TextUtils.isEmpty(openTime)){
            openTimeView.setText(openTime);
        }else{
            openTimeView.setVisibility(View.GONE);
        }
    }

    private void initViews(View view) {
        headView = (CircleImageView) view.findViewById(R.id.img_bottle_receive_head);
        nicknameView = (TextView) view.findViewById(R.id.tv_bottle_receive_nickName);
        openTimeView = (TextView)view.findViewById(R.id.tv_bottle_oepn_time);
        contentEdit = (EditText)view.findViewById(R.id.et_send_bottle_content);
        sendButton = (Button)view.findViewById(R.id.btn_ok);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Drops taps that isFastMultiClick reports as too close together, so one press does not
        // send the bottle twice.
        if (BaseToolbarActivity.isFastMultiClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_ok:
                // A non-empty open date sends through sendTimeBottleMessage with the bottle's TId
                // and the time. An empty one falls to sendBetMessage, which takes neither.
                if(!TextUtils.isEmpty(openTime)){
                    BottleActions.getInstance().sendTimeBottleMessage(
                            bottleEntity.getTId(),
                            bottleId,
                            content,
                            openTime,
                            userInfo.getUserId(),
                            BottleActions.PRIVATE_CHAT_TYPE,
                            new DataCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    // The result object is cast to Boolean, but its value does not
                                    // change what happens next.
                                    handleSuccess((Boolean) obj);
                                }

                                @Override
                                public void onFailure(Object errorObj) {
                                    // A failed send only closes the dialog, with no ContactPicker
                                    // notice and no event.
                                    close();
                                }

                                public void handleSuccess(Boolean aBoolean) {
                                    // Tells ContactPicker the flow is finished, then posts
                                    // BottleEvent(3) for subscribers, then closes.
                                    ContactPicker.notifyFinished();
                                    EventBus.getDefault().post(new BottleActions.BottleEvent(3));
                                    close();
                                }
                            });
                }else{
                    BottleActions.getInstance().sendBetMessage(
                            bottleId,
                            content,
                            userInfo.getUserId(),
                            BottleActions.PRIVATE_CHAT_TYPE,
                            new DataCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    // Same handling as the timed branch: success notifies, posts
                                    // and closes, while failure only closes.
                                    handleSuccess((Boolean) obj);
                                }

                                @Override
                                public void onFailure(Object errorObj) {
                                    close();
                                }

                                public void handleSuccess(Boolean aBoolean) {
                                    ContactPicker.notifyFinished();
                                    EventBus.getDefault().post(new BottleActions.BottleEvent(3));
                                    close();
                                }
                            });
                }
                break;
            case R.id.btn_cancel:
                // Cancel closes without sending anything.
                close();
                break;
            default:
                break;
        }
    }
}
