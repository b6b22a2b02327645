/*
 * Collects a nickname, sex and cropped avatar to finish either a phone registration or a
 * third-party login, chosen by the "enterWay" extra. onCreate takes the pending request object
 * from Session, and submitAction fills it in. Tapping the avatar opens a photo picker, then the
 * system crop activity, which writes to a temp file. Submitting uploads that file first. Only the
 * upload reply in onNetworkAction sends the registration, answered by MyStringCallback, or starts
 * the third-party login through ConnectionManager.
 */
package com.obvanor.hi7.hi7client.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravobex.studio.client.BaseActivity;
import com.bravobex.studio.commu.net.AttachElement;
import com.bravobex.studio.commu.net.RequestTask;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.net.okhttp.OkHttpUtils;
import com.bravobex.studio.net.okhttp.callback.StringCallback;
import com.bravobex.studio.photos.PhotoBean;
import com.bravobex.studio.ui.photos.PhotoSingleActivity;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.google.gson.Gson;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;
import com.obvanor.hi7.hi7client.network.CommuConst;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ui.beanentity.UserLoginBean;
import com.obvanor.hi7.hi7client.ui.elements.ThirdPartyElement;
import com.obvanor.hi7.hi7client.ui.elements.UserRegisterElement;
import com.obvanor.hi7.hi7client.ui.home.HomeActivity;
import com.obvanor.hi7.hi7client.ui.response.UploadHeadImgResponse;
import com.obvanor.hi7.hi7client.ui.response.UserInfoResponse;
import com.obvanor.hi7.hi7client.utils.BitmapUtil;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;

public class UserInfoComplementActivity extends SNavigationActivity{

    private ImageView userIcon;
    private EditText editText;
    private ImageView manBtn,womenBtn;
    /**
     * Defaults to "男", so a user who never taps either sex button still submits a value.
     * changeChooseStyle switches it between "男" and "女".
     */
    private String sexChoose = "男";

    /**
     * Set once a picked photo is handed to the crop step. submitAction will not upload while it is
     * null, and upLoadPhoto attaches it.
     */
    private File tempFile;
    /**
     * Absolute path of tempFile, read back to decode the cropped image when the crop result
     * arrives.
     */
    private String path;

    private String enterWay;
    private UserRegisterElement userRegisterElement;
    private ThirdPartyElement partyElement;

