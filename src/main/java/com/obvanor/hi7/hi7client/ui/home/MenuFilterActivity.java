/*
 * Lets the user choose which gender toggles are on and one of four number options, then saves both
 * and signals the change. onCreate builds the header and calls registerComponent, which restores
 * the gender from CommuConst.Type_Sex and the number from shared preferences. Clicks update
 * nowFocus and nowChoose through focusChange and chooseStyle. onRightAction writes those two
 * fields out, broadcasts, and leaves the screen.
 */
package com.obvanor.hi7.hi7client.ui.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;
import com.obvanor.hi7.hi7client.network.CommuConst;

public class MenuFilterActivity extends SNavigationActivity {

	SNSApplication app;
	ImageView manFocus;
	ImageView womenFocus;
	ImageView changeImg;
	/**
	 * Four number labels, indexed 0 to 3 in the order that chooseStyle maps the values 2, 4, 8 and
	 * 12 to.
	 */
	TextView chooseTxt[] = new TextView[4];
	
	/**
	 * Gender state: 1 is man only, 2 is women only and 3 is both; it stays -1 until focusChange
	 * receives one of those values.
	 */
	int nowFocus = -1;
	/**
	 * Last value passed to chooseStyle; the labels only ever pass 2, 4, 8 or 12.
	 */
	int nowChoose = -1;
	
	/**
	 * Preview image for each label slot, indexed by the slot that chooseStyle derives.
	 */
	private static int[] resources = { R.mipmap.sample_one_ball,
		   R.mipmap.sample_one_ball, R.mipmap.sample_two_ball,
		    R.mipmap.sample_three_ball };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SNSApplication) getApplication();
		setContentView(R.layout.screen_menu_filter);
		registerHeadComponent();
		setHeadTitle("筛选");
		getRightPanel().setVisibility(View.VISIBLE);
		getRightLabel().setText("完成");
		registerComponent();
	}

	@Override
	protected void onRightAction() {
		// The static field carries the gender to code that reads CommuConst, and the preference
		// strings keep both values across launches.
		CommuConst.Type_Sex = nowFocus;
		sharedPreferencesUtil.setValue("USER_FILTER_CONDITION", ""+nowFocus);
		sharedPreferencesUtil.setValue("USER_FILTER_NUMBER", ""+nowChoose);
		// Any receiver registered for this action is told about the new filter before the screen
		// closes.
		Intent myIntent = new Intent("com.user.change.notify");
		sendBroadcast(myIntent);
		onBackAction(514);
	}
	
	private void registerComponent(){
		manFocus = (ImageView) findViewById(R.id.menu_filter_boy_img);
		womenFocus = (ImageView) findViewById(R.id.menu_filter_girl_img);
		changeImg = (ImageView) findViewById(R.id.menu_filter_change_view);
		chooseTxt[0] =  (TextView) findViewById(R.id.menu_filter_one_choose);
		chooseTxt[0].setOnClickListener(clickListener);
		chooseTxt[1] =  (TextView) findViewById(R.id.menu_filter_two_choose);
		chooseTxt[1].setOnClickListener(clickListener);
		chooseTxt[2] =  (TextView) findViewById(R.id.menu_filter_three_choose);
		chooseTxt[2].setOnClickListener(clickListener);
		chooseTxt[3] =  (TextView) findViewById(R.id.menu_filter_four_choose);
		chooseTxt[3].setOnClickListener(clickListener);
		manFocus.setOnClickListener(clickListener);
		womenFocus.setOnClickListener(clickListener);
		// If Type_Sex is not 1, 2 or 3, no toggle is lit and nowFocus stays -1, so the gender taps
		// below match no branch.
		focusChange(CommuConst.Type_Sex);
		// Defaults to "4" when nothing was saved, which highlights the second label.
		String numberChoose = sharedPreferencesUtil.getValue("USER_FILTER_NUMBER","4");
		chooseStyle(Integer.valueOf(numberChoose));
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				// Each toggle flips only its own side: from 2 (women) a man tap gives 3 (both),
				// and from 3 it gives 2. Turning off the last lit side is refused with a toast and
				// the state is reapplied, so at least one gender stays on.
				case R.id.menu_filter_boy_img:
					if(nowFocus==1) {
						showToast("必须选择一个性别哦");
						focusChange(1);
					}else if(nowFocus==2){
						focusChange(3);
					}else if(nowFocus==3){
						focusChange(2);
					}
					break;
				case R.id.menu_filter_girl_img:
					if(nowFocus==1) {
						focusChange(3);
					}else if(nowFocus==2){
						showToast("必须选择一个性别哦");
						focusChange(2);
					}else if(nowFocus==3){
						focusChange(1);
					}
					break;
				// Labels map to the fixed values 2, 4, 8 and 12, the same form stored under
				// USER_FILTER_NUMBER.
				case R.id.menu_filter_one_choose:
					chooseStyle(2);
					break;
				case R.id.menu_filter_two_choose:
					chooseStyle(4);
					break;
				case R.id.menu_filter_three_choose:
					chooseStyle(8);
					break;
				case R.id.menu_filter_four_choose:
					chooseStyle(12);
					break;
			}
		}
	};
	
	private void focusChange(int focus){
		if(focus==1){
			nowFocus = 1;
			manFocus.setImageResource(R.mipmap.toggle_on);
			womenFocus.setImageResource(R.mipmap.toggle_off);
		}else if(focus==2){
			nowFocus = 2;
			manFocus.setImageResource(R.mipmap.toggle_off);
			womenFocus.setImageResource(R.mipmap.toggle_on);
		}else if(focus==3){
			nowFocus = 3;
			manFocus.setImageResource(R.mipmap.toggle_on);
			womenFocus.setImageResource(R.mipmap.toggle_on);
		}
	}
	
	private void chooseStyle(int choose){
		nowChoose = choose;
		// The value must be one of 2, 4, 8 or 12. For example, 8 gives index 2, which highlights
		// the third label and shows resources[2].
		int index = -1;
		if(choose==2){
			index = 0;
		}else if(choose==4){
			index = 1;
		}else if(choose==8){
			index = 2;
		}else if(choose==12){
			index = 3;
		}
		for(int i=0;i<4;i++){
			if (i==index){
				chooseTxt[i].setBackgroundResource(R.mipmap.bg_filter_number);
				chooseTxt[i].setTextColor(Color.WHITE);
			}else{
				// Resource id 0 clears the background of each unselected label.
				chooseTxt[i].setBackgroundResource(0);
				chooseTxt[i].setTextColor(0xffa5a5a5);
			}
		}
		changeImg.setImageResource(resources[index]);
	}
	
}
