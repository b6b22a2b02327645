/*
 * An event carrying an index, a name and a content string, with its what code passed to
 * EventBusEvent; TYPE_UPDATE is one such code.
 */
package com.obvanor.hi7.hi7client.activity.forum.event;

import com.obvanor.hi7.foundation.app.EventBusEvent;

public class ForumPostEvent extends EventBusEvent {
	public static final int TYPE_UPDATE = 1;
	private String content;
	private String name;
	private int index;

	public ForumPostEvent(int what, int index, String name, String content){
		super(what);
		this.content = content;
		this.name = name;
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}
}
