/*
 * Holds one chat message for display and decides, from its own time and the previous message's
 * time, whether a timestamp row should show. The full constructor stores every field and then
 * calls getIsShow, so isShowTime is ready when it returns. The empty constructor leaves isShowTime
 * at 0 until getIsShow is called.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import com.bravobex.studio.utils.DateUtil;
import com.bravobex.studio.utils.StringTools;

import java.io.Serializable;

public class MessageChatElement implements Serializable {
	public String userId;
	public String userMessageId;
	public String userNickName;
	public String userImg;
	public String message;
	public String messageImg;
	public String dateTime;
	public String lastTime;
	public int messageType;
	public String enlargeImage;
	public String duration;
	public int isShowTime;
	public int isRead=-1;//发送imgid 0为成功，1为失败，-1为默认 2是发送中。
	public int isSuccess=-1;
	
	public MessageChatElement(String userId,String userMessageId,String userNickName,
			String userImg,String message,String messageImg,
			String dateTime,String lastTime,int messageType,String enlargeImage,String duration,int isRead,int isSuccess){
		this.userId = userId;
		this.userMessageId = userMessageId;
		this.userNickName = userNickName;
		this.userImg = userImg;
		this.message = message;
		this.messageImg = messageImg;
		this.dateTime = dateTime;
		this.lastTime = lastTime;
		this.messageType = messageType;
		this.enlargeImage = enlargeImage;
		this.duration = duration;
		this.isRead = isRead;
		this.isSuccess = isSuccess;

		// Must run after dateTime and lastTime are assigned, because getIsShow reads both.
		getIsShow();
	}
	
	public MessageChatElement(){}
	
	/**
	 * 是否显示时间：没有上一条时间时显示，否则两者的数值差大于500时显示
	 */
	public void getIsShow(){
		// Converted before the lastTime check, so the DateUtil calls on dateTime run even when no
		// earlier time exists.
		String time = DateUtil.toLongDateStr(DateUtil.strToCalendar(dateTime));
		if(StringTools.isNull(lastTime) || lastTime.equals("null")){
			isShowTime=1;
		} else{
			String wq = DateUtil.toLongDateStr(DateUtil.strToCalendar(lastTime));
			// Example: values 1600 and 1000 differ by 600, so the time shows, while a gap of
			// exactly 500 hides it. Long.valueOf throws NumberFormatException if either string is
			// not a whole number.
			if((Long.valueOf(time) - Long.valueOf(wq)) > 500){
				isShowTime=1;
			} else{
				isShowTime=0;
			}
		}
	}
}
