/*
 * Holds one conversation entry of a message list. Each constructor fills a different subset of
 * fields and leaves the rest at their defaults, such as readState -1 and the other ints 0.
 */
package com.obvanor.hi7.hi7client.ui.elements;

public class MessageUserElement {

	public String userId;
	public String userImg;
	public String nickName;
	public String content;
	public String type;
	public int count;
	public String source;
	public String lastTime;
	public String deviceToken;
	//0开关，1勿扰 开启，2关闭
	public int readState = -1;
	public int operation = 0;
	public int disturb = 0;
//	<0：拼者来自瓶子,1：拼者来自标签>
	public int isStranger = 0;
	
	public MessageUserElement(){}
	
	/**
	 * Only id, content and lastTime are set; nickName, userImg and the other strings stay null.
	 */
	public MessageUserElement(String userId, String content,
			String lastTime) {
		super();
		this.userId = userId;
		this.content = content;
		this.lastTime = lastTime;
	}

	/**
	 * Takes nickName before userImg, the reverse of the ten-argument constructor, so arguments
	 * must be passed in this order.
	 */
	public MessageUserElement(String userId, String nickName, String userImg,String deviceToken) {
		super();
		this.userId = userId;
		this.nickName = nickName;
		this.userImg = userImg;
		this.deviceToken = deviceToken;
	}
	
	public MessageUserElement(String userId, String userImg, String nickName,String content,String type,int count,String source,String lastTime,int readState,int isStranger) {
		super();
		this.userId = userId;
		this.userImg = userImg;
		this.nickName = nickName;
		this.content = content;
		this.type = type;
		this.count = count;
		this.source = source;
		this.lastTime = lastTime;
		this.readState = readState;
		this.isStranger = isStranger;
	}
	
	
}
