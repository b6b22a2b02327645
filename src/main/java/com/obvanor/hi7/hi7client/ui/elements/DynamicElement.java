/*
 * Holds one feed post parsed from a server JSON object, together with its author, its comments,
 * its pictures and two lists of reward records. parseJson copies the flat values with optString,
 * so a missing key gives an empty string rather than null. It then fills createUser, commentList,
 * admireList and praiseList by passing each nested object to that element's own parseJson. Picture
 * URLs are folded into two lists kept in step, one of full images and one of previews. A failure
 * while parsing a nested object propagates out of parseJson, and the fields read before it keep
 * their new values.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import com.bravobex.studio.utils.StringTools;
import com.obvanor.hi7.hi7client.adapter.CircleCommentAdapter;
import com.obvanor.hi7.hi7client.adapter.CirclePicAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicElement extends BaseElement implements Serializable {
    /**
     * These flat fields are read from JSON keys of the same names. Numeric-looking values such as
     * praiseCount and latitude stay Strings, so callers must parse them before using them as
     * numbers.
     */
    public String dynamicId, dynamicContent, praiseCount, unlikeCount, clickCount, longitude, latitude, locationDesc, status, 
    bubbleType, userId, createTime, commentId, commentContent, commentUserId, commentNickName, replyToUserId, replyToNickName, commentTime;//关于人的基本信息以及动态的基本信息
    public String dynamicType, praisePoint, isPrivate, sceneTopic, sceneIds, fromWhere, isAnonymous, 
    mediaUrl, unSee, isPraised, commentCount, picUrl1, picUrl2, picUrl3, picUrl4, picUrl5, picUrl6, picUrl7, picUrl8, picUrl9, homePic;
    public JSONObject userObject;
    public JSONArray commentJson;
    /**
     * Starts as an empty UserElement, so it is never null even when the JSON has no createUser
     * object; parseJson overwrites it only when such an object is present.
     */
    public UserElement createUser = new UserElement();
    public List<CommentElement> commentList = new ArrayList<>();
    public CircleCommentAdapter cadapter;
    public CirclePicAdapter padapter;
    /**
     * Both lists are rebuilt on each parseJson call and always have the same length; entry i in
     * each comes from the same picUrlN key.
     */
    public List<String> picUrls = new ArrayList<>(),picPreviewUrls = new ArrayList<>();//图片信息,picUrls是实际图片地址，picPreviewUrls是显示图片地址
    public String isAdmired;//是否已经赞
    /**
     * admireList is filled from dynamicAdmiresList and praiseList from dynamicPraiseList;
     * parseJson appends to both lists on top of whatever they already hold.
     */
    public ArrayList<GoldElement> admireList = new ArrayList<>();//赞信息
    public ArrayList<GoldElement> praiseList = new ArrayList<>();
    @Override
    public void parseJson(JSONObject jsonObj) throws Exception {
        dynamicId = jsonObj.optString("dynamicId");
        dynamicContent = jsonObj.optString("dynamicContent");
        praiseCount = jsonObj.optString("praiseCount");
        unlikeCount = jsonObj.optString("unlikeCount");
        clickCount = jsonObj.optString("clickCount");
        longitude = jsonObj.optString("longitude");
        latitude = jsonObj.optString("latitude");
        locationDesc = jsonObj.optString("locationDesc");
        status = jsonObj.optString("status");
        bubbleType = jsonObj.optString("bubbleType");
        userId = jsonObj.optString("userId");
        createTime = jsonObj.optString("createTime");
        userObject = jsonObj.optJSONObject("createUser");
        commentJson = jsonObj.optJSONArray("commentList");

        commentId = jsonObj.optString("commentId");
        commentContent = jsonObj.optString("commentContent");
        commentUserId = jsonObj.optString("commentUserId");
        commentNickName = jsonObj.optString("commentNickName");
        replyToUserId = jsonObj.optString("replyToUserId");
        replyToNickName = jsonObj.optString("replyToNickName");
        commentTime = jsonObj.optString("commentTime");
        dynamicType = jsonObj.optString("dynamicType");
        praisePoint = jsonObj.optString("praisePoint");
        isPrivate = jsonObj.optString("isPrivate");
        sceneTopic = jsonObj.optString("sceneTopic");
        sceneIds = jsonObj.optString("sceneIds");
        fromWhere = jsonObj.optString("fromWhere");
        isAnonymous = jsonObj.optString("isAnonymous");
        unSee = jsonObj.optString("unSee");
        isPraised = jsonObj.optString("isPraised");//是否已经点赞
        isAdmired = jsonObj.optString("isAdmired");
        commentCount = jsonObj.optString("commentCount");
        if(userObject != null)
            createUser.parseJson(userObject);
        // The old comments are dropped only when a non-empty commentList array arrives; an absent
        // or empty array leaves commentList as it was.
        if(commentJson != null && commentJson.length() > 0){
            commentList.clear();
            for(int j = 0; j < commentJson.length(); j++){
                // getJSONObject throws a JSONException if an element is not an object, which
                // aborts the parse with the comments read so far already in the cleared list.
                JSONObject obj2 = commentJson.getJSONObject(j);
                CommentElement cel = new CommentElement();
                cel.parseJson(obj2);
                commentList.add(cel);
            }
        }
        picUrls.clear();picPreviewUrls.clear();
        // The keys picUrl1 to picUrl9 are checked in order, and values that StringTools.isNull
        // flags or that read as the text null are skipped. If only picUrl1 and picUrl3 are set,
        // both lists hold two entries. The full URL drops every "_s", so "p/a_s.jpg" becomes
        // "p/a.jpg", while the preview list keeps "p/a_s.jpg".
        picUrl1 = jsonObj.optString("picUrl1");if(!StringTools.isNull(picUrl1)&&!picUrl1.equals("null")){picUrls.add(picUrl1.replace("_s",""));picPreviewUrls.add(picUrl1);}
        picUrl2 = jsonObj.optString("picUrl2");if(!StringTools.isNull(picUrl2)&&!picUrl2.equals("null")){picUrls.add(picUrl2.replace("_s",""));picPreviewUrls.add(picUrl2);}
        picUrl3 = jsonObj.optString("picUrl3");if(!StringTools.isNull(picUrl3)&&!picUrl3.equals("null")){picUrls.add(picUrl3.replace("_s",""));picPreviewUrls.add(picUrl3);}
        picUrl4 = jsonObj.optString("picUrl4");if(!StringTools.isNull(picUrl4)&&!picUrl4.equals("null")){picUrls.add(picUrl4.replace("_s",""));picPreviewUrls.add(picUrl4);}
        picUrl5 = jsonObj.optString("picUrl5");if(!StringTools.isNull(picUrl5)&&!picUrl5.equals("null")){picUrls.add(picUrl5.replace("_s",""));picPreviewUrls.add(picUrl5);}
        picUrl6 = jsonObj.optString("picUrl6");if(!StringTools.isNull(picUrl6)&&!picUrl6.equals("null")){picUrls.add(picUrl6.replace("_s",""));picPreviewUrls.add(picUrl6);}
        picUrl7 = jsonObj.optString("picUrl7");if(!StringTools.isNull(picUrl7)&&!picUrl7.equals("null")){picUrls.add(picUrl7.replace("_s",""));picPreviewUrls.add(picUrl7);}
        picUrl8 = jsonObj.optString("picUrl8");if(!StringTools.isNull(picUrl8)&&!picUrl8.equals("null")){picUrls.add(picUrl8.replace("_s",""));picPreviewUrls.add(picUrl8);}
        picUrl9 = jsonObj.optString("picUrl9");if(!StringTools.isNull(picUrl9)&&!picUrl9.equals("null")){picUrls.add(picUrl9.replace("_s",""));picPreviewUrls.add(picUrl9);}

        mediaUrl = jsonObj.optString("mediaUrl");

        JSONArray arr = jsonObj.optJSONArray("dynamicAdmiresList");
        JSONArray parr = jsonObj.optJSONArray("dynamicPraiseList");
        if(arr != null){
            for(int i = 0; i <  arr.length(); i++){
                // The cast requires each array element to be a JSON object; any other kind of
                // element throws a ClassCastException.
                JSONObject obj = (JSONObject) arr.get(i);
                GoldElement el = new GoldElement();
                el.parseJson(obj);
                admireList.add(el);
            }
        }
        if(parr != null){
            for(int i = 0; i <  parr.length(); i++){
                JSONObject obj = (JSONObject) parr.get(i);
                GoldElement el = new GoldElement();
                el.parseJson(obj);
                praiseList.add(el);
            }
        }
    }
}
