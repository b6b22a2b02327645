package com.obvanor.hi7.hi7client.activity.start;

import android.content.Intent;
import android.os.Bundle;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.home.HomeActivity;
import com.obvanor.hi7.hi7client.activity.login.LoginHelper;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.NotificationHelper;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.session.SessionManager;

/**
 * Routing entry point that always finishes itself after at most one start.
 */
public class LauncherActivity extends ToolbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		showToolbar(false);
		super.onCreate(savedInstanceState);

		if (!SessionManager.getInstance().isLoggedIn()) {
			ApiRequests.appStartInfoRequest().execute();
		}

		// Checked in order: not initialized, or an APK that failed verification, goes to Splash
		// (which shows the integrity warning), no session goes to login, and a logged-in user goes
		// home only when no other screen is tracked.
		if (!Application.getInstance().isInitialized() || !Application.getInstance().isApkVerified()) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Notification extras are forwarded so the next screen can act on them.
			NotificationHelper.copyExtras(getIntent(), intent);
			startActivity(intent);
		}
		else if (!SessionManager.getInstance().isLoggedIn()) {
			LoginHelper.gotoLogin();
		}
		else if (ActivityManager.getActivityManager().getActivities().size() == 1) {
			Intent intent = new Intent(this, HomeActivity.class);
			NotificationHelper.copyExtras(getIntent(), intent);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected int getRootViewResId() {
		return R.layout.activity_launcher;
	}
}
