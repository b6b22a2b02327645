/*
 * Holds account, password, SMS code, profile, location and device strings and writes all of them
 * as named parameters onto a RequestTask.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import com.bravobex.studio.commu.net.RequestTask;

public class UserRegisterElement {
	public String loginName;
	public String nickName;
	public String userSex;
	public String userPwd;
	public String userPwdConfirm;
	public String smsCode;
	public String headImg;
	public String headImgPreview;
	public String mobileNo;
	public String longitude;
	public String latitude;
	public String locationDesc;
	public String userSource;
	public String appID;
	public String phoneUniqueKey;
	public String operSystem;
	public String downloadSource;

	/**
	 * Adds all seventeen fields under keys equal to their names; unlike
	 * ThirdPartyElement.parseBody, operSystem comes from the field rather than a fixed value, so
	 * an unset field is passed as null. Both password fields go out as given, since this method
	 * does not compare them.
	 */
	public void parseBody(RequestTask task) {
		task.addParams("loginName", loginName);
		task.addParams("nickName", nickName);
		task.addParams("userSex", userSex);
		task.addParams("userPwd", userPwd);
		task.addParams("userPwdConfirm", userPwdConfirm);
		task.addParams("smsCode", smsCode);
		task.addParams("headImg", headImg);
		task.addParams("headImgPreview", headImgPreview);
		task.addParams("mobileNo", mobileNo);
		task.addParams("longitude", longitude);
		task.addParams("latitude", latitude);
		task.addParams("locationDesc", locationDesc);
		task.addParams("userSource", userSource);
		task.addParams("appID", appID);
		task.addParams("phoneUniqueKey", phoneUniqueKey);
		task.addParams("operSystem", operSystem);
		task.addParams("downloadSource", downloadSource);
	}
}
