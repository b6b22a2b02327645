/*
 * Shows public works from the server as a paged, staggered list with pull-to-refresh and
 * load-more, and opens a work's detail page or a tag's work list on tap. onCreateView builds the
 * list and adapter, then asks for page 1. Each pull handler waits briefly and calls getDatas, and
 * MyStringCallback parses the JSON reply and either replaces or appends the adapter's rows. The
 * fields type and currentPage are shared between the pull handlers and the callback: type chooses
 * replace or append, and currentPage is stepped back when a load-more fails.
 */
package com.obvanor.hi7.hi7client.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bravobex.studio.net.okhttp.OkHttpUtils;
import com.bravobex.studio.net.okhttp.callback.StringCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.MyProductionListAdapter;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ui.elements.ProductionsElement;
import com.obvanor.hi7.hi7client.ui.works.MyWordDetailActivity;
import com.obvanor.hi7.hi7client.ui.works.MyWorkListActivity;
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

/**
 * Acts as its own pull listener, so the list calls onRefresh and onLoadMore on this fragment.
 */
public class HaichangFragmentNew extends Fragment implements
		ImageListView.IXListViewListener {

	private SNSApplication mApp;
	private ImageFetcher mImageFetcher;
	private MyProductionListAdapter adapter;
	/**
	 * Holds only the most recently parsed page; the adapter copies its items into mInfos.
	 */
	ArrayList<ProductionsElement> datas;
	/**
	 * The rows the adapter draws; StaggeredAdapter's constructor creates it, so it is null until
	 * initView has run.
	 */
	private LinkedList<ProductionsElement> mInfos;

	/**
	 * One-based page number sent as pageNum; onLoadMore increments it before the request, and a
	 * failed load-more decrements it again.
	 */
	int currentPage = 1;
	int pageSize = 10;
	/**
	 * 1 marks the pending load as a refresh (replace rows), 2 as a load-more (append rows); the
	 * callback reads it when the reply arrives, not when the request was sent.
	 */
	private int type = 1;
	/**
	 * Built with the no-argument constructor, so posted runnables run on the looper of the thread
	 * that creates the fragment.
	 */
	Handler handle = new Handler();

	/**
	 * 初始化控件
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contextView = inflater.inflate(
				R.layout.fragment_haicahng_list_new, container, false);
		// Must come before getDatas, because the callback writes into mAdapter and mInfos, which
		// initView creates.
		initView(contextView);
		getDatas(1);
		return contextView;
	}

	private ImageListView listView;

	public void initView(View v) {

		listView = (ImageListView) v.findViewById(R.id.lv);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// The adapter constructor also creates mInfos and configures the global ImageLoader.
		mAdapter = new StaggeredAdapter(getActivity(), listView);
		mImageFetcher = new ImageFetcher(getActivity(), 300);
		mImageFetcher.setLoadingImage(R.mipmap.icon_default_big);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				ImageView im = (ImageView) view
						.findViewById(R.id.produciton_pic);
				TextView tv_praise = (TextView) view
						.findViewById(R.id.tv_praise);
				// Both tags are set per row in StaggeredAdapter.getView: the picture carries the
				// work id and the praise text carries the work state.
				String workId = im.getTag().toString();
				String workState = tv_praise.getTag().toString();
				Intent intent = new Intent(getActivity(),
						MyWordDetailActivity.class);
				intent.putExtra("tag", "haichang");
				intent.putExtra("url", ConnectionManager.SERVER_HOST
						+ "/plugin/work.html?workId=" + workId);
				intent.putExtra("workId", workId);
				intent.putExtra("workState", workState);

				startActivity(intent);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private StaggeredAdapter mAdapter;

	private void getDatas(int currentPage) {
		// Asynchronous GET whose reply goes to MyStringCallback; for page 3 the query is
		// pageSize=10&pageNum=3.
		OkHttpUtils.get()
				.url(ConnectionManager.SERVER_HOST
						+ "/work/getPublicWork.action")
				.addParams("pageSize", "" + pageSize)
				.addParams("pageNum", "" + currentPage)
				.build()
				.execute(new MyStringCallback());
	}

	public class MyStringCallback extends StringCallback {
		@Override
		public void onError(Call call, Exception e) {
			// Reverses the increment made by onLoadMore, so the next pull asks for the same page
			// again; a failed page 3 leaves currentPage at 2.
			if (type == 2) {
				currentPage--;
			}
			// With the fragment detached there is no context for the Toast, so the error is
			// dropped.
			if (getActivity() == null) {
				return;
			}
			Toast.makeText(getActivity(), e.toString() + "错误", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onResponse(String response) {
			if (getActivity() == null) {
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(response);

				// Expects {"success":bool,"result":{"result":[...]},"msg":...}; a missing key
				// throws JSONException and lands in the catch below.
				if (jsonObject.getBoolean("success")) {
					datas = new ArrayList<ProductionsElement>();
					JSONArray jsonArray = jsonObject.getJSONObject("result")
							.getJSONArray("result");
					// fastjson maps each array element onto ProductionsElement by property name.
					datas = (ArrayList<ProductionsElement>) JSON.parseArray(
							jsonArray.toString(), ProductionsElement.class);
					if (datas.size() > 0) {
						// A refresh replaces every row through addItemTop and then hides the
						// refresh header.
						if (type == 1) {
							mAdapter.addItemTop(datas);
							mAdapter.notifyDataSetChanged();
							listView.stopRefresh();
						} else if (type == 2) {
							// A load-more hides the footer and appends the page after the existing
							// rows.
							listView.stopLoadMore();
							mAdapter.addItemLast(datas);
							mAdapter.notifyDataSetChanged();
						}
					} else {
						// An empty page leaves the current rows untouched; only the message
						// differs by type.
						if (type == 1) {
							Toast.makeText(getActivity(), "休息会暂时没有更新",
									Toast.LENGTH_SHORT).show();
						} else if (type == 2) {
							Toast.makeText(getActivity(), "没有更多数据了",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// Same rollback as in onError, so a rejected load-more can be retried for the
					// same page.
					if (type == 2) {
						currentPage--;
					}
					Toast.makeText(getActivity(), jsonObject.getString("msg"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// Malformed JSON is only logged: rows, currentPage and the refresh or load-more
				// indicators stay as they were.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh() {
		type = 1;
		// After 200 ms the runnable resets paging to page 1, sends the request and stamps the
		// header with the current time.
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				Date currenttime = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yy-MM-dd H:mm:ss");
				String dateString = dateFormat.format(currenttime);
				// 获取当前页数据
				currentPage = 1;
				getDatas(1);
				// Runs as soon as the request is sent, so the header closes before the reply
				// arrives.
				listView.stopRefresh();
				listView.setRefreshTime(dateString);
			}
		}, 200);
	}

	@Override
	public void onLoadMore() {
		type = 2;
		// After 200 ms the runnable advances currentPage and requests that page, for example from
		// 1 to 2.
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				Date currenttime = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yy-MM-dd H:mm:ss");
				String dateString = dateFormat.format(currenttime);
				// 获取下一页数据
				getDatas(++currentPage);
				// Both indicators close before the reply arrives; onResponse calls stopLoadMore
				// again when rows come back.
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}, 200);
	}

	/**
	 * Draws mInfos as rows with randomized picture height, bottom background and tag look and
	 * position.
	 */
	public class StaggeredAdapter extends BaseAdapter {

		LinearLayout.LayoutParams params;
		LinearLayout.LayoutParams paramsDefault;
		LinearLayout.LayoutParams paramsTips;
		RelativeLayout.LayoutParams paramsTag1;
		RelativeLayout.LayoutParams paramsTag2;
		RelativeLayout.LayoutParams paramsTag3;

		private Context mContext;
		private ImageListView mListView;
		ImageLoader imageLoader;
		private DisplayImageOptions options;

		/**
		 * Besides storing its arguments, creates the shared mInfos list that the fragment's
		 * callback fills.
		 */
		public StaggeredAdapter(Context context, ImageListView pla) {
			mContext = context;
			mInfos = new LinkedList<ProductionsElement>();
			mListView = pla;
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.cacheInMemory().cacheOnDisc().build();
			// Sets up the process-wide ImageLoader singleton with memory and disk caching,
			// newest-first task order and a thread priority two below normal.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context).defaultDisplayImageOptions(defaultOptions)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.tasksProcessingOrder(QueueProcessingType.LIFO).build();
			ImageLoader.getInstance().init(config);

			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.mipmap.icon)
					.showImageOnFail(R.mipmap.icon).cacheInMemory(true).build();
		}

		/**
		 * Parallel arrays: bgs_r with color_r style tags longer than two characters, bgs_c with
		 * color_c style the rest; one random index reads both arrays, so each pair must keep the
		 * same length and order.
		 */
		int[] bgs_r = { R.mipmap.liebiao_guanyin,
				R.mipmap.liebiao_guanyin2, R.mipmap.liebiao_guanyin3,
				R.mipmap.liebiao_guanyin4, R.mipmap.liebiao_guanyin5 };
		int[] bgs_c = { R.mipmap.liebiao_yinzhang,
				R.mipmap.liebiao_yinzhang2, R.mipmap.liebiao_yinzhang3,
				R.mipmap.liebiao_yinzhang4, R.mipmap.liebiao_yinzhang5 };
		int[] color_r = { Color.parseColor("#9a0d19"),
				Color.parseColor("#526734"), Color.parseColor("#ffdc35"),
				Color.parseColor("#c74a14"), Color.parseColor("#264e70") };
		int[] color_c = { Color.parseColor("#f9d111"),
				Color.parseColor("#1a3562"), Color.parseColor("#1b0a62"),
				Color.parseColor("#ca470f"), Color.parseColor("#344e0f") };

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Fetched before the recycling check, so the data is ready for both new and reused
			// rows.
			final ProductionsElement duitangInfo = mInfos.get(position);

			// Inflates and caches the child views only for a new row; a recycled row reuses the
			// ViewHolder kept in its tag.
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.item_production_list_new, null);
				ViewHolder holder = new ViewHolder();
				holder.ll_buttom = (LinearLayout) convertView
						.findViewById(R.id.ll_buttom);
				holder.hs_item = (LinearLayout) convertView
						.findViewById(R.id.hs_item);
				holder.produciton_pic = (ImageView) convertView
						.findViewById(R.id.produciton_pic);
				holder.tv_praise = (TextView) convertView
						.findViewById(R.id.tv_praise);
				holder.tv_read = (TextView) convertView
						.findViewById(R.id.tv_read);
				holder.img_praise = (ImageView) convertView
						.findViewById(R.id.img_praise);
				holder.tv_tag1 = (TextView) convertView
						.findViewById(R.id.tv_tag1);
				holder.tv_tag2 = (TextView) convertView
						.findViewById(R.id.tv_tag2);
				holder.tv_tag3 = (TextView) convertView
						.findViewById(R.id.tv_tag3);
				// Uses the same id as ll_buttom, so both fields point to one view; initTags uses
				// its size as the area where tags are placed.
				holder.ll_content = convertView.findViewById(R.id.ll_buttom);
				convertView.setTag(holder);
			}

			int w = getResources().getDimensionPixelSize(
					R.dimen.work_image_width);
			int h = getResources().getDimensionPixelSize(
					R.dimen.work_image_height);
			params = new LinearLayout.LayoutParams(w, h);
			paramsTips = new LinearLayout.LayoutParams(w,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsDefault = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// New objects on every call because initTags changes their margins; one shared
			// instance would move the tags of other rows too.
			paramsTag1 = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsTag2 = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsTag3 = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			final ViewHolder holder = (ViewHolder) convertView.getTag();

			// The cast gives 0–9, and integer division by 4 maps 0–3 to 1, 4–7 to 2 and 8–9 to 3,
			// so dd is 1, 2 or 3 with weights 4:4:2.
			int dd = ((int) (Math.random() * 10)) / 4 + 1;
			if (dd == 1) {
				holder.ll_buttom.setBackground(getResources().getDrawable(
						R.drawable.shape_list_buttom1));
			} else if (dd == 2) {
				holder.ll_buttom.setBackground(getResources().getDrawable(
						R.drawable.shape_list_buttom2));
			} else if (dd == 3) {
				holder.ll_buttom.setBackground(getResources().getDrawable(
						R.drawable.shape_list_buttom3));
			} else if (dd == 4) {
				holder.ll_buttom.setBackground(getResources().getDrawable(
						R.drawable.shape_list_buttom4));
			}

			initTags(holder, duitangInfo);
			// Read back by the item click listener in initView to build the detail intent.
			holder.produciton_pic.setTag(Integer.valueOf(duitangInfo.getWorkId()));
			holder.tv_praise.setTag(duitangInfo.getWorkState());

			// 设置image高度
			int hh = (int) (Math.random() * 300) + 500;
			// hh falls between 500 and 799 pixels; the uneven heights give the staggered look.
			holder.produciton_pic.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, hh));
			// Copied into finals so each click listener opens MyWorkListActivity with the tag text
			// of this row.
			final String workTag1 = duitangInfo.getWorkTag();
			final String workTag2 = duitangInfo.getWorkTag1();
			final String workTag3 = duitangInfo.getWorkTag2();
			holder.tv_tag1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							MyWorkListActivity.class);
					intent.putExtra("workTag", workTag1);
					startActivity(intent);
				}
			});
			holder.tv_tag2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							MyWorkListActivity.class);
					intent.putExtra("workTag", workTag2);
					startActivity(intent);
				}
			});
			holder.tv_tag3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							MyWorkListActivity.class);
					intent.putExtra("workTag", workTag3);
					startActivity(intent);
				}
			});
			// Concatenating with "" produces a String, so the String form of setText is used.
			holder.tv_praise.setText(duitangInfo.getWorkLikeNum() + "");
			holder.tv_read.setText(duitangInfo.getWorkBrowerNum() + "");
			// The image path is appended to IMG_SERVER_HOST; Picasso shows icon_default_big while
			// loading and on failure.
			Picasso.with(mContext)
					.load(ConnectionManager.IMG_SERVER_HOST
							+ duitangInfo.getWorkFaceImg())
					.placeholder(R.mipmap.icon_default_big)
					.error(R.mipmap.icon_default_big)
					.into(holder.produciton_pic);
			return convertView;
		}

		class ViewHolder {
			LinearLayout hs_item;
			LinearLayout ll_buttom;
			View ll_content;
			ImageView produciton_pic;
			ImageView img_praise;
			TextView tv_read;
			TextView tv_worktag;
			TextView tv_praise;
			public TextView tv_tag1;
			public TextView tv_tag2;
			public TextView tv_tag3;
		}

		/**
		 * tag 1,2,3
		 */
		private void initTags(ViewHolder holder, ProductionsElement bean) {
			// Each of the three tags is shown only when its text is non-empty and is set to GONE
			// otherwise, so a recycled row never keeps an old tag.
			String workTag = bean.getWorkTag();
			String workTag1 = bean.getWorkTag1();
			String workTag2 = bean.getWorkTag2();
			// 1
			if (!TextUtils.isEmpty(workTag)) {
				holder.tv_tag1.setVisibility(View.VISIBLE);
				int color = 0;
				// Tags longer than two characters take the bgs_r style, shorter ones the bgs_c
				// style; the index is random in 0–4.
				if (bean.getWorkTag().length() > 2) {
					color = (int) (Math.random() * bgs_r.length);
					holder.tv_tag1.setBackgroundResource(bgs_r[color]);
					holder.tv_tag1.setTextColor(color_r[color]);
				} else {
					color = (int) (Math.random() * bgs_c.length);
					holder.tv_tag1.setBackgroundResource(bgs_c[color]);
					holder.tv_tag1.setTextColor(color_c[color]);
				}
				// 距离左距离， (浮动区域-标签的宽度)*随机百分比
				int x = (int) (Math.random() * (holder.ll_content.getWidth() - holder.tv_tag1
						.getWidth()));
				// Widths and heights come from the last layout pass and are 0 for views not yet
				// laid out; with an area 400 px wide and a tag 120 px wide, x falls in 0–279.
				int y = (int) (Math.random() * (holder.ll_content.getHeight() - holder.tv_tag1
						.getHeight()));// 上距离
				// Only the left and top margins are set; the tag keeps its wrap-content size.
				paramsTag1.setMargins(x, y, 0, 0);
				holder.tv_tag1.setLayoutParams(paramsTag1);
				holder.tv_tag1.setText(workTag);
			} else {
				holder.tv_tag1.setVisibility(View.GONE);
			}

			// 2
			if (!TextUtils.isEmpty(workTag1)) {
				holder.tv_tag2.setVisibility(View.VISIBLE);
				int color = 0;
				// Same placement and styling as the first tag, applied to workTag1.
				if (bean.getWorkTag1().length() > 2) {
					color = (int) (Math.random() * bgs_r.length);
					holder.tv_tag2.setBackgroundResource(bgs_r[color]);
					holder.tv_tag2.setTextColor(color_r[color]);
				} else {
					color = (int) (Math.random() * bgs_c.length);
					holder.tv_tag2.setBackgroundResource(bgs_c[color]);
					holder.tv_tag2.setTextColor(color_c[color]);
				}
				// 距离左距离， (浮动区域-标签的宽度)*随机百分比
				int x = (int) (Math.random() * (holder.ll_content.getWidth() - holder.tv_tag2
						.getWidth()));
				int y = (int) (Math.random() * (holder.ll_content.getHeight() - holder.tv_tag2
						.getHeight()));// 上距离
				paramsTag2.setMargins(x, y, 0, 0);
				holder.tv_tag2.setLayoutParams(paramsTag2);
				holder.tv_tag2.setText(workTag1);
			} else {
				holder.tv_tag2.setVisibility(View.GONE);
			}

			// 3
			if (!TextUtils.isEmpty(workTag2)) {
				holder.tv_tag3.setVisibility(View.VISIBLE);
				int color = 0;
				// Same as above, applied to workTag2.
				if (bean.getWorkTag2().length() > 2) {
					color = (int) (Math.random() * bgs_r.length);
					holder.tv_tag3.setBackgroundResource(bgs_r[color]);
					holder.tv_tag3.setTextColor(color_r[color]);
				} else {
					color = (int) (Math.random() * bgs_c.length);
					holder.tv_tag3.setBackgroundResource(bgs_c[color]);
					holder.tv_tag3.setTextColor(color_c[color]);
				}
				// 距离左距离， (浮动区域-标签的宽度)*随机百分比
				int x = (int) (Math.random() * (holder.ll_content.getWidth() - holder.tv_tag3
						.getWidth()));
				int y = (int) (Math.random() * (holder.ll_content.getHeight() - holder.tv_tag3
						.getHeight()));// 上距离
				paramsTag3.setMargins(x, y, 0, 0);
				holder.tv_tag3.setLayoutParams(paramsTag3);
				holder.tv_tag3.setText(workTag2);
			} else {
				holder.tv_tag3.setVisibility(View.GONE);
			}
		}

		/**
		 * dp和pixel相互转换
		 */
		public int dip2px(Context context, float dpValue) {
			// Rounds to the nearest pixel: at density 1.5, 3 dp gives 4.5 + 0.5 = 5.
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
		}

		public int px2dip(Context context, float pxValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			// Inverse of dip2px: at density 1.5, 30 px gives 20 + 0.5, which truncates to 20.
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
		public long getItemId(int arg0) {
			// Every row reports id 0; the click listener reads view tags instead of the id.
			return 0;
		}

		public void addItemLast(List<ProductionsElement> datas) {
			// Keeps the existing rows and adds the new page after them.
			mInfos.addAll(datas);
		}

		public void addItemTop(List<ProductionsElement> datas) {
			// Replaces the contents: clears the old rows, then copies the new page in order.
			if (mInfos != null) {
				mInfos.clear();
			}
			for (ProductionsElement info : datas) {
				mInfos.add(info);
			}
		}

	}
}
