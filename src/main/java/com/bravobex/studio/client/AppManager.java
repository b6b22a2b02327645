/*
 * Keeps one shared list of live activities in a singleton that is created on first use.
 * BaseActivity adds itself in onCreate and removes itself in onDestroy. AppExit finishes every
 * activity in the list.
 */
package com.bravobex.studio.client;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈：BaseActivity 创建时加入、销毁时移出；AppExit 结束全部界面。
 */
public class AppManager {
	private static AppManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	void addActivity(Activity activity) {
		activities.add(activity);
	}

	void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void AppExit(Context context) {
		// The loop runs over a copy, so removeActivity calls made while activities finish cannot
		// change the list being iterated.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		// Empties the list at once rather than waiting for each onDestroy to remove its entry.
		activities.clear();
	}
}
