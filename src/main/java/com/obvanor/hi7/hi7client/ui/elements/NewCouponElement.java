/*
 * Home-list entry whose payload is a MyCouponElement, stored and returned by reference through
 * homeDataMap.
 */
package com.obvanor.hi7.hi7client.ui.elements;

public class NewCouponElement extends HomeBaseElement{

	private MyCouponElement homeDataMap;

	public MyCouponElement getHomeDataMap() {
		return homeDataMap;
	}

	public void setHomeDataMap(MyCouponElement homeDataMap) {
		this.homeDataMap = homeDataMap;
	}
}
