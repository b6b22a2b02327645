package com.bravobex.studio.client;

import android.support.multidex.MultiDexApplication;

/**
 * 框架的 Application 基类。
 */
public class EKApplication extends MultiDexApplication {
}
