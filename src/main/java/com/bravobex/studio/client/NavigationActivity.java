/*
 * Base screen that wires a shared header bar and routes its clicks to overridable hooks. A
 * subclass sets a layout that holds the header ids and then calls registerHeadComponent. After
 * that, the left, right, second-right and center panels call onBackAction, onRightAction,
 * onRightTwoAction and onCenterAction; the last three are empty here. The getters hand the
 * looked-up header views to subclasses for customizing, and a failed request shows its exception
 * message as a toast.
 */
package com.bravobex.studio.client;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravobex.studio.commu.net.HandlerException;
import com.bravobex.studio.commu.net.NetWorkTask;
import com.bravobex.studio.ui.view.ClearEditText;

public class NavigationActivity extends BaseActivity {
	private View headBar;
	private View leftPanel;
	private View rightPanel;
	private ImageView rightImg;
	private TextView rightLabel;
	private ImageView leftImg;
	private ImageView centerImg;
	private View loadingPanel;
	private View contentPanel;
	private View centerLayout;
	private View rightTwoPanel;
	private ImageView rightTwoImg;
	private ClearEditText searchKey;

	private TextView mTitle;
	private TextView mSubTitle;
	private View searchLayout;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		
		// Every screen extending this class gets a translucent status bar, which lets its content
		// extend behind the status bar.
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	protected void setBackgroundDrawable(int res) {
		getWindow().setBackgroundDrawableResource(res);
	}

	/**
	 * Must run after setContentView with a layout that contains these ids. Otherwise findViewById
	 * returns null, and the setOnClickListener calls on the four panels throw
	 * NullPointerException. Views without listeners, such as the images and labels, are only
	 * stored, so a missing one only surfaces when a getter's result is used. The method ends by
	 * calling the parent's registerProgressPanel.
	 */
	protected void registerHeadComponent() {
		headBar = this.findViewById(R.id.head_bar);
		leftPanel = this.findViewById(R.id.top_left_layout_exit);
		leftPanel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackAction();
			}
		});

		leftImg = (ImageView) findViewById(R.id.top_left_img);

		rightPanel = this.findViewById(R.id.top_right_layout);
		rightPanel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onRightAction();
			}
		});
		
		rightTwoPanel = this.findViewById(R.id.top_right_two_layout);
		rightTwoPanel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onRightTwoAction();
			}
		});

		rightImg = (ImageView) findViewById(R.id.top_right_img);
		rightTwoImg = (ImageView) findViewById(R.id.top_right_two_img);
		rightLabel = (TextView) this.findViewById(R.id.top_right_label);
		centerLayout = findViewById(R.id.top_center_layout);
		centerLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onCenterAction();
			}
		});
		searchLayout = findViewById(R.id.top_search_layout);
		searchKey = (ClearEditText) findViewById(R.id.top_search_key);
		centerImg = (ImageView) findViewById(R.id.top_center_img);
		mTitle = (TextView) findViewById(R.id.top_center_label);
		mSubTitle = (TextView) findViewById(R.id.top_center_label2);

		contentPanel = this.findViewById(R.id.screen_content_layout);

		registerProgressPanel();
	}

	/**
	 * Empty hooks; a subclass overrides the ones whose header panel it shows.
	 */
	protected void onRightAction() {
	}
	
	protected void onRightTwoAction() {
	}

	protected void onCenterAction() {
	}

	protected void setHeadTitle(String title) {
		mTitle.setText(title);
	}

	protected TextView getHeadTitleView() {
		return mTitle;
	}

	/**
	 * A null title hides the subtitle row with GONE, so it takes no layout space; any non-null
	 * title makes the row visible again and sets its text.
	 */
	protected void setSubTitle(String title) {
		if (title == null) {
			mSubTitle.setVisibility(View.GONE);
		} else {
			mSubTitle.setVisibility(View.VISIBLE);
			mSubTitle.setText(title);
		}
	}

	protected View getHeadBar() {
		return headBar;
	}

	protected ImageView getCenterImg() {
		return centerImg;
	}

	protected View getLeftPanel() {
		return leftPanel;
	}

	protected View getRightPanel() {
		return rightPanel;
	}
	
	protected View getRightTwoPanel() {
		return rightTwoPanel;
	}

	protected ImageView getRightImg() {
		return rightImg;
	}
	protected ImageView getRightTwoImg() {
		return rightTwoImg;
	}

	protected ImageView getLeftImg() {
		return leftImg;
	}

	protected TextView getRightLabel() {
		return rightLabel;
	}

	protected View getLoadingPanel() {
		return loadingPanel;
	}

	protected View getCenterPanel() {
		return centerLayout;
	}

	protected View getSearchPanel() {
		return searchLayout;
	}

	protected View getSearchKey() {
		return searchKey;
	}

	@Override
	protected void showProgressDialog(int key) {
		super.showProgressDialog(key);
	}

	@Override
	protected void closeProgressDialog(int key) {
		super.closeProgressDialog(key);
	}

	/**
	 * Progress updates are ignored unless a subclass overrides this.
	 */
	@Override
	protected void onProgressAction(NetWorkTask task, int percent) {

	}

	/**
	 * Default error handling for every request type: the HandlerException message, such as the one
	 * ConnectionEndPoint builds for a non-200 status, is shown as a toast. Subclasses can override
	 * this to react per requestType.
	 */
	@Override
	protected void onErrorAction(int requestType, HandlerException ex) {
		this.showToast(ex.getMessage());
	}


}
