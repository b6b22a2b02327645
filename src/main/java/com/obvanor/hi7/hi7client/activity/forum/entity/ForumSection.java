/*
 * Plain data holder for a forum section: name, description, icon, url and an integer sort order,
 * each read and written through a matching getter and setter with no checks or defaults beyond
 * Java's null and zero.
 */
package com.obvanor.hi7.hi7client.activity.forum.entity;

public class ForumSection {

	private String name;
	private String description;
	private String icon;
	private int sortOrder;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
