/*
 * Presents a compose form for either a bet (bottleTag "bet") or a time bottle, then sends it
 * directly or shares it to friends, QQ, WeChat or SMS. onCreate reads the intent extras, stores a
 * default open date one day ahead in timeView's tag, and builds the form. Each send or share click
 * first runs validateInput, which copies the entered text and that tag into content and openDate
 * for the action that follows. A targetId extra swaps the share menu for a single send button and
 * brings in the chat type. The activity listens on EventBus from onCreate to onDestroy and closes
 * itself on a what == 3 event.
 */
package com.obvanor.hi7.hi7client.activity.bottle;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.utils.PhoneNumberUtils;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.bottle.entity.Bottle;
import com.obvanor.hi7.hi7client.activity.contacts.ContactPicker;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.BottleActions;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.callback.DateTimeUtils;
import com.obvanor.hi7.hi7client.callback.OpenDatePickerDialog;
import com.obvanor.hi7.hi7client.entity.ContactInfo;
import com.obvanor.hi7.hi7client.entity.ShareContentEntity;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SendBottleActivity extends ToolbarActivity {

    private Button sendButton;

    private ImageView headImage;
    private ImageView closeButton;
    private TextView titleView;
    private TextView timeView;      //选择日期
    private EditText contentInput;  //输入内容
    private CheckBox checkBox;
    private TextView haiqiView;
    private TextView qqView;
    private TextView wechatView;
    private TextView smsView;
    private TextView tipsView;
    private LinearLayout menuLayout;

    public static final String TAG = SendBottleActivity.class.getName();
    public static final String BOTTLE_ID = "bottleId";
    /**
     * findRightButtonItem treats only "bet" as a bet; every other value takes the time-bottle
     * paths.
     */
    public static final String BOTTLE_TAG = "bottleTag"; //标记为打赌还是时光瓶
    public static final String CHAT_TAG = "chatTag";  //标记聊天类型是群聊还是单聊
    public static final String BOTTLE_OPENTAG = "targetId"; //群聊的 targetId
    /**
     * Starts as the one-day-ahead default; validateInput overwrites it from timeView's tag before
     * each action.
     */
    public String openDate;      //开启时间的日期
    public String bottleId;      //标记发瓶子的Id
    public String chatType;      //标记发瓶子的聊天类型
    public String content;       //瓶子内容
    /**
     * Group-chat target from the intent; when present, it switches the form to a direct send
     * button.
     */
    private String targetId;
    private String bottleTag = "";
    /**
     * Empty until the checkbox is first toggled, then "1" when checked and "0" when not; it is
     * passed on as the public flag or recipient argument.
     */
    private String recipient = "";
    ShareContentEntity shareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showToolbar(false);
        // Registered before the form is built so a close event can arrive while the form is open;
        // paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.dialog_bottle_send);

        bottleTag = getIntent().getStringExtra(BOTTLE_TAG);

        bottleId = getIntent().getStringExtra(BOTTLE_ID);
        targetId = getIntent().getStringExtra(BOTTLE_OPENTAG);
        // 86400000 ms is 24 hours, so the default open date is one day from now.
        openDate = DateTimeUtils.formatFutureTime(86400000L);
        updateVirtualKeyHeight();
        // Set after updateVirtualKeyHeight, which is where timeView is found; validateInput relies
        // on this tag being present.
        timeView.setTag(openDate);
    }


    private void updateVirtualKeyHeight() {
        this.headImage = (ImageView) findViewById(R.id.img_bottle_send_head);
        this.closeButton = (ImageView) findViewById(R.id.img_close);
        this.titleView = (TextView) findViewById(R.id.tv_bottle_send_title);
        this.timeView = (TextView) findViewById(R.id.tv_send_bottle_time);
        this.contentInput = (EditText) findViewById(R.id.et_send_bottle_content);
        this.checkBox = (CheckBox) findViewById(R.id.send_bottle_checkbox);
        this.haiqiView = (TextView) findViewById(R.id.ic_share_haiqi);
        this.qqView = (TextView) findViewById(R.id.ic_share_qq);
        this.wechatView = (TextView) findViewById(R.id.ic_share_wechat);
        this.tipsView = (TextView) findViewById(R.id.tv_tips);
        this.smsView = (TextView) findViewById(R.id.ic_share_sms);
        this.menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        this.sendButton = (Button) findViewById(R.id.btn_send); //群聊
        // With a targetId, the share menu and tips are hidden and the send button is shown.
        // chatType is read only in this case and stays null otherwise.
        if (targetId != null) {
            menuLayout.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            //传递的chatype
            this.chatType = getIntent().getStringExtra(CHAT_TAG);
        }
        // Bets have no open date, so the date field is hidden and the bet image, hint and title
        // are used instead.
        if (findRightButtonItem()) {
            headImage.setImageResource(R.drawable.bet_img);
            contentInput.setHint(R.string.bottle_019);
            titleView.setText(R.string.bottle_020);
            timeView.setVisibility(View.GONE);
        }

        // The activity itself is the listener for these views; their clicks are handled by id in
        // onViewClick.
        this.timeView.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        this.haiqiView.setOnClickListener(this);
        this.qqView.setOnClickListener(this);
        this.wechatView.setOnClickListener(this);
        this.smsView.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    recipient = "1";
                } else {
                    recipient = "0";
                }
            }
        });
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        // Every send and share case calls validateInput first, which both checks the form and
        // refreshes content and openDate.
        switch (v.getId()) {
            case R.id.img_close:
                finish();
                break;
            case R.id.tv_send_bottle_time:
                // The picker is handed timeView, whose tag validateInput later reads as the open
                // date.
                new OpenDatePickerDialog(this).showDialog(timeView);
                break;
            case R.id.btn_send:
                if (validateInput()) {
                    if (findRightButtonItem()) {
                        // A bet send closes the form whether it succeeds or fails.
                        BottleActions.getInstance().sendBetMessage(recipient, content, targetId, chatType, new DataCallback<Boolean, Object>() {
                            @Override
                            public void onSuccess(Boolean entity) {
                                finish();
                            }

                            @Override
                            public void onFailure(Object data) {
                                finish();
                            }
                        });
                        AnalyticsManager.getInstance().onEvent("", "打赌_发给嗨起好友");
                    } else {
                        // A time bottle closes on failure, but on success only when the callback
                        // reports true, so a false result leaves the form open.
                        BottleActions.getInstance().sendTimeBottleMessage(null, recipient, content, openDate, targetId, chatType, new DataCallback<Boolean, Object>() {
                            @Override
                            public void onSuccess(Boolean entity) {
                                if (entity) {
                                    finish();
                                }
                            }

                            @Override
                            public void onFailure(Object data) {
                                finish();
                            }
                        });
                        AnalyticsManager.getInstance().onEvent("时光瓶光流程", "时光瓶_发给嗨起好友");
                    }


                }
                break;
            case R.id.ic_share_haiqi:
                if (validateInput()) {
                    // Opens the friend picker; the bottle is built and shown there once a friend
                    // is confirmed.
                    updateNavigationButtons();
                    if (findRightButtonItem()) {
                        AnalyticsManager.getInstance().onEvent("", "打赌_发给嗨起好友");
                    } else {
                        AnalyticsManager.getInstance().onEvent("时光瓶光流程", "时光瓶_发给嗨起好友");
                    }
                }
                break;
            case R.id.ic_share_qq:
                if (validateInput()) {
                    if (findRightButtonItem()) {
                        // The QQ branch here and the WeChat branch below differ only in the
                        // channel number and the BottleActions state constant they pass; neither
                        // gives a callback.
                        BottleActions.getInstance().loadBetAndShare(1, recipient, content, "share", BottleActions.STATE_THREE, SendBottleActivity.this, null);
                        AnalyticsManager.getInstance().onEvent("", "打赌_发给QQ好友");
                    } else {
                        BottleActions.getInstance().loadTimeAndShare(1, "", recipient, content, openDate, "", "share", BottleActions.STATE_THREE, SendBottleActivity.this, null);
                        AnalyticsManager.getInstance().onEvent("时光瓶光流程", "时光瓶_发给QQ好友");
                    }
                }
                break;
            case R.id.ic_share_wechat:
                if (validateInput()) {
                    if (findRightButtonItem()) {
                        AnalyticsManager.getInstance().onEvent("", "打赌_发给微信好友");
                        BottleActions.getInstance().loadBetAndShare(3, recipient, content, "share", BottleActions.STATE_FOUR, SendBottleActivity.this, null);
                    } else {
                        BottleActions.getInstance().loadTimeAndShare(3, "", recipient, content, openDate, "", "share", BottleActions.STATE_FOUR, SendBottleActivity.this, null);
                        AnalyticsManager.getInstance().onEvent("时光瓶光流程", "时光瓶_发给微信好友");
                    }
                }
                break;
            case R.id.ic_share_sms:
                // Arguments to requestShareContent are positional: the empty strings fill
                // bottleTag and targetId, "share" fills chatType, and STATE_SMS fills shareTag.
                if (validateInput()) {
                    //弹出通讯录发送
                    requestShareContent("", recipient, content, openDate, "", "share", BottleActions.STATE_SMS);
                    if (findRightButtonItem()) {
                        AnalyticsManager.getInstance().onEvent("", "打赌_发给短信好友");
                    } else {
                        AnalyticsManager.getInstance().onEvent("时光瓶光流程", "时光瓶_发给短信好友");
                    }
                }
                break;
            default:
                break;
        }
    }

    private boolean findRightButtonItem() {
        // True only for the exact tag "bet"; the constant comes first, so a null tag gives false.
        if ("bet".equals(bottleTag)) return true;
        return false;

    }


    /**
     * Delivered on the main thread; only events with what == 3 close the form, and all others are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finshDialog(BottleActions.BottleEvent events) {
        if (events.what == 3) {
            finish();
        }
    }




    /**
     * 向好友分享的功能
     */
    private void updateNavigationButtons() {
        // Only the first selected friend is used. The Bottle carries the current recipient flag,
        // content and bottleId, plus an open date only for a time bottle.
        ContactPicker.openFriendSelector(null, new ContactPicker.SelectionCallback() {

            @Override
            public boolean onConfirm(@Nullable String tag, @NonNull ArrayList<CommonEntity> selected) {
                Bottle bottle = new Bottle();
                bottle.setIsPub(recipient);
                bottle.setMsg(content);
                bottle.setTId(bottleId);
                if (bottleTag.equals("time"))
                    bottle.setOpenDate(openDate);
                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(selected.get(0).getId());
                userInfo.setNickName(selected.get(0).getName());
                userInfo.setHeadImg(selected.get(0).getImage());
                BottleActions.getInstance().showUserInfoDialog(userInfo,bottle);
                // The form closes right after the user info dialog is requested.
                finish();
                return false;
            }

            @Override
            public void onCancelled(@Nullable String tag) {

            }
        });
    }

    private boolean validateInput() {
        content = contentInput.getText().toString();
        openDate = timeView.getTag().toString();
        // Content needs at least 10 characters, so "hello" (5) shows the bottle_021 toast and
        // returns false. A time bottle also needs a non-empty open date.
        if (TextUtils.isEmpty(content) || content.length() < 10) {
            ToastHelper.showToast(R.string.bottle_021);
            return false;
        } else if (bottleTag.equals("time") && TextUtils.isEmpty(openDate)) {
            ToastHelper.showToast("请选择开启日期");
            return false;
        }

        return true;
    }

    /**
     * 请求短信分享的内容
     */
    private void requestShareContent(String bottleTag, String recipient, String messageContent, String openDate, final String targetId, final String chatType, String shareTag) {
        ApiRequests.initBottleTimeRequest(bottleTag, recipient, messageContent, openDate, targetId, chatType, shareTag).setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                // Only the nested share object's img, link, msg and title are copied. A null
                // response does nothing and onFailure is empty, so in either case the contact
                // picker never opens.
                if (data != null) {
                    JSONObject jsonObject = (JSONObject) data;
                    shareContent = new ShareContentEntity();
                    shareContent.setImg(jsonObject.optJSONObject("share").optString("img"));
                    shareContent.setLink(jsonObject.optJSONObject("share").optString("link"));
                    shareContent.setMsg(jsonObject.optJSONObject("share").optString("msg"));
                    shareContent.setTitle(jsonObject.optJSONObject("share").optString("title"));
                    sendShareSms(shareContent);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException error, @Nullable Object resp) {
            }
        }).execute();
    }

    /**
     * 调取本地的通讯录用短信的形式分享
     */
    private void sendShareSms(final ShareContentEntity shareEntity) {
        ContactPicker.openLocalContactSelector(null, new ContactPicker.SelectionCallback() {

            @Override
            public boolean onConfirm(@Nullable String tag, @NonNull ArrayList<CommonEntity> selected) {

                //执行发短信的方法
                ContactInfo contactInfo = (ContactInfo) selected.get(0).getEntity();

                // Only the first picked contact is used; its entity is cast to ContactInfo to get
                // the mobile number.
                String phoneNum = contactInfo.getContactMobileNo();

                if (!PhoneNumberUtils.isValid(phoneNum)) {
                    ToastHelper.showToast("");
                }

                //分享的内容
                String message;

                // The share text and the link are joined with no separator between them.
                message = shareEntity.getMsg() + shareEntity.getLink();

                PhoneNumberUtils.toSendSMS(SendBottleActivity.this, phoneNum, message);

                finish();
                ContactPicker.notifyFinished();
                finish();
                return false;
            }

            @Override
            public void onCancelled(@Nullable String tag) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so the finished activity no longer receives close
        // events.
        EventBus.getDefault().unregister(this);
    }
}
