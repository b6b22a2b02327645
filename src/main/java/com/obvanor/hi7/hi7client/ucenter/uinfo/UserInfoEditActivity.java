/*
 * Shows the signed-in user's profile and a drag-reorderable grid of their photos, and holds photo
 * edits until the right-hand "完成" action commits them. onCreate requests the photo list and the
 * profile, and onNetworkAction handles each reply by its command number. Cropped picks are
 * uploaded and collected in fileDatas, and removed photos go to deleteDatas. The flags exFile and
 * exData, with the adapter's exHead and exSort, record what is still pending. Commit chains the
 * save, delete, head-image and sort requests through the reply handler, and onBack closes the
 * screen only when all four flags are clear.
 */
package com.obvanor.hi7.hi7client.ucenter.uinfo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.commu.net.RequestTask;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.photos.PhotoBean;
import com.bravobex.studio.ui.photos.PhotoSingleActivity;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.IconDragAdapter;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;
import com.obvanor.hi7.hi7client.network.CommuConst;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ui.elements.PhotoElement;
import com.obvanor.hi7.hi7client.ui.elements.UserElement;
import com.obvanor.hi7.hi7client.ui.response.PhotoFileResponse;
import com.obvanor.hi7.hi7client.ui.response.PhotoIDResponse;
import com.obvanor.hi7.hi7client.ui.response.PhotoResponse;
import com.obvanor.hi7.hi7client.ui.response.ResultStatusResponse;
import com.obvanor.hi7.hi7client.ui.response.ThumbResponse;
import com.obvanor.hi7.hi7client.ui.response.UserInfoResponse;
import com.obvanor.hi7.hi7client.view.draggrid.DragGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * [用户信息详细页面]
 */
public class UserInfoEditActivity extends SNavigationActivity {
	private ScrollView slayout;
	private TextView area;
	private TextView nickName;
	private TextView userSex;
	private TextView mode;
	private TextView userNumber;

	private SNSApplication app;
	/**
	 * Photo list from the latest server reply; it backs the grid adapter.
	 */
	private ArrayList<PhotoElement> datas = new ArrayList<PhotoElement>();
	/**
	 * Photos uploaded as files but not yet saved to the album; an element is removed here if it is
	 * deleted before saving, and the list is cleared once a save succeeds.
	 */
	private ArrayList<PhotoElement> fileDatas = new ArrayList<PhotoElement>();
	/**
	 * Photos removed from the grid whose deletion has not yet been sent.
	 */
	private ArrayList<PhotoElement> deleteDatas = new ArrayList<PhotoElement>();
	/**
	 * Elements returned by a successful save; uploadSort matches them by photoUrl to find the
	 * server id of a just-added photo, then clears the list.
	 */
	private ArrayList<PhotoElement> addDatas = new ArrayList<PhotoElement>();
	private LocationBroadcastReceiver mLocationReceiver;

	private DragGridView mDragGridView;
	private IconDragAdapter mDragAdapter;

