/*
 * Lets the user pick one label for a post and hands its text and id back through setResult. With
 * an empty search box it shows hot labels in a flow layout; these come from a static cache shared
 * by every instance of the screen, or from a request when that cache is not reused. Typed text
 * starts a paged search whose rows fill a RecyclerView, and onLoadMore asks for further pages.
 * Hot-label taps arrive through onViewClick. List-row taps are posted as LabelClickEvent over
 * EventBus and handled in onClickLabel, which is why onCreate registers the activity and onDestroy
 * unregisters it.
 */
package com.obvanor.hi7.hi7client.activity.forum.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.EventBusEvent;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.app.WhiteToolbarActivity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.widget.FlowLayout;
import com.obvanor.hi7.hi7client.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectLabelActivity extends WhiteToolbarActivity implements TextView.OnEditorActionListener, LoadMoreAdapter.OnLoadMoreListener, SearchBar.OnTextChangedDelayedListener {

    /**
     * Result extras. The text extra is always set. The id is the tapped label's tid, or -1 for a
     * typed label that matched nothing.
     */
    public static final String RESULT_KEY_LABEL_ID = "labelId";
    public static final String RESULT_KEY_LABEL_TEXT = "labelText";

    private SearchBar searchBar;
    private TextView hotLabelTitle;
    private FlowLayout hotLabelLayout;
    private RecyclerView resultList;

    private LabelAdapter adapter;
    /**
     * Holds search results accumulated across pages; the adapter receives a copy on each
     * setLabels.
     */
    private List<Label> results;
    private BusinessRequest searchRequest;

    private String keyword;
    /**
     * Next page to request. searchLabels post-increments it, so after page k is requested it holds
     * k+1.
     */
    private int page;
    /**
     * Match count from the most recent search response; it stays 0 until a response arrives.
     */
    private int total;

    /**
     * These three fields are static, so they outlive the activity and are shared by all its
     * instances in the process. The cache time is taken from System.currentTimeMillis.
     */
    private static BusinessRequest hotLabelRequest;
    private static List<Label> cachedHotLabels;
    private static long cachedHotLabelsTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_label);
        setTitle(R.string.topic_publish_007);
        showToolbar(false);

        findViewById(R.id.label_search_btn_close).setOnClickListener(this);
        searchBar = findViewById(R.id.label_search_search_bar);
        hotLabelTitle = findViewById(R.id.label_search_hot_label);
        resultList = findViewById(R.id.label_search_result_list);
        hotLabelLayout = findViewById(R.id.label_search_hot_list);
        searchBar.setOnTextChangedDelayedListener(this);
        searchBar.setOnEditorActionListener(this);

        results = new ArrayList<>();
        adapter = new LabelAdapter(this, resultList);
        adapter.setLoadMoreListener(this);
        resultList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        resultList.setAdapter(adapter);
        resultList.addItemDecoration(new SpacingItemDecoration());

        // Runs on the main thread after onCreate has returned; it installs the input filters and
        // starts the hot-label display.
        getRootView().post(new Runnable() {
            @Override
            public void run() {
                // SpecialCharFilter drops a typed punctuation character, and LengthFilter caps the
                // search text at 7 characters.
                InputFilter[] filters = {new SpecialCharFilter(), new InputFilter.LengthFilter(7)};
                searchBar.setFilters(filters);
                updateNavigationButtons();
            }
        });

        // Default result, so leaving through back or the close button reports cancellation with no
        // data.
        setResult(Activity.RESULT_CANCELED);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onViewClick(View v) {
        // Any TextView click is treated as a hot-label tap. The close button reaches the switch
        // only because it is not a TextView.
        if (v instanceof TextView)
            returnSelectedLabel((TextView) v);
        else {
            switch (v.getId()) {
                case R.id.label_search_btn_close:
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onTextChanged(SearchBar searchBar, CharSequence text) {
        // Empty text brings back the hot-label section. The list is hidden, but results stay until
        // the next non-empty change.
        if (TextUtils.isEmpty(text)) {
            resultList.setVisibility(View.GONE);
            hotLabelTitle.setText(R.string.topic_publish_009);
            hotLabelLayout.setVisibility(View.VISIBLE);
        } else {
            resultList.setVisibility(View.VISIBLE);
            hotLabelTitle.setText(R.string.topic_publish_010);
            hotLabelLayout.setVisibility(View.GONE);
            // A new keyword restarts paging: page 1, total 0, and the old results cleared before
            // the first request goes out.
            page = 1;
            total = 0;
            results.clear();
            searchLabels(text.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void updateNavigationButtons() {
        // A hot-label request still running from an earlier instance is dropped, so this instance
        // requests its own and its callback fills this layout.
        if (hotLabelRequest != null) {
            hotLabelRequest.setCallback(null);
            hotLabelRequest.cancel();
        }
        // reuse the cached hot labels while they are still fresh
        if (cachedHotLabels != null && System.currentTimeMillis() - cachedHotLabelsTime < 7200) {
            showHotLabels();
        } else {
            // The keyword is whatever the last search stored, or null when no search has run yet.
            hotLabelRequest = ApiRequests.dcTagListRequest(keyword, 1, 0, 1);
            hotLabelRequest.setCallback(new HttpCallbackEmptyImplements() {
                @Override
                public void onSuccess(MSHttpRequest request, Object data) {
                    // Each object in "list" becomes a Label built from "name" and "tid", and
                    // non-object entries are skipped. Without a list, the cache and its time are
                    // left unchanged.
                    JSONArray list = null;
                    if (data instanceof JSONObject)
                        list = ((JSONObject) data).optJSONArray("list");
                    if (list != null) {
                        int n = list.length();
                        cachedHotLabels = new ArrayList<>();
                        for (int i = 0; i < n; i++) {
                            JSONObject item = list.optJSONObject(i);
                            if (item != null) {
                                String name = item.optString("name");
                                long id = item.optLong("tid");
                                cachedHotLabels.add(new Label(name, id));
                            }
                        }
                        // The timestamp is written only after the whole list has been built.
                        cachedHotLabelsTime = System.currentTimeMillis();
                        showHotLabels();
                    }
                }

                @Override
                public void onFinally(MSHttpRequest request) {
                    // Clears the static reference so a later updateNavigationButtons does not
                    // cancel a request that has already finished.
                    hotLabelRequest.setCallback(null);
                    hotLabelRequest = null;
                }
            });
            hotLabelRequest.execute();
        }
    }

    private void searchLabels(final String text) {
        // Any earlier search request is cancelled before the new one is started.
        if (searchRequest != null)
            searchRequest.cancel();
        // onLoadMore passes null, which keeps the current keyword for the next page.
        if (!TextUtils.isEmpty(text))
            keyword = text;
        // Captures the current page, then advances the field. For example, with page 1 the request
        // asks for page 1 and the field becomes 2.
        final int page = this.page++;
        searchRequest = ApiRequests.dcTagListRequest(keyword, page, 50, 0);
        searchRequest.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                JSONArray list = null;
                if (data instanceof JSONObject) {
                    list = ((JSONObject) data).optJSONArray("list");
                    // Total is updated only when the response is a JSONObject.
                    total = ((JSONObject) data).optInt("total", 0);
                }
                // For example, typing "abc" with an empty first page yields one row, "abc", with
                // NO_ID. An empty later page adds nothing.
                if ((list == null || list.length() == 0) && page == 1) {
                    // no match on the first page: offer the typed text as a new label
                    results.add(new Label(text, Label.NO_ID));
                    adapter.setLabels(results);
                } else if (list != null) {
                    int n = list.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject item = list.optJSONObject(i);
                        if (item != null) {
                            String name = item.optString("name");
                            long id = item.optLong("tid");
                            results.add(new Label(name, id));
                        }
                    }
                    adapter.setLabels(results);
                }
            }
        });
        searchRequest.execute();
    }

    private void returnSelectedLabel(TextView labelView) {
        Intent result = new Intent();
        // strip the leading "# " shown before the label name
        result.putExtra(RESULT_KEY_LABEL_TEXT, labelView.getText().toString().substring(2));
        // The tag holds the label's long id boxed as a Long, set in bind or showHotLabels.
        Long id = (Long) labelView.getTag(R.id.view_tag_integer_id);
        if (id != null)
            result.putExtra(RESULT_KEY_LABEL_ID, id.longValue());
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    private void showHotLabels() {
        // The hot-label response can arrive after the activity has closed.
        if (isDestroyed() || isFinishing()) return;
        for (Label label : cachedHotLabels) {
            // Inflating with a parent attaches the view and returns the parent, so the new label
            // view is fetched as the last child.
            ViewGroup.inflate(this, R.layout.item_label_select, hotLabelLayout);
            TextView labelView = (TextView) hotLabelLayout.getChildAt(hotLabelLayout.getChildCount() - 1);
            labelView.setOnClickListener(this);
            labelView.setTag(R.id.view_tag_integer_id, label.id);
            labelView.setText(String.format("# %s", label.name));
        }
    }

    /**
     * For example, after pages 1 and 2 have been requested, page is 3. (3-1)*50 = 100 is below a
     * total of 120, so page 3 is requested.
     */
    @Override
    public void onLoadMore() {
        // Loads more only while fewer labels than the server's total have been asked for, 50 a page.
        if ((page - 1) * 50 < total)
            searchLabels(null);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search key only hides the keyboard; searching itself is driven by the delayed
        // text-change callback.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideAllKeyboard();
            return true;
        }
        return false;
    }

    /**
     * MAIN thread mode makes returnSelectedLabel touch views and finish on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickLabel(LabelClickEvent e) {
        returnSelectedLabel((TextView) e.objArg);
    }

    static class Label {

        /**
         * The int -1 widens to long when passed as a Label id.
         */
        static final int NO_ID = -1;
        public String name;
        public long id;

        Label(String name, long id) {
            this.name = name;
            this.id = id;
        }
    }

    /**
     * The holder is a static nested class with no activity reference, so it reports taps by
     * posting a LabelClickEvent carrying the clicked view.
     */
    static class LabelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView labelView;

        public LabelViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            labelView = (TextView) itemView;
        }

        /**
         * The id is stored as a boxed Long, which returnSelectedLabel casts back.
         */
        public void bind(String name, long id) {
            labelView.setText(String.format("# %s", name));
            labelView.setTag(R.id.view_tag_integer_id, id);
        }

        @Override
        public void onClick(View v) {
            LabelClickEvent e = new LabelClickEvent();
            e.objArg = v;
            EventBus.getDefault().post(e);
        }
    }

    static class LabelAdapter extends LoadMoreAdapter {

        private List<Label> labels;

        public LabelAdapter(@NonNull Context context, @NonNull RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // Inflated without a parent, so the item view is returned directly and the
            // RecyclerView attaches it.
            View labelView = ViewGroup.inflate(context, R.layout.item_label_select, null);
            return new LabelViewHolder(labelView);
        }

        @Override
        public int getDataCount() {
            return labels == null ? 0 : labels.size();
        }

        @Override
        public int getLoadMoreViewType() {
            return super.getLoadMoreViewType();
        }

        @Override
        protected int getDataViewType(int position) {
            return 0;
        }

        @Override
        public void bindDataViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            Label label = labels.get(position);
            LabelViewHolder labelViewHolder = (LabelViewHolder) viewHolder;
            labelViewHolder.bind(label.name, label.id);
        }

        /**
         * Copying means later changes to the activity's results list only show up at the next
         * setLabels.
         */
        public void setLabels(List<Label> labels) {
            this.labels = new ArrayList<>(labels);
            notifyDataSetChanged();
        }
    }

    static class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        int spacing;

        public SpacingItemDecoration() {
            spacing = Dimension.dip2px(10f);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each item gets 10dp, converted to pixels, below it and to its right only.
            outRect.top = 0;
            outRect.bottom = spacing;
            outRect.right = spacing;
            outRect.left = 0;
        }
    }

    static class LabelClickEvent extends EventBusEvent {
    }

    /**
     * Rejects a typed character from the pattern's set of ASCII and full-width punctuation.
     */
    static class SpecialCharFilter implements InputFilter {

        private Pattern charPattern;

        public SpecialCharFilter() {
            charPattern = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?" +
                    "~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // matches() needs the whole source to be a single listed character. Returning "" drops
            // it, and null keeps the input as typed.
            Matcher matcher = charPattern.matcher(source);
            return matcher.matches() ? "" : null;
        }
    }
}
