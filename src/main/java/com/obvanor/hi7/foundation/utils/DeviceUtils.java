/*
 * Reads device facts for the rest of the app through the application context that
 * Foundation.shareInstance() supplies: network type, screen size in pixels, whether the screen
 * diagonal is large enough to count as a tablet, external storage state, installed packages and
 * build fields for the log. The public device id is not computed here; init stores whatever string
 * the caller passes and getDeviceId hands it back. The deprecated private methods form a separate
 * flow. requestDeviceId asks for READ_PHONE_STATE, its callback calls storeDeviceUuid with the
 * telephony id or an empty string, and getStoredDeviceUuid reads the result back from the default
 * shared preferences.
 */
package com.obvanor.hi7.foundation.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.orhanobut.logger.Logger;
import com.obvanor.hi7.foundation.Foundation;
import com.obvanor.hi7.foundation.crypto.Digest;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.List;

public class DeviceUtils {

    /**
     * Stays null until init runs, so getDeviceId returns null when called before that.
     */
    private static String deviceId = null;

    private DeviceUtils() {}

    /**
     * 从shared preferences中读取存储的设备id, 为空时返回<code>FFFFFFFFFFFFFFFFFFFF</code>
     */
    @Deprecated
    private static String getStoredDeviceUuid() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Foundation.shareInstance().currentApplication());
        // Reads the same preferences key that storeDeviceUuid writes.
        String uuid = sp.getString("device.uuid.circle", "");
        if (TextUtils.isEmpty(uuid))
            uuid = "FFFFFFFFFFFFFFFFFFFF";
        return uuid;
    }

    /**
     * 申请设备id
     */
    @Deprecated
    private static void requestDeviceId() {
        final Context c = Foundation.shareInstance().currentApplication();
        RuntimePermissionRequest.request(Manifest.permission.READ_PHONE_STATE, null, new RuntimePermissionRequest.OnRequestPermissionsResultCallback() {
            @Override
            public void onRequestPermissionsResult(String[] permission, int[] grantResult) {
                // A denied or cancelled request, including an empty result array, falls to the
                // else branch, so a key is stored either way.
                if (grantResult != null && grantResult.length >= 1
                        && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    String uuid = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    storeDeviceUuid(uuid);
                } else {
                    storeDeviceUuid("");
                }
            }
        });
    }

    @Deprecated
    private static void storeDeviceUuid(String deviceId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Foundation.shareInstance().currentApplication());
        // Writes only when no id is stored yet, so the first stored value is kept and later calls
        // leave it as it is.
        if (TextUtils.isEmpty(sp.getString("device.uuid.circle", ""))) {
            String uuidKey;
            if (TextUtils.isEmpty(deviceId)) {
                // Without a telephony id, the key is the http.agent system property, or "hi7" when
                // that is empty, followed by the current time in milliseconds, so such keys differ
                // between runs.
                String httpAgent = System.getProperties().getProperty("http.agent");
                httpAgent = TextUtils.isEmpty(httpAgent) ? "hi7" : httpAgent;
                uuidKey = String.format("%s%d", httpAgent, System.currentTimeMillis());
            } else {
                uuidKey = StringUtils.bytes2HexString(deviceId.getBytes());
            }
            // Both branches are hashed with Digest.sha1, so the raw telephony id is not what gets
            // stored.
            String uuid = Digest.sha1(uuidKey);
            sp.edit().putString("device.uuid.circle", uuid).apply();
        }
    }

    /**
     * 获取 cpu serial
     */
    private static String getCpuSerial() {
        // Returned unchanged when no line contains "Serial" or reading fails.
        String cpuAddress = "0000000000000000";
        try {
            //读取CPU信息
            Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String str;
            for (; null != (str = input.readLine()); ) {
                // Takes the first line that contains "Serial" and keeps the text after its first
                // colon, trimmed; for example "Serial\t: abc" gives "abc".
                if (str.indexOf("Serial") > -1) {
                    //查找到序列号所在行
                    cpuAddress = str.substring(
                            str.indexOf(":") + 1, str.length()).trim();
                    break;
                }
            }
        } catch (IOException ex) {
            // 赋予默认值
            ex.printStackTrace();
        }
        return cpuAddress;
    }

    /**
     * 判断软件是否安装
     * @param pkgName 包名
     */
    public static boolean checkInstallPackage(String pkgName) {
        // Null or blank names return false without querying the package manager.
        if (pkgName == null || pkgName.trim().length() == 0)
            return false;
        List<PackageInfo> packageInfo =
                Foundation.shareInstance().currentApplication()
                        .getPackageManager()
                        .getInstalledPackages(PackageManager.GET_SERVICES);
        // Linear scan over every installed package, comparing exact package names.
        for (PackageInfo pak : packageInfo) {
            if (pkgName.equals(pak.packageName))
                return true;
        }

        return false;
    }

    public static int getActiveNetworkType() {
        ConnectivityManager cm = (ConnectivityManager)
                Foundation.shareInstance().currentApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // -1 means there is no active network; otherwise the value is one of the
        // ConnectivityManager TYPE_ constants.
        if (info == null)
            return -1;
        return info.getType();
    }

    public static String  getDeviceId() {
        return deviceId;
    }

    public static int getScreenHeight() {
        DisplayMetrics dm = Foundation.shareInstance()
                .currentApplication()
                .getResources()
                .getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getScreenWidth() {
        DisplayMetrics dm = Foundation.shareInstance()
                .currentApplication()
                .getResources()
                .getDisplayMetrics();
        return dm.widthPixels;
    }

    public static void init(String deviceId) {
        DeviceUtils.deviceId = deviceId;
    }

    /**
     * 判断是否是pad
     */
    public static boolean isPad() {
        DisplayMetrics dm = Foundation.shareInstance().currentApplication().getResources().getDisplayMetrics();
        // Pixels divided by the physical dots per inch give inches per side, and the diagonal
        // follows from Pythagoras. For 1080×1920 at 400 dpi on both axes, the sides are 2.7 and
        // 4.8 inches and the diagonal is about 5.51, so the result is false.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸
        // Six inches is the cut-off; a diagonal of exactly 6.0 counts as a pad.
        if (screenInches >= 6.0) {
            return true;
        }
        return false;
    }

    /**
     * 检测是否有SDCard
     */
    public static boolean isSDCardAvailable() {
        String sDStateString = android.os.Environment.getExternalStorageState();
        // Only the mounted state counts; read-only mounts and every other state return false.
        return sDStateString.equals(android.os.Environment.MEDIA_MOUNTED);
    }

    public static void printDeviceInfo() {
        // The fifteen placeholders match the fifteen arguments in order; SDK_INT is the only
        // integer, hence %d.
        Logger.d("ID:%s\n" +
                        "DISPLAY:%s\n" +
                        "PRODUCT:%s\n" +
                        "DEVICE:%s\n" +
                        "BOARD:%s\n" +
                        "CPU_ABI:%s\n" +
                        "MANUFACTURER:%s\n" +
                        "BRAND:%s\n" +
                        "MODEL:%s\n" +
                        "BOOTLOADER:%s\n" +
                        "RADIO:%s\n" +
                        "HARDWARE:%s\n" +
                        "SERIAL:%s\n" +
                        "SDK:%d\n" +
                        "HOST:%s"
                , Build.ID, Build.DISPLAY, Build.PRODUCT, Build.DEVICE
                , Build.BOARD, Build.CPU_ABI, Build.MANUFACTURER, Build.BRAND
                , Build.MODEL, Build.BOOTLOADER, Build.RADIO, Build.HARDWARE
                , Build.SERIAL, Build.VERSION.SDK_INT, Build.HOST);
    }
}
