/*
 * Parses a footprint record from JSON and marks whether its arrival date falls on the current day.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import com.bravobex.studio.utils.DateUtil;

import java.util.Calendar;

import org.json.JSONObject;

public class TrackElement extends BaseElement {
	public String mTrackId;
	public String mTrackSceneId;
	public String mTrackSceneName;
	public String mTrackImgUrl;
	public String mTrackDescribe;
	public String mTrackDate;
	public int mTrackIsToday;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		if (jsonObj != null) {

			mTrackId = jsonObj.optString("footprintId");
			mTrackSceneId = jsonObj.optString("sceneId");
			mTrackSceneName = jsonObj.optString("sceneName");
			mTrackImgUrl = jsonObj.optString("sceneUrl");
			mTrackDescribe = jsonObj.optString("sendWord");
			mTrackDate = jsonObj.optString("arriveTime");
			// Keeps only the first ten characters so a value with a time part after the date can
			// equal the DateUtil.toDateStr text for now; optString never returns null, so length()
			// is safe.
			if (mTrackDate.length() > 10) {
				mTrackDate = mTrackDate.substring(0, 10);
			}
			Calendar c = Calendar.getInstance();
			if (mTrackDate.equals(DateUtil.toDateStr(c))) {

				// Only ever set to 1; a non-matching date leaves the field at its previous value,
				// which is 0 for a fresh object.
				mTrackIsToday = 1;
			}

		}
	}

}
