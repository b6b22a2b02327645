/*
 * Calendar screen that marks the days on which the signed-in user has works and lists the works of
 * a chosen day. On create it wires a month view and a week view to this activity, requests all
 * work dates once into hintMap, and loads today's works. The views then ask onHasRemind about each
 * day, and it answers from hintMap. Picking a date calls getWorkDat, which clears contentLayout
 * and, on a successful reply or a network error, rebuilds it in initWorkList. Both network
 * callbacks invalidate the views so the day markers repaint once data arrives.
 */
package com.obvanor.hi7.hi7client.ui.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bravobex.studio.net.okhttp.OkHttpUtils;
import com.bravobex.studio.net.okhttp.callback.StringCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;
import com.obvanor.hi7.hi7client.network.CommuConst;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ui.works.MypenBoxActivity2;
import com.obvanor.hi7.hi7client.view.widget.calendar.MonthView;
import com.obvanor.hi7.hi7client.view.widget.calendar.WeekView;
import com.obvanor.hi7.hi7client.view.widget.calendar.cons.DPMode;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 日历
 */
public class CalendarActivityNew extends SNavigationActivity implements MonthView.OnDateChangeListener,
        MonthView.OnDatePickedListener, MonthView.OnHasRemindListener, OnClickListener {

    /**
     * Works of the selected day, replaced by each successful getWorkDat reply; it is null before
     * the first one, and initWorkList treats null like an empty list.
     */
    private List<CalendarWorkBean> mCalendarWorkBeans;
    private MonthView monthView;
    private WeekView weekView;
    private TextView tv_title;
    private LinearLayout contentLayout;
    /**
     * Captured once in init; the first load and the Today button both use this same instant.
     */
    private Calendar now;
    /**
     * yyyy-MM-dd text of the day being shown; it is set before the request, so every row built
     * later carries this label.
     */
    private String selectDate;

    // 提示内容：日期 -> 作品编号
    private HashMap<String, Integer> hintMap = new HashMap<String, Integer>();

    /**
     * Pads to two digits, e.g. 3 becomes "03", so keys built in onHasRemind line up with the first
     * ten characters of server createDate values.
     */
    private Format mFormat = new DecimalFormat("00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendarnew);
        // init must run first, because getWorkDat uses now and contentLayout, which init assigns.
        init();
        getData();
        // Month and day are padded through mFormat (yyyy-MM-dd). Calendar.MONTH is zero-based,
        // hence the +1.
        getWorkDat(now.get(Calendar.YEAR) + "-" + mFormat.format(now.get(Calendar.MONTH) + 1) + "-" + mFormat.format(now.get(Calendar.DAY_OF_MONTH)));
    }

    private void init() {
        now = Calendar.getInstance();
        tv_title = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.tv_today).setOnClickListener(this);
        // The month is unpadded here, so month 3 shows as 3月, not 03月.
        tv_title.setText(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月");
        monthView = (MonthView) findViewById(R.id.month_calendar);
        weekView = (WeekView) findViewById(R.id.week_calendar);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        // setDate takes a one-based month, hence the +1 on the zero-based Calendar.MONTH.
        monthView.setDPMode(DPMode.SINGLE);
        monthView.setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        monthView.setFestivalDisplay(true);
        monthView.setTodayDisplay(true);
        monthView.setOnDateChangeListener(this);
        monthView.setOnDatePickedListener(this);
        monthView.setOnHasRemindListener(this);
        weekView.setDPMode(DPMode.SINGLE);
        weekView.setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        weekView.setFestivalDisplay(true);
        weekView.setTodayDisplay(true);
        // The week view gets no OnDateChangeListener, so only month-view paging updates the title.
        weekView.setOnDatePickedListener(this);
        weekView.setOnHasRemindListener(this);
        for (int i = 0; i < 20; i++) {
        }
    }

    // 获取天是否有作品接口
    private void getData() {
        // Fetches every date that has a work, in one request; each reply entry becomes a hintMap
        // key from its createDate, and when several works share a day the last one in the array
        // keeps its workId.
        OkHttpUtils
                .get()
                .url(ConnectionManager.SERVER_HOST + "/work/getDateOfMyWork.action")
                .addParams("STOKEN", CommuConst.token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network failure hintMap stays as it was, and the views still
                        // redraw.
                        refreshView();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d("response", "response = " + response);
                        JSONObject responseJson = JSONObject.parseObject(response);
                        boolean success = responseJson.getBoolean("success");
                        String msg = responseJson.getString("msg");
                        if (success) {
                            JSONArray resultJson = responseJson.getJSONArray("result");
                            for (int i = 0; i < resultJson.size(); i++) {
                                JSONObject workJson = resultJson.getJSONObject(i);
                                int workId = workJson.getIntValue("workId");
                                String date = workJson.getString("createDate");
                                if (!TextUtils.isEmpty(date)) {
                                    // Keeps the first ten characters, the year-month-day part, so
                                    // the key matches the form onHasRemind builds.
                                    date = date.substring(0, 10);
                                    hintMap.put(date, workId);
                                }
                            }
                        } else {
                            showToast(msg);
                        }
                        // Redraws after a failure message as well, so the views never wait on a
                        // stale draw.
                        refreshView();
                    }
                });
    }

    /**
     * Clears the list at once, then requests page 1 with size 100 for one day in yyyy-MM-dd form,
     * so at most 100 works are shown for that day.
     */
    private void getWorkDat(String createDate) {
        selectDate = createDate;
        contentLayout.removeAllViews();
        if (mCalendarWorkBeans != null) {
            // Emptying the old list here means a network error leads initWorkList to draw the
            // single empty row instead of the previous day's works.
            mCalendarWorkBeans.clear();
        }
        Log.d("date", "date = " + createDate);
        OkHttpUtils
                .get()
                .url(ConnectionManager.SERVER_HOST + "/work/getMyWorkOfDate.action")
                .addParams("STOKEN", CommuConst.token)
                .addParams("createDate", createDate)
                .addParams("pageNum", "1")
                .addParams("pageSize", "100")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        refreshView();
                        // The list was cleared before the request, so this builds the empty
                        // "create" row.
                        initWorkList();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d("response", "response = " + response);
                        JSONObject responseJson = JSONObject.parseObject(response);
                        boolean success = responseJson.getBoolean("success");
                        String msg = responseJson.getString("msg");
                        if (success) {
                            // The works array sits one level down, under result.result, not
                            // directly under result.
                            JSONArray resultJson = responseJson.getJSONObject("result").getJSONArray("result");
                            // Replaces the list object outright; no rows from an earlier day
                            // survive, because contentLayout was cleared before the request.
                            mCalendarWorkBeans = JSON.parseArray(resultJson.toString(), CalendarWorkBean.class);
                            initWorkList();
                        } else {
                            // In this branch initWorkList is not called, so the cleared layout
                            // stays empty apart from the toast.
                            showToast(msg);
                        }
                        refreshView();
                    }
                });
    }

    /**
     * Builds one row per work, or a single prompt row when there are none; every row shows
     * selectDate.
     */
    private void initWorkList() {
        if (mCalendarWorkBeans != null && mCalendarWorkBeans.size() > 0) {
            for (int i = 0; i < mCalendarWorkBeans.size(); i++) {
                View workView = View.inflate(this, R.layout.calendar_work, null);
                contentLayout.addView(workView);
                TextView tv_date = (TextView) workView.findViewById(R.id.tv_date);
                workView.findViewById(R.id.tv_tips).setVisibility(View.GONE);
                ImageView image = (ImageView) workView.findViewById(R.id.image);
                Button btn_add = (Button) workView.findViewById(R.id.btn_add);
                btn_add.setText("再来一篇");
                // The bean rides on the button's tag, so the click handler reads the work of its
                // own row rather than the loop index.
                btn_add.setTag(mCalendarWorkBeans.get(i));
                tv_date.setText(selectDate);

                ImageLoader.getInstance()
                        .displayImage(ConnectionManager.IMG_SERVER_HOST + mCalendarWorkBeans.get(i).workFaceImg, image);
                btn_add.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CalendarWorkBean bean = (CalendarWorkBean) view.getTag();
                        Intent intent = new Intent(CalendarActivityNew.this, MypenBoxActivity2.class);
                        intent.putExtra("tag", "create");
                        // workId goes out twice: as a String extra and inside the editor URL's
                        // query string, together with the session token and the server address.
                        intent.putExtra("workId", String.valueOf(bean.workId));
                        intent.putExtra("url", ConnectionManager.SERVER_HOST + "/plugin/index.html?workId=" + bean.workId + "&type=edit&" +
                                "STOKEN=" + CommuConst.token + "&mediaServerAddress=" + ConnectionManager.SERVER_HOST);
                        startActivity(intent);
                    }
                });
            }
        } else {// 添加一个空布局，记下今天值得纪念的故事
            // The empty row keeps its tips view visible, unlike work rows, which hide it.
            View workView = View.inflate(this, R.layout.calendar_work, null);
            contentLayout.addView(workView);
            TextView tv_date = (TextView) workView.findViewById(R.id.tv_date);
            Button btn_add = (Button) workView.findViewById(R.id.btn_add);
            tv_date.setText(selectDate);
            btn_add.setText("记下属于自己的精彩");
            btn_add.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalendarWorkBean tag = (CalendarWorkBean) view.getTag();
                    Intent intent = new Intent(CalendarActivityNew.this, MypenBoxActivity2.class);
                    intent.putExtra("tag", "create");
                    intent.putExtra("workId", "");
                    // An empty workId in the URL opens the editor without an existing work.
                    intent.putExtra("url", ConnectionManager.SERVER_HOST + "/plugin/index.html?workId=" + "" + "&type=edit&" +
                            "STOKEN=" + CommuConst.token + "&mediaServerAddress=" + ConnectionManager.SERVER_HOST);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Invalidating both views makes them repaint, so markers appear once hintMap or the list
     * changes.
     */
    private void refreshView() {
        monthView.invalidate();
        weekView.invalidate();
    }

    @Override
    public void onDateChange(int year, int month) {
        tv_title.setText(year + "年" + month + "月");
    }

    @Override
    public boolean onHasRemind(int year, int month, String date) {
        // A zero year or month, or an empty day string, returns false without any lookup.
        if (year != 0
                && month != 0
                && !TextUtils.isEmpty(date)) {
            // The day string must parse as an integer; e.g. month 3 and date "7" give a key ending
            // in "-03-07".
            String key = year + "-" + mFormat.format(month) + "-" + mFormat.format(Integer.parseInt(date));
            if (hintMap.containsKey(key)) {
                int info = hintMap.get(key);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDatePicked(String date) {
        try {
            // Picked dates arrive as yyyy.MM.dd and are re-emitted as yyyy-MM-dd; a parse failure
            // is caught and printed, and nothing loads.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
            Date choosedate = formatter.parse(date);
            // 根据时间获取作品
            getWorkDat(new SimpleDateFormat("yyyy-MM-dd").format(choosedate));
            // The request is asynchronous, so this runs before the reply and does not remove rows
            // added later by the callback.
            contentLayout.removeAllViews();
            for (int i = 0; i < 2; i++) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_today:
                // Moves both views back to the month of now without picking that day or reloading
                // its works.
                monthView.setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
                weekView.setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
                break;
        }
    }
}
