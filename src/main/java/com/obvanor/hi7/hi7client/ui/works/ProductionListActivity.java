/*
 * Shows a paged staggered list of public works fetched from the server, with pull-to-refresh and
 * pull-to-load-more. onCreate wires the header and list, then requests page 1 through
 * ConnectionManager, whose reply comes back in onNetworkAction under action 10158. The type field
 * records what started the pending request: 0 for a plain load, 1 for refresh, 2 for load-more.
 * onNetworkAction uses it to decide whether the results replace or extend mInfos. The inner
 * StaggeredAdapter renders mInfos, a list it shares with the activity, and item clicks read the
 * work id that getView stores as the picture's tag.
 */
package com.obvanor.hi7.hi7client.ui.works;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.MyProductionListAdapter;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;
import com.obvanor.hi7.hi7client.network.CommuConst;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ui.elements.ProductionsElement;
import com.obvanor.hi7.hi7client.ui.response.ProductionListResponse;
import com.obvanor.hi7.hi7client.utils.android.bitmapfun.ImageFetcher;
import com.obvanor.hi7.hi7client.waterfallview.ImageListView;
import com.obvanor.hi7.hi7client.waterfallview.PLA_AdapterView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the list listener so that the pull gestures on ImageListView call onRefresh and
 * onLoadMore below.
 */
public class  ProductionListActivity  extends SNavigationActivity implements ImageListView.IXListViewListener{

    /**
     * Last page requested: onRefresh sets it back to 1 and onLoadMore increments it before the
     * call, so the first load-more asks for page 2.
     */
    int currentPage = 1;
    int pageSize = 10;
    private ImageListView listView;
    private StaggeredAdapter mAdapter;

    /**
     * Not created here but in the StaggeredAdapter constructor, so it stays null until
     * registerComponent has run.
     */
    private LinkedList<ProductionsElement> mInfos;
    private SNSApplication mApp;

    private TextView tv_tips;
    private View screen_loading_layout;

    private MyProductionListAdapter adapter;

    /**
     * Created with the no-argument constructor while the activity is built, so the delayed
     * runnables below run on that thread's looper.
     */
    Handler handle = new Handler();

    /**
     * Read when a response arrives; onResume sets it back to 0, so a response handled after
     * resuming takes the plain append branch.
     */
    private int type = 0;

