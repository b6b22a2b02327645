/*
 * Reads a post's id, picture and type from JSON, then uses the type string to decide which single
 * typed sub-element, if any, gets created.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

public class BasePostElement extends BaseElement {

	public String  homeId;
	public String  homePic;
	public String  homeType;
	public GoodsPostElement goodsPostElement;
	public LovePostElement  lovePostElement;
	public StatusPostElement statusPostElement;
	public VideoPostElement videoPostElement;
	public PlayPostElement playPostElement;
	public ActivityPostElement activityPostElement;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		homeId = jsonObj.optString("homeId");
		homePic = jsonObj.optString("homePic");
		homeType = jsonObj.optString("homeType");

		// optString returns an empty string for a missing key, so homeType is not null here; only
		// the goods and activity branches create an object, and for love, status, video, play or
		// any other value every sub-element field stays null.
		if (homeType.equals("goods")) {
			goodsPostElement = new GoodsPostElement();
		} else if (homeType.equals("love")) {
		} else if (homeType.equals("status")) {
		} else if (homeType.equals("video")) {
		} else if (homeType.equals("play")) {
		} else if (homeType.equals("activity")) {
			activityPostElement = new ActivityPostElement();
		}
	}

}
