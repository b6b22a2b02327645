/*
 * Application base that initializes the shared ImageLoader singleton with the default
 * configuration when the process starts. Extending MultiDexApplication installs multidex before
 * this runs.
 */
package com.bravobex.studio.client;

import android.support.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 框架的 Application 基类：建立界面共用的图片加载器（Universal Image Loader）。
 */
public class EKApplication extends MultiDexApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
