/*
 * Shows the signed-in user's match profile and a short grid of people they have beaten. From here
 * the user can change their avatar, toggle the switch backed by the filterAddress field, or open
 * the share and profile-edit screens. onCreate binds the views first. It then starts an
 * asynchronous victory-list request, whose callback fills the count text and a grid of at most
 * five avatars, and fills the profile from the session account. The profile object read from the
 * session gates both routes into the share screen, and the switch writes its value back to that
 * same object once the server accepts it.
 */
package com.obvanor.hi7.hi7client.activity.peipei;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.session.UserInfo2;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.widget.RoundImageView;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.bottle.PeiPeiRecommendManager;
import com.obvanor.hi7.hi7client.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The info row, share button and avatar register this activity as their click listener, and
 * onViewClick dispatches on their ids. The switch reports to onCheckedChanged.
 */
public class MatchMyInfoActivity  extends ToolbarActivity  implements CompoundButton.OnCheckedChangeListener{
    private RoundImageView headImage;
    private TextView nameText;
    private TextView areaText;
    private TextView moodText;
    private TextView beatCountText;
    private ImageView sexImage;
    private SwitchCompat phoneSwitch;
    private LinearLayout flauntLayout;
    private LinearLayout infoLayout;
    private Button flauntButton;
    private GridView gridView;

