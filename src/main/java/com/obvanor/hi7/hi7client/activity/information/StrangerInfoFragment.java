/*
 * Shows the body of a profile page for a user who is not a friend: area, mood, topics and an
 * optional verify message. It offers buttons to report the user, accept a request, or start an
 * add-friend flow. Between onCreateView and onDestroyView it is registered on the default
 * EventBus. A contact event 6 carrying this user's id shows a toast, sets result 2003 on the host
 * and finishes it; acceptFriend relies on that event to close the page.
 */
package com.obvanor.hi7.hi7client.activity.information;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.app.BaseToolbarActivity;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class StrangerInfoFragment extends Fragment implements View.OnClickListener {
    private TextView areaView;
    private TextView moodView;
    private TextView verifyView;
    /**
     * The search source from the arguments, passed on to the add-friend screen.
     */
    private int searchSource;
    private String friendId;

    private UserTopicSection topicView;

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (topicView != null) {
            topicView.cancelRequest();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frament_stranger_information, container, false);

        areaView = (TextView) view.findViewById(R.id.stranger_text_area);
        moodView = (TextView) view.findViewById(R.id.stranger_text_mood);
        view.findViewById(R.id.stranger_report).setOnClickListener(this);
        view.findViewById(R.id.stranger_agree).setOnClickListener(this);
        view.findViewById(R.id.stranger_add).setOnClickListener(this);
        verifyView = (TextView) view.findViewById(R.id.stranger_verify_info);

        UserInfo info = null;
        // Stays -1 when the arguments carry no user, so the relation test below fails and only the
        // verify message decides the layout.
        int state = -1;

        Bundle extras = getArguments();
        searchSource = extras.getInt("intent_key_search_source", 0);
        info = extras.getParcelable("intent_key_user_info");
        String verifyMessage = extras.getString("intent_key_verify_message");
        if (info != null) {
            areaView.setText(info.getLocationDesc());
            moodView.setText(info.getUserMood() == null ? "" : info.getUserMood());
            friendId = info.getUserId();
            state = info.getRelation();
            // For relation 2, the remark stands in for the verify message when the arguments carry
            // none.
            if (state == 2 && TextUtils.isEmpty(verifyMessage)) {
                verifyMessage = info.getRemark();
            }

            // Unlike FriendInfoFragment, the topic section is always titled with the nickname,
            // even when a remark exists.
            topicView = new UserTopicSection(
                    view.findViewById(R.id.user_info_topic),
                    friendId,
                    info.getNickName(),
                    info.getHeadImg());

            topicView.loadTopics(extras.getString(UserInformationActivity.BUNDLE_KEY_TOPIC_LIST));
        }

        // With no message and a relation other than 2, the verify text and agree button are
        // removed, while the message box becomes INVISIBLE and keeps its space. In every other
        // case the add button is removed instead. For example, relation 2 with an empty remark
        // shows an empty message together with the agree button.
        if (TextUtils.isEmpty(verifyMessage) && state != 2) {
            verifyView.setVisibility(View.GONE);
            view.findViewById(R.id.stranger_verify_message_box).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.stranger_agree).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.stranger_add).setVisibility(View.GONE);
            verifyView.setText(verifyMessage);
        }
        // Registered per view and unregistered in onDestroyView, so a recreated view registers
        // again without a duplicate subscription.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        boolean isFastClick = BaseToolbarActivity.isFastMultiClick(v);
        if (isFastClick) {
            return;
        }

        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.stranger_report:
                intent.putExtra("intent_key_user_id", friendId);
                ActivityManager.getActivityManager().startWithAction(".activity.information.Report", intent);
                break;

            case R.id.stranger_agree:
                acceptFriend();
                break;

            case R.id.stranger_add:
                intent.putExtra("intent_key_user_id", friendId);
                intent.putExtra("intent_key_search_source", searchSource);
                ActivityManager.getActivityManager().startWithAction(".activity.information.AddFriend", intent);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(ContactManager.ContactEvent event) {
        switch (event.what) {
            case 6:
                String uid = (String) event.objArg;
                if (!TextUtils.isEmpty(uid) && uid.equals(friendId)) {
                    ToastHelper.showToast(R.string.information_005);
                    getActivity().setResult(2003);
                    getActivity().finish();
                }
                break;
        }
    }

    private void acceptFriend() {
        // Agree accepts the friend request of friendId. The page closes on event 6 for the same
        // id.
        ContactManager.getInstance().addFriend(friendId);
    }
}