	private File tempFile;
	/**
	 * Grid element from the last tap; it is read by the item click handler.
	 */
	private PhotoElement el;
	/**
	 * True while uploaded files wait to be saved.
	 */
	private boolean exFile = false;
	/**
	 * True while deletions wait to be sent.
	 */
	private boolean exData = false;
	/**
	 * Cleared after a save succeeds, so the later sort reply does not also navigate back.
	 */
	private boolean isBack = true;
	private TextView hintText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_user_info);
		registerHeadComponent();
		setHeadTitle("主页");
		getRightPanel().setVisibility(View.GONE);
		app = (SNSApplication) getApplication();
		registerComponent();
		mLocationReceiver = new LocationBroadcastReceiver();
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("com.gps.location.notify");
		registerReceiver(mLocationReceiver, myFilter);
		// The photo list and the profile are requested together; mDragAdapter stays null until the
		// photo reply arrives, and onBackAction checks for that.
		getUserPhoto();
		ConnectionManager.getInstance().requestLoadUserInfo(app.getUser_2().getSTOKEN(), app.getUser_2().getUserId(), this);
	}

	/**
	 * [注册控件]
	 */
	private void registerComponent() {
		slayout = (ScrollView) findViewById(R.id.scrollView_layout);
		hintText = (TextView) findViewById(R.id.hint_text);
		mDragGridView = (DragGridView) findViewById(R.id.icon_gridview);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDragGridView.getLayoutParams();
		// The grid is three quarters of mWidth tall plus 3 px, e.g. 720 gives 543.
		params.height = (mWidth * 3 / 4) + 3;
		mDragGridView.setLayoutParams(params);
		mDragGridView.setDragResponseMS(100);
		mDragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// 获取点击相片对象
				el = (PhotoElement) view.findViewById(R.id.item_image).getTag();
				// An element of type "1" opens the single-photo picker; its result comes back to
				// onActivityResult under request code 256.
				if (el.photoType.equals("1")) {
					startActivityForResult(PhotoSingleActivity.class, 256);
				} else {
					// Deletion is offered only when the element at index 2 is not of type "1";
					// otherwise a toast refuses it.
					if (mDragAdapter.list.get(2).photoType.equals("1")) {
						showToast("最后一张不可删除");
					} else {
						showDeleteWindow(el);
					}
				}
			}
		});
		area = (TextView) findViewById(R.id.area);
		nickName = (TextView) findViewById(R.id.nickName);
		userSex = (TextView) findViewById(R.id.userSex);
		mode = (TextView) findViewById(R.id.self_mode);
		userNumber = (TextView) findViewById(R.id.userNumber);

		View nickNameLayout = findViewById(R.id.image_nickname);
		nickNameLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(UserNameActivity.class, 273);
			}
		});

		View qrCodeLayout = findViewById(R.id.layout_qrcode);
		qrCodeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(UserQRCodeActivity.class, 1092);
			}
		});

		View moodLayout = findViewById(R.id.image_mood);
		moodLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(UserMoodActivity.class, 819);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through onBackAction so pending edits trigger the
		// confirm dialog; other keys go to the default handling.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackAction();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onBackAction() {
		if (mDragAdapter != null) {
			// 判断图片是否发送变化
			if (exFile || exData || mDragAdapter.exHead || mDragAdapter.exSort) {
				showPopupDialog("确定放弃保存吗", "返回上一页");
			} else {
				super.onBackAction();
			}
		} else {
			super.onBackAction();
		}
	}

	@Override
	protected void onRightAction() {
		// 判断是否有新增与删除的图片
		if (!(exData) && (exFile)) {
			upLoad(fileDatas);
		}

		if (exData) {
			onDeleteData(deleteDatas);
		}
		// 判断是否变更头像与排序
		// 判断是否变更头像
		if (mDragAdapter.exHead) {
			// Index 0 of the adapter list is the head image.
			PhotoElement pe = mDragAdapter.list.get(0);
			// 如果是本地set主页面头像
			String preUrl;
			// For local "photo" elements the preview URL is made by inserting "_s" before ".jpg",
			// e.g. "a.jpg" becomes "a_s.jpg"; replace changes every occurrence.
			if (pe.photoType.equals("photo")) {
				preUrl = pe.photoPreviewUrl.replace(".jpg", "_s.jpg");
			} else {
				preUrl = pe.photoPreviewUrl;
			}
			uploadHeadImg(pe.photoUrl, preUrl);
		}
		// 判断是否以发生变化
		if (!(exFile) && (!(exData)) && mDragAdapter.exSort) {
			uploadSort();
		}
	}

	/**
	 * [显示删除图片弹窗]
	 * 
	 * @param pel
	 */
	private void showDeleteWindow(final PhotoElement pel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = inflate(R.layout.popupwindow_menu_photo);
		builder.setView(v);
		final AlertDialog dialog = builder.show();
		dialog.show();

		View photo = v.findViewById(R.id.photo_de);
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Removing a photo reveals the commit button.
				getRightPanel().setVisibility(View.VISIBLE);
				getRightLabel().setText("完成");
				exData = true;
				// If the head image is removed, exHead is set so the new first element is sent as
				// the head on commit.
				if (mDragAdapter.list.indexOf(pel) == 0) {
					mDragAdapter.exHead = true;
				}
				mDragAdapter.removeItem(pel);
				deleteDatas.add(pel);
			}
		});

		View icon = v.findViewById(R.id.video_v);
		// The second menu entry is hidden, so its head-image listener is not reachable from this
		// dialog.
		icon.setVisibility(View.GONE);
		if (mDragAdapter.list.indexOf(pel) == 0) {
		}
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				uploadHeadImg(pel.photoUrl, pel.photoPreviewUrl);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 256) {
			@SuppressWarnings("unchecked")
			ArrayList<PhotoBean> list = (ArrayList<PhotoBean>) data.getSerializableExtra("images");
			// Only the first picked image is used.
			PhotoBean image = list.get(0);
			try {
				FileHandler handler = FileHandler.getInstance();
				// The temp file is recreated only when the parent check passes; otherwise tempFile
				// keeps whatever value it had before.
				if (handler.checkParentExsit("/hi7/cache/temp/temp.jpg", true)) {
					tempFile = handler.createNewFile("/hi7/cache/temp/temp.jpg");
				}
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(Uri.fromFile(new File(image.path)), "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("output", Uri.fromFile(tempFile)); // 把tempFile赋值给uri
				intent.putExtra("aspectX", 1); // 输出是X方向的比例
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
				// The crop is fixed at 1:1 and 720×720 and written to tempFile; return-data is
				// false, so the result is read from the file and not from the intent.
				intent.putExtra("outputX", 720);
				intent.putExtra("outputY", 720);
				intent.putExtra("scale", true);
				intent.putExtra("scaleUpIfNeeded", true);
				intent.putExtra("return-data", false);
				startActivityForResult(intent, 546);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (resultCode != 200) {
			// A finished crop uploads tempFile, and its reply arrives as command 6071.
			if (resultCode == RESULT_OK && requestCode == 546) {
				ConnectionManager.getInstance().requestUpdataVideoInPhoto(app.getUser_2().getSTOKEN(), tempFile, this);
			}
		}
	}

	/**
	 * [删除图片接口]
	 * 
	 * @param datas
	 */
	private void onDeleteData(ArrayList<PhotoElement> datas) {
		// Builds a comma list of ids for saved "image" elements, e.g. ids 12 and 15 give "12,15".
		// Other elements are unsaved uploads, dropped from fileDatas so they are never saved.
		String ids = "";
		for (int i = 0; i < datas.size(); i++) {
			// 已保存图片记录id
			if (datas.get(i).photoType.equals("image")) {
				ids = ids + datas.get(i).photoId + ",";
			} else {
				// 移除上传图片
				fileDatas.remove(datas.get(i));
			}
		}
		// 判断缓存删除图id是否存在
		if (!(StringTools.isNull(ids))) {
			// Strips the trailing comma.
			ids = ids.substring(0, ids.lastIndexOf(","));
			ConnectionManager.getInstance().requestDeleteUserPhoto(CommuConst.token, ids, this);
		} else {// 只删除上传
			// When only unsaved uploads were removed, no request is needed, so the chain moves
			// straight on: save the remaining uploads, else send the sort, else leave.
			deleteDatas.clear();
			exData = false;
			if (fileDatas.size() == 0) {
				exFile = false;
				// 判断是否变化排序
				if (mDragAdapter.exSort) {
					uploadSort();
				} else {
					onBackAction();
				}
			} else {
				upLoad(fileDatas);
			}
			if (!(exFile) && (!(mDragAdapter.exSort))) {
				getRightPanel().setVisibility(View.GONE);
			}
		}
	}

	private void upLoad(List<PhotoElement> list) {
		try {
			// Sends a JSON array of {photoUrl, photoPreviewUrl}, one object per element, as the
			// "body" parameter; the reply arrives as command 7020.
			RequestTask task = new RequestTask();
			task.setSessionId(app.getUser_2().getSTOKEN());
			task.setUrl(ConnectionManager.SERVER_HOST + "/photo/savePhoto.do");
			JSONArray request = new JSONArray();
			for (PhotoElement pel : list) {
				JSONObject obj = new JSONObject();
				obj.put("photoUrl", pel.photoUrl);
				obj.put("photoPreviewUrl", pel.photoPreviewUrl);
				request.put(obj);
			}
			task.addParams("body", request.toString());
			task.setTransport(12);
			ConnectionManager.getInstance().sendRequest(task, 7020, true, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 6071) {
			PhotoFileResponse resp = (PhotoFileResponse) response;
			if (resp.getSuccess()) {
				// 修改保存图片状态
				exFile = true;
				getRightPanel().setVisibility(View.VISIBLE);
				getRightLabel().setText("完成");
				// Each upload becomes a "photo" element whose id is its position in fileDatas,
				// e.g. the third upload gets "2"; both URLs come from the first returned entry.
				PhotoElement pel = new PhotoElement();
				pel.photoType = "photo";
				pel.photoId = fileDatas.size() + "";
				pel.photoPreviewUrl = resp.photoArr.get(0).url;
				pel.photoUrl = resp.photoArr.get(0).url;
				fileDatas.add(pel);
				mDragAdapter.addDatas(pel);
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 3000) {
			reloadUserInfo(((UserInfoResponse) response).userEl);
		} else if (cmd == 3020) {
			UserInfoResponse resp = (UserInfoResponse) response;
			if (!resp.getSuccess()) {
				showToast(resp.getMsg());
			} else {
				// Head image saved; onBack leaves only if no other change is still pending.
				mDragAdapter.exHead = false;
				onBack();
			}
		} else if (cmd != 1110) {
			if (cmd == 7000) {
				PhotoResponse resp = (PhotoResponse) response;
				if (resp.getSuccess()) {
					// Each photo-list reply replaces the data and builds a new adapter with the
					// sort listener attached.
					datas.clear();
					datas.addAll(resp.dataArr);
					mDragAdapter = new IconDragAdapter(this, datas);
					mDragAdapter.setWidth(mWidth);
					mDragAdapter.setSortListener(onSort);
					mDragGridView.setAdapter(mDragAdapter);
				} else {
					showToast(resp.getMsg());
				}
			} else if (cmd == 6020) {
				ThumbResponse resp = (ThumbResponse) response;
				if (resp.getSuccess()) {
					// 清空删除图集
					deleteDatas.clear();
					getRightPanel().setVisibility(View.GONE);
					exData = false;
					// 判断是否还上传图片
					if (exFile) {
						upLoad(fileDatas);
					} else {
						// 判断是否变化排序
						if (!(exFile) && mDragAdapter.exSort) {
							uploadSort();
						}
					}
					// If a save was just started, exFile is still true, so onBack stays on the
					// screen.
					onBack();
				} else {
					showToast(resp.getMsg());
				}
			} else if (cmd == 7020) {
				PhotoIDResponse resp = (PhotoIDResponse) response;
				if (resp.getSuccess()) {
					exFile = false;
					fileDatas.clear();
					// Keeps the server's elements so uploadSort can find the ids of the new
					// photos.
					addDatas.addAll(resp.arr);
					getRightPanel().setVisibility(View.GONE);
					if (mDragAdapter.exSort) {
						// 判断是否变化排序
						uploadSort();
					}
					isBack = false;
					// 判断是否赠送金币进行提示
					if (!(resp.points.equals("0"))) {
						showMsgDialog("恭喜您获得" + resp.points + "金币", "确定", new PopupDialog.DialogOnClickListener() {
							@Override
							public void onClick(View v) {
								onBack();
							}
						});
					} else {
						onBack();
					}
				} else {
					showToast(resp.getMsg());
				}
			} else if (cmd == 4100) {
				ResultStatusResponse resp = (ResultStatusResponse) response;
				if (resp.getSuccess()) {
					// Sort reply; it navigates back only if no save set isBack to false first.
					mDragAdapter.exSort = false;
					getRightPanel().setVisibility(View.GONE);
					if (isBack) {
						onBack();
					}
				} else {
					showToast(resp.getMsg());
				}
			}
		}
	}

	private void getUserPhoto() {
		ConnectionManager.getInstance().requestGetUserPhoto(app.getUser_2().getSTOKEN(), app.getUser_2().getUserId(), "9", "1", this);
	}

	/**
	 * The adapter calls this when the user reorders; it reveals the commit button.
	 */
	private IconDragAdapter.OnSortListener onSort = new IconDragAdapter.OnSortListener() {
		@Override
		public void sort() {
			getRightPanel().setVisibility(View.VISIBLE);
			getRightLabel().setText("完成");
		}
	};

	/**
	 * [监听当前是否用变化, 上传头像]
	 * 
	 * @param headImgUrl
	 * @param headImgPreviewUrl
	 */
	private void uploadHeadImg(String headImgUrl, String headImgPreviewUrl) {
		// Sends the headImg and headImgPreview fields; the reply arrives as command 3020.
		ConnectionManager.getInstance().requestModifyUserInfo(app.getUser_2().getSTOKEN(), app.getUser_2().getLoginName(), "headImg", headImgUrl, "headImgPreview", headImgPreviewUrl, "", "", this);
	}

	/**
	 * [上传图片排序]
	 */
	private void uploadSort() {
		String ids = "";
		String sort = "";
		int ia = 1;
		// Walks the grid until a type "1" element. "image" adds its own id, and "photo" adds the
		// id found in addDatas by photoUrl. Each element not of type "0" takes the next position.
		// For example, [image 12, photo a (saved as 40), image 15, "1"] gives ids "12,40,15" and
		// sort "1,2,3".
		for (int i = 0; i < mDragAdapter.list.size(); i++) {
			PhotoElement element = mDragAdapter.list.get(i);
			String pType = element.photoType;
			if (pType.equals("image")) {
				ids = ids + element.photoId + ",";
			} else if (pType.equals("photo")) {
				for (int j = 0; j < addDatas.size(); j++) {
					if (element.photoUrl.equals(addDatas.get(j).photoUrl)) {
						ids = ids + addDatas.get(j).photoId + ",";
						break;
					}
				}
			} else if (pType.equals("1")) {
				break;
			}
			if (!(pType.equals("0"))) {
				sort = sort + ia + ",";
				ia = ia + 1;
			}
		}
		addDatas.clear();
		sort = sort.substring(0, sort.lastIndexOf(","));
		ids = ids.substring(0, ids.lastIndexOf(","));

		StringBuffer sb = new StringBuffer(sort);
		// The sort string is reversed character by character, e.g. "1,2,3" becomes "3,2,1", before
		// sending.
		String temp = sb.reverse().toString();
		ConnectionManager.getInstance().requestPhotoSort(app.getUser_2().getSTOKEN(), ids, temp, this);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 slides the hint in, and 3 s later posts message 2, which slides it out and
			// hides it.
			case 1:
				hintText.setVisibility(View.VISIBLE);
				hintText.startAnimation(AnimationUtils.loadAnimation(UserInfoEditActivity.this, R.anim.top_to_bottom_in));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						UserInfoEditActivity.this.mHandler.sendEmptyMessage(2);
					}
				}, 3000);
				break;
			case 2:
				hintText.startAnimation(AnimationUtils.loadAnimation(UserInfoEditActivity.this, R.anim.botton_to_top_out));
				hintText.setVisibility(View.GONE);
				break;
			}
		}
	};

	private void onBack() {
		// Leaves only when all four pending flags are clear; each reply handler calls this, so the
		// last request to finish closes the screen.
		if (!(exData) && (!(exFile)) && (!(mDragAdapter.exSort)) && (!(mDragAdapter.exHead))) {
			onBackAction();
		}
	}

	/**
	 * [重新加载个人信息]
	 * 
	 * @param user
	 */
	private void reloadUserInfo(UserElement user) {
		// The area comes from the application's current location city and not from the user
		// element.
		area.setText(app.locaitonUtil.cityName);
		nickName.setText(user.nickName);
		userNumber.setText(user.bubbleNumber);
		userSex.setText(user.userSex);
		mode.setText(user.userMood);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that onCreate registered.
		unregisterReceiver(mLocationReceiver);
	}

	/**
	 * [定位广播接收者]
	 */
	private class LocationBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context content, Intent intent) {
			// Refreshes the area whenever a "com.gps.location.notify" broadcast arrives.
			area.setText(app.locaitonUtil.cityName);
		}
	}

	private void showPopupDialog(String message, String btn) {
		final PopupDialog dialog = new PopupDialog(this);
		dialog.setDialogTopIcon(R.mipmap.icon_dialog_caution);
		dialog.setMessage("\n" + message + "\n");
		dialog.setNegativeButton(btn, new PopupDialog.DialogOnClickListener() {
			@Override
			public void onClick(View v) {
				// The given button finishes the screen and drops pending edits; "取消" only closes
				// the dialog.
				UserInfoEditActivity.this.finish();
				dialog.close();
			}
		});
		dialog.setPositiveButton("取消", new PopupDialog.DialogOnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.close();
			}
		});
		dialog.show(getWindow().getDecorView(), -1, -1);
	}
}
