/*
 * Creates a fresh CouponElement on each parse and fills it from the whole reply object.
 * couponElement stays null until then.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.obvanor.hi7.hi7client.ui.elements.CouponElement;

import org.json.JSONObject;

public class SingleCouponResponse extends JsonResponse{

	public CouponElement couponElement;
	
	
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		couponElement = new CouponElement();
		couponElement.parseJson(jsonObj);
	}

}
