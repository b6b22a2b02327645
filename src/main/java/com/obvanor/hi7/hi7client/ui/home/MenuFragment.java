/*
 * Drives the side drawer menu hosted by QuestionAnswerActivity: it shows the signed-in user's
 * name, avatar and city, routes row taps to other screens, and can show a mood gif for a while.
 * onCreateView only inflates the layout and looks up views. onActivityCreated then attaches the
 * shared click listener, casts the host activity, fills in user data and requests the emotion
 * list. onResume redraws the logged-in or logged-out state each time the fragment returns. The
 * click listener, the handler timer in setFace and the face popup all depend on the app and
 * activity fields set in onActivityCreated.
 */
package com.obvanor.hi7.hi7client.ui.home;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.ui.view.UnScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.MenuFaceAdapter;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ucenter.uinfo.UserCoupon2Activity;
import com.obvanor.hi7.hi7client.ucenter.usetting.SystemSettingActivity;
import com.obvanor.hi7.hi7client.ui.elements.FaceingElement;
import com.obvanor.hi7.hi7client.ui.login.UserLoginActivity;
import com.obvanor.hi7.hi7client.ui.works.ProductionListActivity;
import com.obvanor.hi7.hi7client.utils.BitmapUtil;
import com.obvanor.hi7.hi7client.view.gif.GifView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends Fragment {
    private  SNSApplication app;
	public TextView userCity;
	private TextView userId;
	private TextView userPoint;
	private TextView userCollection;
	private PopupWindow facePopWindow;
	private MenuFaceAdapter adapter;
	private GifView gifView;
	private UnScrollGridView gridView;
	private ImageView imageView;
	private RelativeLayout item0,item1,item2,item3,item4,
	item5,item6,item7,item8;
	private TextView nameView;
	/**
	 * Host activity. The cast in onActivityCreated means this fragment works only inside
	 * QuestionAnswerActivity.
	 */
	private QuestionAnswerActivity activity;
	/**
	 * Emotion entries read by setFace and onUpLoadAction; onUpLoadAction picks one by its
	 * position.
	 */
	private List<FaceingElement> list = new ArrayList<>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_left, container, false);

		// Rows are looked up here but get their listeners only in onActivityCreated, after the
		// view exists.
		item0 = (RelativeLayout) view.findViewById(R.id.image_layout);
		item1 = (RelativeLayout) view.findViewById(R.id.layout_userfe);
		item2 = (RelativeLayout) view.findViewById(R.id.layout_center_item6);
		item3 = (RelativeLayout) view.findViewById(R.id.layout_center_item2);
		item7 = (RelativeLayout) view.findViewById(R.id.layout_item8);
		item4 = (RelativeLayout) view.findViewById(R.id.layout_center_item0);
		item5 = (RelativeLayout) view.findViewById(R.id.layout_item9);
		item6 = (RelativeLayout) view.findViewById(R.id.layout_item7);
		item8 = (RelativeLayout) view.findViewById(R.id.layout_item0);

		imageView = (ImageView) view.findViewById(R.id.user_def_icon);
		nameView = (TextView) view.findViewById(R.id.user_name);
		gifView = (GifView) view.findViewById(R.id.my_gif);
		userCity = (TextView) view.findViewById(R.id.my_track);
		userId = (TextView) view.findViewById(R.id.user_number);
		userPoint = (TextView) view.findViewById(R.id.my_point);
		userCollection = (TextView) view.findViewById(R.id.my_collection);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerMenuAction();
		// The cast throws ClassCastException under any other host. app is taken from this
		// activity, so both fields must be set before any click or onResume work.
		activity = (QuestionAnswerActivity) getActivity();
		app = (SNSApplication) activity.getApplication();
		if(app.isLogin() && app.getUser_2()!=null){
			setUserLogin();
		}
		ConnectionManager.getInstance().requestEmotionList(activity);
	}

	private void registerMenuAction() {
		item0.setOnClickListener(listener);
		item1.setOnClickListener(listener);
		item2.setOnClickListener(listener);
		item3.setOnClickListener(listener);
		item4.setOnClickListener(listener);
		item5.setOnClickListener(listener);
		item6.setOnClickListener(listener);
		item7.setOnClickListener(listener);
		item8.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A logged-out user is sent to login from any row. A logged-in tap opens a screen only
			// for the four ids matched below; other ids fall through and leave the drawer open.
			if(app.isLogin()){
				switch (v.getId()) {
					case R.id.image_layout:
						Intent inte = new Intent(getActivity(),UserInfoActivity.class);//个人中心
						activity.startActivity(inte);
						activity.drawerLayout.close();
						break;
					case R.id.layout_userfe:
						// startActivity taking a Class is a helper on the host activity, not the
						// framework's Intent form used above.
						activity.startActivity(UserCoupon2Activity.class);
						activity.drawerLayout.close();
						break;
					case R.id.layout_item7:
						activity.startActivity(ProductionListActivity.class);//作品
						activity.drawerLayout.close();
						break;
					case R.id.layout_item9:
						activity.startActivity(SystemSettingActivity.class);//设置
						activity.drawerLayout.close();
						break;
				}
			}else{
				activity.drawerLayout.close();
				activity.startActivity(UserLoginActivity.class);//登录
			}
			}
	};
	
	public void setUserLogin(){//设置登录用户信息
		// The value dip2px returns for 65 is halved for the corner radius; for example, 130 gives
		// a radius of 65.
		final float radiu = BitmapUtil.dip2px(activity, 65);
		nameView.setText(app.getUser_2().getNickName());
		// The avatar URL is the image host followed by the preview path. The system icon shows
		// while loading, for an empty URI and on failure, and results are cached in memory and on
		// disk.
		ImageLoader.getInstance().displayImage(
				ConnectionManager.IMG_SERVER_HOST+ app.getUser_2().getHeadImgPreview(),
				imageView,
				new DisplayImageOptions.Builder()
						.showImageOnLoading(R.mipmap.icon_system)
						.showImageForEmptyUri(R.mipmap.icon_system)
						.showImageOnFail(R.mipmap.icon_system).cacheInMemory(true)
						.cacheOnDisk(true).considerExifParams(true)
						.displayer(new RoundedBitmapDisplayer((int)radiu/2))
						.build());
		userPoint.setVisibility(View.VISIBLE);
		userCity.setVisibility(View.VISIBLE);
		// The city is filled only when blank, so a value already in the public userCity field is
		// kept.
		if(TextUtils.isEmpty(userCity.getText())) userCity.setText(app.locaitonUtil.cityName);
	}
	public void setUserLoginOut(){
		// Resets the header to the login prompt and hides every per-user field, including the gif.
		nameView.setText("请登录");
		userId.setText("");
		imageView.setImageResource(R.mipmap.icon_system);
		gifView.setVisibility(View.GONE);
		userPoint.setVisibility(View.GONE);
		userCollection.setVisibility(View.GONE);
		userCity.setVisibility(View.GONE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the fragment, so logging in or out on another screen shows here.
		if(app.isLogin() && app.getUser_2()!=null){
			setUserLogin();
		}else{
			setUserLoginOut();
		}
	}
	
	public void setFace(String phizId){
		// The gif is read from the emotion cache folder under the FileHandler root, named
		// <phizId>.gif.
		String path = FileHandler.getInstance().getRootPath()+"/hi7/cache/temp/emotion";
		File file = new File(path+"/"+phizId+".gif");
		gifView.setVisibility(View.VISIBLE);
		for(FaceingElement fe:list){
			if(fe.phizId.equals(phizId)){
			}
		}
		// Resetting runCount restarts the hide cycle. 600000 ms is ten minutes, the runnable
		// reposts itself once, and the gif is hidden on the next run, about twenty minutes after
		// this call.
		runCount=0;
		gifView.setMovieFile(file);
		handler.postDelayed(runnable, (long)60*10*1000);
	}
	
	/**
	 * Bound to the looper of the thread that constructs the fragment, so runnable runs on that
	 * thread.
	 */
	private Handler handler = new Handler();
	private int runCount = 0;
	// Hides the face gif on the second tick, then stops
	private Runnable runnable = new Runnable(){  
	    @Override  
	    public void run() {  
	    	if(runCount==1){
	    		gifView.setVisibility(View.GONE);
	    		handler.removeCallbacks(this);
	    		return;
	    	}
	        // On the first run, it reposts for another ten minutes and counts the run, so the
	        // second run takes the branch above.
	        handler.postDelayed(this, (long)60*10*1000); 
	        runCount++;
	    }  
	};
	
	private void onUpLoadAction(int tip){
		// tip is a list position, and keepTime defaults to "10" when the entry has none.
		FaceingElement fe = list.get(tip);
		String keepTime = "10";
		if(fe.keepTime!=null)keepTime= fe.keepTime;
		// The task order is sent only when the host came from a moodSet task; otherwise the last
		// key and value pair is null.
		if(((QuestionAnswerActivity)getActivity()).taskElement!=null && 
				((QuestionAnswerActivity)getActivity()).taskElement.taskCode.equals("moodSet") 
				&& ((QuestionAnswerActivity)getActivity()).fromTask){
			ConnectionManager.getInstance()
			.requestModifyUserInfo(app.getUser_2().getSTOKEN(), app.getUser_2().getLoginName(),
					"userPhizId",fe.phizId, "userPhizKeepTime",keepTime,"taskOrder", ((QuestionAnswerActivity)getActivity()).taskElement.taskOrder,activity);
		}else{
			ConnectionManager.getInstance()
			.requestModifyUserInfo(app.getUser_2().getSTOKEN(), app.getUser_2().getLoginName(),
					"userPhizId",fe.phizId,
					"userPhizKeepTime",keepTime, null, null,activity);
		}
	}
	
	private void showFacePopWindow(View view) {
        // Built once and reused; later calls only show it again if it is hidden.
        if (facePopWindow == null) {  
            View popupWindowView = activity.getLayoutInflater().inflate(R.layout.popupwindow_face_edit,null);
            DisplayMetrics metric = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            // Width is the host's mWidth minus 100 and height wraps its content; true makes the
            // popup focusable so it takes input.
            facePopWindow = new PopupWindow(popupWindowView,activity.mWidth-100, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background drawable is set so the popup can be dismissed by touches outside it.
            facePopWindow.setBackgroundDrawable(new BitmapDrawable());
            gridView = (UnScrollGridView) popupWindowView.findViewById(R.id.gridview_id); 
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A tap only marks the position in the adapter.
					adapter.setCheckTip(position);
				}
			});
            View cancel = popupWindowView.findViewById(R.id.cancel_label);
            View btn = popupWindowView.findViewById(R.id.btn_ok);
            // Both buttons share the menu listener, so they follow its login check and id switch.
            cancel.setOnClickListener(listener);
            btn.setOnClickListener(listener);
        } 
        if (!facePopWindow.isShowing()) {
        	// Drops below the anchor, shifted 50 px right and 100 px up.
        	facePopWindow.showAsDropDown(view, 50, -100);  
        }
    }

}
