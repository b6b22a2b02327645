/*
 * Parses the assets config JSON: getInfo turns each entry under modules into an InfoBean, using
 * empty strings for missing fields, and getInstance hands out one lazily created shared instance.
 */
package com.obvanor.hi7.foundation.init;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ParseInfo {
	private static ParseInfo instance;
	public static  ParseInfo getInstance(){
		if(instance==null){
			instance=new ParseInfo();
		}
     return instance;
	}
	public boolean compareSign(JSONObject obj){
		obj.optString("sign", "");
		return true;
	}
	public boolean compareVersion(JSONObject obj){
		obj.optString("version", "1.0.0");
		return true;
	}
	public List<InfoBean> getInfo(JSONObject obj){
		List<InfoBean>infoList=new ArrayList<InfoBean>();
		JSONObject modulesObj=obj.optJSONObject("modules");
		// Entries come out in the order keys() yields, and that sets the order in which init
		// copies and unpacks modules.
		Iterator<String>it= modulesObj.keys();
		while (it.hasNext()) {
		 InfoBean  info=new InfoBean();
		 String key = it.next();	
		 JSONObject eachobj=modulesObj.optJSONObject(key);
		 info.setSrc(eachobj.optString("src","") );
		 info.setDest(eachobj.optString("dest", ""));
		 info.setConfig(eachobj.optString("config", ""));	
		 info.setSign(eachobj.optString("sign", ""));	
		 infoList.add(info);
		}
		return infoList;
		
	}
	/**
	 * Returns the top-level url field, or an empty string when it is absent.
	 */
	public String getUrl(JSONObject obj){
	return obj.optString("url", "");
	}
}
