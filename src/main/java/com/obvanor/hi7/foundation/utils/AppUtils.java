package com.obvanor.hi7.foundation.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;

import com.orhanobut.logger.Logger;
import com.obvanor.hi7.foundation.Foundation;

/**
 * this class offer some help to get application information: meta data,
 * resource identifiers, version code and version name.
 */
public class AppUtils {
  /**
   * private constructor to avoid every application call it.
   */
  private AppUtils() {
  }

  /**
   * Return the value of the named meta-data. get application value from
   * manifests file.
   *
   * @param metaKey indicate which metadata info applicationService want to find.
   * @return meta data value, or the key itself if it can't be read.
   */
  public static String getMetaData(@Nullable String metaKey) {
    // Starting from the key means that if anything below throws (including a missing metaData
    // bundle), the key itself is returned. A bundle with no such entry returns null instead.
    String value = metaKey;
    try {
      Context context = Foundation.shareInstance().currentApplication();
      PackageManager packageManager = context.getPackageManager();
      ApplicationInfo appInfo = packageManager.getApplicationInfo(
              context.getPackageName(), PackageManager.GET_META_DATA);
      value = appInfo.metaData.getString(metaKey);
    } catch (Exception ex) {
      Logger.e(ex, "can't get metaData named %s, return default name", metaKey, value);
    }
    return value;
  }

  /**
   * Return a resource identifier for the given resource name. The type and
   * name qualifiers used to build the identifier are
   * <code>defType</code> and <code>name</code>, respectively.
   *
   * @param defType The type of the resource.
   * @param name    The name of the resource.
   * @return Int The associated resource identifier.
   */
  @IdRes
  public static int getResourceIdentifier(String defType, String name) {
    Context app = Foundation.shareInstance().currentApplication();
    // getIdentifier returns 0 when no resource of that type and name exists in this package.
    return app.getResources().getIdentifier(name, defType, app.getPackageName());
  }

  /**
   * @return the version code of the current application. if
   * has error, return 0.
   */
  public static int getVersionCode() {
    // 0 is returned only when the package lookup throws NameNotFoundException.
    int versionCode = 0;
    try {
      Context context = Foundation.shareInstance().currentApplication();
      PackageManager packageManager = context.getPackageManager();
      // Flags 0 is enough because versionCode and versionName are always filled in.
      PackageInfo packageInfo = packageManager.getPackageInfo(context
              .getPackageName(), 0);
      versionCode = packageInfo.versionCode;
    } catch (NameNotFoundException e) {
      e.printStackTrace();
    }
    return versionCode;
  }

  /**
   * @return the version name of the current application. if
   * has error, return empty String.
   */
  public static String getVersionName() {
    // The empty string is returned only when the package lookup throws NameNotFoundException.
    String versionName = "";
    try {
      Context context = Foundation.shareInstance().currentApplication();
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(context
              .getPackageName(), 0);
      versionName = packageInfo.versionName;
    } catch (NameNotFoundException e) {
      e.printStackTrace();
    }
    return versionName;
  }
}