    private SNSApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (SNSApplication)getApplication();
        // Any value other than "userRegister" selects the third-party path. Exactly one of the two
        // element fields is filled, and later code branches on the same test.
        enterWay = getIntent().getStringExtra("enterWay");
        System.out.println("---------------"+ enterWay);
        // The element must already be in Session under the matching key, because submitAction and
        // onNetworkAction write into it without a null check.
        if(enterWay.equals("userRegister")){
            userRegisterElement = (UserRegisterElement) Session.getSession().get("userRegister");
        }else{
            partyElement = (ThirdPartyElement) Session.getSession().get("thirdParty");
        }
        setContentView(R.layout.screen_user_info_complement);
        registerHeadComponent();
        setHeadTitle("填写资料");
        getHeadBar().setBackgroundColor(Color.parseColor("#1f2022"));
        // 去掉右侧按钮
        getRightPanel().setVisibility(View.GONE);
        registerComponent();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.complement_user_icon:
                    // 0x100 identifies the picker result in onActivityResult.
                    startActivityForResult(PhotoSingleActivity.class, 0x100);
                    break;
                case R.id.complement_sex_man:
                    changeChooseStyle(0);
                    break;
                case R.id.complement_sex_women:
                    changeChooseStyle(1);
                    break;
                case R.id.complement_btn_ok:
                    submitAction();
                    break;
                default:
                    break;
            }
        }
    };

    private View screen_loading_layout;
    private TextView tv_tips;

    private void registerComponent() {

        screen_loading_layout = findViewById(R.id.screen_loading_layout);
        tv_tips = (TextView) screen_loading_layout.findViewById(R.id.tv_tips);

        userIcon = (ImageView) findViewById(R.id.complement_user_icon);
        editText = (EditText) findViewById(R.id.complement_nickname);
        manBtn = (ImageView) findViewById(R.id.complement_sex_man);
        womenBtn = (ImageView) findViewById(R.id.complement_sex_women);
        userIcon.setOnClickListener(clickListener);
        manBtn.setOnClickListener(clickListener);
        womenBtn.setOnClickListener(clickListener);
        findViewById(R.id.complement_btn_ok).setOnClickListener(clickListener);
    }

    /**
     * Index 0 selects male and 1 selects female, swapping both images so only the chosen button
     * shows its "2" image. Any other index changes nothing.
     */
    private void changeChooseStyle(int index) {
        if(index == 0){
            sexChoose = "男";
            manBtn.setImageResource(R.mipmap.register_boy2);
            womenBtn.setImageResource(R.mipmap.register_girl);
        }else if(index == 1){
            sexChoose = "女";
            manBtn.setImageResource(R.mipmap.register_boy);
            womenBtn.setImageResource(R.mipmap.register_girl2);
        }
    }

    /**
     * 确认按钮
     */
    private void submitAction() {
        // Steps run in order: the nickname is checked, then written with sexChoose into the active
        // element, then the avatar is required. Those fields are therefore stored even when a
        // missing avatar stops the submit.
        String nickname = editText.getText().toString();
        if(StringTools.isNull(nickname)){
            showToast("请填写昵称");
            return;
        }
        if(enterWay.equals("userRegister")){
            userRegisterElement.userSex = sexChoose;
            userRegisterElement.nickName = nickname;
        }else{
            partyElement.userSex = sexChoose;
            partyElement.nickName = nickname;
        }
        if(tempFile!=null){
            upLoadPhoto();
        }else{
            showToast("请设置头像");
        }
    }

    private void upLoadPhoto() {
        // Sends tempFile as attachment "photoFiles" to the upload endpoint under command 3010, so
        // the reply reaches the 3010 branch of onNetworkAction.
        RequestTask task = new RequestTask();
        task.setUrl(ConnectionManager.SERVER_HOST + "/appUser/uploadHeadImg.action");
        AttachElement attachEl = new AttachElement("photoFiles");
        attachEl.addAttach(tempFile);
        task.setAttach(attachEl);
        task.setTransport(30);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task,3010,true,this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two-step chain: the picker result 0x100 starts the crop with request 0x222, and the
        // 0x222 result shows the cropped file. Results other than RESULT_OK are ignored.
        if(resultCode == Activity.RESULT_OK && requestCode == 0x100){
            ArrayList<PhotoBean> list = (ArrayList<PhotoBean>)data.getSerializableExtra("images");
            // Only the first picked image is used.
            PhotoBean image = list.get(0);
            try{
                FileHandler fileHandler = FileHandler.getInstance();
                // tempFile is created only if the parent directory check passes. The same fixed
                // relative path is used every time.
                if(fileHandler.checkParentExsit("/hi7/cache/temp/temp.jpg",true)){
                    tempFile = fileHandler.createNewFile("/hi7/cache/temp/temp.jpg");
                    path = tempFile.getAbsolutePath();
                }
                // The crop output goes to tempFile rather than back in the result intent, since
                // return-data is false. It is a 1:1 image sized 720 by 720.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(Uri.fromFile(new File(image.path)), "image/*");// 已经选择的图片
                intent.putExtra("crop", "true");
                intent.putExtra("output", Uri.fromFile(tempFile));// 保存到临时文件
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);// 宽高比1：1
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
                intent.putExtra("outputX", 720);// 输出图片大小
                intent.putExtra("outputY", 720);
                intent.putExtra("scale", true);
                intent.putExtra("scaleUpIfNeeded", true);
                intent.putExtra("return-data", false);
                startActivityForResult(intent, 0x222);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(resultCode == Activity.RESULT_OK && requestCode == 0x222){
            // Decodes the crop from path. A null decode stops here, leaving tempFile set and the
            // icon unchanged.
            Bitmap bitmap = BitmapUtil.compressBitmapByUri(path);
            if (bitmap == null) {
                showToast("文件损坏，无法上传");
                return;
            }
            // 120 dp converted to pixels for this screen is passed as the first argument of
            // getRoundBitmap. Only the displayed copy is rounded; the upload still sends tempFile.
            float ratio = BitmapUtil.dip2px(this, 120.0f);
            Bitmap copyBitmap = BitmapUtil.getRoundBitmap((int) ratio, bitmap, null);
            userIcon.setImageBitmap(copyBitmap);
        }
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        // On a successful upload, the returned image URL is copied into the active element before
        // either follow-up request is sent.
        if(cmd == 3010){
            UploadHeadImgResponse resp = (UploadHeadImgResponse) response;
            if(resp.getSuccess()){
                if(enterWay.equals("userRegister")){
                    // The registration branch stores headImgUrl in both headImg and
                    // headImgPreview, while the third-party branch uses headImgPreviewUrl for the
                    // preview.
                    userRegisterElement.headImg = resp.headImgUrl;
                    userRegisterElement.headImgPreview = resp.headImgUrl;
                    // Registration is sent as a GET with every element field as a query parameter.
                    // The loading overlay is shown until MyStringCallback hides it on either
                    // outcome.
                    OkHttpUtils.get().url(ConnectionManager.SERVER_HOST + "/appUser/register.action").addParams("headImg",userRegisterElement.headImg)
                            .addParams("headImgPreview",userRegisterElement.headImgPreview).addParams("latitude",userRegisterElement.latitude)
                            .addParams("longitude",userRegisterElement.longitude).addParams("locationDesc",userRegisterElement.locationDesc).addParams("loginName",userRegisterElement.loginName)
                            .addParams("mobileNo",userRegisterElement.mobileNo).addParams("nickName",userRegisterElement.nickName).addParams("operSystem",userRegisterElement.operSystem)
                            .addParams("phoneUniqueKey",userRegisterElement.phoneUniqueKey).addParams("smsCode",userRegisterElement.smsCode).addParams("userPwd",userRegisterElement.userPwd)
                            .addParams("userSex",userRegisterElement.userSex).addParams("userSource",userRegisterElement.userSource).build().execute(new MyStringCallback());
                    tv_tips.setText("处理中...");
                    screen_loading_layout.setVisibility(View.VISIBLE);
                }else{
                    partyElement.headImg = resp.headImgUrl;
                    partyElement.headImgPreview = resp.headImgPreviewUrl;
                    ConnectionManager.getInstance().requestThirdPartyLogin(partyElement,this);
                }
            }else{
                // An upload failure shows the server message in a dialog, and the user may submit
                // again.
                showMsgDialog(resp.getMsg());
            }
        }else if(cmd == 2020){
            UserInfoResponse resp = (UserInfoResponse) response;
            if(resp.getSuccess()){
                showToast(resp.getMsg());
                if(sharedPreferencesUtil.getValue("LOGIN_FIRST", "true").equalsIgnoreCase("true")){
                    sharedPreferencesUtil.setValue("LOGIN_FIRST", "true");
                }
                onBackAction(514);
            }else{
                showToast(resp.getMsg());
            }
        }
    }

    /**
     * 登录用户
     */
    public class MyStringCallback extends StringCallback {

        /**
         * Hides the overlay only; no message is shown, and the element keeps its filled-in fields.
         */
        @Override
        public void onError(Call call, Exception e) {
            screen_loading_layout.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(String response) {
            // The overlay is hidden before parsing. The user is logged in only when the reply
            // succeeds and LOGIN_FIRST reads "true", which is also the default for an absent key.
            // Login uses the "pwd" extra of this activity's intent and puts the token in
            // CommuConst, then HomeActivity replaces this screen. When LOGIN_FIRST reads anything
            // else, a successful reply does nothing further.
            screen_loading_layout.setVisibility(View.GONE);
            UserLoginBean userLoginBeau = new Gson().fromJson(response,UserLoginBean.class);
            if(userLoginBeau.getSuccess()) {
                if(sharedPreferencesUtil.getValue("LOGIN_FIRST", "true").equalsIgnoreCase("true")){
                    sharedPreferencesUtil.setValue("LOGIN_FIRST", "true");
                    app.loginUser(userLoginBeau.getResult(), getIntent().getStringExtra("pwd"));
                    CommuConst.token = userLoginBeau.getResult().getSTOKEN();
                    CommuConst.Login_Again = false;
                    BaseActivity.isBackRunning = true;
                    startActivity(HomeActivity.class);
                    finish();

                }
            }else{
                showToast(userLoginBeau.getMsg());
            }
        }

    }
}
