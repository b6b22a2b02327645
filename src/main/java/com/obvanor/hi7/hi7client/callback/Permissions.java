/*
 * Wraps runtime permission requests for camera, fine location, contacts, storage and microphone.
 * Each request passes a rationale string to RuntimePermissionRequest and reports the outcome
 * through PermissionCallback. A denial first notifies the callback and then shows a dialog whose
 * second button opens this app's details page in system settings. For storage, pressing either
 * dialog button also exits the app. The microphone request, on releases before M, first prepares
 * and releases a MediaRecorder, and then makes the same runtime request.
 */
package com.obvanor.hi7.hi7client.callback;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.utils.RuntimePermissionRequest;
import com.obvanor.hi7.foundation.widget.AlertDialog;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.session.SessionManager;

/**
 * 请求权限工具类
 */
public class Permissions {

    /**
     * 请求相机权限
     *
     * @param callback 回调
     */
    public static void requestCamera(final PermissionCallback callback) {
        // The rationale passed here is reused as the message of the denial dialog, and
        // capture_photo_007 serves as that dialog's title.
        RuntimePermissionRequest.request(Manifest.permission.CAMERA,
                Application.getInstance().getString(R.string.capture_photo_003),
                new RuntimePermissionRequest.OnRequestPermissionsResultCallback() {
                    @Override
                    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                        // Only index 0 is read because exactly one permission is requested.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        } else {
                            // The callback runs before the dialog is built, so the caller reacts
                            // to the denial before the user sees the prompt.
                            if (callback != null) {
                                callback.onResult(false);
                            }
                            // showMessageDialog leaves the app running whichever button is
                            // pressed.
                            showMessageDialog(Application.getInstance()
                                            .getString(R.string.capture_photo_007),
                                    Application.getInstance()
                                            .getString(R.string.capture_photo_003));
                        }
                    }
                });
    }

    /**
     * 请求定位权限
     *
     * @param callback 回调
     */
    public static void requestLocation(final PermissionCallback callback) {
        // Fine location uses app_014 both as the rationale and as the denial message, with app_015
        // as the dialog title.
        RuntimePermissionRequest.request(Manifest.permission.ACCESS_FINE_LOCATION,
                Application.getInstance().getString(R.string.app_014),
                new RuntimePermissionRequest.OnRequestPermissionsResultCallback() {
                    @Override
                    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                        // Same single-result check as the camera request.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                            // The denial dialog keeps the app open.
                            showMessageDialog(Application.getInstance().getString(R.string.app_015),
                                    Application.getInstance().getString(R.string.app_014));
                        }
                    }
                });
    }

    /**
     * 请求联系人权限
     *
     * @param callback 回调
     */
    public static void requestContacts(final PermissionCallback callback) {
        // Contacts follows the same pattern: contacts_025 is the rationale and the denial message,
        // and contacts_026 is the title.
        RuntimePermissionRequest.request(Manifest.permission.READ_CONTACTS,
                Application.getInstance().getString(R.string.contacts_025),
                new RuntimePermissionRequest.OnRequestPermissionsResultCallback() {
                    @Override
                    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                        // Only the first grant result is checked.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                            // The app keeps running after the dialog.
                            showMessageDialog(Application.getInstance().getString(R.string.contacts_026),
                                    Application.getInstance().getString(R.string.contacts_025));
                        }
                    }
                });
    }

    /**
     * 请求存储权限
     *
     * @param callback 回调
     */
    public static void requestStorage(final PermissionCallback callback) {
        // Unlike the other requests, a storage denial ends the app, because its dialog is shown
        // with exitImmediately set to true.
        RuntimePermissionRequest.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Application.getInstance()
                        .getString(R.string.capture_photo_004),
                new RuntimePermissionRequest.OnRequestPermissionsResultCallback() {
                    @Override
                    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                        // Only index 0 is read.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                            // Here the rationale string is the dialog title and app_016 is the
                            // message, the reverse of how the other methods use their strings.
                            // Pressing either button then calls exitApp(false).
                            showSettingsDialog(Application.getInstance()
                                            .getString(R.string.capture_photo_004),
                                    Application.getInstance()
                                            .getString(R.string.app_016), true);
                        }
                    }
                });
    }

    /**
     * 提示消息对话框
     *
     * @param title   对话框的标题
     * @param message 提示消息
     */
    public static void showMessageDialog(String title, String message) {
        // Builds the same settings dialog with exit disabled, so OK only closes it and Settings
        // opens the settings page without quitting.
        showSettingsDialog(title, message, false);
    }

    /**
     * 创建、并显示一个对话框，用于提示用户前往系统设置界面
     */
    private static void showSettingsDialog(String title, String message, final boolean exitImmediately) {
        // Button index 0 is OK and index 1 is Settings, following the order passed to setButtons.
        new AlertDialog()
                .setTitle(title)
                .setMessage(message)
                .setButtons(R.string.ok, R.string.settings)
                .setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(BaseDialog dialog, int buttonIndex) {
                        if (buttonIndex == 1) {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // Builds a URI of the form package:<this app's package name>, which
                            // targets the app-details settings screen for this app.
                            Uri uri = Uri.fromParts("package",
                                    Application.getInstance().getPackageName(),
                                    null);
                            intent.setData(uri);
                            // If no activity is on top, the settings page is skipped, but the exit
                            // step below still runs.
                            if (ActivityManager.getActivityManager().getTopActivity() != null) {
                                ActivityManager.getActivityManager().getTopActivity().startActivity(intent);
                            }
                        }
                        // The exit comes after the settings intent has been started, so the
                        // settings page is launched before the app closes.
                        if (exitImmediately) {
                            Application.getInstance().exitApp(false);
                        }
                    }
                })
                .show();
    }

    /**
     * 请求麦克风权限
     *
     * @param callback 回调
     */
    public static void requestMicrophone(final PermissionCallback callback) {

        // This block runs only before Android M. Any exception from the recorder setup is printed
        // and ignored, and the runtime request below is made in every case.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            MediaRecorder mRecorder = new MediaRecorder();

            try {
                // The directory string is concatenated directly with "RecorderTest", so it must
                // already end with a path separator.
                mRecorder.setOutputFile(SessionManager.getInstance().getImageCacheDirectory().concat("RecorderTest"));
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                // MediaRecorder requires this order: audio source first, then output format, then
                // encoder, then prepare. Reordering these calls makes them throw.
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mRecorder.prepare();
                // The recorder is released right after prepare and is never started.
                mRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        RuntimePermissionRequest.request(Manifest.permission.RECORD_AUDIO,
                Application.getInstance().getString(R.string.contacts_028),
                new RuntimePermissionRequest.OnRequestPermissionsResultCallback() {
                    @Override
                    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                        // Only the first grant result is checked.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(false);
                            }

                            // contacts_028 serves as both the rationale and the denial message,
                            // and contacts_027 is the title.
                            showMessageDialog(Application.getInstance().getString(R.string.contacts_027),
                                    Application.getInstance().getString(R.string.contacts_028));
                        }
                    }
                });

    }

    /**
     * 权限回调函数
     */
    public interface PermissionCallback {
        /**
         * 请求结果
         *
         * @param result true-授权，false-拒绝
         */
        void onResult(boolean result);
    }
}
