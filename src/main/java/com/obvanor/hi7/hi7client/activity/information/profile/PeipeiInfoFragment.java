/*
 * Handles the like button on a matching profile. A click reads the profile from the hosting
 * CommonInformationActivity, shows a PeiPeiDialog and sends a like request carrying the unLikeId
 * argument. The numeric server reply picks the outcome: open the MutualPraise screen, show a
 * toast, or post a WarrantEvent with the direction argument and close the host.
 */
package com.obvanor.hi7.hi7client.activity.information.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.information.CommonInformationActivity;
import com.obvanor.hi7.hi7client.activity.warrant.event.WarrantEvent;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.widget.PeiPeiDialog;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import org.greenrobot.eventbus.EventBus;

public class PeipeiInfoFragment extends Fragment implements View.OnClickListener {
    private UserInfo userInfo;
    /**
     * Both are read from the fragment arguments in onCreateView, so the arguments bundle must be
     * set before the view is created.
     */
    private String unLikeId;
    private String direction;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_peipei_info, container, false);
        unLikeId = getArguments().getString("unLikeId");
        direction = getArguments().getString("direction");
        bindViews(view);

        return view;
    }

    private void bindViews(View view) {
        view.findViewById(R.id.iv_like).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_like:
                likeUser();
                break;
        }
    }


    private void likeUser() {
        // Fetched at click time rather than at bind time, so the like uses whatever profile the
        // activity holds at that moment.
        userInfo = ((CommonInformationActivity) getActivity()).getUserInfo();
        // Logged before the null check, so the click is counted even when no profile is available.
        AnalyticsManager.getInstance().onEvent("配配流程","点击喜欢按钮");
        if (null != userInfo) {
            new PeiPeiDialog().setUserId(userInfo.getHeadImg()).show();

            ApiRequests.likePeiRequest(userInfo.getUserId(), unLikeId).setCallback(new HttpCallbackEmptyImplements() {
                @Override
                public void onSuccess(MSHttpRequest request, Object data) {
                  // The reply is compared by its string form, so an Integer 2 becomes "2" and
                  // takes the first branch. A value whose string form is none of "0" to "3", such
                  // as 2.0, matches no branch and shows nothing.
                  if(null!=data&&data instanceof Number) {
                      if("2".equals(data+"")){
                          Intent intent=new Intent();
                          intent.putExtra("url",userInfo.getHeadImg());
                          intent.putExtra("id",userInfo.getUserId());
                          intent.putExtra("nickName",userInfo.getNickName());
                          ActivityManager.getActivityManager().startWithAction(".activity.peipei.MutualPraise",intent);
                          // Replies 2 and 1 both post the same event and close the host; only
                          // reply 2 also opens the MutualPraise screen first.
                          EventBus.getDefault().post(new WarrantEvent("direction",direction));
                          finishIfAlive();
                      }else  if("0".equals(data+"")){
                          ToastHelper.showToast(R.string.peipei_011);
                      }else  if("3".equals(data+"")){
                          ToastHelper.showToast(R.string.peipei_012);
                      }else  if("1".equals(data+"")){
                          EventBus.getDefault().post(new WarrantEvent("direction",direction));
                          finishIfAlive();
                      }

                  } else {
                      // A null or non-numeric reply gets the same toast as reply "0".
                      ToastHelper.showToast(R.string.peipei_011);
                  }

                }

                @Override
                public void onFailure(MSHttpRequest request, MSHttpException e, @Nullable Object data) {
                    // A failure without an exception shows nothing.
                    if (e != null) {
                        ToastHelper.showToast(e.getMessage());
                    }
                }
            }).execute();
        }
    }

    /**
     * Same guard as the success path needs: finish only while the fragment is not being removed
     * and the activity is still alive.
     */
    private void finishIfAlive() {
        final Activity activity = getActivity();

        if (!isRemoving()) {
            if (activity != null && getContext() != null
                    && !activity.isFinishing()
                    && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }
}
