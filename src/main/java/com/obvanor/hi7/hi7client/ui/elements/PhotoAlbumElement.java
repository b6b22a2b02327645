/*
 * Groups PhotoElement items with an adapter for display; parseJson reads nothing, so other code
 * fills arr and adapter.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import com.obvanor.hi7.hi7client.adapter.PhotoAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 照片墙element
 */
public class PhotoAlbumElement extends BaseElement {
	public PhotoAdapter adapter;
	public ArrayList<PhotoElement> arr = new ArrayList<PhotoElement>();

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {}
}
