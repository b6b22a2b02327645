package com.obvanor.hi7.hi7client.ui.elements;

import java.util.ArrayList;

/**
 * Every field starts null, and shareType starts at -1, outside the listed types 1 to 6, so check
 * both before sharing.
 */
public class ShareMsgObj {
	public String linkUrl =null;
	public String title=null;
	public String description=null;
	public ArrayList<String> imageUrl=null;
	//微信 和QQspace  Binary方法传送缩略图
	public ArrayList<byte[]> bitmapBytes=null;
	//1.weixinHaoyou  2.weixinFriendCircle  3.qqHaoyou  4.qqspace 5weibo   6other
	public int shareType=-1;
}
