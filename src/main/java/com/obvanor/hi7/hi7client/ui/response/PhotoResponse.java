/*
 * Parses the reply's "data" array into PhotoElement objects and keeps every one, in array order,
 * in dataArr. It also groups them by their exact date string through the private hashMap, one
 * PhotoAlbumElement per distinct date. The map's entries are then sorted by key in descending
 * string order, and their albums are copied into photoArr in that order.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.obvanor.hi7.hi7client.ui.elements.PhotoAlbumElement;
import com.obvanor.hi7.hi7client.ui.elements.PhotoElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoResponse extends JsonResponse {

	public ArrayList<PhotoAlbumElement> photoArr = new ArrayList<PhotoAlbumElement>();

	/**
	 * Holds one album per date string while parsing. It is never cleared, so a repeated parse adds
	 * to the existing albums.
	 */
	private HashMap<String, PhotoAlbumElement> hashMap = new HashMap<String, PhotoAlbumElement>();

	public ArrayList<PhotoElement> dataArr = new ArrayList<PhotoElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		JSONArray JsonArr = jsonObj.getJSONArray("data");

		if (JsonArr != null) {

			for (int i = 0; i < JsonArr.length(); i++) {
				JSONObject obj = (JSONObject) JsonArr.get(i);
				PhotoElement el = new PhotoElement();
				el.parseJson(obj);
				dataArr.add(el);

				// The first photo with a given date string creates that album. Later photos with
				// the same string join it in array order.
				if (hashMap.containsKey(el.date)) {
					PhotoAlbumElement albumElement = hashMap.get(el.date);
					albumElement.arr.add(el);
				} else {
					PhotoAlbumElement albumElement = new PhotoAlbumElement();
					albumElement.arr.add(el);
					hashMap.put(el.date, albumElement);
				}

			}

			// albums sorted by date, newest first
			List<Map.Entry<String, PhotoAlbumElement>> infoIds = new ArrayList<Map.Entry<String, PhotoAlbumElement>>(hashMap.entrySet());
			Collections.sort(infoIds, new Comparator<Map.Entry<String, PhotoAlbumElement>>() { 
	            @Override
	            public int compare(Map.Entry<String, PhotoAlbumElement> o1, Map.Entry<String, PhotoAlbumElement> o2) { 
	                // Swapping the arguments gives descending String order. The comparison is by
	                // characters, not by number, so "9" sorts ahead of "10".
	                return (o2.getKey()).compareTo(o1.getKey());
	            } 
	        });
			
			// HashMap iteration order is unspecified, so photoArr's order comes only from the sort
			// above.
			for (Map.Entry<String, PhotoAlbumElement> map : infoIds) { 
				photoArr.add(map.getValue());
	        } 
			

		}

	}

}
