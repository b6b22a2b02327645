/*
 * Shows a month calendar above a vertical list of the user's works, grouped by the day they were
 * created. On start, one request fetches every date that has works, marks each on the calendar and
 * stores them in a sorted date list; a second request loads today's works. Tapping a day clears
 * the list and reloads it for that day. Pull-to-refresh prepends the works of the date one index
 * above the upper cursor, and scrolling to the bottom appends those of the date one index below
 * the lower cursor; both cursors index the shared date list. A busy flag keeps refresh and
 * load-more from starting while a work request is running, and the inner adapter draws each work
 * as a card, or a placeholder when a day has none.
 */
package com.obvanor.hi7.hi7client.ui.calendar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bravobex.studio.net.okhttp.OkHttpUtils;
import com.bravobex.studio.net.okhttp.callback.StringCallback;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;
import com.obvanor.hi7.hi7client.network.CommuConst;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ui.works.MypenBoxActivity2;
import com.obvanor.hi7.hi7client.ui.works.ShareThirdActivity;
import com.obvanor.hi7.hi7client.utils.DateUtil;
import com.obvanor.hi7.hi7client.utils.SelectableRoundedImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

/**
 * 日历模块
 */
public class CalendarActivityNew2 extends SNavigationActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "CalendarActivityNew2";

    private SwipeRefreshLayout swipe_container;
    private RecyclerView mRecyclerView;

    /**
     * Formats the title label as an abbreviated month plus year, using the device locale.
     */
    private SimpleDateFormat dateFormatForMonth;
    /**
     * The yyyy-MM-dd form is the common key: it is sent to the server, stored in
     * WorkDateBean.dateS and used for every date comparison in this class.
     */
    private SimpleDateFormat dateFormatForDate;
    /**
     * Set once in onCreate and never changed; it seeds the default date entry and the first work
     * request.
     */
    private String currentDate;       // 当前的日期

    private TextView tv_titleDate;

    private LvAdapter adapter;
    private ImageView iv_calendarController;
    private CompactCalendarView compactCalendarView;
    /**
     * Starts false, so the first toggle hides the calendar and shows the down arrow.
     */
    private boolean shouldShow;

    /**
     * Holds one entry per distinct day, kept ordered by Collections.sort. It mixes dates returned
     * by the server with synthetic entries flagged isMeAdd, which are added for days that have no
     * works.
     */
    private List<WorkDateBean> workDates = new ArrayList<>();
    /**
     * Assigned together with the two cursors whenever a day becomes the selected one.
     */
    private int selectDatePosition;
    /**
     * Index in workDates of the last date whose works were prepended by pull-to-refresh; the next
     * refresh requests index + 1.
     */
    private int upDatePosition;//向上移动 +1
    /**
     * Index in workDates of the last date whose works were appended by load-more; the next
     * load-more requests index - 1.
     */
    private int downDatePosition;//向下移动 -1
    /**
     * True from the moment getWorkDat sends a request until either of its callbacks runs.
     */
    private boolean isGetWork;

    /**
     * The adapter's rows in display order; each group of rows belongs to one date and is marked
     * with isFirst and isLast.
     */
    private List<CalendarWorkBean> mCalendarWorkBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendarnew2);
        dateFormatForMonth = new SimpleDateFormat("MMM-yyyy", Locale.getDefault());
        dateFormatForDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        currentDate = dateFormatForDate.format(new Date());

        // Views and the calendar are bound before the requests go out, because the asynchronous
        // callbacks write into the adapter, the refresh spinner and compactCalendarView.
        initView();
        initCalendar();
        getData();
        // Today's works are requested without waiting for getData. The responses can arrive in
        // either order; only getData sets the cursors, and an addType of 0 does not read them.
        getWorkDat(currentDate,0,false);
    }

    private void initView() {

        findViewById(R.id.iv_back).setOnClickListener(this);
        iv_calendarController = (ImageView) findViewById(R.id.iv_calendarController);
        tv_titleDate = (TextView) findViewById(R.id.tv_titleDate);
        tv_titleDate.setText(dateFormatForMonth.format(new Date()));
        iv_calendarController.setOnClickListener(this);
        tv_titleDate.setOnClickListener(this);

        swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipe_container.setOnRefreshListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new LvAdapter();
        mRecyclerView.setAdapter(adapter); // 设置适配器
        // Records the last visible position on each scroll. When scrolling stops with the final
        // row visible, the list loads more; for example, with 5 rows and last visible index 4, 4 +
        // 1 == 5 triggers loadMore.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            private int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    loadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * 日历初始化
     */
    private void initCalendar() {
        compactCalendarView = (CompactCalendarView) findViewById(R.id.compactcalendar_view);
        // Weeks are laid out starting on Sunday.
        compactCalendarView.setFirstDayOfWeek(Calendar.SUNDAY);
        compactCalendarView.setCurrentDayBackgroundColor(Color.parseColor("#1f2022"));
        compactCalendarView.setCurrentSelectedDayBackgroundColor(Color.argb(255, 248, 212, 85));
        compactCalendarView.invalidate();
        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // A day tap passes isClear as true, which empties the list and moves both cursors
                // to the tapped day before its works are fetched.
                getWorkDat(dateFormatForDate.format(dateClicked),0,true);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // A month swipe only updates the title; no data is loaded.
                tv_titleDate.setText(dateFormatForMonth.format(firstDayOfNewMonth));
            }
        });
    }

    private void getData(){
        // Runs once per screen. A network error is ignored, which leaves workDates empty, so
        // refresh and load-more then have nowhere to move.
        OkHttpUtils.get().url(ConnectionManager.SERVER_HOST + "/work/getDateOfMyWork.action").addParams("STOKEN", CommuConst.token).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                Log.d("response", "response = " + response);
                JSONObject responseJson = JSONObject.parseObject(response);
                if(null != responseJson){
                    String status = responseJson.getString("status");
                    String msg = responseJson.getString("msg");
                    // A status of "555555" is treated as an error that carries its message. Any
                    // other status falls through to the success flag.
                    if ("555555".equals(status)) {
                        showToast(msg);
                    } else {
                        boolean success = responseJson.getBoolean("success");
                        if (success) {
                            JSONArray resultJson = responseJson.getJSONArray("result");
                            // Entries are keyed by their yyyy-MM-dd string, so each day appears
                            // once; a later put for the same day replaces the earlier one.
                            HashMap<String, WorkDateBean> mapDates = new HashMap<>();

                            try {
                                //默认时间为当天
                                WorkDateBean beanDefault = new WorkDateBean();
                                beanDefault.dateS = currentDate;
                                beanDefault.isMeAdd = true;
                                beanDefault.date = DateUtil.stringToLong(beanDefault.dateS, "yyyy-MM-dd");
                                mapDates.put(beanDefault.dateS, beanDefault);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            for (int i = 0; i < resultJson.size(); i++) {
                                JSONObject workJson = resultJson.getJSONObject(i);
                                WorkDateBean bean = new WorkDateBean();
                                bean.workId = workJson.getIntValue("workId");
                                bean.dateS = workJson.getString("createDate");
                                if (!TextUtils.isEmpty(bean.dateS)) {
                                    try {
                                        // Keeps the first ten characters, which is the yyyy-MM-dd
                                        // part of a timestamp such as "yyyy-MM-dd HH:mm:ss".
                                        bean.dateS = bean.dateS.substring(0, 10);
                                        bean.date = DateUtil.stringToLong(bean.dateS, "yyyy-MM-dd");
                                        // Only dates that parse are stored; a ParseException just
                                        // skips that work.
                                        mapDates.put(bean.dateS, bean);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Adds one calendar dot per day, however many works fall on it.
                            // HashMap iteration order is arbitrary, which is why workDates is
                            // sorted afterwards.
                            for (Map.Entry<String, WorkDateBean> entry : mapDates.entrySet()) {
                                List<Event> events = Arrays.asList(new Event(Color.argb(255, 169, 68, 65), entry.getValue().date, "Event at " + new Date(entry.getValue().date)));
                                compactCalendarView.addEvents(events);
                                workDates.add(entry.getValue());
                            }

                            // Ordering comes from WorkDateBean's own comparison. The cursor
                            // arithmetic in refresh and loadMore relies on this order.
                            Collections.sort(workDates);
                            // Both cursors start at today, so the first refresh and load-more
                            // reach today's neighbours in the sorted list.
                            for (int i = 0; i < workDates.size(); i++) {
                                if (currentDate.equals(workDates.get(i).dateS)) {
                                    selectDatePosition = downDatePosition =  upDatePosition = i;
                                    break;
                                }
                            }
                        } else {
                            showToast(msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * @param addType 0 正常加入  1每次加一个 2每次减一个
     * @param isClear  是否需要清空页面的数据，选中日期不同的时候需要清空
     */
    private void getWorkDat(String createDate, int addType, boolean isClear){

        // The list is emptied and the cursors are repositioned before the request is sent, so the
        // screen goes blank immediately on a day change.
        if(isClear && null!= mCalendarWorkBeans){
            clearCalendarWorkList(createDate);
        }

        // Set before sending and reset in both callbacks, so refresh and load-more are refused
        // only while this request is in flight.
        isGetWork = true;

        Log.d("date" , "date = " + createDate);
        // Asks for one page of up to 100 works for the given day; no further pages are ever
        // requested.
        OkHttpUtils.get().url(ConnectionManager.SERVER_HOST + "/work/getMyWorkOfDate.action").addParams("STOKEN", CommuConst.token).addParams("createDate" ,createDate).addParams("pageNum","1").addParams("pageSize","100").build().execute(new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e) {
                // On failure only the flag and the spinner are reset, and the rows are left as
                // they were.
                isGetWork = false;
                if(null != swipe_container)
                    swipe_container.setRefreshing(false);
            }

            @Override
            public void onResponse(String response) {
                // The flag and spinner are reset before parsing, so a null body or an error status
                // still releases them.
                isGetWork = false;
                if(null != swipe_container)
                    swipe_container.setRefreshing(false);
                Log.d("response", "response = " + response);
                JSONObject responseJson = JSONObject.parseObject(response);
                if(null == responseJson){
                    return;
                }
                String status = responseJson.getString("status");
                String msg = responseJson.getString("msg");
                if("555555".equals(status)){
                    showToast(msg);
                }else{
                    boolean success = responseJson.getBoolean("success");
                    if(success){
                        // The payload is nested: an object under "result" that holds the work
                        // array under its own "result" key.
                        JSONObject jsonObject = responseJson.getJSONObject("result");
                        JSONArray resultJson = jsonObject.getJSONArray("result");
                        List<CalendarWorkBean> list = JSON.parseArray(resultJson.toString(), CalendarWorkBean.class);

                        // For a createDate shaped "yyyy-MM-dd HH:mm:ss", characters 11 to 15 are
                        // the HH:mm time. Null or shorter values leave createDate_hhmm unset.
                        for(int i = 0 ; i < list.size() ; i++){
                            if(null != list.get(i).createDate && list.get(i).createDate.length() > 16)
                            list.get(i).createDate_hhmm = list.get(i).createDate.substring(11,16);
                        }
                        // Each batch forms one date group: the first row shows the date header and
                        // the last row shows the add button. A single row gets both flags.
                        if(null != list && list.size() >0){
                            if(list.size() > 1){
                                list.get(0).isFirst = true;
                                list.get(list.size()-1).isLast = true;
                            }else{
                                list.get(0).isFirst = true;
                                list.get(0).isLast = true;
                            }

                            // addType 1 (refresh) prepends the batch and moves upDatePosition up
                            // by one. addType 2 (load-more) appends it and moves downDatePosition
                            // down by one. addType 0 appends it and leaves both cursors alone.
                            if(addType == 1){
                                upDatePosition++;
                                mCalendarWorkBeans.addAll(0,list);
                            }else if(addType == 2){
                                downDatePosition--;
                                mCalendarWorkBeans.addAll(list);
                            }else{
                                mCalendarWorkBeans.addAll(list);
                            }
                        }else{
                            // An empty day becomes one placeholder row carrying the requested
                            // date. It is appended at the end whatever addType is, and neither
                            // cursor moves on this path.
                            CalendarWorkBean b = new CalendarWorkBean();
                            b.isDefault = true;
                            b.isFirst = true;
                            b.createDate = createDate;
                            mCalendarWorkBeans.add(b);
                        }
                        // A full redraw is used because rows may have been inserted at the front.
                        adapter.notifyDataSetChanged();

                    }else{
                        showToast(msg);
                    }
                }
            }
        });
    }


    private void clearCalendarWorkList(String createDate) {
        // Clears the rows and redraws at once, so rows from the old day never sit beside the new
        // day's results.
        mCalendarWorkBeans.clear();
        adapter.notifyDataSetChanged();

        try {

            // Synthetic isMeAdd entries, such as the initial today entry or a previously tapped
            // empty day, are removed before the new day is located.
            for(int i = 0; i< workDates.size();i++){
                if(workDates.get(i).isMeAdd){
                    workDates.remove(i);
                }
            }
            boolean has = false;
            // If the tapped day is already a known date, all cursors jump to its index and the
            // method returns at once; has stays false only when no entry matched.
            for(int i = 0;i< workDates.size();i++){
                if(createDate.equals(workDates.get(i).dateS)){
                    has = true;
                    selectDatePosition = upDatePosition = downDatePosition = i;
                    return;
                }
            }
            if(!has){
                // Otherwise a synthetic entry for the tapped day is added and the list is
                // re-sorted, so the cursors point between its real neighbours. For example, if the
                // dates sort as A, B (new), C, the cursors become 1.
                WorkDateBean beanDefault = new WorkDateBean();
                beanDefault.dateS = createDate;
                beanDefault.date = DateUtil.stringToLong(beanDefault.dateS, "yyyy-MM-dd");
                beanDefault.isMeAdd = true;
                workDates.add(beanDefault);

                Collections.sort(workDates);
                for (int i = 0; i < workDates.size(); i++) {
                    if (createDate.equals(workDates.get(i).dateS)) {
                        selectDatePosition = upDatePosition = downDatePosition = i;
                        break;
                    }
                }

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }



    }

    @Override
    public void onRefresh() {
        refresh();
    }

    private void refresh(){
        // Needs both an idle state and a next index inside the list. For example, with 3 dates and
        // upDatePosition 2, 3 < 3 fails. In that case no request will stop the spinner, so the
        // else branch stops it.
        if(!isGetWork && (upDatePosition + 1 < workDates.size())){
            getWorkDat(workDates.get(upDatePosition + 1).dateS , 1 ,false);
        }else{
            swipe_container.setRefreshing(false);
        }
    }

    private void loadMore(){
        // Loads the previous index only while it is at least 0; with downDatePosition 0 the bottom
        // of the list simply stays as it is.
        if(!isGetWork && (downDatePosition - 1 >= 0)){
            getWorkDat(workDates.get(downDatePosition - 1).dateS , 2 ,false);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_titleDate:
            case R.id.iv_calendarController:
                // When shouldShow is true the calendar slides in with the up icon; otherwise it
                // slides out with the down icon. The flag is flipped after either branch.
                if (shouldShow) {
                    iv_calendarController.setImageResource(R.drawable.vote_up_pressed);
                    compactCalendarView.showCalendarWithAnimation();
                } else {
                    iv_calendarController.setImageResource(R.drawable.vote_down_pressed);
                    compactCalendarView.hideCalendarWithAnimation();
                }
                shouldShow = !shouldShow;
                break;
        }
    }


    /**
     * Binds mCalendarWorkBeans rows to one item layout, styling it either as a work card or as an
     * empty-day placeholder depending on isDefault.
     */
    class LvAdapter extends RecyclerView.Adapter<LvAdapter.ViewHolder> {

        private LinearLayout.LayoutParams params;
        private LinearLayout.LayoutParams paramsDefault;
        private RelativeLayout.LayoutParams paramsTag1;
        private RelativeLayout.LayoutParams paramsTag2;
        private RelativeLayout.LayoutParams paramsTag3;
        private LinearLayout.LayoutParams paramsTips;

        /**
         * Backgrounds for tags longer than two characters (bgs_r) and for shorter ones (bgs_c).
         * Each array pairs by index with the colour array of the same suffix, and all four arrays
         * have five entries.
         */
        private int[] bgs_r = new int[]{R.mipmap.liebiao_guanyin, R.mipmap.liebiao_guanyin2, R.mipmap.liebiao_guanyin3, R.mipmap.liebiao_guanyin4, R.mipmap.liebiao_guanyin5};
        private int[] bgs_c = new int[]{R.mipmap.liebiao_yinzhang, R.mipmap.liebiao_yinzhang2, R.mipmap.liebiao_yinzhang3, R.mipmap.liebiao_yinzhang4, R.mipmap.liebiao_yinzhang5};

        private int[] color_r = new int[]{
                Color.parseColor("#9a0d19"), Color.parseColor("#526734"),
                Color.parseColor("#ffdc35"), Color.parseColor("#c74a14"), Color.parseColor("#264e70")};

        private int[] color_c = new int[]{
                Color.parseColor("#f9d111"), Color.parseColor("#1a3562"),
                Color.parseColor("#1b0a62"), Color.parseColor("#ca470f"), Color.parseColor("#344e0f")};


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int w = getResources().getDimensionPixelSize(R.dimen.work_image_width);
            int h = getResources().getDimensionPixelSize(R.dimen.work_image_height);
            params = new LinearLayout.LayoutParams(w, h);
            paramsTips = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsDefault = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsTag1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsTag2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsTag3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            View view = View.inflate(getApplicationContext(), R.layout.calendar_work, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Holders are recycled, so both branches set the visibility and sizing of the same
            // views, rather than relying on what an earlier bind left behind.
            final CalendarWorkBean bean = mCalendarWorkBeans.get(position);
            holder.tv_date.setText(bean.createDate);
            // For a real work, the card uses the fixed image size and loads the cover from the
            // image server. The header shows only on the first row of a date group, and the add
            // button only on the last.
            if(!bean.isDefault){
                holder.image.setBorderWidthDP(0.5f);
                holder.image.setLayoutParams(params);
                holder.tv_tips.setLayoutParams(paramsTips);
                ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + bean.workFaceImg, holder.image);
                holder.btn_add.setText("再来一篇");
                holder.tv_read.setText(bean.workBrowerNum + "");
                holder.tv_praise.setText(bean.workLikeNum + "");
                holder.tv_tips.setText(bean.createDate_hhmm);
                holder.tv_tips.setGravity(Gravity.RIGHT);
                holder.ll_header.setVisibility(View.GONE);
                holder.btn_add.setVisibility(View.GONE);
                holder.rl_iamge_buttom.setVisibility(View.VISIBLE);
                if (bean.isFirst) {
                    holder.ll_header.setVisibility(View.VISIBLE);
                }
                if (bean.isLast) {
                    holder.btn_add.setVisibility(View.VISIBLE);
                }
                holder.iv_share.setTag(bean);
                holder.iv_share.setOnClickListener(mOnClickListener);
                initTags(holder, bean);

            }else{
                // The placeholder turns the border off, uses wrap-content sizing, hides the tags
                // and the bottom bar, and shows the header, a no-record message and the add
                // button.
                holder.image.setBorderWidthDP(0f);
                holder.tv_tips.setLayoutParams(paramsDefault);
                holder.image.setLayoutParams(paramsDefault);
                holder.ll_header.setVisibility(View.VISIBLE);
                holder.rl_iamge_buttom.setVisibility(View.GONE);
                holder.tv_tag1.setVisibility(View.GONE);
                holder.tv_tag2.setVisibility(View.GONE);
                holder.tv_tag3.setVisibility(View.GONE);
                holder.btn_add.setVisibility(View.VISIBLE);
                holder.tv_tips.setText("今天还没有记录哦~");
                holder.tv_tips.setGravity(Gravity.CENTER_HORIZONTAL);
                holder.image.setImageResource(R.mipmap.icon_no_work);
                holder.btn_add.setText("记下属于自己的精彩");


            }


            // The add button always opens the editor with an empty workId, which starts a new work
            // rather than editing an existing one.
            holder.btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CalendarActivityNew2.this, MypenBoxActivity2.class);
                    intent.putExtra("tag", "create");
                    intent.putExtra("workId", "");
                    intent.putExtra("url", ConnectionManager.SERVER_HOST + "/plugin/index.html?workId=&type=edit&STOKEN=" + CommuConst.token + "&mediaServerAddress=" + ConnectionManager.SERVER_HOST);
                    startActivity(intent);
                }
            });
            // Only rows with a positive workId get an image click that opens the editor for that
            // work. Placeholders built in getWorkDat never set workId.
            if(bean.workId > 0){

                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CalendarActivityNew2.this, MypenBoxActivity2.class);
                        intent.putExtra("tag", "create");
                        intent.putExtra("workId", String.valueOf(bean.workId));
                        intent.putExtra("url", ConnectionManager.SERVER_HOST + "/plugin/index.html?workId="+bean.workId+"&type=edit&STOKEN=" + CommuConst.token + "&mediaServerAddress=" + ConnectionManager.SERVER_HOST);
                        startActivity(intent);
                    }
                });
            }
        }

        /**
         * Handles up to three tags (workTag, workTag1, workTag2) the same way; an empty tag hides
         * its view.
         */
        private void initTags(ViewHolder holder, CalendarWorkBean bean) {
            if (!TextUtils.isEmpty(bean.workTag)) {
                holder.tv_tag1.setVisibility(View.VISIBLE);
                int index = 0;
                // Tags longer than two characters use the bgs_r and color_r set, and the rest use
                // the bgs_c and color_c set. One random index in 0..4 picks both background and
                // text colour, so each pair stays matched.
                if(bean.workTag.length() > 2){
                    index = (int) (Math.random() * bgs_r.length);
                    holder.tv_tag1.setBackgroundResource(bgs_r[index]);
                    holder.tv_tag1.setTextColor(color_r[index]);
                }else{
                    index = (int) (Math.random() * bgs_c.length);
                    holder.tv_tag1.setBackgroundResource(bgs_c[index]);
                    holder.tv_tag1.setTextColor(color_c[index]);
                }
                // Chooses a random top-left margin that keeps the tag inside ll_content. For
                // example, content 300 px wide and a tag 80 px wide give x in 0..219. Views that
                // have not been laid out yet report width 0.
                int x = (int) (Math.random() * (holder.ll_content.getWidth() - holder.tv_tag1.getWidth()));
                int y = (int) (Math.random() * (holder.ll_content.getHeight() - holder.tv_tag1.getHeight()));
                paramsTag1.setMargins(x, y, 0, 0);
                holder.tv_tag1.setLayoutParams(paramsTag1);


            } else {
                holder.tv_tag1.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(bean.workTag1)) {
                holder.tv_tag2.setVisibility(View.VISIBLE);
                int index = 0;
                if(bean.workTag1.length() > 2){
                    index = (int) (Math.random() * bgs_r.length);
                    holder.tv_tag2.setBackgroundResource(bgs_r[index]);
                    holder.tv_tag2.setTextColor(color_r[index]);
                }else{
                    index = (int) (Math.random() * bgs_c.length);
                    holder.tv_tag2.setBackgroundResource(bgs_c[index]);
                    holder.tv_tag2.setTextColor(color_c[index]);
                }
                int x = (int) (Math.random() * (holder.ll_content.getWidth() - holder.tv_tag2.getWidth()));
                int y = (int) (Math.random() * (holder.ll_content.getHeight() - holder.tv_tag2.getHeight()));
                paramsTag2.setMargins(x, y, 0, 0);
                holder.tv_tag2.setLayoutParams(paramsTag2);
            } else {
                holder.tv_tag2.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(bean.workTag2)) {
                holder.tv_tag3.setVisibility(View.VISIBLE);
                int index = 0;
                if(bean.workTag2.length() > 2){
                    index = (int) (Math.random() * bgs_r.length);
                    holder.tv_tag3.setBackgroundResource(bgs_r[index]);
                    holder.tv_tag3.setTextColor(color_r[index]);
                }else{
                    index = (int) (Math.random() * bgs_c.length);
                    holder.tv_tag3.setBackgroundResource(bgs_c[index]);
                    holder.tv_tag3.setTextColor(color_c[index]);
                }
                int x = (int) (Math.random() * (holder.ll_content.getWidth() - holder.tv_tag3.getWidth()));
                int y = (int) (Math.random() * (holder.ll_content.getHeight() - holder.tv_tag3.getHeight()));
                paramsTag3.setMargins(x, y, 0, 0);
                holder.tv_tag3.setLayoutParams(paramsTag3);
            } else {
                holder.tv_tag3.setVisibility(View.GONE);
            }
        }


        /**
         * One listener shared by every row. The row's bean travels in the view tag set during
         * binding, and its workId builds the share page URL.
         */
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != view.getTag() && view.getTag() instanceof CalendarWorkBean){
                    CalendarWorkBean bean = (CalendarWorkBean)view.getTag();
                    Intent intent = new Intent(CalendarActivityNew2.this, ShareThirdActivity.class);
                    intent.putExtra("url" ,ConnectionManager.SERVER_HOST + "/plugin/share.html?workId=" + bean.workId +"&type=share&STOKEN=" + CommuConst.token);
                    startActivity(intent);
                }
            }
        };

        @Override
        public int getItemCount() {
            // Counts every row, including placeholder rows.
            return mCalendarWorkBeans == null ? 0 : mCalendarWorkBeans.size();
        }

        @Override
        public long getItemId(int i) {
            // Returns 0 for every position.
            return 0;
        }

        // 这个类缓存条目中需要的所有组件的对象
        class ViewHolder extends RecyclerView.ViewHolder {

            public TextView tv_praise;
            public TextView tv_read;
            public TextView tv_tips;
            public TextView tv_date;
            public TextView tv_tag1;
            public TextView tv_tag2;
            public TextView tv_tag3;
            public SelectableRoundedImageView image;
            public Button btn_add;
            public View ll_header;
            /**
             * The bottom bar of a work card; it is shown for works and hidden for placeholders.
             */
            public View rl_iamge_buttom;
            public View iv_share;
            /**
             * The area inside which initTags scatters the tag views at random margins.
             */
            public View ll_content;

            /**
             * Each view is looked up once here, so binding a row does not search the view tree
             * again.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                tv_praise = (TextView) itemView.findViewById(R.id.tv_praise);
                tv_read = (TextView) itemView.findViewById(R.id.tv_read);
                tv_tips = (TextView) itemView.findViewById(R.id.tv_tips);
                tv_date = (TextView) itemView.findViewById(R.id.tv_date);
                tv_tag1 = (TextView) itemView.findViewById(R.id.tv_tag1);
                tv_tag2 = (TextView) itemView.findViewById(R.id.tv_tag2);
                tv_tag3 = (TextView) itemView.findViewById(R.id.tv_tag3);
                image = (SelectableRoundedImageView) itemView.findViewById(R.id.image);
                btn_add = (Button) itemView.findViewById(R.id.btn_add);
                ll_header = itemView.findViewById(R.id.ll_header);
                rl_iamge_buttom = itemView.findViewById(R.id.rl_iamge_buttom);
                iv_share = itemView.findViewById(R.id.iv_share);
                ll_content = itemView.findViewById(R.id.ll_content);

            }
        }

    }




}
