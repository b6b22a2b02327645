/*
 * Lets the user search schools by keyword and pick one, which is returned to the calling screen.
 * Each edit of the search field resets to page 0 and starts a background lookup through
 * SchoolListCache. Scrolling to the end of the list makes the adapter's load-more listener fetch
 * the next page for the same keyword. Results are applied in onPostExecute: they are added to the
 * schools list that the adapter reads, and the load-more footer is set to succeeded or no-more.
 * Tapping a row returns that SchoolEntity under "school" with RESULT_OK and closes the screen.
 */
package com.obvanor.hi7.hi7client.activity.information;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.activity.information.entity.SchoolEntity;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.SchoolListCache;
import com.obvanor.hi7.hi7client.widget.ClearButtonEditText;
import com.obvanor.hi7.hi7client.widget.LoadMoreView;

import java.util.ArrayList;
import java.util.List;

public class AddEditSchoolNameActivity extends ToolbarActivity implements TextWatcher {

    private ClearButtonEditText searchEditText;
    private RecyclerView recyclerView;

    /**
     * The adapter is given this same list instance, so clearing or appending here changes what it
     * shows; each change is followed by notifyDataSetChanged.
     */
    private List<SchoolEntity> schools = new ArrayList<SchoolEntity>();
    private SchoolAdapter adapter;

    /**
     * The current search text, read when a request is posted and again when its result arrives.
     */
    private String keyword;
    /**
     * Index of the next page to request: 0 after each text change, and raised by one after each
     * non-empty page.
     */
    private int page;
    private int pageSize = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_school_name);

        setTitle("添加学校");

        searchEditText = (ClearButtonEditText) findViewById(R.id.et_school_name);
        recyclerView = (RecyclerView) findViewById(R.id.rv_school);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new SchoolAdapter(this, schools, recyclerView);
        recyclerView.setAdapter(adapter);

        searchEditText.addTextChangedListener(this);
        // Load-more reuses the current keyword and page, and page was already advanced past the
        // last non-empty result, so this asks for the following page.
        adapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                searchSchools(keyword);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        keyword = s.toString();
        // Resetting to 0 makes the first response replace the old list instead of appending to it.
        page = 0;
        if (!TextUtils.isEmpty(keyword)) {
            searchSchools(keyword);
        } else {
            // Empty text sends no request; it only empties the list and marks the footer as having
            // no more items.
            schools.clear();
            adapter.getLoadMoreView().applyState(LoadMoreView.LoadState.LOAD_NOT_MORE, true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The argument s is not used. The keyword and page fields are read when the task is posted,
     * and onPostExecute applies the result only if they are still current.
     */
    private void searchSchools(String s) {
        // Snapshot of the request. If the user types "ab" and then quickly "abc", the page-0 reply
        // for "ab" arrives while keyword is "abc", and showSchools drops it.
        final String requestKeyword = keyword;
        final int requestPage = page;
        GlobalThreadQueue.shareInstance().postToWork(null, new BackgroundTask() {
            @Nullable
            @Override
            protected Object doInBackground(@Nullable Object param) {
                return loadSchools(param);
            }

            @Override
            protected void onPostExecute(@Nullable Object result) {
                showSchools((List<SchoolEntity>) result);
            }

            @Nullable
            protected List<SchoolEntity> loadSchools(@Nullable Object param) {
                // Runs off the main thread; the posted param is null and is not used, and the
                // captured keyword, page and the fixed page size are used instead.
                return SchoolListCache.getInstance().loadList(requestKeyword, pageSize, requestPage);
            }

            protected void showSchools(@Nullable List<SchoolEntity> schoolList) {
                if (!TextUtils.equals(requestKeyword, keyword) || requestPage != page) {
                    return;
                }
                // Here page equals requestPage, so only a first-page reply clears the old results.
                if (page == 0) {
                    schools.clear();
                }
                // Example: page 0 returns 50 items, so page becomes 1 and the footer shows
                // LOAD_SUCCEED. The next load-more asks for page 1; if that reply is null or
                // empty, page stays 1 and the footer switches to LOAD_NOT_MORE.
                if (schoolList != null && schoolList.size() > 0) {
                    page++;
                    adapter.getLoadMoreView().applyState(LoadMoreView.LoadState.LOAD_SUCCEED, true);
                    schools.addAll(schoolList);
                } else {
                    adapter.getLoadMoreView().applyState(LoadMoreView.LoadState.LOAD_NOT_MORE, true);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A non-static inner class, so a row click can call setResult and finish on the enclosing
     * activity.
     */
    public class SchoolAdapter extends LoadMoreAdapter {

        private List<SchoolEntity> schools;

        public SchoolAdapter(Context context, List<SchoolEntity> list, RecyclerView recyclerView) {
            super(context, recyclerView);
            this.schools = list;
        }

        @Override
        public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_add_school, parent, false);
            return new SchoolViewHolder(itemView);
        }

        @Override
        public int getDataCount() {
            return schools == null ? 0 : schools.size();
        }

        @Override
        public void bindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Captured as final so the click listener returns the entity bound at this position,
            // not whatever the list holds later.
            final SchoolEntity school = schools.get(position);
            ((SchoolViewHolder) holder).nameView.setText(school.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The caller reads the school back under the same "school" key.
                    intent.putExtra("school", school);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    /**
     * Caches the name TextView of a row so binding does not look it up again.
     */
    public static class SchoolViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;

        public SchoolViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_school);
        }
    }
}
