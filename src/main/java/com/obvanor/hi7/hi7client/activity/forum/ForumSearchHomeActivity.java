/*
 * Runs the forum search home screen: with an empty bar it shows hot tags fetched once at start-up,
 * and on each text change it sends a search request and shows matching users and posts. Responses
 * are parsed in GlobalThreadQueue work tasks, whose results replace the shared users and
 * invitations lists and then call refreshVisibility to choose between the tag, empty and result
 * layouts. SearchResultAdapter drives the one result list, and its first row embeds a second
 * RecyclerView backed by UserResultAdapter, so both adapters read the same lists and are notified
 * together. The "more" rows pass the current text and the raw JSON arrays on to the user and post
 * search screens.
 */
package com.obvanor.hi7.hi7client.activity.forum;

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
import com.obvanor.hi7.hi7client.activity.forum.cell.base.ForumCell;
import com.obvanor.hi7.hi7client.activity.forum.cell.factory.CellFactory;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumSection;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTag;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic2;
import com.obvanor.hi7.hi7client.app.WhiteToolbarActivity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.widget.SearchBar;
import com.obvanor.hi7.hi7client.widget.FlowLayout;
import com.obvanor.hi7.hi7client.widget.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views registered with the activity itself as click listener, such as the back button and the tag
 * chips, are handled in onViewClick.
 */
public class ForumSearchHomeActivity extends WhiteToolbarActivity {

    /**
     * Intent extra read in updateVirtualKeyHeight; when it is absent the value falls back to
     * SEARCH_CONTENT_ALL.
     */
    public static final String KEY_SEARCH_TYPE = "searchType";

    public static final int SEARCH_CONTENT_USERS = 1;
    public static final int SEARCH_CONTENT_INVATATION = 2;
    /**
     * Bit flags, so the combined value is 1 | 2 = 3.
     */
    public static final int SEARCH_CONTENT_ALL = SEARCH_CONTENT_USERS | SEARCH_CONTENT_INVATATION;

    private TagFlowLayout tagFlowLayout;
    private SearchBar searchBar;

    private RecyclerView resultRecyclerView;

    private LinearLayout emptyLayout;
    private LinearLayout hotTabLayout;
    private LinearLayout resultLayout;

    private UserResultAdapter userAdapter;
    private SearchResultAdapter invitationAdapter;

    private int searchType = SEARCH_CONTENT_ALL;

