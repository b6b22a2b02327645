/*
 * Shows one published warrant, chosen by the wpId intent extra, with the people who answered it
 * listed below. onCreate builds a ListView with two header views and then requests the detail. The
 * response is parsed in a background task into the warrantDetail, openedUsers and lastOpenedUser
 * fields. Afterwards bindWarrant fills the header and a WarrantDetailAdapter fills the list. While
 * the screen is open it listens on EventBus for WarrantEvent messages that mark an answerer as
 * agreed or refused, then pushes the changed list back to the adapter. Award photos come from a
 * JSON string and are shown in a horizontal RecyclerView, where tapping one opens an image viewer
 * with all of them.
 */
package com.obvanor.hi7.hi7client.activity.warrant;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.WarrantDetailAdapter;
import com.obvanor.hi7.hi7client.activity.warrant.event.WarrantEvent;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.entity.OpenedWantedUsersEntity;
import com.obvanor.hi7.hi7client.entity.WarrantDetailEntity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通缉令交友揭榜列表
 */
public class MyWarrantDetailActivity extends ToolbarActivity {

    TextView tagLabel;

    ImageView headImageView;
    TextView typeTitleText;
    RecyclerView awardRecyclerView;
    TextView contentText;
    TextView greetText;
    private TextView deleteTipText;
    private TextView tipText;
    private TextView emptyFlagText;
    /**
     * Raw award photo paths split from the awardPhotos JSON; WarrantImageAdapter takes its count
     * and its images from this array.
     */
    String[] awardPhotoUrls;
    /**
     * The same paths resolved to full URLs, in the same order, passed whole to the image viewer on
     * a tap.
     */
    ArrayList<String> awardPhotoList;

    private WarrantDetailAdapter detailAdapter;
    /**
     * Answerers parsed from the response; warrantDetail holds this very same list object.
     */
    List<OpenedWantedUsersEntity> openedUsers;

    /**
     * Pinned copy of the tips header, shown by the scroll listener once the list's first header
     * scrolls away.
     */
    private LinearLayout hoverLayout;

    private ListView listView;

