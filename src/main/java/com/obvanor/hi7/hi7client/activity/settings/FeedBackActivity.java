/*
 * Feedback screen: the user types text and presses submit, which builds a feedback request from
 * the text and sends it. Success shows a confirmation toast; failure is handed to the base
 * callback with nothing added here.
 */
package com.obvanor.hi7.hi7client.activity.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

public class FeedBackActivity extends ToolbarActivity {
    /**
     * Holds the user's text; it is read only at submit time, not on each edit.
     */
    private EditText feedbackContent;
    private Button submitButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        feedbackContent = (EditText) findViewById(R.id.et_feedback_content);
        submitButton = (Button) findViewById(R.id.btn_submit);
        // Only the submit button is registered, so every click reaching onViewClick is treated as
        // a submit.
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        String content = feedbackContent.getText().toString();
        // TextUtils.isEmpty blocks null and "" only; text of just spaces, such as "  ", is sent.
        if (TextUtils.isEmpty(content)) {
            toast("请填写反馈内容");
        } else {
            BusinessRequest request = ApiRequests.feedbackRequest(content);
            request.setCallback(new HttpCallbackEmptyImplements() {
                @Override
                public void onSuccess(MSHttpRequest request, Object data) {
                    super.onSuccess(request, data);
                    // The toast is called through the outer activity because this runs in the
                    // anonymous callback.
                    FeedBackActivity.this.toast("您的反馈已受理");
                }

                @Override
                public void onFailure(MSHttpRequest request, MSHttpException error, @Nullable Object data) {
                    super.onFailure(request, error, data);
                }
            });
            // Each press builds and sends a new request; repeated presses send repeated requests.
            request.execute();
        }
    }

}
