/*
 * Shows the recharge record screen. onCreate sets the layout, then sets the title and attaches an
 * AccountRecordAdapter with a vertical LinearLayoutManager to the RecyclerView inside the
 * pull-to-refresh container.
 */
package com.obvanor.hi7.hi7client.activity.information;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewStub;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.information.adapter.AccountRecordAdapter;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.widget.PullRefreshLayout;

public class RechargeRecordActivity extends ToolbarActivity{

    private RecyclerView recordList;
    private PullRefreshLayout refreshLayout;
    private ViewStub emptyStub;
    private AccountRecordAdapter recordAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record);
        updateVirtualKeyHeight();
        findRightButtonItem();
    }

    /**
     * Looks up the list, the refresh container and the empty-state stub. The stub is only found
     * here and is never inflated by this class.
     */
    private void updateVirtualKeyHeight(){
        setTitle(R.string.account_001);
        recordList = (RecyclerView) findViewById(R.id.rv_recharge_record_list);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.prl_recharge_record_list);
        emptyStub = (ViewStub) findViewById(R.id.vs_empty);

        // The adapter gets only the context here, and no record data is passed to it in this
        // class.
        recordAdapter = new AccountRecordAdapter(this);
        recordList.setAdapter(recordAdapter);
        recordList.setLayoutManager(new LinearLayoutManager(this));
    }

    private void findRightButtonItem(){}
}
