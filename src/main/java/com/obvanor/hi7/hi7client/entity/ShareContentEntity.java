/*
 * Plain bean for the content of one share: every field is a string set by its setter, with no
 * checks, and stays null until it is set.
 */
package com.obvanor.hi7.hi7client.entity;

/**
 * What a share sends to a platform: title, message text, the page link and an image URL.
 */
public class ShareContentEntity {
    private String title;
    private String msg;
    private String link;
    private String img;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
