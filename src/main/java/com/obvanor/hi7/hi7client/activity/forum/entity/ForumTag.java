/*
 * Plain data holder for a forum tag with name, description, icon, url, link and an integer sort
 * order, each exposed through a getter and setter that store the value as given.
 */
package com.obvanor.hi7.hi7client.activity.forum.entity;

public class ForumTag {
    private String name;
    private String description;
    private String icon;
    private String url;
    private int sortOrder;
    /**
     * Kept apart from url; nothing in this class derives one from the other, so each must be set
     * on its own.
     */
    private String link;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
