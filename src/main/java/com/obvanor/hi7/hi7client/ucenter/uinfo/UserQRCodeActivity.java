/*
 * Shows the signed-in user's QR code page. onCreate sets up the header and fills the avatar,
 * nickname and sex icon from the application's user. It then asks the server for the QR image, and
 * the reply comes back through onNetworkAction, which draws the image into the QR view using
 * coptions. The save button takes the QR view's drawing cache and writes it as a JPEG into the
 * camera folder. It then registers that file with the media store so it appears in the gallery.
 */
package com.obvanor.hi7.hi7client.ucenter.uinfo;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ui.response.QRcodeResponse;
import com.obvanor.hi7.hi7client.utils.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * @ClassName: UserQRCodeActivity
 * @Description: 我的二维码
 */
public class UserQRCodeActivity extends SNavigationActivity {
    private SNSApplication app;
    private ImageView userIcon;
    private ImageView userqrCode;
    private TextView userName;
    private ImageView userSex;
    /**
     * Points at the saved JPEG. It is assigned in saveAction only after the camera folder is
     * confirmed to exist, and it is read right after.
     */
    private File tempFile;
    /**
     * Display options for the QR image, built by initDisplayImageCacheOption. The avatar uses
     * options instead, which is set by initDisplayImageOption.
     */
    protected DisplayImageOptions coptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_user_qrcode);
        registerHeadComponent();
        setHeadTitle("我的二维码");
        getRightPanel().setVisibility(View.GONE);
        app = (SNSApplication) getApplication();
        registerComponent();
        requestQR();
        // This must run before the QR reply is handled, because onNetworkAction passes coptions to
        // the image loader.
        initDisplayImageCacheOption();
    }

    /**
     * 请求个人二维码
     */
    private void requestQR() {
        ConnectionManager.getInstance().requestQRcode(app.getUser_2().getSTOKEN(), this);
    }

    /**
     * 注册控件
     */
    private void registerComponent() {
        userIcon = (ImageView) findViewById(R.id.user_code_imageid);
        userqrCode = (ImageView) findViewById(R.id.user_qrcode_id);
        // Keeps a rendered bitmap of the QR view so that saveAction can read it through
        // getDrawingCache.
        userqrCode.setDrawingCacheEnabled(true);
        userName = (TextView) findViewById(R.id.user_code_nameid);
        userSex = (ImageView) findViewById(R.id.user_code_sexid);
        // This is 80 dp converted to pixels and halved before it is passed on. At density 2.0 it
        // is 160 px, so 80 is passed.
        float radui = BitmapUtil.dip2px(this, 80);
        initDisplayImageOption((int) radui / 2);
        // The avatar, nickname and sex icon are filled only for a logged-in user; otherwise they
        // keep their layout defaults.
        if (app.isLogin()) {
            ImageLoader.getInstance().displayImage(
                    ConnectionManager.IMG_SERVER_HOST + app.getUser_2().getHeadImgPreview(),
                    userIcon, options, animateFirstListener);
            userName.setText(app.getUser_2().getNickName());
            // Only the exact string 男 shows the male icon; any other value shows the female icon.
            if (app.getUser_2().getUserSex().equals("男")) {
                userSex.setImageResource(R.mipmap.icon_sex_man);
            } else {
                userSex.setImageResource(R.mipmap.icon_sex_lady);
            }
        }
        View view = findViewById(R.id.user_code_saveid);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAction();
            }
        });
    }
    /**
     * 保存图片
     */
    private void saveAction() {
        FileHandler fileHandler = FileHandler.getInstance();
        // The file name is fixed, so every save targets the same file in the camera folder.
        String path = fileHandler.getCameraPath() + "SM_my_qr_code.jpg";
        // If the folder cannot be created, the method returns without showing any message.
        if (fileHandler.createCameraPath()) {
            tempFile = new File(path);
        } else {
            return;
        }
        // An existing file is never overwritten: the user is told it is already saved, even if the
        // QR code has changed since.
        if (tempFile.exists()) {
            showToast("已保存");
        } else {
            // The copy is taken before the drawing cache is disabled on the next line, because
            // disabling it releases the view's cached bitmap.
            Bitmap bitmap = userqrCode.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
            userqrCode.setDrawingCacheEnabled(false);
            try {
                FileOutputStream out = new FileOutputStream(tempFile);
                // Compress
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                showToast("保存完毕");
                // This runs after the stream is closed, so sourceFile.length() reports the
                // finished file size.
                insertToMediaStore(tempFile);
            } catch (Exception e) {
                // Any failure here, including one from the media store insert, is only printed and
                // no toast is shown.
                e.printStackTrace();
            }
        }
    }

    /**
     *@Title: insertToMediaStore
     *@Description: 存入相册
     *@param: @param sourceFile
     *@return void
     */
    private void insertToMediaStore(File sourceFile) {
        // The capacity of 6 matches the six columns put below.
        ContentValues newValues = new ContentValues(6);
        String title = sourceFile.getName();
        newValues.put(MediaStore.Images.ImageColumns.TITLE, title);
        newValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, sourceFile.getName());
        newValues.put(MediaStore.Images.ImageColumns.DATA, sourceFile.getPath());
        // Media store dates are in seconds, so milliseconds are divided by 1000; for example,
        // 12345 ms becomes 12.
        newValues.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        newValues.put(MediaStore.Images.ImageColumns.SIZE, sourceFile.length());
        newValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newValues);
    }

    /**
     * networkRequestCallback
     *
     * @see com.obvanor.hi7.hi7client.baseapp.SNavigationActivity#onNetworkAction(int,
     *      com.bravobex.studio.commu.parse.Response)
     */
    @Override
    protected void onNetworkAction(int cmd, Response response) {
        // Only replies with command 3021 are handled here; any other command is ignored.
        if (cmd == 3021) {
            QRcodeResponse resp = (QRcodeResponse) response;
            if (resp.getSuccess()) {
                // A null or empty path loads nothing, so the QR view keeps whatever it showed
                // before.
                if (!StringTools.isNull(resp.data)) {
                    // The reply carries a relative image path, which is joined to the image host
                    // before loading.
                    ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + resp.data, userqrCode, coptions);
                }
            } else {
                showToast(resp.getMsg());
            }
        }
    }

    protected void initDisplayImageCacheOption() {
        // The same drawable is shown while loading, for an empty URI and on failure. The image is
        // cached both in memory and on disk.
        coptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.icon_right_sweep_s)
                .showImageForEmptyUri(R.mipmap.icon_right_sweep_s).showImageOnFail(R.mipmap.icon_right_sweep_s)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }


}
