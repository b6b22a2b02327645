/*
 * Public fields for one work in a day's listing. CalendarActivityNew fills them from JSON by field
 * name and reads workId and workFaceImg directly.
 */
package com.obvanor.hi7.hi7client.ui.calendar;

public class CalendarWorkBean {
    public String workTag;
    public String workTag1;
    public String workTag2;
    public int workId;
    public String createDate;
    public String createDate_hhmm;
    public String workFaceImg;
    public boolean isDefault;
    public int workBrowerNum;
    public int workLikeNum;

    // UI布局用
    public boolean isFirst = false;
    public boolean isLast = false;
}
