/*
 * Plain serializable holder for one event record: sixteen private fields, a public no-argument
 * constructor and one setter and one getter per field, with no parsing or checks of its own.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import java.io.Serializable;

/**
 * With no explicit serialVersionUID, Java computes one from the class shape, so adding, removing
 * or retyping a field changes it and previously serialized instances then fail to deserialize.
 */
public class CloudEventElement implements Serializable {

    private String eventDesc;
    private String createTime;
    private String status;
    /**
     * pageSize, endRow, eventId, startRow and eventOrder are ints, so they read 0 when never set,
     * while the string fields read null.
     */
    private int pageSize;
    private String displayTypeUrl;
    private String eventUrl;
    private String eventType;
    private String playType;
    /**
     * Times stay as the strings given; any parsing or comparison of startTime and endTime is up to
     * callers.
     */
    private String endTime;
    private int endRow;
    private String startTime;
    private int eventId;
    private int startRow;
    private String displayType;
    private int eventOrder;
    private String eventName;

    /**
     * Leaves every field at its Java default until the setters run.
     */
    public CloudEventElement() {
    }

    /**
     * The setters below only store values and accept anything, including null strings or negative
     * numbers.
     */
    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setDisplayTypeUrl(String displayTypeUrl) {
        this.displayTypeUrl = displayTypeUrl;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEndRow(int endRow) {
        this.endRow = endRow;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public void setEventOrder(int eventOrder) {
        this.eventOrder = eventOrder;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventDesc() {
        return this.eventDesc;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public String getStatus() {
        return this.status;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public String getDisplayTypeUrl() {
        return this.displayTypeUrl;
    }

    public String getEventUrl() {
        return this.eventUrl;
    }

    public String getEventType() {
        return this.eventType;
    }

    public String getPlayType() {
        return this.playType;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public int getEndRow() {
        return this.endRow;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public int getEventId() {
        return this.eventId;
    }

    public int getStartRow() {
        return this.startRow;
    }

    public String getDisplayType() {
        return this.displayType;
    }

    public int getEventOrder() {
        return this.eventOrder;
    }

    public String getEventName() {
        return this.eventName;
    }
}
