/*
 * Lets the user pick an avatar, choose a sex and then submit the avatar before matching starts.
 * Tapping the head image calls ContactManager.uploadAvatar; its success callback stores the
 * returned value in photoUrl and shows it. The upload button reads that same photoUrl, so it only
 * proceeds after an avatar callback has succeeded. It sends the value through
 * PeiPeiRecommendManager.editPhoto, and on success opens the Matching action with the server's
 * returned URL as the "photoUrl" extra, then closes this screen.
 */
package com.obvanor.hi7.hi7client.activity.peipei;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.widget.AlertDialogFactory;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.bottle.PeiPeiRecommendManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.widget.RoundImageView;

public class MatchUploadImgActivity extends ToolbarActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * 头像
     */
    private RoundImageView headImage;
    /**
     * 上传按钮
     */
    private Button uploadButton;
    /**
     * 电话开关
     */
    private SwitchCompat phoneSwitch;
    /**
     * 男头像
     */
    private ImageView boyImage;
    /**
     * 女头像
     */
    private ImageView girlImage;
    /**
     * 取消文字
     */
    private TextView cancelText;
    /**
     * 头像地址
     */
    private String photoUrl;
    /**
     * 性别
     */
    private String sex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // showToolbar and setContentView run before initViews, because every findViewById in
        // initViews needs the inflated layout.
        super.onCreate(savedInstanceState);
        showToolbar(false);
        setContentView(R.layout.activity_match_upload);
        initViews();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        cancelText = (TextView) findViewById(R.id.txt_cancel);
        headImage = (RoundImageView) findViewById(R.id.match_share_img_head);
        uploadButton = (Button) findViewById(R.id.btn_uploade);
        phoneSwitch = (SwitchCompat) findViewById(R.id.macth_sw_phone);
        boyImage = (ImageView) findViewById(R.id.img_nan);
        girlImage = (ImageView) findViewById(R.id.img_nv);
        headImage.setOnClickListener(this);
        headImage.setRoundCorners(true, false, true, false);
        // Only corners flagged true in setRoundCorners get the radius of 10.
        headImage.setRoundRadius(10);
        headImage.setOnClickListener(this);
        // Each view given this as its listener has its clicks routed to onViewClick below, which
        // dispatches on the view id.
        uploadButton.setOnClickListener(this);
        boyImage.setOnClickListener(this);
        girlImage.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        phoneSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        // The head image reloads the avatar, and cancel closes the screen without uploading. The
        // two sex images each ask for confirmation first, and the upload button submits photoUrl.
        switch (v.getId()) {
            case R.id.match_share_img_head:
                loadHeadImage();
                break;
            case R.id.txt_cancel:
                finish();
                break;
            case R.id.img_nan:
                AlertDialogFactory.dialogWithCancelAndOk(R.string.tip, R.string.matching_0011).setButtons("再想想", "确定").setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(BaseDialog dialog, int which) {
                        // The selection is applied only when the dialog reports
                        // DialogInterface.BUTTON_NEGATIVE; any other button leaves sex and both
                        // images unchanged.
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            // The boy image maps to "1" and highlights peipei_boy while resetting
                            // the girl image to its normal drawable.
                            sex = "1";
                            boyImage.setImageResource(R.drawable.peipei_boy);
                            girlImage.setImageResource(R.drawable.peipei_girl_normal);
                        }
                    }
                }).show();
                break;
            case R.id.img_nv:
                AlertDialogFactory.dialogWithCancelAndOk(R.string.tip, R.string.matching_0011).setButtons("再想想", "确定").setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(BaseDialog dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            // The girl image maps to "0", the mirror of the boy case.
                            sex = "0";
                            girlImage.setImageResource(R.drawable.peipei_girl);
                            boyImage.setImageResource(R.drawable.peipei_boy_normal);
                        }
                    }
                }).show();
                break;
            case R.id.btn_uploade:
                // photoUrl stays null until a loadHeadImage callback succeeds, so a user who never
                // picked an avatar gets the register_004 toast and no request is sent.
                if (TextUtils.isEmpty(photoUrl)) {
                    toast(R.string.register_004);
                } else {
                    PeiPeiRecommendManager.getInstance().editPhoto(photoUrl, new DataCallback() {
                        @Override
                        public void onFailure(@Nullable Object arg) {
                            // The failure argument is cast to Exception, but handleFailure ignores
                            // it and only shows a fixed toast; photoUrl is kept so the user can
                            // retry.
                            handleFailure((Exception) arg);
                        }

                        @Override
                        public void onSuccess(@Nullable Object arg) {
                            handleSuccess((String) arg);
                        }

                        public void handleSuccess(@Nullable String arg) {
                            Intent intent = new Intent();
                            // The extra carries the URL returned by editPhoto, not the local
                            // photoUrl. MatchingActivity reads it under the same "photoUrl" key to
                            // draw its centre avatar.
                            intent.putExtra("photoUrl", arg);
                            ActivityManager.getActivityManager().startWithAction(".activity.peipei.Matching", intent);
                            // Finishing after starting the next screen keeps this screen out of
                            // the back stack.
                            finish();
                        }

                        public void handleFailure(@Nullable Exception e) {
                            toast("上传头像失败");
                        }
                    });
                }
                break;
            default:
                break;
        }

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * 获取头像并显示
     */
    private void loadHeadImage() {
        ContactManager.getInstance().uploadAvatar(new DataCallback() {
            @Override
            public void onFailure(Object arg) {
                handleFailure((Exception) arg);
            }

            @Override
            public void onSuccess(Object arg) {
                handleSuccess((String) arg);
            }

            public void handleSuccess(String arg) {
                // The raw returned value is stored, because editPhoto later receives it
                // unresolved. Only the Glide load below passes it through
                // BusinessRequest.resolveImageUrl to get a loadable address.
                photoUrl = arg;
                Glide.with(Application.getInstance())
                        .load(BusinessRequest.resolveImageUrl(arg))
                        .into(headImage);
            }

            // A failed avatar upload leaves photoUrl and the displayed image as they were.
            public void handleFailure(Exception e) {

            }
        });
    }

}
