/*
 * Holds profile, location and device strings tied to a third-party id, token and type, and copies
 * them as named parameters onto a RequestTask.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import com.bravobex.studio.commu.net.RequestTask;

public class ThirdPartyElement{
	public String nickName;
	public String userSex;
	public String headImg;
	public String headImgPreview;
	public String thirdPartyId;
	public String thirdPartyToken;
	public String thirdPartyType;
	public String latitude;
	public String longitude;
	public String downloadSource;
	public String userSource;
	public String phoneUniqueKey;
	public String userMood;
	public String locationDesc;

	/**
	 * Adds all fourteen fields under keys matching their names, then an operSystem parameter fixed
	 * at "Android" that no field controls; fields never assigned are passed as null.
	 */
	public void parseBody(RequestTask task) {
		task.addParams("thirdPartyId", thirdPartyId);
		task.addParams("thirdPartyToken", thirdPartyToken);
		task.addParams("thirdPartyType", thirdPartyType);
		task.addParams("nickName", nickName);
		task.addParams("userSex", userSex);
		task.addParams("headImg", headImg);
		task.addParams("headImgPreview", headImgPreview);
		task.addParams("latitude", latitude);
		task.addParams("longitude", longitude);
		task.addParams("phoneUniqueKey", phoneUniqueKey);
		task.addParams("userSource", userSource);
		task.addParams("downloadSource", downloadSource);
		task.addParams("userMood", userMood);
		task.addParams("locationDesc", locationDesc);
		task.addParams("operSystem", "Android");
	}
}
