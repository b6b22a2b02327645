/*
 * Lets the user report another user by choosing a reason from a radio group and tapping the
 * toolbar button. The reported user id comes from the intent. onNavigationRightButtonClick maps
 * the checked button to a numeric type from 1 to 5 plus its label text. submitReport sends these
 * through ApiRequests.editReportRequest. Success toasts and closes the screen, while failure
 * toasts the error message and leaves it open.
 */
package com.obvanor.hi7.hi7client.activity.information;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

/**
 * 举报界面
 */
public class ReportActivity extends ToolbarActivity{

    private RadioGroup reportGroup;
    private String reportedUserId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        updateVirtualKeyHeight();
        findRightButtonItem();
        setNavigationRightButtonTitle(R.string.report);
    }

    /**
     * Reads the reported user id. Without an intent it stays null, and the submit handler then
     * closes the screen without sending anything.
     */
    private void updateVirtualKeyHeight(){
        if (getIntent() != null) {
            reportedUserId = getIntent().getStringExtra("intent_key_user_id");
        }
    }

    /**
     * Sets the title and left button and finds the radio group. onCreate then sets the right
     * button title.
     */
    private void findRightButtonItem(){
        setNavigationLeftButtonVisible(true);
        setTitle(R.string.report_title);
        setNavigationLeftButtonVisible(true);
        reportGroup = (RadioGroup) findViewById(R.id.report_group);
    }

    @Override
    protected void onViewClick(View view) {

    }

    @Override
    protected void onNavigationRightButtonClick(MenuItem item) {
        // getCheckedRadioButtonId returns -1 when nothing is chosen. That falls to default and
        // leaves the content empty.
        int id = reportGroup.getCheckedRadioButtonId();
        int loseTypes = 0;
        String loseContent = "";
        // Each button maps to its own type number and string. For example, report_003 sends type 3
        // with the report_003 text.
        switch (id) {
            case R.id.report_001:
                loseTypes = 1;
                loseContent = getString(R.string.report_001);
                break;
            case R.id.report_002:
                loseTypes = 2;
                loseContent = getString(R.string.report_002);
                break;
            case R.id.report_003:
                loseTypes = 3;
                loseContent = getString(R.string.report_003);
                break;
            case R.id.report_004:
                loseTypes = 4;
                loseContent = getString(R.string.report_004);
                break;
            case R.id.report_005:
                loseTypes = 5;
                loseContent = getString(R.string.report_005);
                break;
            default:
                break;
        }
        // With no reason chosen or no user id, the screen closes without a request.
        if (StringUtils.isNull(loseContent) || StringUtils.isNull(reportedUserId)){
            finish();
            return;
        }
        submitReport(reportedUserId,loseContent,loseTypes);
    }

    private void submitReport(final String passiveUserId,
                              final String content,
                              int adviceType){
        // The request takes user id, type, content, which is a different order from this method's
        // own parameters.
        BusinessRequest request = ApiRequests.editReportRequest(passiveUserId,adviceType,content);
        request.setCallback(new HttpCallbackEmptyImplements(){
            @Override
            public void onSuccess(MSHttpRequest request, Object obj) {
                super.onSuccess(request, obj);
                toast(getString(R.string.report_success));
                finish();
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException error, @Nullable Object extra) {
                super.onFailure(request, error, extra);
                toast(error.getMessage());
            }
        });
        request.execute();
    }
}
