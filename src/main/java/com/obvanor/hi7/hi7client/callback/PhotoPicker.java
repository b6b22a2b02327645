/*
 * Obtains one image from the camera or the photo album for the top activity, then either crops it
 * through the system crop activity or scales it on a worker thread, and writes the result into the
 * capture image directory. show() presents an action sheet whose choice leads to the camera or the
 * album, while capture() goes straight to the camera without cropping; both reset the source URI
 * and output path first. The host activity must forward its results to onActivityResult, where
 * request codes 100 (album), 101 (camera) and 102 (crop) move the flow forward. The single shared
 * instance holds the pending callback, and notifyCaptured delivers the path to it once, on the
 * main thread, and then clears it.
 */
package com.obvanor.hi7.hi7client.callback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.widget.ActionSheet;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 从相册或照相机获取图片，并经过压缩/裁切，缓存到本地文件
 * <p>
 * 为减少资源占用，同时只能有一个实例：多次调用capture()，后面的调用将取消之前的调用
 */
public class PhotoPicker implements ActionSheet.OnActionSelectedListener {
    /**
     * Shared by every caller, so each setting below stays in effect until someone changes it.
     */
    private static PhotoPicker instance;

    /**
     * Holds the callback of the flow in progress. It is cleared on cancel or on delivery, so each
     * flow reports at most once, and a new show() or capture() replaces it.
     */
    private CaptureCallback callback;

    /**
     * File that receives the cropped or scaled result; reset() regenerates it.
     */
    private String outputPath;

    /**
     * Starts as the fixed camera target file; after an album pick it is replaced by the URI of the
     * picked image.
     */
    private Uri sourceUri;

    /**
     * True for show() and false for capture(); it decides whether a camera result is cropped or
     * handed straight back.
     */
    private boolean cropAfterCapture;

    /**
     * JPEG quality factor in (0, 1]; saveBitmap multiplies it by 100, so 0.6 gives quality 60.
     */
    private float compressQuality;
    private CharSequence title;
    // 来源 (位掩码) 1~3， 1 camera，2 album，3 both
    private int sourceMask;
    private int cropWidth;
    private int cropHeight;

    private PhotoPicker() {
        cropAfterCapture = false;
        compressQuality = 0.6f;
        sourceMask = 3;
        cropWidth = 300;
        cropHeight = 300;

        // The fluent settings are never reset after this, so values set by one caller carry over
        // to later ones.
        reset();
    }

    public static synchronized PhotoPicker getInstance() {
        if (instance == null) {
            instance = new PhotoPicker();
        }

        return instance;
    }

    ///////////////////////////////////// Fluent interface //////////////////////////////////////////

    /**
     * 设置显示在菜单顶部的标题。null表示不设置
     *
     * @see ActionSheet#setTitle(CharSequence)
     */
    public PhotoPicker setTitle(@Nullable CharSequence title) {
        this.title = title;
        return this;
    }

    /**
     * 设置显示在菜单顶部的标题。0表示不设置
     *
     * @see ActionSheet#setTitle(CharSequence)
     */
    public PhotoPicker setTitleRes(@StringRes int title) {
        if (title != 0) {
            // The string is resolved now, not when the sheet is shown.
            this.title = Application.getInstance().getString(title);
        } else {
            //不设置
            this.title = null;
        }
        return this;
    }

    /**
     * 指定最终输出图片大小。小于1表示不裁切
     */
    public PhotoPicker setCropSize(int width, int height) {
        // A value below 1 in either dimension makes cropImage skip the crop activity and scale the
        // image instead.
        cropWidth = width;
        cropHeight = height;
        return this;
    }

    /**
     * 设置结果图片压缩质量(0~1]，超过范围表示不压缩
     */
    public PhotoPicker setCompressQuality(float quality) {
        compressQuality = quality;
        // For example, 0 or 1.5 becomes 1, which saveBitmap turns into quality 100.
        if (compressQuality <= 0 || compressQuality > 1) {
            compressQuality = 1;
        }
        return this;
    }

    /**
     * 设置可选的图片来源，用位掩码表示，1 camera，2 album，3 both
     */
    public PhotoPicker setSources(int sources) {
        // For example, 0 or 4 falls back to 3, offering both sources.
        if (sources < 1 || sources > 3) {
            sources = 3;
        }
        sourceMask = sources;
        return this;
    }

