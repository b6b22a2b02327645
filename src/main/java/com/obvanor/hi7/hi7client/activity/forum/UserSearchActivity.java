/*
 * Searches users by a keyword and lists the results, with load-more paging. The screen can open
 * with a prefilled query and a JSON array of first results from the intent. After that, every text
 * change starts a fresh search from page 1. searchUsers requests one page and passes its list
 * array to renderUsers, which parses the entries into ForumSection objects on a worker thread and
 * then replaces or extends the users list that UserResultAdapter reads. Tapping a row opens
 * TaTopicActivity with that user's id, nickname and avatar path.
 */
package com.obvanor.hi7.hi7client.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumSection;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.widget.LoadMoreView;
import com.obvanor.hi7.hi7client.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题界面 - 用户列表搜索界面
 */
public class UserSearchActivity extends ToolbarActivity {

    /**
     * Intent extras: KEY_JSON carries a JSON array string of initial results in the same shape as
     * the server's list, and KEY_KEY_STRING carries the query to show in the search bar.
     */
    public static final String KEY_JSON = "json";
    public static final String KEY_KEY_STRING = "keyString";

    private SearchBar searchBar;
    private RecyclerView resultList;
    private LinearLayout emptyLayout;

    private UserResultAdapter resultAdapter;
    /**
     * Backing list for UserResultAdapter. Only applyUsers changes it, from the task's post-execute
     * step.
     */
    private List<ForumSection> users = new ArrayList<>();
    /**
     * Page of the last request. Load-more raises it before sending, and a failed load-more lowers
     * it again.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_user_search);
        // The base toolbar is hidden. The layout supplies its own back button, which onViewClick
        // handles.
        showToolbar(false);

        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
        resultList = (RecyclerView) findViewById(R.id.recyclerView_result);
        searchBar = (SearchBar) findViewById(R.id.fourm_search_search_bar);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.txt_search).setOnClickListener(this);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultList.setLayoutManager(layoutManager);
        resultList.setAdapter(resultAdapter);

        resultAdapter = new UserResultAdapter(this, resultList);
        resultList.setAdapter(resultAdapter);

        String keyString = getIntent().getStringExtra(KEY_KEY_STRING);
        String jsArrayString = getIntent().getStringExtra(KEY_JSON);

        if (!TextUtils.isEmpty(keyString)) {
            // The text is set before the watcher is added below, so the prefilled query does not
            // start a search of its own.
            searchBar.setText(keyString);
        }

        if (!TextUtils.isEmpty(jsArrayString)) {
            try {
                JSONArray jsonArray = new JSONArray(jsArrayString);
                // The initial results are rendered as a refresh. Malformed JSON is only logged,
                // and the list stays empty.
                renderUsers(true, jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        resultAdapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: page 1 becomes 2 for the request. If the request fails, the page goes
                // back to 1, so the next attempt asks for page 2 again.
                page++;
                searchUsers(false, searchBar.getText().toString());
            }
        });


        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke sends a new search for the whole current text, starting at page
                // 1.
                searchUsers(true, searchBar.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * reset is true for a new query and false for load-more. A failed new query changes nothing on
     * screen, while a failed load-more restores the page and shows the load-fail state.
     */
    private void searchUsers(final boolean reset, String keyStr) {

        if (reset) {
            page = 1;
        }
        BusinessRequest request = ApiRequests.moreDcUserRequest(keyStr, page);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {

                if (reset) {
                    page = 1;
                }

                JSONObject object = (JSONObject) data;
                // A reply without a list gives null, which renderUsers ignores, so the current
                // results stay in place.
                JSONArray jsonArray = object.optJSONArray("list");

                renderUsers(reset, jsonArray);
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object errorData) {
                if (!reset) {
                    page--;
                    resultAdapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_FAIL);
                }
            }
        });

        request.execute();

    }

    private void renderUsers(final boolean refresh, final JSONArray array) {
        if (array != null) {
            GlobalThreadQueue.shareInstance().postToWork(null, new BackgroundTask() {
                @Nullable
                @Override
                protected Object doInBackground(@Nullable Object input) {
                    return parseUsers(input);
                }

                @Override
                protected void onPostExecute(@Nullable Object output) {
                    applyUsers((List<ForumSection>) output);
                }

                @Nullable
                protected List<ForumSection> parseUsers(@Nullable Object input) {
                    // ForumSection fields are reused for users: name holds headImg, description
                    // the location, icon the nickName, sortOrder the userSex and url the userId.
                    // The adapter and the click handler read them back the same way.
                    List<ForumSection> users = new ArrayList<>();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        ForumSection user = new ForumSection();
                        user.setName(object.optString("headImg"));
                        user.setDescription(object.optString("location"));
                        user.setIcon(object.optString("nickName"));
                        user.setSortOrder(object.optInt("userSex"));
                        user.setUrl(object.optString("userId"));
                        users.add(user);
                    }

                    return users;
                }

                protected void applyUsers(@Nullable List<ForumSection> users) {

                    // A refresh replaces the list even when the new list is empty, then switches
                    // between the empty layout and the list. An appended page that is empty only
                    // sets the no-more state.
                    if (refresh) {
                        UserSearchActivity.this.users.clear();
                        UserSearchActivity.this.users.addAll(users);
                        resultAdapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_SUCCEED);
                        updateVirtualKeyHeight();
                    } else {
                        if (users.size() == 0) {
                            resultAdapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_NOT_MORE);
                        } else {
                            resultAdapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_SUCCEED);
                            UserSearchActivity.this.users.addAll(users);
                        }
                    }

                    // A full notify runs after any change, because rows may have been removed as
                    // well as added.
                    resultAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            // Every click goes to the base handler first. Only the back button is handled here.
            case R.id.btn_back:
                finish();
                break;
        }
    }

    private class UserResultAdapter extends LoadMoreAdapter {

        public UserResultAdapter(@NonNull Context context, @NonNull RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(UserSearchActivity.this).inflate(
                    R.layout.item_forum_search_user_result, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bind stored the entity on the row view, so the click gets the user last
                    // bound to this row.
                    ForumSection user = (ForumSection) v.getTag(R.id.recyclerview_holder_bind_entity);

                    Intent intent = new Intent();
                    // These keys match the extras that TaTopicActivity reads in onCreate: id,
                    // nickname and avatar path.
                    intent.putExtra("intent_key_user_id", user.getUrl());
                    intent.putExtra("intent_key_user_nick_name", user.getIcon());
                    intent.putExtra("intent_key_user_Avatar", user.getName());
                    ActivityManager.getActivityManager().startWithAction(".activity.forum.TaTopic", intent);
                }
            });
            return new UserViewHolder(view);
        }

        @Override
        public int getDataCount() {
            return users.size();
        }

        @Override
        public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            UserViewHolder uHolder = (UserViewHolder) holder;
            uHolder.bind(users.get(position));
        }

        private class UserViewHolder extends RecyclerView.ViewHolder {

            private CircleImageView avatarView;
            private TextView nickNameView;

            public UserViewHolder(View itemView) {
                super(itemView);
                avatarView = (CircleImageView) itemView.findViewById(R.id.img_head);
                nickNameView = (TextView) itemView.findViewById(R.id.txt_nickName);
            }

            public void bind(ForumSection user) {
                itemView.setTag(R.id.recyclerview_holder_bind_entity, user);
                // A missing or failed avatar falls back to the default image.
                Glide.with(UserSearchActivity.this)
                        .load(BusinessRequest.resolveImageUrl(user.getName())).placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar).into(avatarView);
                nickNameView.setText(user.getIcon());
            }
        }
    }

    private void updateVirtualKeyHeight() {
        // Shows the empty layout when there are no users and the list otherwise. It is called
        // after each refresh.
        emptyLayout.setVisibility(users.size() == 0 ? View.VISIBLE : View.GONE);
        resultList.setVisibility(users.size() == 0 ? View.GONE : View.VISIBLE);

    }
}