    /**
     * Read by both adapters and refreshVisibility; the apply steps of the parse tasks replace its
     * contents in place, so every reader keeps the same list object.
     */
    private List<ForumSection> users = new ArrayList<>();
    /**
     * Raw users array from the last search response, forwarded unparsed to the user search screen
     * by the "more" row.
     */
    private String userJson;
    private List<ForumTopic2> invitations = new ArrayList<>();
    /**
     * Raw posts array from the last search response, forwarded unparsed to
     * InvitationSearchActivity by the posts "more" row.
     */
    private String invitationJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_search);
        showToolbar(false);

        searchBar = (SearchBar) findViewById(R.id.fourm_search_search_bar);

        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
        hotTabLayout = (LinearLayout) findViewById(R.id.layout_hot_tab);
        resultLayout = (LinearLayout) findViewById(R.id.layout_search_result);

        resultRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_result);
        tagFlowLayout = (TagFlowLayout) findViewById(R.id.fl_flowLayout_label);
        findViewById(R.id.txt_search).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        // Not attached to a view here; SearchResultAdapter hands it to the nested list it builds
        // for its first row.
        userAdapter = new UserResultAdapter();

        invitationAdapter = new SearchResultAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(ForumSearchHomeActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultRecyclerView.setLayoutManager(layoutManager);
        // Only the post adapter sits on the outer list; users appear through its row 0.
        resultRecyclerView.setAdapter(invitationAdapter);

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every keystroke, so each edit starts its own search request.
                onSearchTextChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        // With both lists still empty, this leaves only the hot tag layout visible while the bar
        // holds no text.
        refreshVisibility();
        updateVirtualKeyHeight();
    }

    /**
     * Stores the search type from the launching intent, then starts the hot tag request.
     */
    private void updateVirtualKeyHeight() {
        searchType = getIntent().getIntExtra(KEY_SEARCH_TYPE, SEARCH_CONTENT_ALL);
        findRightButtonItem();
    }

    private void findRightButtonItem() {
        // A failed tag request is ignored, since onFailure does nothing, and the flow layout is
        // left without an adapter.
        ApiRequests.dcTagListRequest(null, 1, 20, 1).setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                showTags(data);
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object data) {

            }
        }).execute();
    }

    /**
     * Parses the tag response on the work queue and sets a new TagAdapter on the flow layout in
     * onPostExecute.
     */
    private void showTags(final Object data) {
        GlobalThreadQueue.shareInstance().postToWork(null, new BackgroundTask() {

            @Nullable
            @Override
            protected Object doInBackground(@Nullable Object params) {
                return parseTags(params);
            }

            @Override
            protected void onPostExecute(@Nullable Object result) {
                applyTags((List<ForumTag>) result);
            }

            @Nullable
            protected List<ForumTag> parseTags(@Nullable Object params) {
                List<ForumTag> list = new ArrayList<>();
                // Reads the captured response rather than params; the task is posted with a null
                // argument.
                JSONArray array = ((JSONObject)data).optJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    ForumTag topic = new ForumTag();
                    JSONObject object = array.optJSONObject(i);
                    // Fields go into differently named setters: parentId into description, photo
                    // into icon, sort into url, status into sort order and tid into link, which
                    // onViewClick later sends as tagId.
                    topic.setName(object.optString("name"));
                    topic.setDescription(object.optString("parentId"));
                    topic.setIcon(object.optString("photo"));
                    topic.setUrl(object.optString("sort"));
                    topic.setSortOrder(object.optInt("status"));
                    topic.setLink(object.optString("tid"));
                    list.add(topic);
                }
                return list;
            }

            protected void applyTags(@Nullable List<ForumTag> tags) {
                // Each successful load replaces the adapter, so the flow layout rebuilds all
                // chips.
                tagFlowLayout.setAdapter(new TagAdapter(tags));
            }
        });
    }

    /**
     * An empty bar skips the request and switches back to the hot tags; the result lists keep
     * their old contents until a later search fills them.
     */
    private void onSearchTextChanged(final String searchText) {
        if (searchText.equals("")) {
            updateNavigationButtons();
            return;
        }
        ApiRequests.searchDcRequest(searchText).setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                // Responses for text that is no longer in the bar are dropped.
                if (!searchText.equals(searchBar.getText().toString())) return;
                JSONObject object = (JSONObject) data;
                // The two arrays are parsed by separate tasks, so users and posts can appear in
                // either order, each followed by its own refreshVisibility.
                showUsers(object.optJSONArray("users"));
                showInvitations(object.optJSONArray("dcs"));
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object data) {

            }
        }).execute();
    }

    /**
     * A null array, when the response has no users field, leaves the previous user list and
     * userJson untouched.
     */
    private void showUsers(final JSONArray array) {
        if (array != null) {
            // Kept as raw text before parsing so the "more" row can forward it.
            userJson = array.toString();
            GlobalThreadQueue.shareInstance().postToWork(null, new BackgroundTask() {

                @Nullable
                @Override
                protected Object doInBackground(@Nullable Object params) {
                    return createUserList(params);
                }

                @Override
                protected void onPostExecute(@Nullable Object result) {
                    applyUsers((List<ForumSection>) result);
                }

                @Nullable
                protected List<ForumSection> createUserList(@Nullable Object params) {
                    List<ForumSection> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        ForumSection section = new ForumSection();
                        // Fields map onto ForumSection setters as headImg into name, location into
                        // description, nickName into icon, userSex into sort order and userId into
                        // url; bindUser and the row click read them back with the same mapping.
                        section.setName(object.optString("headImg"));
                        section.setDescription(object.optString("location"));
                        section.setIcon(object.optString("nickName"));
                        section.setSortOrder(object.optInt("userSex"));
                        section.setUrl(object.optString("userId"));
                        list.add(section);
                    }
                    return list;
                }

                protected void applyUsers(@Nullable List<ForumSection> users) {
                    // Clearing and refilling in place keeps the list object both adapters read
                    // from.
                    ForumSearchHomeActivity.this.users.clear();
                    ForumSearchHomeActivity.this.users.addAll(users);
                    userAdapter.notifyDataSetChanged();
                    // Recomputes the layouts, since a first non-empty result must bring up the
                    // result layout.
                    refreshVisibility();
                }
            });
        }
    }

    private void showInvitations(final JSONArray array) {
        if (array != null) {
            // Raw copy kept for the "more" row, as with userJson.
            invitationJson = array.toString();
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
                        // Each element is serialised back to a string and handed to
                        // ForumTopic2.fromJsonString.
                        ForumTopic2 topic2 = ForumTopic2.fromJsonString(array.optJSONObject(i).toString());
                        list.add(topic2);
                    }
                    return list;
                }

                protected void applyInvitations(@Nullable List<ForumTopic2> list) {
                    // Same in-place replacement as applyUsers, so SearchResultAdapter's row count
                    // follows at once.
                    invitations.clear();
                    invitations.addAll(list);
                    invitationAdapter.notifyDataSetChanged();
                    refreshVisibility();
                }
            });
        }
    }


    /**
     * Shows only the hot tag layout; used when the bar becomes empty, without touching the result
     * lists.
     */
    private void updateNavigationButtons() {
        emptyLayout.setVisibility(View.GONE);
        hotTabLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
    }

    /**
     * The empty layout needs non-blank trimmed text and no results of either kind, the tag layout
     * needs blank text, and the result layout needs any result. For example, text "abc" with 0
     * users and 0 posts shows only the empty layout, while 2 users and 0 posts shows only the
     * results.
     */
    private void refreshVisibility() {
        String searchTxt = searchBar.getText().toString().trim();
        emptyLayout.setVisibility(!TextUtils.isEmpty(searchTxt) && users.size() == 0 && invitations.size() == 0 ? View.VISIBLE : View.GONE);
        hotTabLayout.setVisibility(TextUtils.isEmpty(searchTxt) ? View.VISIBLE : View.GONE);
        resultLayout.setVisibility(users.size() > 0 || invitations.size() > 0 ? View.VISIBLE : View.GONE);
        // Both adapters are notified because the user list lives inside the first row of the post
        // list.
        userAdapter.notifyDataSetChanged();
        invitationAdapter.notifyDataSetChanged();
    }

    /**
     * Search-button clicks do nothing here; the back button finishes; a TextView is taken as a tag
     * chip from TagAdapter, whose ForumTag sits in the view tag, and opens the tag topic screen
     * with its name and link.
     */
    @Override
    protected void onViewClick(View view) {
        super.onViewClick(view);
        if (view.getId() != R.id.txt_search) {
            if (view.getId() == R.id.btn_back) {
                finish();
            }

            if (view instanceof TextView) {
                ForumTag tag = (ForumTag) view.getTag();
                Intent intent = new Intent();
                intent.putExtra("tag", tag.getName());
                intent.putExtra("tagId", tag.getLink());
                ActivityManager.getActivityManager().startWithAction(".activity.forum.TagTopic", intent);
            }
        }
    }

    /**
     * Builds one chip per tag; every chip gets the activity as click listener and its ForumTag as
     * view tag, which onViewClick relies on.
     */
    private class TagAdapter extends com.obvanor.hi7.hi7client.widget.flowlayout.TagAdapter<ForumTag> {


        public TagAdapter(List<ForumTag> datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, int position, ForumTag forumTag) {
            TextView tv = (TextView) View.inflate(ForumSearchHomeActivity.this, R.layout.item_label_select, null);
            tv.setOnClickListener(ForumSearchHomeActivity.this);
            tv.setTag(items.get(position));
            // Shown with a leading "# ", so a tag named travel reads "# travel".
            tv.setText(String.format("# %s", items.get(position).getName()));
            return tv;
        }
    }

    /**
     * Row layout: a title at position 0, up to three users, then a "more" row last.
     */
    class UserResultAdapter extends RecyclerView.Adapter {

        private final static int TYPE_TITLE = 0;
        private final static int TYPE_USER = 1;
        private final static int TYPE_MORE = 2;

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return TYPE_TITLE;
            // With any users there are at least three rows, so the title and "more" positions
            // never coincide.
            if (position == getItemCount() - 1) return TYPE_MORE;
            return TYPE_USER;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View view;
            if (viewType == TYPE_TITLE) {
                view = LayoutInflater.from(ForumSearchHomeActivity.this).inflate(R.layout.item_forum_search_title, parent, false);
                ((TextView) view.findViewById(R.id.txt_title)).setText(R.string.forum_008);
                viewHolder = new RecyclerView.ViewHolder(view) {
                };

            } else if (viewType == TYPE_MORE) {
                view = LayoutInflater.from(ForumSearchHomeActivity.this).inflate(R.layout.item_forum_search_more, parent, false);
                ((TextView) view.findViewById(R.id.txt_more)).setText(R.string.forum_0010);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("keyString", searchBar.getText().toString());
                        intent.putExtra("json", userJson);
                        // Hands the current text and the unparsed users array to the user search
                        // screen.
                        ActivityManager.getActivityManager().startWithAction(".activity.forum.UserSearch", intent);
                    }
                });
                viewHolder = new RecyclerView.ViewHolder(view) {
                };

            } else if (viewType == TYPE_USER) {
                view = LayoutInflater.from(ForumSearchHomeActivity.this).inflate(R.layout.item_forum_search_user_result, parent, false);
                viewHolder = new UserViewHolder(view) {
                };
                // Reads the ForumSection that bindUser stores in the view tag, so a recycled row
                // always opens the user it currently shows.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ForumSection user = (ForumSection) view.getTag(R.id.recyclerview_holder_bind_entity);
                        Intent intent = new Intent();
                        // Id, nickname and avatar come from url, icon and name, matching the
                        // mapping in createUserList.
                        intent.putExtra("intent_key_user_id", user.getUrl());
                        intent.putExtra("intent_key_user_nick_name", user.getIcon());
                        intent.putExtra("intent_key_user_Avatar", user.getName());

                        ActivityManager.getActivityManager().startWithAction(".activity.forum.TaTopic", intent);
                    }
                });
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position minus one skips the title row: position 1 binds users.get(0).
            if (getItemViewType(position) == TYPE_USER)
                ((UserViewHolder) holder).bindUser(users.get(position - 1));
        }

        @Override
        public int getItemCount() {
            int count = users.size();
            if (count == 0) return 0;
            // Caps the shown users at three plus title and "more": 5 users give 3 + 2 = 5 rows, 1
            // user gives 3 rows, and none gives 0, hiding the title as well.
            return Math.min(count, 3) + 2;
        }

        class UserViewHolder extends RecyclerView.ViewHolder {
            private CircleImageView avatarView;
            private TextView nickNameView;

            public UserViewHolder(View itemView) {
                super(itemView);
                avatarView = (CircleImageView) itemView.findViewById(R.id.img_head);
                nickNameView = (TextView) itemView.findViewById(R.id.txt_nickName);
            }

            public void bindUser(ForumSection user) {
                itemView.setTag(R.id.recyclerview_holder_bind_entity, user);
                // The avatar path is the name field resolved through BusinessRequest; the default
                // avatar covers both loading and failure.
                Glide.with(ForumSearchHomeActivity.this)
                        .load(BusinessRequest.resolveImageUrl(user.getName()))
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(avatarView);
                nickNameView.setText(user.getIcon());
            }
        }
    }

    /**
     * Outer result list: row 0 holds the nested user list, row 1 the posts title, then one cell
     * per post and a trailing "more" row when posts exist.
     */
    private class SearchResultAdapter extends RecyclerView.Adapter {

        /**
         * Fixed row types are numbered from CellFactory.count() upward, above the cell type
         * indices that go to CellFactory.createByIndex.
         */
        private final int TYPE_USER_LIST = CellFactory.count();
        private final int TYPE_INVITATION_TITLE = CellFactory.count() + 1;
        private final int TYPE_INVITATION_MORE = CellFactory.count() + 2;

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return TYPE_USER_LIST;
            if (position == 1) return TYPE_INVITATION_TITLE;
            // The "more" row exists only with posts; without them the count is 2 and positions 0
            // and 1 are already handled above.
            if (invitations.size() > 0 && position == getItemCount() - 1)
                return TYPE_INVITATION_MORE;

            // Cell type depends on the post's type and content type, mapped to an index by
            // CellFactory.
            int type = invitations.get(position - 2).getType();
            int ctype = invitations.get(position - 2).getContentType();
            return CellFactory.indexOf(type, ctype);
        }

        private RecyclerView createUserList() {
            RecyclerView userRecyclerView = new RecyclerView(ForumSearchHomeActivity.this);
            // Full width and wrap-content height so the nested list grows to fit its few rows
            // inside the outer row.
            userRecyclerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            userRecyclerView.setBackgroundColor(0xFFFFFFFF);
            LinearLayoutManager layoutManager = new LinearLayoutManager(ForumSearchHomeActivity.this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            userRecyclerView.setLayoutManager(layoutManager);
            // Shares userAdapter, so notifying it from refreshVisibility or applyUsers updates
            // this nested list.
            userRecyclerView.setAdapter(userAdapter);
            return userRecyclerView;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_USER_LIST) {
                view = createUserList();
            } else if (viewType == TYPE_INVITATION_TITLE) {
                view = LayoutInflater.from(ForumSearchHomeActivity.this).inflate(R.layout.item_forum_search_title, parent, false);
                ((TextView) view.findViewById(R.id.txt_title)).setText(R.string.forum_009);
            } else if (viewType == TYPE_INVITATION_MORE) {
                view = LayoutInflater.from(ForumSearchHomeActivity.this).inflate(R.layout.item_forum_search_more, parent, false);
                ((TextView) view.findViewById(R.id.txt_more)).setText(R.string.forum_0011);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra(InvitationSearchActivity.KEY_KEY_STRING, searchBar.getText().toString());
                        intent.putExtra(InvitationSearchActivity.KEY_JSON, invitationJson);
                        // InvitationSearchActivity reads these extras to prefill its bar and its
                        // first page.
                        ActivityManager.getActivityManager().startWithAction(".activity.forum.InvitationSearch", intent);
                    }
                });
            } else {
                // Every other type is a forum cell built by index; onBindViewHolder casts its view
                // to ForumCell.
                view = CellFactory.createByIndex(ForumSearchHomeActivity.this, viewType);
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Fixed rows carry no data; cells bind the post at position - 2, past the user list
            // and title rows.
            if (getItemViewType(position) == TYPE_USER_LIST || getItemViewType(position) == TYPE_INVITATION_TITLE || getItemViewType(position) == TYPE_INVITATION_MORE)
                return;
            ((ForumCell) holder.itemView).setEntity(invitations.get(position - 2));
        }

        @Override
        public int getItemCount() {
            if (invitations.size() == 0) return 2;
            // Posts plus the user list, title and "more" rows: 4 posts give 7 rows, with posts at
            // 2 to 5 and "more" at 6.
            return invitations.size() + 2 + 1;
        }
    }
}
