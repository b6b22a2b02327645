/*
 * Shows a splash image and, once the app reports it is initialized, moves on to the guide or the
 * main screen after one second. Navigation is triggered either by onResume, when initialization is
 * already done, or by a sticky bus event whose what is 1. Both paths go through
 * findRightButtonItem, whose navigationScheduled flag lets only the first of them schedule the
 * move. The activity is registered on the bus while resumed and unregistered in onPause, and it
 * swallows every key press.
 */
package com.obvanor.hi7.hi7client.activity.start;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.app.FoundationEvents;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.IOUtils;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.login.LoginHelper;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.NotificationHelper;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;

import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends ToolbarActivity {

	/**
	 * Once true, bus registration in onResume and further scheduling are both skipped; the failed
	 * integrity check sets it as well.
	 */
	private boolean navigationScheduled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that the window is built with the splash theme.
		setTheme(R.style.AppTheme_SplashWindow);
		showToolbar(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		updateVirtualKeyHeight();

		// The bus call with this happens only when checkApkIntegrity returns true. Otherwise the
		// warning dialog stays up and no navigation is scheduled.
		if (Application.getInstance().checkApkIntegrity()) {
			EventBus.getDefault().register(this);
		} else {
			navigationScheduled = true;
		}
	}

	private void updateVirtualKeyHeight() {
		ImageView view = (ImageView) findViewById(R.id.splash_image);
		InputStream image = null;
		try {
			// The asset name is built from BusinessRequest.executePost's result; a missing asset
			// throws IOException and leaves image null, which selects the default drawable.
			image = getResources().getAssets().open(String.format("channels/splash_%s.jpg", BusinessRequest.executePost()));
		}
		catch (IOException e) {
			Log.d("splash", "load default picture.");
		}
		if (image != null) {
			view.setImageBitmap(BitmapFactory.decodeStream(image));
			IOUtils.closeSilently(image);
		}
		else {
			view.setImageResource(R.drawable.splash);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-registers after onPause unregistered; a sticky event posted earlier is delivered
		// again on registration.
		if (!navigationScheduled && !EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		if (Application.getInstance().isInitialized()) {
			findRightButtonItem();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

        EventBus.getDefault().unregister(this);
	}

	private void findRightButtonItem() {
		if (!navigationScheduled) {
			// Set before posting, so a second trigger within the one-second wait schedules
			// nothing.
			navigationScheduled = true;
			GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
				@Override
				public void run() {
					SplashActivity.this.navigateToNext(true);
				}
			}, 1000);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onEventMainThread(FoundationEvents event) {
		// Events with any other what value are ignored.
		if (1 == event.what) {
			findRightButtonItem();
		}
	}

	private void navigateToNext(boolean animated) {
		int fadeOutAnim = R.anim.activity_fade_out;

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		NotificationHelper.copyExtras(getIntent(), intent);

		// A changed version or a missing session leads to the image guide; only this branch
		// finishes the splash itself.
		if (Application.getInstance().isVersionChanged() || !SessionManager.getInstance().isLoggedIn()) {
			ActivityManager.getActivityManager().startWithAction(".activity.start.GuideImg", intent);
			overridePendingTransition(0, R.anim.activity_fade_out);
			finish();
		}
		else {
			LoginHelper.restartToMain(intent);
			// With animated false, the fade-out is replaced by no transition.
			overridePendingTransition(0, animated ? fadeOutAnim : 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key, back included, so keys cannot dismiss the splash.
		return true;
	}
}
