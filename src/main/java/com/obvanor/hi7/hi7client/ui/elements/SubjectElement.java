/*
 * Turns one post record from a JSON object into public fields and nested elements that callers
 * read directly. parseJson copies the scalar values first, then getContentPicUrl gathers up to
 * nine picture URLs, then the creator, the comments and two user lists are parsed by handing each
 * nested object to a fresh CommentElement or UserElement. Nothing is cleared first: a second
 * parseJson call on the same object appends to every list while overwriting the scalars.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import com.bravobex.studio.utils.StringTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectElement extends BaseElement {

	public String mSubjectId;
	public String mSubjectCreateTime;
	public String mSubjectContent;
	public String mSubjectLikeNumber;
	public String mSubjectGoldNumber;
	/**
	 * Created up front so parseJson can fill it in place; if the JSON has no createUser object it
	 * keeps whatever it already held.
	 */
	public UserElement mSubjectCreateUser = new UserElement();
	/**
	 * The "0", "0" and "1" defaults on these three flags only hold before parsing: parseJson
	 * overwrites all three with optString, which yields an empty string when the key is absent.
	 */
	public String mSubjectIsPraised = "0";
	public String mSubjectIsAdmired = "0";
	public String mSubjectIsAnonymous = "1";
	public ArrayList<String> mSubjectContentPicUrl = new ArrayList<String>();
	public ArrayList<UserElement> mSubjectLikeIconUrl = new ArrayList<UserElement>();
	public ArrayList<CommentElement> mSubjectComment = new ArrayList<CommentElement>();
	public ArrayList<UserElement> mSubjectGratuityIconUrl = new ArrayList<UserElement>();

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		// optString never returns null here, because a missing key gives an empty string, so every
		// string field is non-null after parsing.
		mSubjectId = jsonObj.optString("dynamicId");
		mSubjectCreateTime = jsonObj.optString("createTime");
		mSubjectContent = jsonObj.optString("dynamicContent");
		mSubjectLikeNumber = jsonObj.optString("praiseCount");
		mSubjectGoldNumber = jsonObj.optString("praisePoint");
		mSubjectIsPraised = jsonObj.optString("isPraised");
		mSubjectIsAdmired = jsonObj.optString("isAdmired");
		mSubjectIsAnonymous = jsonObj.optString("isAnonymous");

		// Runs before the nested lists and only appends to mSubjectContentPicUrl.
		getContentPicUrl(jsonObj);

		JSONObject userJson = jsonObj.optJSONObject("createUser");
		if (userJson != null) {
			mSubjectCreateUser.parseJson(userJson);
		}
		
		// getJSONObject throws if an entry is not an object, and the exception leaves parseJson
		// with this and the later lists only partly filled.
		JSONArray commentJson = jsonObj.optJSONArray("commentList");
		if (commentJson != null) {
			for (int j = 0; j < commentJson.length(); j++) {
				JSONObject obj = commentJson.getJSONObject(j);
				CommentElement cel = new CommentElement();
				cel.parseJson(obj);
				mSubjectComment.add(cel);
			}
		}
		
		// Entries of dynamicAdmiresList go into mSubjectLikeIconUrl, while dynamicPraiseList below
		// fills mSubjectGratuityIconUrl.
		JSONArray likeJson = jsonObj.optJSONArray("dynamicAdmiresList");
		if (likeJson != null) {
			for (int j = 0; j < likeJson.length(); j++) {
				JSONObject obj = likeJson.getJSONObject(j);
				UserElement element = new UserElement();
				element.parseJson(obj);
				mSubjectLikeIconUrl.add(element);
			}
		}
		
		JSONArray gratuityJson = jsonObj.optJSONArray("dynamicPraiseList");
		if (gratuityJson != null) {
			for (int j = 0; j < gratuityJson.length(); j++) {
				JSONObject obj = gratuityJson.getJSONObject(j);
				UserElement element = new UserElement();
				element.parseJson(obj);
				mSubjectGratuityIconUrl.add(element);
			}
		}
	}

	// Collects picUrl1..picUrl9 in order, stopping at the first missing one
	private void getContentPicUrl(JSONObject jsonObj) {

		String mSubjectContentPicUrl1 = jsonObj.optString("picUrl1");
		// Each level is checked only after the previous URL was added, so a gap ends the scan:
		// with picUrl1 and picUrl3 present but picUrl2 empty, only picUrl1 is kept. The literal
		// text "null" is rejected as well as values StringTools.isNull flags.
		if (!StringTools.isNull(mSubjectContentPicUrl1)
				&& !mSubjectContentPicUrl1.equals("null")) {
			mSubjectContentPicUrl.add(mSubjectContentPicUrl1);

			String mSubjectContentPicUrl2 = jsonObj.optString("picUrl2");
			if (!StringTools.isNull(mSubjectContentPicUrl2)
					&& !mSubjectContentPicUrl2.equals("null")) {
				mSubjectContentPicUrl.add(mSubjectContentPicUrl2);

				String mSubjectContentPicUrl3 = jsonObj.optString("picUrl3");
				if (!StringTools.isNull(mSubjectContentPicUrl3)
						&& !mSubjectContentPicUrl3.equals("null")) {
					mSubjectContentPicUrl.add(mSubjectContentPicUrl3);

					String mSubjectContentPicUrl4 = jsonObj.optString("picUrl4");
					if (!StringTools.isNull(mSubjectContentPicUrl4)
							&& !mSubjectContentPicUrl4.equals("null")) {
						mSubjectContentPicUrl.add(mSubjectContentPicUrl4);

						String mSubjectContentPicUrl5 = jsonObj
								.optString("picUrl5");
						if (!StringTools.isNull(mSubjectContentPicUrl5)
								&& !mSubjectContentPicUrl5.equals("null")) {
							mSubjectContentPicUrl.add(mSubjectContentPicUrl5);

							String mSubjectContentPicUrl6 = jsonObj
									.optString("picUrl6");
							if (!StringTools.isNull(mSubjectContentPicUrl6)
									&& !mSubjectContentPicUrl6.equals("null")) {
								mSubjectContentPicUrl
										.add(mSubjectContentPicUrl6);

								String mSubjectContentPicUrl7 = jsonObj
										.optString("picUrl7");
								if (!StringTools.isNull(mSubjectContentPicUrl7)
										&& !mSubjectContentPicUrl7
												.equals("null")) {
									mSubjectContentPicUrl
											.add(mSubjectContentPicUrl7);

									String mSubjectContentPicUrl8 = jsonObj
											.optString("picUrl8");
									if (!StringTools
											.isNull(mSubjectContentPicUrl8)
											&& !mSubjectContentPicUrl8
													.equals("null")) {
										mSubjectContentPicUrl
												.add(mSubjectContentPicUrl8);

										String mSubjectContentPicUrl9 = jsonObj
												.optString("picUrl9");
										if (!StringTools
												.isNull(mSubjectContentPicUrl9)
												&& !mSubjectContentPicUrl9
														.equals("null")) {
											// Ninth and last lookup; there is no picUrl10, so the
											// list holds at most nine entries.
											mSubjectContentPicUrl
													.add(mSubjectContentPicUrl9);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

}
