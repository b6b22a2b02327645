/*
 * Turns the payload's "data" array into CouponElement objects appended to mCouponArr in array
 * order.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.obvanor.hi7.hi7client.ui.elements.CouponElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponResponse extends JsonResponse {
    public ArrayList<CouponElement> mCouponArr = new ArrayList<CouponElement>();


    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        if(jsonObj!=null){
            // getJSONArray throws when "data" is missing, and the exception reaches parseBody; the
            // guard above covers only a null payload object.
            JSONArray JsonArr = jsonObj.getJSONArray("data");
            if (JsonArr != null) {
                for (int i = 0; i < JsonArr.length(); i++) {
                    JSONObject obj = (JSONObject) JsonArr.get(i);
                    CouponElement el = new CouponElement();
                    el.parseJson(obj);
                    this.mCouponArr.add(el);
                }
            }
        }

    }
}
