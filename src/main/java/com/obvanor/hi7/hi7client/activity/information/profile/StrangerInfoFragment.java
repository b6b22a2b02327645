/*
 * Shows a stranger's profile with report, add and agree buttons. It reads the user id, search
 * source and verify message from the arguments, and the profile from the host activity. From these
 * it hides either add or agree, so only one of them shows. It listens on EventBus between view
 * creation and view destruction for contact events, and closes the host with result 2003 when an
 * event of kind 6 names this user.
 */
package com.obvanor.hi7.hi7client.activity.information.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.app.BaseToolbarActivity;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.information.CommonInformationActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StrangerInfoFragment extends Fragment implements View.OnClickListener {
    private UserInfo userInfo;
    private String userId;
    private int searchSource;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stranger_info, container, false);

        // Registration here is paired with unregister in onDestroyView; a second registration
        // without that unregister would fail in EventBus.
        EventBus.getDefault().register(this);
        bindViews(view);

        return view;
    }

    private void bindViews(View view) {
        view.findViewById(R.id.stranger_report).setOnClickListener(this);
        view.findViewById(R.id.stranger_agree).setOnClickListener(this);
        view.findViewById(R.id.stranger_add).setOnClickListener(this);

        userId = getArguments().getString("intent_key_user_id");
        userInfo = ((CommonInformationActivity) getActivity()).getUserInfo();
        // A missing search source defaults to 0 and is forwarded as-is to AddFriend.
        searchSource = getArguments().getInt("intent_key_search_source", 0);

        String message = getArguments().getString("intent_key_verify_message");
        // Stays -1 when there is no profile, so only the verify message decides which button is
        // hidden.
        int relation = -1;
        if (userInfo != null) {
            relation = userInfo.getRelation();
            //relation 为 2 时显示 同意好友
            if(relation==2&& TextUtils.isEmpty(message)){
                message = userInfo.getRemark();
            }
        }

        // Agree is shown when there is a message or the relation is 2; otherwise add is shown. For
        // example, with relation 0 and an empty message, agree is hidden and add stays visible.
        if (!TextUtils.isEmpty(message) || relation == 2) {
            view.findViewById(R.id.stranger_add).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.stranger_agree).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

        // Repeated quick taps are dropped so the screens are not started twice.
        if (BaseToolbarActivity.isFastMultiClick(view)) return;
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.stranger_report:
                intent.putExtra("intent_key_user_id", userId);
                ActivityManager.getActivityManager().startWithAction(".activity.information.Report", intent);
                break;
            case R.id.stranger_agree:
                // The agree button goes through ignoreUser, which calls addFriend with this user
                // id.
                ignoreUser();
                break;
            case R.id.stranger_add:
                intent.putExtra("intent_key_user_id", userId);
                intent.putExtra("intent_key_search_source", searchSource);
                ActivityManager.getActivityManager().startWithAction(".activity.information.AddFriend", intent);
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(ContactManager.ContactEvent event) {
        // Only events of kind 6 are handled, and only when objArg, cast to String, equals this
        // fragment's user id. Events for other users are ignored.
        if (event.what == 6) {
            String id = (String) event.objArg;
            if (!TextUtils.isEmpty(id) && id.equals(userId)) {
                ToastHelper.showToast(R.string.information_005);
                getActivity().setResult(2003);
                getActivity().finish();
            }
        }
    }


    private void ignoreUser() {
        ContactManager.getInstance().addFriend(userId);
    }
}
