/*
 * Holds an optional nested HomeDataMapEntity through a plain setter and getter; the nested class
 * declares no members.
 */
package com.obvanor.hi7.hi7client.ui.elements;

public class ActivityPostElement extends HomeBaseElement {

	private HomeDataMapEntity homeDataMap;

	 public void setHomeDataMap(HomeDataMapEntity homeDataMap) {
		  this.homeDataMap = homeDataMap;
	 }
	 public HomeDataMapEntity getHomeDataMap() {
		  return homeDataMap;
	 }

	 public static class HomeDataMapEntity {

	 }
}
