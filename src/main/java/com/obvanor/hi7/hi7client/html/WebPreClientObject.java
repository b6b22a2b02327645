/*
 * Lets JavaScript in a WebView drive the hosting Activity. Each @JavascriptInterface method can be
 * called from page script, and it either opens another screen, finishes the Activity, returns a
 * string to the script or starts a network request. Requests sent through ConnectionManager report
 * back to this object through the ICommuDataListener callbacks, and onFinished picks screens or
 * toasts by command id. Saving a work goes from saveWork to a title dialog, whose confirm button
 * sends the work with OkHttpUtils and routes the reply to MyStringCallback. The work id given at
 * construction is shared by the save, share and preview paths, and it stays null when the
 * one-argument constructor is used.
 */
package com.obvanor.hi7.hi7client.html;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravobex.studio.commu.net.HandlerException;
import com.bravobex.studio.commu.net.ICommuDataListener;
import com.bravobex.studio.commu.net.NetWorkTask;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.net.okhttp.OkHttpUtils;
import com.bravobex.studio.net.okhttp.callback.StringCallback;
import com.bravobex.studio.ui.photos.PhotoSingleActivity;
import com.bravobex.studio.utils.Session;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.activity.common.MediaRecorderActivity;
import com.obvanor.hi7.hi7client.network.CommuConst;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ui.home.UserInfoActivity;
import com.obvanor.hi7.hi7client.ui.login.UserLoginActivity;
import com.obvanor.hi7.hi7client.ui.response.ResultStatusResponse;
import com.obvanor.hi7.hi7client.ui.response.UserInfoResponse;
import com.obvanor.hi7.hi7client.ui.works.AudioRecorderToH5Activity;
import com.obvanor.hi7.hi7client.ui.works.MyWorkListActivity;
import com.obvanor.hi7.hi7client.ui.works.MypenBoxActivity2;
import com.obvanor.hi7.hi7client.ui.works.ShareModeActivity;
import com.obvanor.hi7.hi7client.ui.works.ShareThirdActivity;
import com.obvanor.hi7.hi7client.utils.SharedPreferencesUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPreClientObject implements ICommuDataListener, IWXAPIEventHandler {
    /**
     * checkNetworkState always returns NETTYPE_WIFI from these constants.
     */
    public static final int NETTYPE_WIFI = 0x01;
    public static final int NETTYPE_CMWAP = 0x02;
    public static final int NETTYPE_CMNET = 0x03;
    private Activity act;
    private SNSApplication app;
    /**
     * Sent unchanged as the "workId" extra, the save request parameter and the preview query
     * string.
     */
    private String workId;
    private Handler mWorkHandler;
    private long timeDistance;
    private String voiceName;

    public WebPreClientObject(Activity a, String mWorkId) {
        act = a;
        workId = mWorkId;
        // The cast assumes the Activity's Application is an SNSApplication, or construction throws
        // ClassCastException.
        app = (SNSApplication) act.getApplication();
    }

    public WebPreClientObject(Activity a) {
        act = a;
        app = (SNSApplication) act.getApplication();
    }

    /**
     * 关闭webview
     */
    @JavascriptInterface
    public void closeWebView() {
        act.finish();
    }

    /**
     * 显示登陆页面
     */
    @JavascriptInterface
    public void showLoginView() {

        Intent intent = new Intent(act, UserLoginActivity.class);
        // Request code 200 lets the host Activity's onActivityResult recognise the return from
        // login, and the praise methods use the same code when the user is logged out.
        act.startActivityForResult(intent, 200);
    }

    /**
     * 显示主页
     */
    @JavascriptInterface
    public void showUserView(int uid) {
        // The int is turned into text by concatenation, so uid 42 is sent as "42", with an empty
        // first argument. The reply arrives in onFinished on this listener.
        ConnectionManager.getInstance().requestLoadUserInfo("",
                "" + uid, this);
    }

    /**
     * 对文章点赞
     */
    @JavascriptInterface
    public void mkPostPraise(int pid) {
        // The praise request is sent with the session token only for a logged-in user. Otherwise
        // the login screen opens and nothing is sent.
        if (app.isLogin()) {
            ConnectionManager.getInstance().requestTouchMainLike(
                    app.getUser_2().getSTOKEN(), "" + pid, this);
        } else {
            Intent intent = new Intent(act, UserLoginActivity.class);
            act.startActivityForResult(intent, 200);
        }
    }

    /**
     * 对评论点赞
     */
    @JavascriptInterface
    public void mkReplyPraise(int rid) {
        // Uses the same login gate as mkPostPraise, but praises a reply by its rid.
        if (app.isLogin()) {
            ConnectionManager.getInstance().requestTouchReplyLike(
                    app.getUser_2().getSTOKEN(), "" + rid, this);
        } else {
            Intent intent = new Intent(act, UserLoginActivity.class);
            act.startActivityForResult(intent, 200);
        }
    }

    /**
     * h5传值给java
     *
     * @return 传递给js的值
     */
    @JavascriptInterface
    public String jsCallWebView() {
        String openKey = "";
        // A logged-in user's open key is returned to the script. Otherwise login is started
        // without waiting for a result, and the script gets the marker "showMe" instead of a key.
        if (app.isLogin()) {
            openKey = app.getUser_2().getOpenKey();
        } else {
            Intent intent = new Intent(act, UserLoginActivity.class);
            act.startActivity(intent);
            openKey = "showMe";
        }


        return openKey;
    }

    /**
     * h5获取用户信息
     */

    @JavascriptInterface
    public void getUserOpenKey(String openKey) {

        // Looks up a user by the key passed from the page, using the current user's token. The
        // reply goes to onFinished.
        ConnectionManager.getInstance().requestGetUserInfoByOpenKey(
                app.getUser_2().getSTOKEN(), openKey, this);

    }

    /**
     * 支付接口
     */
    @JavascriptInterface
    public String payToWX(String prepayId, String nonceStr, String timeStamp, String sign) {

        // Returns "1" once a pay request has been handed to WeChat, and "-10" when WeChat reports
        // a supported API level below 0x22000001. "1" means only that the request was sent, not
        // that payment succeeded.
        String flag = "";
        // 启动微信支付
        if (app.WXApi.getWXAppSupportAPI() >= 0x22000001) {
            PayReq req = new PayReq();
            req.appId = "YOUR_WX_APP_ID";
            req.partnerId = "YOUR_WX_PARTNER_ID";
            req.prepayId = prepayId;
            // The packageValue is fixed. prepayId, nonceStr, timeStamp and sign come unchanged
            // from the page.
            req.packageValue = "Sign=WXPay";
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.sign = sign;
            // The payment outcome is reported later through an IWXAPIEventHandler such as onResp,
            // not through this method's return value.
            app.WXApi.sendReq(req);
            flag = "1";
        } else {
            Toast.makeText(act, "您当前的微信版本过低，暂不支持微信支付功能", Toast.LENGTH_LONG).show();
            flag = "-10";
        }
        return flag;
    }

    /**
     * 关闭这个activity
     */
    @JavascriptInterface
    public void closeActivity() {
        act.finish();
    }

    /**
     * 保存并分享
     */
    @JavascriptInterface
    public void saveAndShare() {
        Intent intent = new Intent(act, ShareModeActivity.class);
        intent.putExtra("workId", workId);
        act.startActivity(intent);
    }

    /**
     * 跳转到照片模块,选择一张照片
     */


    @JavascriptInterface
    public void openCam(String activityName) {
        // activityName is ignored. The chosen photo comes back to the host's onActivityResult
        // under request code 548, which choosePic, choosePho and shareModel also use.
        Intent intent = new Intent(act, PhotoSingleActivity.class);
        act.startActivityForResult(intent, 548);
    }

    /**
     * 预览页面
     */
    @JavascriptInterface
    public void previewHtmlPage() {
        Intent intent = new Intent(act, MypenBoxActivity2.class);
        // workId becomes the whole query string, so work id 17 gives SERVER_HOST +
        // "/plugin/preview.html?17".
        intent.putExtra("url", ConnectionManager.SERVER_HOST + "/plugin/preview.html?" + workId);
        act.startActivity(intent);
    }


    /**
     * 跳转到分享模块
     */

    @JavascriptInterface
    public void shareModel() {
        Intent intent = new Intent(act, ShareThirdActivity.class);
        // Also returns under request code 548.
        act.startActivityForResult(intent, 548);
    }

    /**
     * 模板保存
     */
    @JavascriptInterface
    public void saveWork(String tmbName) {

        try {
            // The argument is JSON text, not a name. "jsondata" is read as a string and "isModfiy"
            // as a boolean. A missing key or malformed text throws JSONException, which is only
            // logged, and when isModfiy is false nothing happens.
            JSONObject jsonObject = new JSONObject(tmbName);
            final String jsondata = jsonObject.getString("jsondata").toString();
            boolean isEdit = jsonObject.getBoolean("isModfiy");
            if (isEdit) {
                showTipDialog(jsondata);
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    private void showTipDialog(final String json) {
        // Relies on the tips_dialog layout to provide dialog_title, dialog_content and
        // dialog_sure.
        final Dialog builder = new Dialog(act, R.style.tips_dialog);
        builder.setContentView(R.layout.tips_dialog);
        TextView title = (TextView) builder.findViewById(R.id.dialog_title);
        final EditText etcontent = (EditText) builder.findViewById(R.id.dialog_content);
        Button confirm_btn = (Button) builder.findViewById(R.id.dialog_sure);
        title.setText("给你的作品设置个标题吧！");
        confirm_btn.setText("确定");
        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();
                // Whatever was typed becomes workName, including an empty string.
                String workName = etcontent.getText().toString();
                // The token comes from CommuConst.token rather than from app.getUser_2() as in the
                // other requests.
                String STOKEN = CommuConst.token;
                // isDraft, workState and workType are always sent as "1".
                String isDraft = "1";
                String workState = "1";
                String workType = "1";

                // Sent as a GET, so the whole json text travels as a query parameter. The cover
                // image is the value stored in SharedPreferencesUtil, and the reply goes to
                // MyStringCallback.
                OkHttpUtils
                        .get()
                        .url(ConnectionManager.SERVER_HOST + "/work/saveMyWork.action")
                        .addParams("workName", workName)
                        .addParams("workId", workId)
                        .addParams("STOKEN", STOKEN)
                        .addParams("isDraft", isDraft)
                        .addParams("json", json)
                        .addParams("workFaceImg", SharedPreferencesUtil.getInstances(act).getworkFaceImg())
                        .addParams("workState", workState)
                        .addParams("workType", workType)
                        .build()
                        .execute(new MyStringCallback());
            }

        });
        builder.show();
    }
		  /*选择图片*/
	@JavascriptInterface
	public void choosePic(String activityName){
		// Works like openCam: request code 548, and the argument is ignored.
		Intent intent = new Intent(act, PhotoSingleActivity.class);
		act.startActivityForResult(intent, 548);
	}
	/*选择图片*/

	@JavascriptInterface
	public void choosePho(String activityName){
		Intent intent = new Intent(act, PhotoSingleActivity.class);
		act.startActivityForResult(intent, 548);
	}

	/*选择视频*/
	@JavascriptInterface
	public void chooseVideo(String activityName){
		// The recorded video returns under request code 291.
		Intent intent = new Intent(act, MediaRecorderActivity.class);
		act.startActivityForResult(intent, 291);
	}
	@JavascriptInterface
	public void chooseAudio(String activityName){
		Intent intent = new Intent(act, AudioRecorderToH5Activity.class);
		// The recorded audio returns under request code 549.
		act.startActivityForResult(intent, 549);
	}
	@JavascriptInterface
	public String zanBut(String activityId){

		// Joins the image server host with the current user's head image path. The activityId
		// argument is not read.
		return ConnectionManager.IMG_SERVER_HOST + app.getUser_2().getHeadImgPreview();

	}

    /**
     * Handles the save reply. A transport failure shows a fixed error toast, success true opens
     * the work list, and success false shows the server's "msg" field.
     */
    public class MyStringCallback extends StringCallback {
        @Override
        public void onError(Call call, Exception e) {
            Toast.makeText(act, "服务器错误", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("success")) {
                    Intent intent = new Intent(act, MyWorkListActivity.class);
                    act.startActivity(intent);
                } else {
                    Toast.makeText(act, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A reply that is not JSON, or that lacks "success" or "msg", is only logged, so
                // the user sees nothing.
                e.printStackTrace();
            }

        }
    }

    /**
     * The progress and error callbacks are empty, so a failed ConnectionManager request shows no
     * message to the user.
     */
    @Override
    public void showConnectionProgress(NetWorkTask task) {

    }

    @Override
    public void closeConnectionProgress(NetWorkTask task) {

    }

    @Override
    public int checkNetworkState() {
        // Reports WIFI whatever the device's real connection is.
        return WebPreClientObject.NETTYPE_WIFI;
    }

    @Override
    public void onError(HandlerException handlerException) {

    }

    @Override
    public void onProgress(NetWorkTask task, int rate) {

    }

    @Override
    public void onFinished(NetWorkTask task, Response response) {
        // Chooses a branch by command id, and each branch casts the response to the type it
        // expects. A response of another type throws ClassCastException.
        if (task.getCommandId() == 3000) {
            UserInfoResponse resp = (UserInfoResponse) response;
            if (resp.getSuccess()) {
                // userEl is placed in the shared Session under "userel" before UserInfoActivity
                // starts, so it is already there when that screen opens.
                Session.getSession().put("userel", resp.userEl);
                Intent intent = new Intent(act, UserInfoActivity.class);
                act.startActivity(intent);
            } else {
                Toast.makeText(act, resp.getMsg(), Toast.LENGTH_SHORT)
                        .show();
            }

        } else if (task.getCommandId() == 3001) {

            // Only a successful reply shows the fixed toast; a failed one shows nothing.
            UserInfoResponse resp = (UserInfoResponse) response;
            if (resp.getSuccess()) {
                Toast.makeText(act, "暂时联系不到卖家哟", Toast.LENGTH_LONG).show();
            }

        } else if (task.getCommandId() == 10149) {
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getSuccess()) {

            }

        } else if (task.getCommandId() == 2002) {
            // Commands 2002 and 2003 open the work list without looking at the response.
            Intent intent = new Intent(act, MyWorkListActivity.class);
            act.startActivity(intent);

        } else if (task.getCommandId() == 2003) {
            Intent intent = new Intent(act, MyWorkListActivity.class);
            act.startActivity(intent);
        }

    }

    @Override
    public void onReq(BaseReq baseReq) {


    }

    @Override
    public void onResp(BaseResp baseResp) {

        // 5: 微信支付回调
        if (baseResp.getType() == 5) {
            // Shows the raw errCode number in a dialog built on act, so act must still be a live
            // Activity when WeChat reports back.
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle("支付结果");
            builder.setMessage("微信支付结果：" + String.valueOf(baseResp.errCode));
            builder.show();
        }
    }
}
