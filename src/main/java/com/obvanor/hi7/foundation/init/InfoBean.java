/*
 * Holds one module entry from the assets config: src names the asset to copy, dest names the
 * folder it unpacks into, and config and sign are kept as strings; ParseInfo fills it through the
 * setters.
 */
package com.obvanor.hi7.foundation.init;

public class InfoBean {
	private  String src;
	private  String dest;
	private  String config;
	private  String sign;
	public  InfoBean(){
		
	}
	public  InfoBean(String src,String dest,String config,String sign){
		this.src=src;
		this.dest=dest;
		this.config=config;
		this.sign=sign;	
	}
	public String getConfig() {
		return config;
	}
	public String getDest() {
		return dest;
	}
	public String getSign() {
		return sign;
	}
	public String getSrc() {
		return src;
	}
	public void setConfig(String config) {
		this.config = config;
	}
	public void setDest(String dest) {
		this.dest = dest;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public void setSrc(String src) {
		this.src = src;
	}
}
