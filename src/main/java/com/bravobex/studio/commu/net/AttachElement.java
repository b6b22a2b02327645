/*
 * Groups the files to upload under one form field name. getAttach returns the list itself, not a
 * copy, so a caller's changes to it change this element.
 */
package com.bravobex.studio.commu.net;

import java.io.File;
import java.util.ArrayList;

/**
 * 上传的文件：表单字段名与其下的文件。
 */
public class AttachElement {
	private final String key;
	private final ArrayList<File> attach = new ArrayList<File>();

	public AttachElement(String key) {
		this.key = key;
	}

	public void addAttach(File file) {
		attach.add(file);
	}

	public String getKey() {
		return key;
	}

	public ArrayList<File> getAttach() {
		return attach;
	}
}