    private String wpId;
    private WarrantDetailEntity warrantDetail;
    /**
     * Overwritten during parsing with each answerer in turn, so it ends up with the values of the
     * final answerer in the response; with no answerers it keeps no fields set.
     */
    private OpenedWantedUsersEntity lastOpenedUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warrant_detail);
        AnalyticsManager.getInstance().onPageStart("查看发布通缉令详情界面");

        // wpId selects the warrant for both the detail request and the count-clearing request
        // below.
        wpId = getIntent().getStringExtra("wpId");


        setTitle(getString(R.string.discover_menu_14));
        initViews();
        loadWarrantDetail();

        // Registration happens after the request starts, but chatEvent ignores events until
        // showResult has created detailAdapter.
        EventBus.getDefault().register(this);
        // Sent without a callback, so its result and any failure are not handled here.
        ApiRequests.clearFreshCountForRequest(wpId).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so EventBus stops delivering to this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
        AnalyticsManager.getInstance().onPageEnd("查看发布通缉令详情界面");
    }

    private void loadWarrantDetail() {

        BusinessRequest businessRequest = ApiRequests.wantedInfoRequest(wpId, null);
        businessRequest.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, final Object data) {
                super.onSuccess(request, data);
                // Parsing is handed to GlobalThreadQueue with the response as input, and whatever
                // doInBackground returns is passed to onPostExecute.
                GlobalThreadQueue.shareInstance().postToWork(data, new BackgroundTask() {
                    @Nullable
                    @Override
                    protected Object doInBackground(@Nullable Object data) {
                        return parseWarrant(data);
                    }

                    @Override
                    protected void onPostExecute(@Nullable Object result) {
                        showResult((WarrantDetailEntity) result);
                    }

                    // 解析的是请求返回的数据
                    @Nullable
                    protected WarrantDetailEntity parseWarrant(@Nullable Object source) {
                        // Reads the data captured from onSuccess, not the source parameter.
                        JSONObject object = (JSONObject) data;
                        // Results go into activity fields rather than the return value. The method
                        // returns null, so showResult is handed null and reads the fields instead.
                        warrantDetail = new WarrantDetailEntity();

                        warrantDetail.setAwardPhotos(object.optString("awardPhotos"));
                        warrantDetail.setCreateDate(object.optString("createDate"));
                        warrantDetail.setTag(object.optString("tag"));
                        warrantDetail.setWpId(object.optString("wpId"));
                        warrantDetail.setUserId(object.optString("userId"));
                        warrantDetail.setType(object.optInt("type"));
                        warrantDetail.setContent(object.optString("content"));
                        warrantDetail.setGreetContent(object.optString("greetContent"));
                        warrantDetail.setFormatCreateDate(object.optString("formatCreateDate"));
                        // 1 is passed to StringUtils.str2Int as its default value.
                        warrantDetail.setIsDelete(StringUtils.str2Int(object.optString("isDelete"), 1));//1是未删除   0是已经删除

                        JSONArray array = object.optJSONArray("openedWantedUsers");
                        lastOpenedUser = new OpenedWantedUsersEntity();
                        openedUsers = new ArrayList<>();
                        // An empty array leaves openedUsers empty and lastOpenedUser with no
                        // fields set.
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject o = array.optJSONObject(i);

                                // One object is overwritten on every pass, so for entries A, B and
                                // C it ends holding C's values.
                                lastOpenedUser.setUserId(o.optString("userId"));
                                lastOpenedUser.setHeadImg(o.optString("headImg"));
                                lastOpenedUser.setUserName(o.optString("userName"));
                                lastOpenedUser.setStatus(o.optInt("status"));
                                lastOpenedUser.setFormatCreateDate(o.optString("formatCreateDate"));


                                // A fresh entity for each entry goes into openedUsers, keeping the
                                // response order.
                                OpenedWantedUsersEntity openedWantedUsers = new OpenedWantedUsersEntity();
                                openedWantedUsers.setUserId(o.optString("userId"));
                                openedWantedUsers.setHeadImg(o.optString("headImg"));
                                openedWantedUsers.setUserName(o.optString("userName"));
                                openedWantedUsers.setStatus(o.optInt("status"));

                                openedWantedUsers.setFormatCreateDate(o.optString("formatCreateDate"));
                                openedUsers.add(openedWantedUsers);
                            }
                        }

                        // From here on, warrantDetail and the openedUsers field point to the same
                        // list, so a change through either one shows in both.
                        warrantDetail.setOpenedWantedUsers(openedUsers);

                        return null;
                    }

                    protected void showResult(@Nullable WarrantDetailEntity warrantDetail) {
                        // Binds from the field filled during parsing, because the parameter
                        // receives null.
                        bindWarrant(MyWarrantDetailActivity.this.warrantDetail);
                        // A deleted warrant shows the delete tip and empties the answer list, so
                        // the adapter gets no rows. A live warrant with no answerers hides the tip
                        // and shows the empty marker.
                        if (MyWarrantDetailActivity.this.warrantDetail.getIsDelete() == 0) {
                            deleteTipText.setVisibility(View.VISIBLE);
                            tipText.setVisibility(View.GONE);
                            MyWarrantDetailActivity.this.warrantDetail.getOpenedWantedUsers().clear();//清空列表数据
                        }else if(MyWarrantDetailActivity.this.warrantDetail.getOpenedWantedUsers().size()==0){
                            tipText.setVisibility(View.GONE);
                            emptyFlagText.setVisibility(View.VISIBLE);
                        }
                        // The adapter is built after any clearing; from this point chatEvent stops
                        // ignoring events.
                        detailAdapter = new WarrantDetailAdapter(MyWarrantDetailActivity.this, MyWarrantDetailActivity.this.warrantDetail);
                        listView.setAdapter(detailAdapter);

                    }
                });
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException e, @Nullable Object data) {
                super.onFailure(request, e, data);
            }

        });
        businessRequest.execute();
    }

    private void initViews() {
        tagLabel = (TextView) findViewById(R.id.txt_warrant_label);
        hoverLayout = (LinearLayout) this.findViewById(R.id.layout_hover);
        listView = (ListView) this.findViewById(R.id.open_warrant_list);
        // Both headers are inflated without a parent and searched within themselves, because their
        // views are not part of the activity layout.
        View headerLayout = View.inflate(this, R.layout.layout_my_warrant_list_header, null);
        View hoverHeaderLayout = View.inflate(this, R.layout.layout_my_warrant_header_hover, null);
        awardRecyclerView = (RecyclerView) headerLayout.findViewById(R.id.header_recyclerView);
        headImageView = (ImageView) headerLayout.findViewById(R.id.img_head);
        greetText = (TextView) headerLayout.findViewById(R.id.tv_my_hello_massage);
        contentText = (TextView) headerLayout.findViewById(R.id.tv_type_question);
        typeTitleText = (TextView) headerLayout.findViewById(R.id.tv_type_title);
        // The delete tip, the normal tip and the empty marker live in the second header, and
        // showResult toggles them.
        deleteTipText = (TextView) hoverHeaderLayout.findViewById(R.id.tv_delete_tip);
        tipText = (TextView) hoverHeaderLayout.findViewById(R.id.tv_tip);
        emptyFlagText = (TextView) hoverHeaderLayout.findViewById(R.id.tv_list_empty_flag);
        listView.addHeaderView(headerLayout);
        // Header order matters: position 0 is the warrant header and position 1 the tips header,
        // and the scroll check below relies on this.
        listView.addHeaderView(hoverHeaderLayout);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Once position 0 has scrolled off, firstVisibleItem is 1 or more and the pinned
                // hoverLayout appears; scrolling back to the top hides it again.
                if (firstVisibleItem >= 1) {
                    hoverLayout.setVisibility(View.VISIBLE);
                } else {
                    hoverLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    private void bindWarrant(WarrantDetailEntity warrant) {
        // The avatar comes from the signed-in account, not from the warrant's userId, and the
        // default avatar is shown while loading and on error.
        Glide.with(Application.getInstance())
                .load(BusinessRequest.resolveImageUrl(SessionManager.getInstance().getAccount().getAvatar()))
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(headImageView);

        greetText.setText(warrant.getGreetContent());
        // Adds a leading # only when it is missing: the tag travel shows as #travel, while #travel
        // stays unchanged.
        String title = warrant.getTag() != null && warrant.getTag().startsWith("#") ? warrant.getTag() : "#" + warrant.getTag();

        // Type 3 shows the free-text content. Type 2 and every other type show the tag title, type
        // 2 under the 长相 heading and all others under 声音.
        if (warrant.getType() == 3) {//性格
            typeTitleText.setText("性格");
            contentText.setText(warrant.getContent());
        } else if (warrant.getType() == 2) {//长相
            typeTitleText.setText("长相");
            contentText.setText(title);
        } else {//声音
            typeTitleText.setText("声音");
            contentText.setText(title);
        }
        // The label shows the raw tag, without the # added above.
        tagLabel.setText(warrant.getTag());

        if (!TextUtils.isEmpty(warrant.getAwardPhotos())) {
            try {
                // awardPhotos is itself a JSON string whose content key holds comma-separated
                // paths; {"content":"a.jpg,b.jpg"} gives two entries.
                JSONObject awardPhotoObject = new JSONObject(warrant.getAwardPhotos().toString());
                String awardPhotoStr = awardPhotoObject.optString("content");

                if(awardPhotoStr == null)
                    return;

                awardPhotoUrls = awardPhotoStr.split(",");
            } catch (JSONException e) {
                e.printStackTrace();
            }


            if (awardPhotoUrls != null && awardPhotoUrls.length > 0) {
                // Resolved URLs keep the split order, so the viewer's currIndex lines up with the
                // tapped position.
                awardPhotoList = new ArrayList<>();
                for (int i=0; i<awardPhotoUrls.length; i++) {
                    awardPhotoList.add(BusinessRequest.resolveImageUrl(awardPhotoUrls[i]));
                }

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                awardRecyclerView.setLayoutManager(linearLayoutManager);

                WarrantImageAdapter warrantImageAdapter = new WarrantImageAdapter();
                awardRecyclerView.setAdapter(warrantImageAdapter);

                // Adds a 10dp gap to the right of each photo, converted to pixels once when the
                // decoration is created.
                awardRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    int rightSpacing = Dimension.dip2px(10);

                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        outRect.top = 0;
                        outRect.bottom = 0;
                        outRect.right = rightSpacing;
                    }
                });
            }
        }
    }


    /**
     * Delivered on the main thread, so it can touch the adapter directly. It does nothing until
     * showResult has created detailAdapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chatEvent(WarrantEvent event) {

        if (detailAdapter == null)
            return;
        // 10000 marks that no user matched. The loop has no break, so when user ids repeat, the
        // last match wins.
        int index = 10000;
        for (int i = 0; i < warrantDetail.getOpenedWantedUsers().size(); i++) {
            // event.extra is compared with each answerer's userId.
            if (warrantDetail.getOpenedWantedUsers().get(i).getUserId().equals(event.extra)) {
                index = i;
            }
        }

        // Other event types change no status, but the list is still handed to the adapter below.
        if (event.type.equals("send_agree_friend_flag")) {
            //2同意 ,3拒绝
            if(index != 10000)
                warrantDetail.getOpenedWantedUsers().get(index).setStatus(2);
        }else if (event.type.equals("send_disagree_friend_flag")) {
            if(index != 10000)
                warrantDetail.getOpenedWantedUsers().get(index).setStatus(3);
        }

        // Hands the same list back so the adapter receives the updated statuses.
        detailAdapter.setOpenedUsers(warrantDetail.getOpenedWantedUsers());

    }


    /**
     * Feeds the horizontal award photo row and reads the activity's awardPhotoUrls and
     * awardPhotoList fields directly.
     */
    class WarrantImageAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each item is a bare 30dp square ImageView, cropped to fill, wrapped in an anonymous
            // ViewHolder.
            ImageView v = new ImageView(parent.getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(Dimension.dip2px(30), Dimension.dip2px(30));
            v.setScaleType(ImageView.ScaleType.CENTER_CROP);
            v.setLayoutParams(params);

            return new RecyclerView.ViewHolder(v) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ImageView iv = (ImageView) holder.itemView;

            // Resolves the raw path again here, which gives the same URL as the entry at this
            // index in awardPhotoList.
            Glide.with(Application.getInstance())
                    .load(BusinessRequest.resolveImageUrl(awardPhotoUrls[position]))
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(iv);

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The captured position opens the viewer at the tapped photo, with the full
                    // list of resolved URLs.
                    intent.putExtra("currIndex", position);
                    intent.putStringArrayListExtra("imgs", awardPhotoList);
                    ActivityManager.getActivityManager().startWithAction(".activity.common.OpenImage", intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            // Stays zero until bindWarrant has split the photo string.
            return awardPhotoUrls == null ? 0 : awardPhotoUrls.length;
        }
    }
}
