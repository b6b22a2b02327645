/*
 * Presents the user's victory count as a styled sentence, with a grid of up to five beaten users'
 * avatars, and on click fetches share content and opens a share dialog. The header name and avatar
 * come from the headImg and nickName intent extras. The count and grid come from a victory request
 * made with argument 1 in onCreate. Each share response is stored in four public static fields and
 * then copied into the dialog's content entity, so those values stay readable class-wide until the
 * next response overwrites them.
 */
package com.obvanor.hi7.hi7client.activity.peipei;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.entity.ShareContentEntity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.RoundImageView;
import com.obvanor.hi7.hi7client.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The share button is the only view given a click listener in this class, so onViewClick is
 * reached through it.
 */
public class MatchShareActivity extends ToolbarActivity {
    /**
     * Public and static: written on each successful share response and read back at once to build
     * the share entity.
     */
    public static String peipeiContent;
    public static String peipeiImg;
    public static String peipeiTitle;
    public static String peipeiUrl;
    private RoundImageView headImage;
    private TextView nameText;
    private TextView countText;
    private GridView gridView;
    private MatchShareHeadAdapter headAdapter;
    private Button shareButton;

    private List<MatchShareUser> userList;
    private int totalCount;
    String headImgUrl;

    SpannableString countSpan = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_share);

        // Binds views and reads the extras before the request, whose callback writes into
        // countText and gridView.
        updateVirtualKeyHeight();

        findRightButtonItem();
    }

    private void updateVirtualKeyHeight() {
        headImage = (RoundImageView) findViewById(R.id.match_share_img_head);
        nameText = (TextView) findViewById(R.id.match_share_tv_name);
        countText = (TextView) findViewById(R.id.match_share_tv_count);
        gridView = (GridView) findViewById(R.id.gridView);
        shareButton = (Button) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
        // These keys match the extras MatchMyInfoActivity puts before starting the MatchShare
        // action.
        headImgUrl = getIntent().getStringExtra("headImg");
        nameText.setText(getIntent().getStringExtra("nickName"));

        // A null or empty URL shows the default drawable without corner rounding. Otherwise
        // rounding is set before Glide loads, with the same drawable as placeholder and error
        // image.
        if (TextUtils.isEmpty(headImgUrl)) {
            headImage.setImageResource(R.drawable.wanshan_touxiang);
        } else {
            headImage.setRoundCorners(true, true, true, true);
            headImage.setRoundRadius(10);
            Glide.with(Application.getInstance()).load(BusinessRequest.resolveImageUrl(headImgUrl)).placeholder(R.drawable.wanshan_touxiang).error(R.drawable.wanshan_touxiang).into(headImage);
        }
    }

    /**
     * Here a zero total leaves countText at its layout value, and an empty list simply returns
     * without hiding anything.
     */
    private void findRightButtonItem() {
        ApiRequests.victoryRequest(1).setCallback(new HttpCallbackEmptyImplements() {

            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                if (data == null) {
                    toast("获取战绩列表为空");
                } else {
                    JSONObject jData = (JSONObject) data;
                    totalCount = jData.optInt("total");
                    if (totalCount > 0) {
                        // Example: a total of 12 gives len 2, so both spans cover indices 5 to 7
                        // exclusive, exactly the digits.
                        int len = ((totalCount) + "").length();
                        String pronoun;
                        // Sex 1 selects the first noun, and any other value the second.
                        if (SessionManager.getInstance().getAccount().getSex() == 1) {
                            pronoun = "男神";
                        } else {
                            pronoun = "女神";
                        }
                        SpannableStringBuilder builder = new SpannableStringBuilder("我已经战胜" + totalCount + "个" + pronoun);

                        // The count starts right after the five-character prefix
                        builder.setSpan(new AbsoluteSizeSpan(22, true), 5, 5 + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The digits get 22dp text and the peipei_beat_count color; the rest of
                        // the sentence keeps the TextView's style.
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.peipei_beat_count));

                        builder.setSpan(colorSpan, 5, 5 + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        countText.setText(builder);
                    }

                    try {
                        // A missing or non-array list throws into the catch, leaving the grid
                        // empty.
                        JSONArray jsonArray = jData.getJSONArray("list");
                        if (jsonArray.length() == 0) {
                            return;
                        }
                        userList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MatchShareUser user = new MatchShareUser();
                            JSONObject innerObject = jsonArray.getJSONObject(i);
                            user.setUserId(innerObject.optString("userId"));
                            user.setPhoto(innerObject.optString("photo"));
                            userList.add(user);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // The adapter caps the display at five, so extra entries are parsed but not
                    // shown.
                    headAdapter = new MatchShareHeadAdapter(userList, MatchShareActivity.this);
                    gridView.setAdapter(headAdapter);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException netError, @Nullable Object data) {
                toast("获取战绩列表失败");
            }
        }).execute();
    }

    @Override
    protected void onViewClick(View view) {
        ApiRequests.shareVictoryRequest().setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                // A null body or a failure shows nothing, so the dialog appears only after a
                // successful response with data.
                if (data != null) {
                    JSONObject obj = (JSONObject) data;
                    peipeiImg = obj.optString("img");
                    peipeiUrl = obj.optString("link");
                    peipeiContent = obj.optString("msg");
                    peipeiTitle = obj.optString("title");
                    // optString gives empty strings for missing keys, so every field of the entity
                    // is set, possibly to an empty value.
                    ShareContentEntity contentEntity = new ShareContentEntity();
                    contentEntity.setTitle(MatchShareActivity.peipeiTitle);
                    contentEntity.setMsg(MatchShareActivity.peipeiContent);
                    contentEntity.setImg(MatchShareActivity.peipeiImg);
                    contentEntity.setLink(MatchShareActivity.peipeiUrl);

                    // Logged only after a successful response, whereas the info screen logs it on
                    // the click itself.
                    AnalyticsManager.getInstance().onEvent("配配流程", "点击炫耀一下");
                    ShareDialog shareDialog = new ShareDialog(contentEntity, 2);
                    shareDialog.show();
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException netError, @Nullable Object data) {
            }
        }).execute();
    }

    /**
     * One beaten user's id and photo as parsed from a list entry; the adapter reads only the
     * photo.
     */
    private class MatchShareUser {
        private String userId;
        private String photo;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }
    }

    /**
     * Renders the same five-cell avatar grid as the info screen.
     */
    private class MatchShareHeadAdapter extends BaseAdapter {
        private List<MatchShareUser> items;
        private Context context;

        public MatchShareHeadAdapter(List<MatchShareUser> mList, Context context) {
            this.context = context;
            items = mList;
        }

        @Override
        public int getCount() {
            // Example: 2 users give 2 cells, and 7 users give 5.
            return items.size() <= 5 ? items.size() : 5;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new dip2px(36) square frame on every call without reusing convertView, with
            // a circular image filling it.
            FrameLayout frame = new FrameLayout(context);
            frame.setLayoutParams(new GridView.LayoutParams(Dimension.dip2px(36), Dimension.dip2px(36)));
            frame.setBackgroundResource(R.drawable.shape_bg_yellow_tip);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            CircleImageView img = new CircleImageView(context);
            img.setLayoutParams(params);
            frame.addView(img);
            // Falls back to default_headimg if the photo fails to load.
            Glide.with(context).load(BusinessRequest.resolveImageUrl(items.get(position).getPhoto()))
                    .error(R.drawable.default_headimg)
                    .into(img);
            return frame;
        }
    }
}