    public void show(CaptureCallback callback) {
        // 从相册或相机获取一张图片，拍照后进行裁切
        cropAfterCapture = true;
        // Any earlier pending callback is dropped here and will never be called.
        this.callback = callback;
        // Reset happens before the sheet opens, so the camera writes to the fresh target path.
        reset();

        //展现ActionSheet，用户选择后继续
        ActionSheet actionSheet = new ActionSheet(R.layout.action_sheet_photo_picker, 0);
        actionSheet.setTitle(title);

        // The camera action is always added before the album action; onActionSelected relies on
        // that order when it maps indexes.
        if ((sourceMask & 1) != 0) {
            actionSheet.addAction(R.string.capture_photo_001);
        }
        if ((sourceMask & 2) != 0) {
            actionSheet.addAction(R.string.capture_photo_002);
        }
        actionSheet.setListener(this);
        actionSheet.show();
    }

    @Override
    public void onActionSelected(ActionSheet actionSheet, int index, Object tag) {
        // With no top activity the selection is ignored, and the callback stays pending.
        final Activity activity = ActivityManager.getActivityManager().getTopActivity();
        if (activity == null) {
            return;
        }
        // Index 0 opens the camera and index 1 opens the album; without the camera action the
        // album is at index 0.
        switch ((sourceMask & 1) != 0 ? index : index + 1) {
            case 0:
                //照相
                openCamera();
                break;

            case 1:
                //相册

                Permissions.requestStorage(new Permissions.PermissionCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            // The picked image comes back to onActivityResult under request code
                            // 100.
                            activity.startActivityForResult(intent, 100);
                        } else {
                            ToastHelper.showToast(activity.getString(R.string.capture_photo_004));
                        }
                    }
                });

                break;

            default:
                break;
        }
    }

    public void capture(CaptureCallback callback) {
        // 直接使用相机拍摄，不裁切
        cropAfterCapture = false;
        // Replaces any pending callback.
        this.callback = callback;
        reset();

        // No action sheet is shown, so the source mask and title are ignored here.
        openCamera();
    }

    ////////////////////////////////////// Implementation ///////////////////////////////////////////

    private void openCamera() {
        // With no top activity nothing starts, and the callback stays pending.
        final Activity activity = ActivityManager.getActivityManager().getTopActivity();
        if (activity == null) {
            return;
        }

        Permissions.requestCamera(new Permissions.PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                    // The camera writes the full-size image to sourceUri, and the result comes
                    // back under request code 101.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, sourceUri);
                    activity.startActivityForResult(intent, 101);
                } else {
                    ToastHelper.showToast(activity.getString(R.string.capture_photo_003));
                }
            }
        });
    }

    /**
     * Returns true only for codes 100, 101 and 102, so the host can skip its own handling of them.
     * An album result that is OK but carries null data leaves the callback pending.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = true;
        switch (requestCode) {
            case 100:
                // 相册
                if (resultCode != Activity.RESULT_OK) {
                    callback = null;
                } else {
                    if (data != null) {
                        // Replacing sourceUri makes cropImage and scaleAndSave read the picked
                        // image instead of the camera file.
                        sourceUri = data.getData();
                        cropImage();
                    }
                }
                break;

            case 101:
                // 相机
                if (resultCode != Activity.RESULT_OK) {
                    //取消
                    callback = null;
                } else {
                    //成功
                    if (cropAfterCapture) {
                        cropImage();
                    } else {
                        // The camera file's path is returned unprocessed, with no scaling and no
                        // compression.
                        notifyCaptured(sourceUri.getPath());
                    }
                    // The scan runs after the callback is either dispatched or queued behind the
                    // crop.
                    scanMedia(sourceUri);
                }
                break;

            case 102:
                //采用系统裁切后结果数据
                if (resultCode != Activity.RESULT_OK) {
                    callback = null;
                } else {
                    // The crop activity wrote its output to outputPath, as cropImage requested.
                    notifyCaptured(outputPath);
                }
                break;

            default:
                handled = false;
                break;
        }

        return handled;
    }

    private void reset() {
        SessionManager sessionManager = SessionManager.getInstance();
        String imageDir = sessionManager.getCaptureImageDirectory();

        sourceUri = Uri.parse(String.format("file://%soriginal_img.jpg", imageDir));
        // The number is the seconds within the current minute, 0 to 59. For example, 125000 ms
        // gives 125000 % 60000 = 5000, then 5000 / 1000 = 5, so the file is adjust_5.jpg; names
        // therefore repeat every minute.
        outputPath = String.format("%sadjust_%d.jpg",
                imageDir,
                System.currentTimeMillis() % 60000 / 1000);
    }

    private void saveBitmap(Bitmap bitmap) {
        try {
            OutputStream stream =
                    Application.getInstance().getContentResolver().openOutputStream(
                            Uri.parse(String.format("file://%s", outputPath))
                    );
            if (stream != null) {
                // For example, 0.6 gives JPEG quality 60. Any exception is swallowed by the catch
                // below.
                bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (100.0f * compressQuality), stream);
                stream.flush();
                stream.close();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Chooses between two routes. Positive crop sizes launch the system crop activity; otherwise
     * the image is scaled on a worker thread.
     */
    private void cropImage() {
        // 如果宽高为非正，表示不限制
        if (cropHeight < 1 || cropWidth < 1) {
            // 不裁切，做压缩
            GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
                @Override
                public void run() {
                    scaleAndSave();
                }
            });
            return;
        }

        // The aspect ratio equals the output size, so 300 by 300 asks for a square 300-pixel
        // image. Because return-data is false, the result is written to outputPath rather than
        // returned in the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra("scale", true);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", cropWidth);
        intent.putExtra("aspectY", cropHeight);
        intent.putExtra("outputX", cropWidth);
        intent.putExtra("outputY", cropHeight);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(String.format("file://%s", outputPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        Activity activity = ActivityManager.getActivityManager().getTopActivity();
        // With no top activity the crop never starts, and the callback stays pending.
        if (activity != null) {
            activity.startActivityForResult(intent, 102);
        }
    }

    /**
     * Reached only when a crop dimension is below 1. If decoding fails it returns without
     * notifying, so the callback stays set.
     */
    private void scaleAndSave() {
        Bitmap bitmap = null;
        try {
            InputStream input = Application.getInstance().getContentResolver().openInputStream(sourceUri);
            if (input != null) {
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            }
        } catch (Exception ignored) {

        }
        if (bitmap == null) {
            return; //bad file
        }

        float scale;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One dimension still bounds the image here. For example, with cropWidth 300 and
        // cropHeight 0, an image 1200 by 900 gets scale 0.25 and becomes 300 by 225. Images never
        // grow, and when both dimensions are below 1 the scale stays 1.
        if (cropHeight >= 1 || cropWidth >= 1) {
            if (cropHeight < 1 && width > cropWidth) {
                scale = cropWidth / (float) width;
            } else if (cropWidth < 1 && height > cropHeight) {
                scale = cropHeight / (float) height;
            } else {
                scale = 1.0f;
            }
        } else {
            scale = 1.0f;
        }

        if (scale < 1.0f) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            // The matrix scales the whole source area into a new bitmap, which is why the original
            // can be recycled right after.
            Bitmap bmTemp = Bitmap.createBitmap(
                    bitmap,
                    0, 0, width, height,
                    matrix, true);
            bitmap.recycle();
            bitmap = bmTemp;
        }

        saveBitmap(bitmap);
        bitmap.recycle();

        // outputPath is reported whether or not saveBitmap managed to write it.
        notifyCaptured(outputPath);
    }

    private void scanMedia(Uri sourceUri) {
        // Broadcasts the camera file's URI so the media scanner indexes it.
        Intent iScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sourceUri);
        Activity topActivity = ActivityManager.getActivityManager().getTopActivity();
        if (topActivity != null) {
            topActivity.sendBroadcast(iScan);
        }
    }

    private void notifyCaptured(final String path) {
        // The callback is taken and cleared before it runs, so a callback that starts another
        // capture keeps its new callback, and a repeated delivery finds null.
        final CaptureCallback pending = callback;
        callback = null;
        if (pending != null) {
            // On the worker thread used by scaleAndSave, delivery is posted to the main thread; on
            // the main thread it runs directly.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                    @Override
                    public void run() {
                        pending.onCaptureComplete(path);
                    }
                });
            } else {
                pending.onCaptureComplete(path);
            }
        }
    }

    public interface CaptureCallback {
        void onCaptureComplete(@Nullable String outputPath);
    }
}