    private ImageFetcher mImageFetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_production_list);
        setBackgroundDrawable(R.color.color9);

        mApp =  (SNSApplication)getApplication();

        registerHeadComponent();
        setHeadTitle("嗨场");
        getRightTwoImg().setImageResource(R.mipmap.hi_production);
        getRightImg().setImageResource(R.mipmap.production_compile);
        registerComponent();
        // Must follow registerComponent, because getDatas uses tv_tips and screen_loading_layout,
        // which are only looked up there.
        getDatas(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        type = 0;
    }

    @Override
    protected void onRightTwoAction() {
        startActivity(MyWorkListActivity.class);
    }

    @Override
    protected void onRightAction() {
        Intent intent = new Intent(this, MypenBoxActivity2.class);
        intent.putExtra("tag", "create");
        intent.putExtra("workId", "0");
        // Opens the editor in create mode: workId is empty in the URL and "0" in the extra, and
        // the current CommuConst.token is appended as STOKEN.
        intent.putExtra("url", ConnectionManager.SERVER_HOST + "/plugin/index.html?workId=&type=create&STOKEN=" + CommuConst.token);
        startActivity(intent);
    }

    /**
     * 初始化界面元素
     */
    private void registerComponent() {
        screen_loading_layout = findViewById(R.id.screen_loading_layout);
        tv_tips = (TextView) screen_loading_layout.findViewById(R.id.tv_tips);
        listView = (ImageListView) findViewById(R.id.lv);
        listView.setXListViewListener(this);//设置上拉加载listview监听
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // The adapter constructor creates mInfos and initialises the global ImageLoader, so this
        // must run before any response is handled.
        mAdapter = new StaggeredAdapter(this,listView);
        // getView loads item pictures through this fetcher, which shows icon_default_big while an
        // image is pending.
        mImageFetcher = new ImageFetcher(this, 300);
        mImageFetcher.setLoadingImage(R.mipmap.icon_default_big);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> adapterView, View view, int position, long id) {
                ImageView im = (ImageView) view.findViewById(R.id.produciton_pic);
                // The tag is the Integer set in getView, so toString gives the decimal id, for
                // example tag 42 gives "42".
                String workId = im.getTag().toString();
                Intent intent = new Intent(ProductionListActivity.this, MyWordDetailActivity.class);
                intent.putExtra("tag","haichang");
                intent.putExtra("url", ConnectionManager.SERVER_HOST+"/plugin/work.html?workId="+workId);
                intent.putExtra("workId",workId);
                startActivity(intent);
            }
        });

    }

    private void getDatas(int currentPage) {
        tv_tips.setText("加载中...");
        screen_loading_layout.setVisibility(View.VISIBLE);
        // Asks for pageSize items of the given page in the "public" scope; the reply arrives
        // asynchronously in onNetworkAction.
        ConnectionManager.getInstance().requestGetProductionsInfo(pageSize,currentPage,this,"public");
    }

    @Override
    protected void onNetworkAction(int action, Response response)
    {
        super.onNetworkAction(action, response);

        // Replies to any other action are handled only by the superclass.
        if (action == 10158) {
            ProductionListResponse resp = (ProductionListResponse) response;
            if (resp.getSuccess()) {
                // An empty page leaves the list unchanged; only refresh and load-more show a
                // toast, while the initial load stays silent.
                if (resp.getDatas().size()>0) {
                    if(type == 1){//下啦刷新
                        // addItemTop clears the list before adding, so a refresh replaces
                        // everything with page 1 instead of putting it on top.
                        mAdapter.addItemTop(resp.getDatas());
                        mAdapter.notifyDataSetChanged();
                        listView.stopRefresh();
                    }else if(type == 2){//上拉加载
                        listView.stopLoadMore();
                        mAdapter.addItemLast(resp.getDatas());
                        mAdapter.notifyDataSetChanged();
                    }else {
                        mAdapter.addItemLast(resp.getDatas());
                        mAdapter.notifyDataSetChanged();
                    }
                }else{
                    if(type == 1){
                        showToast("休息会暂时没有更新");
                    }else if(type == 2){
                        showToast("没有更多数据了");
                    }
                }

            } else {
                // On failure the server's message is shown and the list is left as it was.
                showToast(resp.getMsg());
            }
        }
    }

    @Override
    public void onRefresh() {
        type = 1;
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                Date currenttime = new Date();
                // Two-digit year and an hour without a leading zero; the text becomes the list's
                // last-refresh label.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd H:mm:ss");
                String dateString = dateFormat.format(currenttime);//获取系统刷新时间
                // Resetting here keeps a later load-more continuing from page 2 instead of from
                // wherever paging had reached.
                currentPage = 1;
                getDatas(1);
                listView.stopRefresh();
                listView.setRefreshTime(dateString);
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        type = 2;
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                Date currenttime = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd H:mm:ss");
                String dateString = dateFormat.format(currenttime);//获取系统刷新时间
                // Pre-increment: from page 1 this requests page 2. The counter stays advanced even
                // when that page comes back empty.
                getDatas(++currentPage);
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }, 200);
    }

    /**
     * Reads and writes the enclosing activity's mInfos rather than a list of its own.
     */
    public class StaggeredAdapter extends BaseAdapter {
        private Context mContext;

        private ImageListView mListView;

        ImageLoader imageLoader;
        private DisplayImageOptions options;

        public StaggeredAdapter(Context context, ImageListView xListView) {
            mContext=context;
            // Assigns a fresh list to the activity field, so building a second adapter would
            // discard the items already loaded.
            mInfos = new LinkedList<ProductionsElement>();
            mListView = xListView;

            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .cacheOnDisc()
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(defaultOptions)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();
            // Configures the process-wide ImageLoader singleton: reduced thread priority, LIFO
            // order so the newest requests are served first, and one cached size per image in
            // memory.
            ImageLoader.getInstance().init(config);
            // 使用DisplayImageOption.Builder()创建DisplayImageOptions
            options = new DisplayImageOptions.Builder()
                    // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageForEmptyUri(R.mipmap.icon)
                    .showImageOnFail(R.mipmap.icon)
                            // 设置下载的图片是否缓存在内存中
                    .cacheInMemory(true)
                    .build();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Position must be below mInfos.size(), which getCount reports.
            final ProductionsElement duitangInfo = mInfos.get(position);
            View view = convertView;

            // Inflates only when no recycled view is offered; the holder is kept in the view's tag
            // so later binds skip findViewById.
            if(convertView == null){
                view =  View.inflate(parent.getContext(),R.layout.item_production_list,null);
                ViewHolder holder = new ViewHolder();
                holder.hs_item = (LinearLayout) view.findViewById(R.id.hs_item);
                holder.produciton_pic = (ImageView) view.findViewById(R.id.produciton_pic);
                holder.tv_praise = (TextView) view.findViewById(R.id.tv_praise);
                holder.img_praise = (ImageView) view.findViewById(R.id.img_praise);
                view.setTag(holder);
            }

            ViewHolder holder = (ViewHolder)view.getTag();

            // The click listener reads this tag back to build the detail URL, so it must be set on
            // every bind, recycled views included.
            holder.produciton_pic.setTag(Integer.valueOf(duitangInfo.getWorkId()));
            // Applied on every bind, so a recycled view always gets wrap_content for the picture.
            holder.produciton_pic.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // tv_pinglun is never looked up from the item layout
            if (holder.tv_pinglun != null) {
                holder.tv_pinglun.setText("" + duitangInfo.getWorkCommentNum());
            }
            holder.tv_praise.setText(""+duitangInfo.getWorkLikeNum());
            // The face image path is appended directly to IMG_SERVER_HOST to form the full URL.
            mImageFetcher.loadImage(ConnectionManager.IMG_SERVER_HOST+duitangInfo.getWorkFaceImg(), holder.produciton_pic);
            return view;
        }

        public int dip2px(Context context, float dpValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 3dp at
            // density 1.5 gives 4.5 + 0.5 = 5.
            return (int) (dpValue * scale + 0.5f);
        }

        public int px2dip(Context context, float pxValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Same rounding in reverse: 5px at density 1.5 gives 3.33 + 0.5, which truncates to 3.
            return (int) (pxValue / scale + 0.5f);
        }

        /**
         * getView fills only hs_item, produciton_pic, tv_praise and img_praise; the other fields
         * stay null.
         */
        class ViewHolder {
            ImageView img_down;
            ImageView produciton_pic;
            LinearLayout hs_item;
            ImageView img_pinglun;
            ImageView img_praise;
            TextView tv_pinglun;
            TextView tv_praise;
            TextView tv_down;
            TextView tv_work_createdate;

        }

        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so item ids cannot tell rows apart; the click listener uses
            // the picture's tag instead.
            return 0;
        }

        public void addItemLast(List<ProductionsElement> datas) {
            // Appends the page in server order after the existing items.
            mInfos.addAll(datas);
        }

        public void addItemTop(List<ProductionsElement> datas) {
            if (mInfos!=null) {
                mInfos.clear();
            }
            // Copies in server order after clearing, leaving the list holding only this page.
            for (ProductionsElement info : datas) {
                mInfos.add(info);
            }
        }
    }
}
