/*
 * Asks the server for a newer app version, offers it in a dialog, downloads the APK through
 * DownloadManager and opens the installer when the download completes. checkForUpdate rate-limits
 * requests with two static timestamps. downloadApk stores the download id in shared preferences,
 * and the nested receiver matches completion broadcasts against that id. The installer opens only
 * when the downloaded archive has the same package name and signatures as the installed app.
 */
package com.obvanor.hi7.hi7client.app;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.widget.AlertDialogFactory;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.callback.Permissions;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * CheckAppUpdate 检测应用更新
 */
public class CheckAppUpdate {

    /**
     * Set each time a request is sent; being static, it resets with the process.
     */
    private static long lastCheckTime;
    /**
     * Set when the dialog reports button -3, which holds off unforced checks for an hour.
     */
    private static long lastDismissTime;

    public static void checkForUpdate(final boolean force) {
        // && binds tighter than ||, so force skips both limits. Otherwise a check needs 10 minutes
        // since the last request and 60 minutes since the last dismissal. Example: checked 11
        // minutes ago, dismissed 30 minutes ago, not forced: no request.
        if (force || System.currentTimeMillis() - lastCheckTime >= 10*60*1000
                && System.currentTimeMillis() - lastDismissTime >= 60*60*1000) {
            // Stamped before the response arrives, so a failed request still blocks the next
            // unforced check for 10 minutes.
            lastCheckTime = System.currentTimeMillis();
            ApiRequests.appVersionRequest(force)
                    .setCallback(new HttpCallbackEmptyImplements() {
                        @Override
                        public void onSuccess(MSHttpRequest request, Object data) {
                            if (data instanceof JSONObject) {
                                final int serverVersion = ((JSONObject) data).optInt("version");
                                // 17 is the same build version code that Application stores; only
                                // a strictly higher server version shows the dialog.
                                if (17 < serverVersion) {
                                    showUpdateDialog((JSONObject) data);
                                }
                            }
                        }
                    })
                    .execute();
        }

    }

    private static void showUpdateDialog(JSONObject data) {
        final String url = data.optString("url");
        data.optString("version");
        final String v = data.optString("v");
        // A missing isForce key is treated as an optional update.
        final Boolean isForce = data.optBoolean("isForce",false);

        // The message is app_005, formatted with the server's v string and the fixed "2.6.2",
        // followed by the intro text. isForce picks app_017 instead of app_006 as the first button
        // label.
        BaseDialog updateDialog = AlertDialogFactory.dialogWithNoAndYes(Application.getInstance().getString(R.string.app_004),
                String.format("%s\n%s", Application.getInstance().getString(R.string.app_005, v, "2.6.2"),
                        data.optString("intro", "")))
                .setButtons(isForce?R.string.app_017:R.string.app_006,R.string.app_007);
        updateDialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(BaseDialog dialog, int which) {
                switch (which) {
                    // -4 asks for storage permission and downloads only when it is granted.
                    case -4:
                        Permissions.requestStorage(new Permissions.PermissionCallback() {
                            @Override
                            public void onResult(boolean ok) {
                              if (ok)
                                  downloadApk(url, v);
                            }
                        });
                        break;
                    case -3:
                        lastDismissTime = System.currentTimeMillis();
                        break;
                    default:
                        break;
                }
                // For a forced update, every button finishes all activities without exiting the
                // process, whether or not a download started.
                if (isForce)
                    Application.getInstance().exitApp(false);
            }
        });
        updateDialog.show();
    }

    private static void downloadApk(String url, String v) {
        DownloadManager manager = (DownloadManager) Application.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Saved in the public download directory as hi7_update_v plus the server's v; for example,
        // v "2.7" gives hi7_update_v2.7.apk.
        request.setDestinationInExternalPublicDir("download",
                String.format("hi7_update_v%s.apk", v));
        request.setTitle(Application.getInstance().getString(R.string.app_008));
        request.setDescription(Application.getInstance().getString(R.string.app_009, v));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);
        try {
            // The id is stored so the receiver can ignore completion broadcasts for other
            // downloads; a later download overwrites it.
            long id = manager.enqueue(request);
            //存储下载key
            SharedPreferences sPre = PreferenceManager.
                    getDefaultSharedPreferences(Application.getInstance());
            sPre.edit().putLong("AppUpdateId", id).apply();
        }catch (Exception e){
            // Only exceptions from enqueue or from saving the id reach here; the request setup
            // above runs outside the try.
            ToastHelper.showToast(R.string.app_010);
        }
    }

    public static class DownLoadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                SharedPreferences sPre = PreferenceManager.
                        getDefaultSharedPreferences(Application.getInstance());
                // A missing stored id reads as 0 and an intent without the extra gives -1, so
                // those two defaults never match each other.
                if (downId == sPre.getLong("AppUpdateId", 0)){
                    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Query query = new DownloadManager.Query().setFilterById(downId);
                    Cursor c = manager.query(query);
                    if(c.moveToFirst()) {
                        // Reads the local URI of the finished download; an empty URI ends
                        // processing here.
                        String fileUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if(!TextUtils.isEmpty(fileUri)){
                            Uri uri = Uri.parse(fileUri);
                            // The installer is launched only for an archive whose package name and
                            // signatures match the installed app.
                            if (uri != null && isSignedLikeInstalledApp(context, uri.getPath())){
                                Intent install = new Intent(Intent.ACTION_VIEW);
                                install.setDataAndType(uri, "application/vnd.android.package-archive");
                                // NEW_TASK is required to start an activity from a receiver's
                                // context, which is not an activity.
                                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(install);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Returns false for an empty path, an archive that cannot be parsed, a different package
         * name, an archive with no signatures, or a failed lookup of the installed package.
         * Otherwise it compares the two signature arrays element by element and in order. Example:
         * an archive with one signature equal to the installed app's single signature returns
         * true.
         */
        private static boolean isSignedLikeInstalledApp(Context context, String apkPath) {
            if (TextUtils.isEmpty(apkPath)) {
                return false;
            }
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
                if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                    return false;
                }
                PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                return archive.signatures != null && archive.signatures.length > 0
                        && installed.signatures != null
                        && Arrays.equals(archive.signatures, installed.signatures);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
