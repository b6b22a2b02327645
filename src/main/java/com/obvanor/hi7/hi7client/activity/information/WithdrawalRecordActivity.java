/*
 * Sets up a screen for withdrawal records: a RecyclerView with an AccountRecordAdapter and a
 * vertical LinearLayoutManager inside a PullRefreshLayout. onCreate inflates the layout, then
 * calls initViews and initData in that order. The pull-to-refresh listener takes no action when it
 * fires.
 */
package com.obvanor.hi7.hi7client.activity.information;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewStub;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.information.adapter.AccountRecordAdapter;
import com.obvanor.hi7.hi7client.widget.PullRefreshLayout;

public class WithdrawalRecordActivity extends Activity {
    private RecyclerView recordList;
    private PullRefreshLayout refreshLayout;
    /**
     * Looked up so an empty-state view can be inflated from the stub; no code here inflates it.
     */
    private ViewStub emptyStub;

    private AccountRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_record);
        initViews();
        initData();
    }

    private void initViews() {
        setTitle(R.string.account_002);

        recordList = (RecyclerView) findViewById(R.id.rv_withdrawal_record_list);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.prl_withdrawal_record_list);
        emptyStub = (ViewStub) findViewById(R.id.vs_empty);

        adapter = new AccountRecordAdapter(this);
        // The adapter gets its LayoutManager right after; both are set before the first layout
        // pass, so the order between them has no effect.
        recordList.setAdapter(adapter);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recordList.setLayoutManager(manager);

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });
    }

    private void initData() {

    }
}
