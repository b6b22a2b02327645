/*
 * Shows a paged list of forum posts matching the search text, starting from the query and first
 * results handed over by the search home screen. Every text change starts a new search from page
 * 1, and the adapter's load-more hook fetches the next page. requestSeq ties each reply to the
 * search it belongs to: a new search raises it, and replies or parsed results carrying an older
 * value are dropped. Parsing runs in a GlobalThreadQueue task whose result either replaces the
 * list or is appended with a load-more state.
 */
package com.obvanor.hi7.hi7client.activity.forum;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.activity.forum.adapter.ForumListAdapter;
import com.obvanor.hi7.hi7client.activity.forum.cell.factory.CellFactory;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic2;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.widget.LoadMoreView;
import com.obvanor.hi7.hi7client.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationSearchActivity extends ToolbarActivity {

    public static final String KEY_KEY_STRING = "keyString";
    public static final String KEY_JSON = "json";

    private SearchBar searchBar;

    private LinearLayout emptyLayout;
    private RecyclerView resultList;

    private ForumListAdapter adapter;

    private int page = 1;

    private int requestSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_invitation_search);
        showToolbar(false);
        searchBar = (SearchBar) findViewById(R.id.fourm_search_search_bar);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
        resultList = (RecyclerView) findViewById(R.id.recyclerView_result);
        // Lets the pool keep up to 10 spare views for each CellFactory cell type, indices 0 to
        // count() - 1.
        RecyclerView.RecycledViewPool pool = resultList.getRecycledViewPool();
        int size = CellFactory.count();
        for (int i = 0; i < size; i++) {
            pool.setMaxRecycledViews(i, 10);
        }
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.txt_search).setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(InvitationSearchActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultList.setLayoutManager(layoutManager);
        adapter = new ForumListAdapter(InvitationSearchActivity.this, resultList);
        resultList.setAdapter(adapter);

        String keyString = getIntent().getStringExtra(KEY_KEY_STRING);
        String json = getIntent().getStringExtra(KEY_JSON);
        // The text is set before the watcher is added below, so prefilling does not fire a search.
        if (!TextUtils.isEmpty(keyString)) searchBar.setText(keyString);
        if (!TextUtils.isEmpty(json)) {
            try {
                // The handed-over JSON is shown as a fresh first page; malformed JSON is only
                // logged.
                showInvitations(true, new JSONArray(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the request; a failed load-more lowers it again in
                // onFailure.
                page++;
                loadInvitations(false, searchBar.getText().toString());
            }
        });
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke restarts at page 1 under a new sequence number.
                loadInvitations(true, searchBar.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void loadInvitations(final boolean clear, String searchString) {
        // a new search starts again from the first page
        if (clear) {
            page = 1;
        }
        // Only new searches advance the sequence; a load-more reuses the current value, so it
        // stays valid until the next search. For example, search "a" takes 1 and its page-2 load
        // also 1; typing "ab" takes 2, so both pending replies tagged 1 are dropped.
        final int seq = clear ? ++requestSeq : requestSeq;
        ApiRequests.moreDcRequest(searchString, page).setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                if (seq != requestSeq) return;
                JSONObject object = (JSONObject) data;
                showInvitations(clear, object.optJSONArray("list"));
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object data) {
                if (seq != requestSeq) return;
                // Undoes the page++ from onLoadMore so a retry asks for the same page again.
                if (!clear) page--;
                adapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_FAIL);
            }
        }).execute();
    }

    private void showInvitations(final boolean clear, final JSONArray array) {
        if (array != null) {
            // Captured again because parsing is asynchronous: a search begun meanwhile raises
            // requestSeq and applyInvitations discards this result. The call from onCreate
            // captures the starting value 0.
            final int seq = requestSeq;
            GlobalThreadQueue.shareInstance().postToWork(null, new BackgroundTask() {

                @Nullable
                @Override
                protected Object doInBackground(@Nullable Object params) {
                    return parseInvitations(params);
                }

                @Override
                protected void onPostExecute(@Nullable Object result) {
                    applyInvitations((List<ForumTopic2>) result);
                }

                @Nullable
                protected List<ForumTopic2> parseInvitations(@Nullable Object params) {
                    List<ForumTopic2> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        ForumTopic2 topic = ForumTopic2.fromJsonString(array.optJSONObject(i).toString());
                        list.add(topic);
                    }
                    return list;
                }

                protected void applyInvitations(@Nullable List<ForumTopic2> list) {
                    if (seq != requestSeq) return;
                    if (clear) {
                        // A new search replaces all items and then switches between the empty
                        // layout and the list.
                        adapter.clearItems();
                        adapter.addItems(list);
                        updateVirtualKeyHeight();
                    } else {
                        if (list.size() == 0) {   // No more
                            adapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_NOT_MORE);
                        } else {
                            // A non-empty page resets the load-more state and is appended after
                            // the current items.
                            adapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_SUCCEED);
                            adapter.addItems(list);
                        }
                    }
                }
            });
        }
    }

    /**
     * Depends only on the adapter's items, and is called only after a new search has replaced
     * them.
     */
    private void updateVirtualKeyHeight() {
        emptyLayout.setVisibility(adapter.getItems().size() == 0 ? View.VISIBLE : View.GONE);
        resultList.setVisibility(adapter.getItems().size() != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onViewClick(View view) {
        super.onViewClick(view);
        // Only the back button acts here; search-button clicks reach the default branch.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
