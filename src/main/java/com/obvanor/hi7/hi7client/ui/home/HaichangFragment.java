/*
 * Shows the signed-in user's works in a two-column staggered grid, fetched from the server one
 * page at a time. onCreateView and pull-to-refresh reset the state and request page 1. Scrolling
 * to the last item requests the next page. getDatas sends a GET request, and MyStringCallback
 * appends each parsed page to the shared datas list before handing that list to the adapter. The
 * fields currentPage, type, isLoading and pageCount link these steps: a failed load-more request
 * undoes its page increment.
 */
package com.obvanor.hi7.hi7client.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bravobex.studio.net.okhttp.OkHttpUtils;
import com.bravobex.studio.net.okhttp.callback.StringCallback;
import com.bravobex.studio.utils.ToastUtil;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.RecyclerViewAdapter;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.network.CommuConst;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ui.elements.ProductionsElement;
import com.obvanor.hi7.hi7client.ui.works.MyWordDetailActivity;
import com.obvanor.hi7.hi7client.utils.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.LinkedList;

import okhttp3.Call;

public class HaichangFragment extends Fragment{

    private SNSApplication mApp;

    private LinkedList<ProductionsElement> mInfos;

    private RecyclerViewAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    /**
     * Holds only the most recently parsed page, so its size shows whether another page may follow.
     */
    ArrayList<ProductionsElement> tempdatas=new ArrayList<ProductionsElement>();
    /**
     * Every item loaded since the last reset. It is passed to the adapter and cleared whenever
     * page 1 is requested again.
     */
    ArrayList<ProductionsElement> datas=new ArrayList<ProductionsElement>();
    /**
     * currentPage is 1-based. pageCount holds the response's "total" and is compared with
     * currentPage to stop paging. type is 1 for a reload and 2 for a load-more, and only type 2
     * rolls currentPage back on failure.
     */
    int currentPage=1;
    int pageSize=2;
    int pageCount=0;
    int type=1;
    private Handler handler = new Handler();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contextView = inflater.inflate(R.layout.fragment_haicahng_list, container, false);
        // The adapter must exist before initView, because initView attaches it to the RecyclerView
        // and sets its click listener.
        adapter=new RecyclerViewAdapter(getActivity(),datas);
        initView(contextView);
        type=1;
        currentPage=1;
        // The fragment's fields outlive its view, so datas is cleared before page 1 is fetched;
        // otherwise a recreated view would append the same items again.
        datas.clear();
        getDatas(1);
        return contextView;

    }

    public void initView(View v){
        swipeRefreshLayout=(SwipeRefreshLayout)v.findViewById(R.id.SwipeRefreshLayout);
        recyclerView=(RecyclerView)v.findViewById(R.id.recyclerView);
        swipeRefreshLayout.setColorSchemeResources(R.color.blueStatus);
        // Posting the call defers it until the layout has been attached, so the spinner is
        // switched off after the first layout.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }


        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh resets the page state in the same way onCreateView does.
                type=1;
                currentPage=1;
                datas.clear();
                getDatas(1);
            }
        });
        // Uses two vertical spans. GAP_HANDLING_NONE stops the manager from moving items between
        // spans on its own.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);

        SpacesItemDecoration decoration=new SpacesItemDecoration(8);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            /**
             * dx,dy表示水平和竖直方向的偏移量
             */
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The array is created once with one slot per span and reused on every scroll
                // event.
                if (mLastPostions == null) {
                    mLastPostions = new int[layoutManager.getSpanCount()];
                }
                layoutManager.findLastVisibleItemPositions(mLastPostions);
                // Each span reports its own last visible position, and the largest is the overall
                // last one. For example, spans reporting 5 and 6 give 6.
                int mLastVisibleItemPosition = findMax(mLastPostions);
                // Skips paging when the first page fills the whole list. With pageSize 2, two
                // items and last visible position 1, the test 1+1 == 2 holds and 2 <= 2 holds, so
                // nothing is loaded.
                if ((mLastVisibleItemPosition + 1) == adapter.getItemCount()&&adapter.getItemCount()<=pageSize) {
                    //第一次加载不上拉
                } else {
                    // No further request is made once currentPage has reached pageCount.
                    if (currentPage >= pageCount) {
                            return;

                    }

                    //当前最后一个显示索引 =总数量
                    if ((mLastVisibleItemPosition + 1) == adapter.getItemCount()) {
                        //正在刷新时移除底部项
                        boolean isRefreshing = swipeRefreshLayout.isRefreshing();
                        if (isRefreshing) {
                            adapter.notifyItemRemoved(adapter.getItemCount());
                        } else {
                            //不能向前重新布局，有可能出现空白
                            layoutManager.invalidateSpanAssignments();
                            // onScrolled fires many times while the user is at the bottom.
                            // isLoading lets only one request be in flight at a time.
                            if (!isLoading) {
                                type=2;
                                // The page number is advanced before the request, so both failure
                                // paths in the callback decrement it again.
                                currentPage++;
                                // The flag is cleared when the response arrives.
                                isLoading = true;
                                getDatas(currentPage);

                            }
                        }
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions at or beyond datas.size() are ignored, so only real data rows open the
                // detail screen.
                if(position < datas.size()){
                    ImageView im = (ImageView) view.findViewById(R.id.produciton_pic);
                    TextView tv_praise=(TextView)view.findViewById(R.id.tv_praise);

                    // The work id and state are read back from tags on the row's image and praise
                    // views, so both tags must be set when the row is bound.
                    String workId = im.getTag().toString();
                    String workState =tv_praise.getTag().toString();


                    //启动作品详情页面
                    Intent intent  = new Intent(getActivity(), MyWordDetailActivity.class);
                    // The detail screen loads a page URL that carries the work id and also
                    // receives the id and state as separate extras.
                    intent.putExtra("url", ConnectionManager.SERVER_HOST+"/plugin/work.html?workId="+workId);
                    intent.putExtra("tag", "my");
                    intent.putExtra("workState", workState);
                    intent.putExtra("workId", workId);
                    startActivity(intent);
                }
                Log.d("test", "item position = " + position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });



    }

    int[] mLastPostions;
    int mLastVisibleItemPosition;
    /**
     * 判断出最后一个Item的位置
     */
    private int findMax(int[] lastPositions) {
        // Relies on lastPositions having at least one element, which the span-count-sized array
        // provides.
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
    boolean isLoading;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The parameter shadows the field, so the page requested is the argument passed in. The token
     * from CommuConst authenticates the request.
     */
    private void getDatas(int currentPage) {
        OkHttpUtils
                .get()
                .url(ConnectionManager.SERVER_HOST + "/work/getMyWork.action")
                .addParams("pageSize", ""+pageSize)
                .addParams("pageNum", ""+currentPage)
                .addParams("STOKEN", CommuConst.token)
                .build()
                .execute(new MyStringCallback());

    }

    /**
     * Counts successful responses for the debug toast.
     */
    int i=0;
    public class MyStringCallback extends StringCallback {
        @Override
        public void onError(Call call, Exception e) {
            // The flag is cleared before the activity check, so paging is not stuck after the
            // fragment detaches.
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            if (type == 2) {
                // Undoes the increment made when the load-more request was started.
                currentPage--;
            }
            if (getActivity() == null) {
                return;
            }
            Toast.makeText(getActivity(), e.toString() + "错误", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResponse(String response) {
            // Responses that arrive after detach still clear isLoading but then return early,
            // without touching any views.
            i++;
            isLoading = false;
            if (getActivity() == null) {
                return;
            }
            ToastUtil.showToast(getActivity(),"请求数据"+i);
            Log.d("xxxx", "TAG===" + response);
            JSONObject jsonObject = JSON.parseObject(response);

            if (jsonObject.getBoolean("success")) {
                // Both the total and the item array come from the nested "result" object.
                pageCount=jsonObject.getJSONObject("result").getIntValue("total");

                JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("result");

                tempdatas = (ArrayList<ProductionsElement>) JSON.parseArray(jsonArray.toString(),ProductionsElement.class);
                // New items are appended, so a load-more extends the list, while a reload starts
                // from the list cleared before the request.
                datas.addAll(tempdatas);
                /**
                 * 只要是小于该页数的数量，说明是最后一页。不需要上滑加载更多
                 */
                if(tempdatas==null||tempdatas.size()<pageSize){
                    adapter.addFooter(false);
                }
                else{
                    adapter.addFooter(true);
                }
                // The whole accumulated list is handed over, not just the new page.
                adapter.setData(datas);
                swipeRefreshLayout.setRefreshing(false);


            } else {

                // A server-side failure rolls back the page number just as a network error does.
                if (type == 2) {
                    currentPage--;
                }
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

            }

        }
    }
}
