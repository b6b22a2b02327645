/*
 * Shows the current user's works for one tag as a paged, staggered image grid with pull-to-refresh
 * and load-more. onCreate builds the views and asks for page 1. getDatas sends a GET with page
 * number, page size, tag and token, and MyStringCallback parses the JSON reply into
 * ProductionsElement objects. The shared type field tells each response handler whether to replace
 * the list (1, refresh) or append to it (2, load more), so onRefresh and onLoadMore set it before
 * fetching. Each rendered row keeps its work id and state in view tags, and the item-click
 * listener reads them to open the detail screen.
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

import com.alibaba.fastjson.JSON;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.net.okhttp.OkHttpUtils;
import com.bravobex.studio.net.okhttp.callback.StringCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;
import com.obvanor.hi7.hi7client.network.CommuConst;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ui.calendar.CalendarActivityNew2;
import com.obvanor.hi7.hi7client.ui.elements.ProductionsElement;
import com.obvanor.hi7.hi7client.ui.response.ProductionListResponse;
import com.obvanor.hi7.hi7client.utils.SelectableRoundedImageView;
import com.obvanor.hi7.hi7client.utils.android.bitmapfun.ImageFetcher;
import com.obvanor.hi7.hi7client.waterfallview.ImageListView;
import com.obvanor.hi7.hi7client.waterfallview.PLA_AdapterView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWorkListActivity extends SNavigationActivity implements ImageListView.IXListViewListener {



	/**
	 * Holds the page parsed from the most recent successful response; each reply replaces it.
	 */
	ArrayList<ProductionsElement> datas;

	private ImageFetcher mImageFetcher;
	/**
	 * Next page to request: a refresh resets it to 1, and load-more increments it before each
	 * request.
	 */
	int currentPage=1;
	int pageSize=10;
	private ImageListView listView;
	private StaggeredAdapter mAdapter;
	/**
	 * Backing list for the adapter. StaggeredAdapter's constructor creates it, so
	 * registerComponent must run before getDatas(1) in onCreate, or a response could reach a null
	 * list.
	 */
	private LinkedList<ProductionsElement> mInfos;
	private SNSApplication mApp;
	private String workTag;
	private SelectableRoundedImageView header_pic;
	private View screen_loading_layout;
	private TextView user_name;
	private TextView tv_tips;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_template_list);
		this.setBackgroundDrawable(R.color.color9);
		mApp = (SNSApplication) getApplication();
		// The tag both labels the title and filters the server query.
		workTag=getIntent().getStringExtra("workTag");
		registerHeadComponent();
		setHeadTitle(workTag+"作品");
		getRightImg().setImageResource(R.mipmap.production_compile);
		registerComponent();
		// type starts at 1, so this first response replaces the list rather than appending.
		getDatas(1);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Resets the mode so the next response handled is treated as a refresh.
		type=1;
	}
	/**
	 * 相当于覆写onRightAction
	 * */
	@Override
	protected void onRightAction() {
		startActivity(CalendarActivityNew2.class);
	}
	private void registerComponent() {
		header_pic = (SelectableRoundedImageView) findViewById(R.id.header_pic);
		String userIcon = sharedPreferencesUtil.getValue("USER_ICON");
		// The stored icon path is appended to the image host; the same icon serves as placeholder
		// and error image.
		Picasso.with(this).load(ConnectionManager.IMG_SERVER_HOST+userIcon).placeholder(R.mipmap.icon)
				.error(R.mipmap.icon).into(header_pic);
		screen_loading_layout = findViewById(R.id.screen_loading_layout);
		user_name = (TextView) findViewById(R.id.user_name);
		user_name.setText(sharedPreferencesUtil.getValue("USER_NAME"));
		tv_tips = (TextView) screen_loading_layout.findViewById(R.id.tv_tips);

		listView = (ImageListView) findViewById(R.id.lv);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		mAdapter = new StaggeredAdapter(this, listView);
		mImageFetcher = new ImageFetcher(this,300);
		mImageFetcher.setLoadingImage(R.mipmap.icon_default_big);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// The work id and state come from the tags getView set on produciton_pic and
				// tv_praise, so this listener depends on getView always setting both.
				ImageView im=(ImageView) view.findViewById(R.id.produciton_pic);
				TextView tv_praise=(TextView) view.findViewById(R.id.tv_praise);
				String workId =im.getTag().toString();
				String workState=tv_praise.getTag().toString();
				Intent intent = new Intent(MyWorkListActivity.this, MyWordDetailActivity.class);
				intent.putExtra("url", ConnectionManager.SERVER_HOST+"/plugin/work.html?workId="+workId);
				intent.putExtra("tag","my");
				intent.putExtra("workState", workState);
				intent.putExtra("workId",workId);
				startActivity(intent);
			}
		});
	}
	/**
	 * The parameter shadows the currentPage field, and only the parameter's value is sent. The
	 * loading overlay stays visible until the callback hides it.
	 */
	private void getDatas(int currentPage){
		tv_tips.setText("加载中...");
		screen_loading_layout.setVisibility(View.VISIBLE);
		OkHttpUtils.get().url(ConnectionManager.SERVER_HOST+"/work/getMyWork.action")
				.addParams("pageSize", pageSize+"")
				.addParams("pageNum", currentPage+"")
				.addParams("workTag", workTag)
				.addParams("STOKEN", CommuConst.token)
				.build()
				.execute(new MyStringCallback());
	}
	public class MyStringCallback extends StringCallback{

		@Override
		public void onError(Call call, Exception e) {
			screen_loading_layout.setVisibility(View.GONE);
			showToast("加载失败，请稍后再试");
		}

		@Override
		public void onResponse(String response) {
			screen_loading_layout.setVisibility(View.GONE);
			try {
				JSONObject jsonObject=new JSONObject(response);
				// A false success flag shows the server's msg text. A malformed reply throws
				// JSONException, which is printed and ignored, and the overlay is already hidden.
				if(jsonObject.getBoolean("success")){
					datas=new ArrayList<ProductionsElement>();
					// The items sit two levels down, under result.result; fastjson maps each one
					// to a ProductionsElement.
					JSONArray jsonArray=jsonObject.getJSONObject("result").getJSONArray("result");
					datas=(ArrayList<ProductionsElement>) JSON.parseArray(jsonArray.toString(), ProductionsElement.class);
					if(datas.size()>0){
						// Mode 1 replaces the list and ends the refresh spinner; mode 2 ends
						// load-more and appends. An empty page leaves the list unchanged and only
						// shows a toast.
						if (type==1){
							mAdapter.addItemTop(datas);
							mAdapter.notifyDataSetChanged();
							listView.stopRefresh();
						}else if(type==2){
							listView.stopLoadMore();
							mAdapter.addItemLast(datas);
							mAdapter.notifyDataSetChanged();
						}else {
							mInfos.addAll(datas);
							mAdapter.addItemTop(mInfos);
							mAdapter.notifyDataSetChanged();
						}
					}else{
						if (type==1){
							showToast("休息会暂时没有更新");
						}else if(type==2){
							showToast("没有更多数据了");
						}
					}
				}else{
					showToast(jsonObject.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public class StaggeredAdapter extends BaseAdapter {
		ImageLoader imageLoader;
		private Context mContext;
		private ImageListView mListView;
		private DisplayImageOptions options;

		/**
		 * Besides storing its arguments, the constructor configures the global ImageLoader
		 * singleton (memory and disk cache, LIFO task order, lowered thread priority) and creates
		 * the activity's mInfos list.
		 */
		public StaggeredAdapter(Context context, ImageListView xListView) {
			mContext = context;
			mInfos = new LinkedList<>();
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
			ImageLoader.getInstance().init(config);

			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.mipmap.icon)
					.showImageOnFail(R.mipmap.icon)
					.cacheInMemory(true)
					.build();

		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ProductionsElement duitangInfo = mInfos.get(position);
			// A ViewHolder is made only when a row is first inflated and is stored in the view's
			// tag; recycled rows reuse it.
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.item_production_list, null);
				ViewHolder holder = new ViewHolder();
				holder.ll_buttom = (LinearLayout) convertView.findViewById(R.id.ll_buttom);
				holder.hs_item = (LinearLayout) convertView.findViewById(R.id.hs_item);
				holder.produciton_pic = (SelectableRoundedImageView) convertView.findViewById(R.id.produciton_pic);
				holder.header_pic=(SelectableRoundedImageView)convertView.findViewById(R.id.header_pic);
				holder.tv_praise = (TextView) convertView.findViewById(R.id.tv_praise);
				holder.tv_read = (TextView) convertView.findViewById(R.id.tv_read);
				holder.img_praise=(ImageView) convertView.findViewById(R.id.img_praise);

				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// The cast applies before the division: a random value of 0.57 gives 5, then 5/4 = 1,
			// then style 2. Values 0–3 give style 1, 4–7 style 2 and 8–9 style 3.
			int buttomStyle=(int) (Math.random()*10)/4+1;
			if (buttomStyle==1){
				holder.ll_buttom.setBackground(getResources().getDrawable(R.drawable.shape_list_buttom1));
			}else if(buttomStyle==2){
				holder.ll_buttom.setBackground(getResources().getDrawable(R.drawable.shape_list_buttom2));
			}else if(buttomStyle==3){
				holder.ll_buttom.setBackground(getResources().getDrawable(R.drawable.shape_list_buttom3));
			}else if(buttomStyle==4){
				holder.ll_buttom.setBackground(getResources().getDrawable(R.drawable.shape_list_buttom4));
			}
			holder = (ViewHolder) convertView.getTag();
			// These tags are what the click listener reads to build the detail intent.
			holder.produciton_pic.setTag(Integer.valueOf(duitangInfo.getWorkId()));
			holder.tv_praise.setTag(duitangInfo.getWorkState());
			// Height is random from 500 to 799 px (0.25 gives 75 + 500 = 575), so the same row can
			// change height each time it is rebound.
			int picHeight=(int) (Math.random() * 300) + 500;
			holder.produciton_pic.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, picHeight));
			holder.tv_praise.setText(""+duitangInfo.getWorkLikeNum());
			holder.tv_read.setText(""+duitangInfo.getWorkBrowerNum());

			// The cover path is appended to the image host, and the large default image shows
			// while it loads or if it fails.
			Picasso.with(mContext).load(ConnectionManager.IMG_SERVER_HOST + duitangInfo.getWorkFaceImg())
					.placeholder(R.mipmap.icon_default_big)
					.error(R.mipmap.icon_default_big)
					.into(holder.produciton_pic);
			return convertView;
		}
		/**
		 * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
		 */
		public int dip2px(Context context, float dpValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
		}

		/**
		 * Inverse of dip2px with the same rounding: 5 px at density 1.5 gives 3.33 + 0.5, so 3 dp.
		 */
		public int px2dip(Context context, float pxValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (pxValue / scale + 0.5f);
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
			// Every item reports id 0.
			return 0;
		}

		/**
		 * Appends a page after the existing items without clearing them.
		 */
		public void addItemLast(List<ProductionsElement> datas) {
			mInfos.addAll(datas);
		}

		/**
		 * Replaces the whole contents: clears mInfos, then copies the given items in order.
		 */
		public void addItemTop(List<ProductionsElement> datas) {
			if (mInfos!=null){
				mInfos.clear();
			}
			for(ProductionsElement info : datas) {
				mInfos.add(info);
			}
		}

		class ViewHolder {
			LinearLayout ll_buttom;
			LinearLayout hs_item;
			SelectableRoundedImageView produciton_pic;
			SelectableRoundedImageView header_pic;
			TextView tv_pinglun;
			TextView tv_praise;
			TextView tv_down;
			TextView tv_read;
			TextView tv_work_createdate;
			ImageView img_praise;
		}

	}
	/**
	 * 1 means the next response replaces the list, 2 means it is appended; it is shared between
	 * the pull callbacks and both response handlers.
	 */
	private int type=1;
	/**
	 * Created on the activity's thread, so the delayed runnables below run on the UI thread.
	 */
	Handler handle = new Handler();
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		type=1;
		// After 200 ms this goes back to page 1 and fetches it. The spinner is stopped right after
		// sending, before any reply arrives. The time label uses a two-digit year and an unpadded
		// hour.
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				Date currenttime = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd H:mm:ss");
				String dateString = dateFormat.format(currenttime);
				currentPage=1;
				getDatas(1);
				listView.stopRefresh();
				listView.setRefreshTime(dateString);
			}
		}, 200);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		type=2;
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				Date currenttime = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd H:mm:ss");
				String dateString = dateFormat.format(currenttime);

				// Pre-increment: when page 1 is showing, this requests page 2, and the field stays
				// advanced whether or not the request succeeds.
				getDatas(++currentPage);
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}, 200);
	}
	@Override
	protected void onNetworkAction(int cmd, Response resp) {
		super.onNetworkAction(cmd, resp);
		switch (cmd){
			case 10158:
				ProductionListResponse response = (ProductionListResponse) resp;
				if (response.getSuccess()){
					if (response.getDatas().size()>0){
						if (type==1){
							mAdapter.addItemTop(response.getDatas());
							mAdapter.notifyDataSetChanged();
							listView.stopRefresh();
						}else if (type==2){
							listView.stopLoadMore();
							mAdapter.addItemLast(response.getDatas());
							mAdapter.notifyDataSetChanged();
						}
					}else {
						if (type==1){
							showToast("休息会暂时没有更新");
						}else if(type==2){
							showToast("没有更多数据了");
						}
					}
				}
				break;
		}
	}
}
