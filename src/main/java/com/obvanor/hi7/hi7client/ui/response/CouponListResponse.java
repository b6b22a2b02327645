/*
 * Reads coupons from one of two body shapes. The first is a top-level "data" array. When that is
 * absent, the second supplies three point totals plus a "coupons" array. In both cases each entry
 * becomes a CouponElement appended to couponArr.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.obvanor.hi7.hi7client.ui.elements.CouponElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponListResponse extends JsonResponse{

    public ArrayList<CouponElement> couponArr = new ArrayList<CouponElement>();
    /**
     * The "0" defaults survive only the "data" shape. In the other shape optString overwrites
     * them, with an empty string for any missing key.
     */
    public String userPoints = "0";
    public String todayPoints = "0";
    public String totalPoints = "0";

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        JSONArray JsonArr = jsonObj.optJSONArray("data");
        if(JsonArr==null){
            userPoints = jsonObj.optString("userPoints");
            todayPoints = jsonObj.optString("todayPoints");
            totalPoints = jsonObj.optString("totalPoints");
            // If neither "data" nor "coupons" is present, the method returns after setting the
            // totals and couponArr stays empty.
            JsonArr = jsonObj.optJSONArray("coupons");
            if(JsonArr==null)return;
        }
        for(int i = 0; i< JsonArr.length(); i++){
            JSONObject obj = (JSONObject)JsonArr.get(i);
            CouponElement el = new CouponElement();
            el.parseJson(obj);
            this.couponArr.add(el);
        }
    }
}
