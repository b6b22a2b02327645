/*
 * Turns one search result into display fields: homeType comes from the top level and everything
 * else from the nested homeDataMap object. Up to four picture URLs are collected, in slot order,
 * into two lists. urlsArr keeps each URL as given, and urlArr gets each URL with every "_s"
 * removed. Blank values and the literal text "null" are skipped.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import com.bravobex.studio.utils.StringTools;
import com.obvanor.hi7.hi7client.adapter.SearchFlowGridAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索列表item 数据源实体类
 * 
 */
public class SearchFlowElement extends BaseElement {
	public String userId, nickName, headImg, luceneId, createTime, content, type;
	public String picUrl1, picUrl2, picUrl3, picUrl4;
	public List<String> urlsArr = new ArrayList<String>();
	public List<String> urlArr = new ArrayList<String>();

	public SearchFlowGridAdapter imgAdapter;
	/**
	 *  1 photoFlow照片流 2 playFlow玩聚 3 messageFlow留言4
	 * notificationFlow校园通知
	 */
	public String homeType;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		
		this.homeType = jsonObj.optString("homeType");
		
		JSONObject homeData = jsonObj.optJSONObject("homeDataMap");
		
		// With no homeDataMap only homeType changes, and the other fields keep whatever they held
		// before.
		if (homeData != null) {

			this.userId = homeData.optString("userId");
			this.nickName = homeData.optString("nickName");
			this.headImg = homeData.optString("headImg");
			// Keeps the part between the first and second underscore, e.g. "photo_42" gives "42".
			// The value needs an underscore, or index 1 does not exist.
			this.luceneId = homeData.optString("luceneId").split("_")[1];
			this.createTime = homeData.optString("createTime");
			this.content = homeData.optString("content");
			this.type = homeData.optString("type");
			// Cleared first, so urlArr holds only this call's pictures.
			this.urlArr.clear();
			this.picUrl1 = homeData.optString("picUrl1");
			if (!StringTools.isNull((this.picUrl1)) && !this.picUrl1.equals("null")) {
				// For example, "a/b_s.jpg" becomes "a/b.jpg". List positions follow only the
				// filled slots, so if only picUrl2 is set it lands at index 0.
				this.urlArr.add(this.picUrl1.replace("_s", ""));
				this.urlsArr.add(this.picUrl1);
			}
			this.picUrl2 = homeData.optString("picUrl2");
			if (!StringTools.isNull((this.picUrl2)) && !this.picUrl2.equals("null")) {
				this.urlArr.add(this.picUrl2.replace("_s", ""));
				this.urlsArr.add(this.picUrl2);
			}
			this.picUrl3 = homeData.optString("picUrl3");
			if (!StringTools.isNull((this.picUrl3)) && !this.picUrl3.equals("null")) {
				this.urlArr.add(this.picUrl3.replace("_s", ""));
				this.urlsArr.add(this.picUrl3);
			}
			this.picUrl4 = homeData.optString("picUrl4");
			if (!StringTools.isNull((this.picUrl4)) && !this.picUrl4.equals("null")) {
				this.urlArr.add(this.picUrl4.replace("_s", ""));
				this.urlsArr.add(this.picUrl4);
			}
		}
	}
}
