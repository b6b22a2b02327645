/*
 * Holds a template's type, raw JSON text, two timestamps, URL, name, id and picture URL in private
 * fields reached only through getters and setters. parseJson leaves every field untouched, so
 * values get in only through the setters, and toString prints all eight fields in a fixed
 * brace-wrapped layout.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

public class TemplateElement extends BaseElement {
    /**
     * Typed as Object, so any value can be stored; toString prints it through its own toString, or
     * as null when unset.
     */
    private Object templateType;
    private String json;
    /**
     * Both timestamps are plain longs and stay 0 until their setter is called.
     */
    private long createTime;
    private long updateTime;
    private String templateUrl;
    private String templateName;
    private int templateId;
    private String templatePicUrl;

    @Override
    public String toString() {
		// String fields are wrapped in single quotes while the numbers and templateType are not,
		// so a template with id 3 and no name prints templateId=3 and templateName='null'.
		return "TemplateElement{" +
				"templateType=" + templateType +
				", json='" + json + '\'' +
				", createTime=" + createTime +
				", updateTime=" + updateTime +
				", templateUrl='" + templateUrl + '\'' +
				", templateName='" + templateName + '\'' +
				", templateId=" + templateId +
				", templatePicUrl='" + templatePicUrl + '\'' +
				'}';
	}

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {

	}

	public void setTemplateType(Object templateType) {
        this.templateType = templateType;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setTemplatePicUrl(String templatePicUrl) {
        this.templatePicUrl = templatePicUrl;
    }

    public Object getTemplateType() {
        return templateType;
    }

    public String getJson() {
        return json;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public String getTemplateName() {
        return templateName;
    }

    public int getTemplateId() {
        return templateId;
    }

    public String getTemplatePicUrl() {
        return templatePicUrl;
    }
}
