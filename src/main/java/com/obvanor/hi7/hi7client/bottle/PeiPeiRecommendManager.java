/*
 * Wraps three HTTP requests for Peipei data, and each reports through an optional DataCallback.
 * The singleton registers with EventBus when it is built. On a LoginHelper login-state event with
 * what equal to 2, it unregisters and drops the instance, so the next getInstance builds a fresh,
 * registered one. loadPeiInfo stores the fetched info on the account and saves it. editPhoto
 * updates the cached info's photo, or fetches the whole info when none is cached.
 */
package com.obvanor.hi7.hi7client.bottle;

import android.support.annotation.Nullable;

import com.obvanor.hi7.foundation.app.EventBusEvent;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.login.LoginHelper;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.entity.PeiPeiRecommendEntity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.session.UserInfo2;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class PeiPeiRecommendManager {
	
	private static PeiPeiRecommendManager instance;

    public static PeiPeiRecommendManager getInstance() {
		synchronized (PeiPeiRecommendManager.class) {
			if (instance == null) {
				instance = new PeiPeiRecommendManager();
			}
		}
		return instance;
	}
	
	private PeiPeiRecommendManager(){
		org.greenrobot.eventbus.EventBus.getDefault().register(this);
		
	}
	
	/**
	 * 登出时要清掉信息
	 */
	@org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN, priority = 99)
	public void loginHandle(LoginHelper.LoginStateEvent loginEvent){
		switch (loginEvent.what) {
		case 2:
			// Unregistering before the instance is cleared keeps a discarded instance from
			// receiving later events.
			org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
			synchronized (PeiPeiRecommendManager.class) {
				instance = null;
			}
			break;
		}
	}

	/**
	 * This nested type is not the one loginHandle subscribes to; that is
	 * LoginHelper.LoginStateEvent.
	 */
	public static class LoginStateEvent extends EventBusEvent {
		public final static int STATE_LOGOUT = 2;
		public LoginStateEvent(int what) {
			super(what);
		}
		public LoginStateEvent(int what, String objcet) {
			super(what, objcet);
		}
	}

	/**
	 *加载配配个人相关信息
	 */
	public void loadPeiInfo(final DataCallback<UserInfo2.PeipeiInfo, Exception> callback) {
		MSHttpRequest request = ApiRequests.peiInfoRequest();
		request.setCallback(new HttpCallbackEmptyImplements() {
			@Override
			public void onSuccess(MSHttpRequest req, Object o) {
				//请求成功后 更新自己的配配信息
				UserInfo2.PeipeiInfo info = null;
				// A null body leaves the account unchanged and passes null to the callback as
				// success.
				if (o != null) {
					info = UserInfo2.PeipeiInfo.fromJson((JSONObject) o);
					SessionManager.getInstance().getAccount().setPeipeiInfo(info);
					SessionManager.getInstance().getAccount().save();
				}
				if (callback != null) {
					callback.onSuccess(info);
				}
			}

			@Override
			public void onFailure(MSHttpRequest req, MSHttpException exp, @Nullable Object object) {
				if (callback != null) {
					callback.onFailure(exp);
				}
			}
		});
		request.execute();
	}

	/**
	 *修改头像
	 */
	public void editPhoto(final String photoUrl, final DataCallback<String, Exception> callback) {
		MSHttpRequest request = ApiRequests.editPhotoRequest(photoUrl);
		request.setCallback(new HttpCallbackEmptyImplements() {
			@Override
			public void onSuccess(MSHttpRequest req, Object o) {
				// Only the photo field of the cached info changes here.
				UserInfo2.PeipeiInfo info = SessionManager.getInstance().getAccount().getPeipeiInfo();
				if (info != null) {
					info.setPhoto(photoUrl);
				}
				else {//该用户可能没有登录过配配 需要拉一拉数据
					// Fetches and stores the full info with no callback, independently of the
					// success reported below.
					PeiPeiRecommendManager.getInstance().loadPeiInfo(null);
				}
				if (callback != null) {
					callback.onSuccess(photoUrl);
				}
			}

			@Override
			public void onFailure(MSHttpRequest req, MSHttpException exp, @Nullable Object object) {
				if (callback != null) {
					callback.onFailure(exp);
				}
				// The toast is shown on failure whether or not a callback is given.
				ToastHelper.showToast(R.string.match_share_009);
			}
		});
		request.execute();
	}

	public void loadRecommendList(final DataCallback<List<PeiPeiRecommendEntity>, Exception> callback){
		BusinessRequest request = ApiRequests.commendPeiRequest();
		request.setCallback(new HttpCallbackEmptyImplements() {
			@Override
			public void onSuccess(MSHttpRequest req, Object object) {
				super.onSuccess(req, object);
				// A success body that is not a JSON array calls neither onSuccess nor onFailure.
				if (object != null && object instanceof JSONArray) {
					JSONArray jsonArray = (JSONArray) object;
					List<PeiPeiRecommendEntity> list = new ArrayList<>();
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each element is converted in order, so the list matches the server's
						// order and length.
						PeiPeiRecommendEntity entity = PeiPeiRecommendEntity.fromJson(jsonArray.optJSONObject(i));
						list.add(entity);
					}
					if (callback != null) {
						callback.onSuccess(list);
					}
				}
			}

			@Override
			public void onFailure(MSHttpRequest req, MSHttpException exp, @Nullable Object object) {
				super.onFailure(req, exp, object);
				if (callback != null) {
					callback.onFailure(exp);
				}
			}
		});
		request.execute();
	}

}