    /**
     * Created only when the victory response carries a non-empty list; until then the grid has no
     * adapter.
     */
    private MatchMyInfoHeadAdapter headAdapter;
    /**
     * Rebuilt on each successful parse and holds every entry of the response, even though the grid
     * shows at most five.
     */
    private List<MatchMyInfoUser> userList;
    /**
     * Read with optInt, so a missing total counts as 0 and shows the zero-state text.
     */
    private int totalCount;
    /**
     * Starts as the session photo and is replaced by the upload result when the avatar changes; it
     * is not written back to myInfo.
     */
    private String headUrl;
    /**
     * Null until updateNavigationButtons reads the session. While it is null, grid clicks and the
     * share button open nothing, and a switch update skips the local write.
     */
    private UserInfo2.PeipeiInfo myInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_myinfo);

        // The same page name is passed to onPageEnd in onDestroy, so the two analytics calls pair
        // up.
        AnalyticsManager.getInstance().onPageStart("配配我的资料界面");

        // Views must be bound here before the two calls below, because both the request callback
        // and the session fill write into them.
        updateVirtualKeyHeight();

        // Only starts the request; its callback later fills the count text and the grid.
        findRightButtonItem();
        // Setting the switch state in here fires onCheckedChanged, because the listener is already
        // attached.
        updateNavigationButtons();

    }

    /**
     * Binds every view and attaches listeners, including the switch listener that
     * updateNavigationButtons later triggers.
     */
    private void updateVirtualKeyHeight() {
        setNavigationLeftButtonTitle(R.string.close);
        setTitle(R.string.I);

        nameText = (TextView) findViewById(R.id.match_myinfo_name);
        areaText = (TextView) findViewById(R.id.match_myinfo_area);
        moodText = (TextView) findViewById(R.id.match_myinfo_mood);
        beatCountText = (TextView) findViewById(R.id.match_myinfo_beat_count);
        sexImage = (ImageView) findViewById(R.id.macth_img_sex);
        headImage = (RoundImageView) findViewById(R.id.img_info_head);
        phoneSwitch = (SwitchCompat) findViewById(R.id.macth_phone);
        flauntLayout = (LinearLayout) findViewById(R.id.ll_flaunt);
        flauntButton = (Button) findViewById(R.id.btn_flaunt);
        infoLayout = (LinearLayout) findViewById(R.id.ll_info);

        infoLayout.setOnClickListener(this);
        flauntButton.setOnClickListener(this);
        phoneSwitch.setOnCheckedChangeListener(this);
        headImage.setOnClickListener(this);
        headImage.setRoundCorners(true, false, true, false);
        headImage.setRoundRadius(10);

        gridView = (GridView) findViewById(R.id.gridView);
        // Any cell opens the share screen with the user's own photo and nickname; the tapped
        // position is not used.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                AnalyticsManager.getInstance().onEvent("配配流程", "进入我打败的人界面");
                // Without session match info nothing opens, though the analytics event above is
                // still logged.
                if (myInfo != null) {
                    Intent intent = new Intent();
                    intent.putExtra("headImg", myInfo.getPhoto());
                    intent.putExtra("nickName", myInfo.getNickName());
                    ActivityManager.getActivityManager().startWithAction(".activity.peipei.MatchShare", intent);
                }
            }
        });
    }

    /**
     * Requests the victory list with argument 2; on success it shows the total and builds the
     * avatar grid from the list field.
     */
    private void findRightButtonItem() {
        ApiRequests.victoryRequest(2).setCallback(new HttpCallbackEmptyImplements() {

            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                if (data == null) {
                    toast("获取战绩列表为空");
                } else {
                    // Expects the response body to be a JSON object; any other type fails this
                    // cast.
                    JSONObject jData = (JSONObject) data;
                    totalCount = jData.optInt("total");
                    // Example: a total of 3 formats match_share_008 with 3, while 0 or a missing
                    // key shows matching_007.
                    if (totalCount > 0) {
                        beatCountText.setText(getString(R.string.match_share_008, totalCount));
                    } else {
                        beatCountText.setText(R.string.matching_007);
                    }

                    try {
                        // getJSONArray throws when list is missing or not an array. That lands in
                        // the catch and leaves the grid without an adapter.
                        JSONArray jsonArray = jData.getJSONArray("list");
                        // An empty list hides the share row but keeps its space, because INVISIBLE
                        // is used rather than GONE, and no adapter is built.
                        if (jsonArray.length() == 0) {
                            flauntLayout.setVisibility(View.INVISIBLE);
                            return;
                        }
                        userList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MatchMyInfoUser user = new MatchMyInfoUser();
                            JSONObject innerObject = jsonArray.getJSONObject(i);
                            // optString turns missing keys into empty strings, so every entry
                            // still yields a user.
                            user.setUserId(innerObject.optString("userId"));
                            user.setPhoto(innerObject.optString("photo"));
                            userList.add(user);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // The adapter keeps this list itself. Example: eight entries give five grid
                    // cells.
                    headAdapter = new MatchMyInfoHeadAdapter(userList,MatchMyInfoActivity.this);
                    gridView.setAdapter(headAdapter);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException netError, @Nullable Object data) {
                toast("获取战绩列表失败");
            }
        }).execute();
    }

    /**
     * When the account has match info, fills name, attitude, area, sex icon, switch state and
     * avatar from it; otherwise the layout defaults stay.
     */
    private void updateNavigationButtons() {
        myInfo = SessionManager.getInstance().getAccount().getPeipeiInfo();
        if (myInfo != null) {
            headUrl = myInfo.getPhoto();
            nameText.setText(SessionManager.getInstance().getAccount().getNickName());
            // The literal prefix is prepended to the account intro.
            moodText.setText("态度：" + SessionManager.getInstance().getAccount().getIntro());
            areaText.setText(SessionManager.getInstance().getAccount().getArea().trim());
            // filterAddress 1 checks the switch and any other value unchecks it. The resulting
            // onCheckedChanged sends nothing, because the switch is not pressed.
            if (myInfo.getFilterAddress() == 1) {
                phoneSwitch.setChecked(true);
            } else {
                phoneSwitch.setChecked(false);
            }
            // Sex 1 picks peipei_nan; every other value picks peipei_nv.
            if (SessionManager.getInstance().getAccount().getSex() == 1) {
                sexImage.setImageResource(R.drawable.peipei_nan);
            } else {
                sexImage.setImageResource(R.drawable.peipei_nv);
            }

            // Loaded through the application context, so the Glide request is not tied to this
            // activity's lifecycle.
            Glide.with(Application.getInstance()).load(BusinessRequest.resolveImageUrl(headUrl)).into(headImage);
        }

    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
        case R.id.txt_cancel:
            finish();
            break;
        // Same extras and target as the grid click, but here the event is logged only when myInfo
        // exists.
        case R.id.btn_flaunt: {
            if (myInfo != null) {
                AnalyticsManager.getInstance().onEvent("配配流程", "点击炫耀一下");
                Intent intent = new Intent();
                intent.putExtra("headImg", myInfo.getPhoto());
                intent.putExtra("nickName", myInfo.getNickName());
                ActivityManager.getActivityManager().startWithAction(".activity.peipei.MatchShare", intent);
            }

            break;
        }
        case R.id.ll_info: {
            AnalyticsManager.getInstance().onEvent("配配流程", "进入个人资料修改");
            ActivityManager.getActivityManager().startWithAction(".activity.information.MyInformation");
            break;
        }
        case R.id.img_info_head: {
            AnalyticsManager.getInstance().onEvent("配配流程", "更换配配头像按钮");
            changeHeadImage();
            break;
        }
        default:
            break;
        }

    }

    /**
     * Runs two chained steps. ContactManager uploads a new avatar and yields a URL string, then
     * PeiPeiRecommendManager's editPhoto is given that URL, and only its success reloads the
     * image.
     */
    private void changeHeadImage() {
        ContactManager.getInstance().uploadAvatar(new DataCallback() {
            // Untyped callbacks forward to the typed handlers below
            @Override
            public void onFailure(Object data) {
                onFailure((Exception) data);
            }

            @Override
            public void onSuccess(Object data) {
                onSuccess((String) data);
            }

            // headUrl changes as soon as the upload succeeds, before editPhoto has replied.
            public void onSuccess(String result) {
                headUrl = result;
                PeiPeiRecommendManager.getInstance().editPhoto(headUrl, new DataCallback() {
                    @Override
                    public void onFailure(@Nullable Object data) {
                        onFailure((Exception) data);
                    }

                    @Override
                    public void onSuccess(@Nullable Object data) {
                        onSuccess((String) data);
                    }

                    // Displays the URL returned by editPhoto, not the upload result held in
                    // headUrl.
                    public void onSuccess(@Nullable String url) {
                        Glide.with(Application.getInstance()).load(BusinessRequest.resolveImageUrl(url)).into(headImage);
                    }

                    public void onFailure(@Nullable Exception e) {

                    }
                });
            }

            public void onFailure(Exception e) {
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Logged on every change, including the programmatic one from updateNavigationButtons.
        AnalyticsManager.getInstance().onEvent("配配流程", "关闭屏蔽手机联系人");
        // Only user toggles are sent, not programmatic setChecked calls
        if (buttonView.isPressed()) {
            // Checked maps to 1 and unchecked to 0, the same encoding updateNavigationButtons
            // reads back.
            int filter = isChecked ? 1 : 0;
            ApiRequests.editPeiFieldRequest("filterAddress", "" + filter).setCallback(new HttpCallbackEmptyImplements() {
                @Override
                public void onSuccess(MSHttpRequest request, Object data) {
                    if (myInfo != null) {
                        // The local copy changes only after the server confirms, and then the
                        // whole account is saved.
                        myInfo.setFilterAddress(filter);
                    }
                    SessionManager.getInstance().getAccount().save();
                    toast("设置成功！");
                }
                @Override
                public void onFailure(MSHttpRequest request, MSHttpException netError, @Nullable Object data) {
                    // The base failure handling runs before the toast.
                    super.onFailure(request, netError, data);
                    toast("设置失败！");
                }
            }).execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsManager.getInstance().onPageEnd("配配我的资料界面");
    }
    /**
     * Holds one beaten user's id and photo as parsed from a list entry; the adapter reads only the
     * photo.
     */
    private class MatchMyInfoUser {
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
     * Shows the first users of the list as circular avatars on a yellow tip background.
     */
    private class MatchMyInfoHeadAdapter extends BaseAdapter {
        private List<MatchMyInfoUser> items;
        private Context context;

        public MatchMyInfoHeadAdapter(List<MatchMyInfoUser> mList, Context context) {
            this.context = context;
            items = mList;
        }

        @Override
        public int getCount() {
            // Example: 3 users give 3 cells, and 8 users give 5.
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
            // convertView is not reused. Each call builds a new square frame of dip2px(36) per
            // side, with the image filling it.
            FrameLayout frame = new FrameLayout(context);
            frame.setLayoutParams(new GridView.LayoutParams(Dimension.dip2px(36), Dimension.dip2px(36)));
            frame.setBackgroundResource(R.drawable.shape_bg_yellow_tip);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            CircleImageView img = new CircleImageView(context);
            img.setLayoutParams(params);
            frame.addView(img);
            // A photo that fails to load falls back to default_headimg.
            Glide.with(context).load(BusinessRequest.resolveImageUrl(items.get(position).getPhoto()))
                    .error(R.drawable.default_headimg)
                    .into(img);
            return frame;
        }
    }
}
