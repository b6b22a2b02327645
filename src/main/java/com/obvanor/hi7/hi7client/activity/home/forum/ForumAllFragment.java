/*
 * Shows a forum topic feed whose first row is a horizontal strip of nearby users and whose last
 * row is a load-more footer. Topic pages come from dcListRequest and are parsed on a worker thread
 * by handleForumResponse, which also moves the paging cursor and time bounds before rows are
 * merged on the main thread. The first page is cached in SessionManager, shown at startup and
 * reloaded from the network three seconds later. Nearby users reload every five minutes and on
 * pull-to-refresh, and page in when scrolled right to the end.
 */
package com.obvanor.hi7.hi7client.activity.home.forum;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.thread.ResourceLock;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.activity.forum.cell.base.ForumCell;
import com.obvanor.hi7.hi7client.activity.forum.cell.factory.CellFactory;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic2;
import com.obvanor.hi7.hi7client.activity.forum.event.ForumSourceEvent;
import com.obvanor.hi7.hi7client.activity.home.entity.UserInfo2;
import com.obvanor.hi7.hi7client.activity.home.fragment.ForumFragment;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.LoadMoreView;
import com.obvanor.hi7.hi7client.widget.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumAllFragment extends BaseForumFragment{
    private RecyclerView contentRecycler;
    private PullRefreshLayout refreshLayout;
    private List<ForumTopic2> forumList=new ArrayList<>();
    private List<UserInfo2> nearbyUsers=new ArrayList<>();
    private NearbyUserAdapter nearbyAdapter;
    private RecyclerView nearbyRecycler;
    private LinearLayoutManager forumLayoutManager;
    private LinearLayoutManager nearbyLayoutManager;
    private ForumListAdapter forumAdapter;
    private TextView nearbyCountText;
    /**
     * Sent as the page number of dcListRequest; reset to 1 by pull-to-refresh and bumped after
     * each JSON response that arrives while the fragment is attached.
     */
    private int forumPage =1;
    /**
     * Reset to 1 by the timer and by pull-to-refresh; while it is 1, a successful response clears
     * nearbyUsers before the new users are added.
     */
    private int nearbyPage=1;
    /**
     * Page size for nearby users only; topic requests ask for 15.
     */
    private int pageSize=20;
    /**
     * Gates paging of the nearby strip: cleared when the scroll listener requests the next page,
     * and set again only when a later page adds users while some item is visible.
     */
    private boolean nearbyHasMore=true;
    /**
     * A nearby request is sent only when obtain() returns true, and finish() is called in that
     * request's onFinally.
     */
    private ResourceLock nearbyLock=new ResourceLock();
    /**
     * Same pairing for topic requests: obtain() in loadForumList, finish() in its onFinally.
     */
    private ResourceLock forumLock=new ResourceLock();
    /**
     * Tid of the last topic parsed from any response, cached or fetched; load-more sends it as the
     * cursor.
     */
    private String nextCursor;
    /**
     * Largest updatedFlag seen so far, starting at 0; a first-page load (iterate 1) sends it as
     * the time argument.
     */
    private long maxTime;
    /**
     * Smallest updatedFlag seen, with -1 meaning none yet; load-more (iterate -1) sends it. For
     * flags 500, 300 and 400 parsed in that order, minTime becomes 500 and then 300, and maxTime
     * ends at 500.
     */
    private long minTime=-1;
    private Runnable refreshTask;
    public static final String TAG=ForumAllFragment.class.getName();
    /**
     * SessionManager key holding the raw JSON of the latest first-page response.
     */
    public static String CACHE_KEY="all_forum_cache";
    /**
     * Only inflates the layout and finds the feed and refresh views; the base class calls it
     * before initData, which wires them up.
     */
    @Override
    protected View createContentView() {
        View contentView=View.inflate(activity, R.layout.fragment_forum_all,null);
        contentRecycler= (RecyclerView) contentView.findViewById(R.id.recylerView_content);
        refreshLayout= (PullRefreshLayout) contentView.findViewById(R.id.refreshLayout);
        return contentView;
    }

    /**
     * Registers for EventBus before the base class builds the view; the isRegistered check stops a
     * second onCreateView on the same instance from registering twice, and onDestroy unregisters.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initData() {
        forumAdapter=new ForumListAdapter(activity,contentRecycler);
        forumLayoutManager=new LinearLayoutManager(activity);
        forumLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contentRecycler.setLayoutManager(forumLayoutManager);

        // Lets the shared pool keep up to 10 spare views for each cell type index from 0 to
        // CellFactory.count() - 1; the header and footer types, count() and count() + 1, keep the
        // default limit.
        RecyclerView.RecycledViewPool pool=contentRecycler.getRecycledViewPool();
        final int cellTypeCount= CellFactory.count();
        for (int i=0;i<cellTypeCount;i++)
            pool.setMaxRecycledViews(i,10);
        contentRecycler.setAdapter(forumAdapter);
        // A cached page is appended to the still-empty list at once rather than applied as a
        // refresh, and its parsing also sets nextCursor, minTime and maxTime from the cached
        // topics.
        String cache= (String) SessionManager.getInstance().getValue(CACHE_KEY);
        if (!TextUtils.isEmpty(cache)){
            try {
                handleForumResponse(false,new JSONObject(cache));
            } catch (JSONException e) {
                // A malformed cache is only logged; the delayed network load below still runs.
                e.printStackTrace();
            }
            GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    loadForumList(null,1);
                }
            },3000L);
        }else {
            // Without a cache, the first page is loaded right away with a null cursor and iterate
            // 1.
            loadForumList(null,1);
        }
        //定时刷新附近的人服务
        refreshTask=new Runnable() {
            @Override
            public void run() {
                if (!isRemoving() && !isDetached() && getContext() != null) {
                    nearbyPage = 1;
                    loadNearbyUsers(nearbyPage);
                    GlobalThreadQueue.shareInstance().postToMain(this, getRefreshInterval());
                }
            }
        };
        GlobalThreadQueue.shareInstance().postToMain(refreshTask,getRefreshInterval());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        GlobalThreadQueue.shareInstance().removeFromMain(refreshTask);
    }

    /**
     * 1000 * 60 * 5 = 300000 ms, five minutes, used for the first delay and every later one.
     */
    private long getRefreshInterval(){
        return 1000*60*5;
    }

    /**
     * Removes a deleted topic when a cell bound by this adapter posts the event; the source string
     * matches the tag set in bindDataViewHolder. For position 3, forumList index 2 is removed,
     * while position 0 (the header) and positions past the list's end are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnDeleteForumEvent(ForumSourceEvent event){
        if (event.source.equals("from_forum_list")) {
            int pos = event.position;
            // cell positions are offset by one for the nearby header
            if (pos > 0 && pos - 1 < forumList.size()) {
                forumList.remove(pos - 1);
                forumAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Pull-to-refresh restarts both feeds from page 1; reaching the footer asks for the topics
     * after nextCursor.
     */
    @Override
    protected void initListener() {
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                forumPage=1;
                loadForumList(null,1);
                // Runs after loadForumList has set the footer to LOADING, so the footer ends up
                // NORMAL while the refresh is pending, which also clears an earlier LOAD_NOT_MORE
                // or LOAD_FAIL.
                forumAdapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.NORMAL);
                //同时刷新附近的人
                nearbyPage=1;
                loadNearbyUsers(nearbyPage);
            }
        });
        forumAdapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Iterate -1 makes loadForumList send minTime instead of maxTime.
                loadForumList(nextCursor,-1);
            }
        });
    }

    /**
     * Fetches one page of nearby users for the session's latitude and longitude. Responses that
     * arrive after the fragment is detached or removing are dropped, and the lock is released in
     * onFinally either way.
     */
    private void loadNearbyUsers(int page){
        if (nearbyLock.obtain()){
            ApiRequests.nearbyDcRequest(SessionManager.getInstance().getLatitude(),SessionManager.getInstance().getLongitude(),page,pageSize).setCallback(new HttpCallbackEmptyImplements() {
                @Override
                public void onSuccess(MSHttpRequest request, Object results) {
                    if (!isDetached() && !isRemoving() && getContext() != null) {
                        // Tests the nearbyPage field, not the page argument, so a reset to 1 by
                        // the timer or a pull clears the old users before the new page is added.
                        if (nearbyPage==1)
                            nearbyUsers.clear();
                        renderNearbyUsers(results);
                    }
                }

                @Override
                public void onFinally(MSHttpRequest request) {
                    nearbyLock.finish();
                }
            }).execute();
        }
    }

    /**
     * Sets the count label and, when a fragment tagged "forum" exists, passes the total to its
     * showNearbyCount; it relies on createNearbyView having set nearbyCountText. The list is then
     * parsed on a worker thread and merged back on the main thread.
     */
    private void renderNearbyUsers(final Object results){
        // optInt gives 0 when "total" is missing.
        int total=((JSONObject)results).optInt("total");
        nearbyCountText.setText(String.format(getString(R.string.forum_0013),total));
        Fragment fragment=activity.getSupportFragmentManager().findFragmentByTag("forum");
        if (fragment!=null){
            ((ForumFragment)fragment).showNearbyCount(total);
        }
        GlobalThreadQueue.shareInstance().postToWork(null, new BackgroundTask() {
            @Nullable
            @Override
            protected Object doInBackground(@Nullable Object data) {
                // Builds a fresh list off the main thread, so nearbyUsers is only touched in
                // onPostExecute.
                List<UserInfo2> _users=new ArrayList<>();
                JSONArray userArr=((JSONObject)results).optJSONArray("list");
                for (int i=0;i<userArr.length();i++){
                    JSONObject obj=userArr.optJSONObject(i);
                    UserInfo2 nu=UserInfo2.fromJson(obj.toString());
                    _users.add(nu);
                }
                return _users;
            }

            @Override
            protected void onPostExecute(@Nullable Object data) {
                final List<UserInfo2> _data= (List<UserInfo2>) data;
                if (!isDetached() && !isRemoving() && getContext() != null) {
                    // An empty page changes nothing, so nearbyHasMore keeps the value the scroll
                    // listener left.
                    if (_data.size() > 0) {
                        nearbyUsers.addAll(_data);
                        // The first page, or a strip with no adapter yet, sets the adapter, which
                        // rebinds every item. Later pages notify the single item at the last
                        // visible position and re-enable paging.
                        if (nearbyRecycler.getAdapter() == null || nearbyPage==1) {
                            nearbyRecycler.setAdapter(nearbyAdapter);
                        }else{
                            int lastPos=nearbyLayoutManager.findLastVisibleItemPosition();
                            if (lastPos!=-1) {
                                nearbyAdapter.notifyItemRangeChanged(lastPos, 1);
                                nearbyHasMore=true;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends one topic request; a null or empty cursor means a first-page load, and a non-empty
     * cursor means load-more.
     */
    private void loadForumList(final String cursor, final int iterate){
        if (!forumLock.obtain()){
            // While another topic request holds the lock, a load-more puts the footer back to
            // LOAD_SUCCEED and a refresh clears any pending done listener.
            if (!TextUtils.isEmpty(cursor))
                forumAdapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_SUCCEED);
            else
                refreshLayout.setOnRefreshDoneListener(null);
            return;
        }
        forumAdapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOADING);
        // Iterate 1 sends maxTime and any other value sends minTime; 15 is the topic page size and
        // forumPage the page number.
        ApiRequests.dcListRequest(-1,"",cursor,"",null,
                iterate ==1? maxTime:minTime, iterate,15,forumPage).setCallback(new HttpCallbackEmptyImplements() {

            @Override
            public void onSuccess(MSHttpRequest request, final Object results) {
                if (!isDetached() && !isRemoving() && getContext() != null) {
                    // A non-JSON result is dropped without advancing forumPage, though onFinally
                    // still releases the lock.
                    if (!(results instanceof JSONObject))
                        return;
                    // A first-page response is cached as raw JSON and applied as a full
                    // replacement only when the refresh layout reports it is done; load-more pages
                    // are appended at once.
                    if (TextUtils.isEmpty(cursor)) {
                        SessionManager.getInstance().putValue(CACHE_KEY, results.toString());
                        refreshLayout.setOnRefreshDoneListener(new PullRefreshLayout.OnRefreshDoneListener() {
                            @Override
                            public void onRefreshDone() {
                                handleForumResponse(true, results);
                            }
                        });
                    } else {
                        handleForumResponse(false, results);
                    }
                    // Counts every accepted response, first pages included, so after a refresh
                    // forumPage is 2.
                    forumPage++;
                }
            }
            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable final Object excData) {
                // Removes any done listener so that no response is applied for this refresh, and
                // marks the footer failed.
                refreshLayout.setOnRefreshDoneListener(null);
                forumAdapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_FAIL);
            }

            @Override
            public void onFinally(MSHttpRequest request) {
                forumLock.finish();
            }
        }).execute();
    }

    /**
     * Parses a topic response on a worker thread and applies it on the main thread. When isRefresh
     * is true the whole list is replaced; otherwise rows are appended.
     */
    private void handleForumResponse(final boolean isRefresh, final Object responseObj){
        GlobalThreadQueue.shareInstance().postToWork(null, new BackgroundTask() {
            @Nullable
            @Override
            protected Object doInBackground(@Nullable Object data) {
                List<ForumTopic2> _data=new ArrayList<>();
                JSONArray dataArr = ((JSONObject) responseObj).optJSONArray("list");
                // A missing "list" array yields an empty page, which later sets the footer to
                // LOAD_NOT_MORE.
                for (int i = 0; dataArr != null && i < dataArr.length(); i++) {
                    JSONObject itemObj = dataArr.optJSONObject(i);
                    ForumTopic2 topic2 = ForumTopic2.fromJsonString(itemObj.toString());
                    _data.add(topic2);
                    // The first topic ever parsed seeds minTime, since the -1 start would
                    // otherwise win every Math.min.
                    if (minTime==-1)
                        minTime=topic2.getUpdatedFlag();
                    minTime=Math.min(minTime,topic2.getUpdatedFlag());
                    maxTime=Math.max(maxTime,topic2.getUpdatedFlag());
                }
                // An empty page leaves nextCursor unchanged, so the next load-more asks with the
                // same cursor.
                if (_data.size()>0)
                    nextCursor = _data.get(_data.size()-1).getTid();
                return _data;
            }
            @Override
            protected void onPostExecute(@Nullable Object data) {
                final List<ForumTopic2> _data=(List<ForumTopic2>) data;
                if (!isDetached() && !isRemoving() && getContext() != null) {
                    if (isRefresh){
                        forumList.clear();
                        forumList.addAll(_data);
                        forumAdapter.notifyDataSetChanged();
                    }
                    else {
                        // With 20 rows shown and 15 new ones, forumList grows to 35, and rows 21
                        // through 35 are reported as inserted.
                        forumList.addAll(_data);
                        // The new rows come after the header and the rows already shown; the
                        // footer's single view cannot take a change animation.
                        if (_data.size() > 0)
                            forumAdapter.notifyItemRangeInserted(forumList.size() - _data.size() + 1, _data.size());
                    }
                    // Any non-empty page, refresh or append, leaves the footer ready for another
                    // load-more.
                    LoadMoreView loadMoreView = forumAdapter.getLoadMoreView();
                    if (_data.size() == 0)
                        loadMoreView.setLoadState(LoadMoreView.LoadState.LOAD_NOT_MORE);
                    else
                        loadMoreView.setLoadState(LoadMoreView.LoadState.LOAD_SUCCEED);
                }
            }
        });
    }

    /**
     * Builds the header row. The adapter calls it when creating the header view holder, so
     * nearbyRecycler, nearbyCountText, nearbyAdapter and nearbyLayoutManager are set only from
     * then on, and it requests page nearbyPage right away.
     */
    private View createNearbyView(ViewGroup parent){
        View view= LayoutInflater.from(activity).inflate(R.layout.layout_forum_nearby,parent,false);
        nearbyRecycler= (RecyclerView) view.findViewById(R.id.recylerView_nearby);
        nearbyCountText= (TextView) view.findViewById(R.id.txt_nearby_users);
        nearbyAdapter=new NearbyUserAdapter();
        nearbyLayoutManager=new LinearLayoutManager(activity);
        nearbyLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        nearbyRecycler.setLayoutManager(nearbyLayoutManager);
        nearbyRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Sign of the latest horizontal scroll step; only a rightward last step lets the idle
            // check below load more.
            boolean scrollingRight=false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager= (LinearLayoutManager) recyclerView.getLayoutManager();
                // Fires when scrolling stops with the last user fully visible. nearbyHasMore is
                // cleared first, so repeated idle events request no further page until one adds
                // users.
                if (newState==RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastCompletelyVisibleItemPosition()==(layoutManager.getItemCount()-1)){
                    if (scrollingRight && nearbyHasMore){
                        nearbyPage++;
                        nearbyHasMore=false;
                        loadNearbyUsers(nearbyPage);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dx>0){
                    scrollingRight=true;
                }
                else{
                    scrollingRight=false;
                }
            }
        });
        // Gives each avatar 2.5dp on the left and right and 15dp above and below.
        nearbyRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int horizontalOffset= Dimension.dip2px(2.5f);
            private int verticalOffset=Dimension.dip2px(15.0f);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left=horizontalOffset;
                outRect.top=verticalOffset;
                outRect.right=horizontalOffset;
                outRect.bottom=verticalOffset;
            }
        });
        loadNearbyUsers(nearbyPage);
        return view;
    }

    /**
     * View types: 0 to CellFactory.count() - 1 are topic cells, count() is the nearby header and
     * count() + 1 is the load-more footer.
     */
    private class ForumListAdapter extends LoadMoreAdapter{
        public ForumListAdapter(@NonNull Context context,@NonNull RecyclerView recyclerView) {
            super(context,recyclerView);
        }
        @Override
        public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            if (viewType==CellFactory.count())
                itemView=createNearbyView(parent);
            else
                itemView= CellFactory.createByIndex(activity,viewType);
            return new RecyclerView.ViewHolder(itemView){};
        }

        @Override
        public int getDataCount() {
            // One extra row for the nearby header at position 0.
            return forumList.size()+1;
        }

        @Override
        public int getLoadMoreViewType() {
            return CellFactory.count()+1;
        }

        @Override
        protected int getDataViewType(int position) {
            // Position 0 is the header; any other position maps to forumList index position - 1,
            // typed by that topic's type and content type.
            return position==0?CellFactory.count(): CellFactory.indexOf(forumList.get(position-1).getType(),forumList.get(position-1).getContentType());
        }

        @Override
        public void bindDataViewHolder(RecyclerView.ViewHolder holder,final int position) {
            // The header row needs no binding here; its views are filled by the nearby requests.
            if (position!=0) {
                ForumCell cellView = (ForumCell) holder.itemView;
                cellView.setEntity(forumList.get(position - 1));
                // The adapter position, header included, is the position OnDeleteForumEvent
                // expects.
                cellView.setPosition(position);
                cellView.setFromTag("from_forum_list");
            }
        }
    }

    /**
     * Each nearby user is shown as a 30dp round avatar loaded with Glide.
     */
    private class NearbyUserAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CircleImageView citem=new CircleImageView(parent.getContext());
            citem.setLayoutParams(new ViewGroup.LayoutParams(Dimension.dip2px(30.0f),Dimension.dip2px(30.0f)));
            return new RecyclerView.ViewHolder(citem) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final CircleImageView citem= (CircleImageView) holder.itemView;
            // Stores the user on the view under recyclerview_holder_bind_entity, so code holding
            // only the view can reach it.
            citem.setTag(R.id.recyclerview_holder_bind_entity,nearbyUsers.get(position));
            // Shows default_avatar until the image at the URL from BusinessRequest.resolveImageUrl
            // arrives.
            Glide.with(getContext()).load(BusinessRequest.resolveImageUrl(nearbyUsers.get(position).getHeadImg())).placeholder(R.drawable.default_avatar).into(citem);
        }

        @Override
        public int getItemCount() {
            return nearbyUsers.size();
        }
    }
}
