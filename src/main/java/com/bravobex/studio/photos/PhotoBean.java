/*
 * Serializable, so a list of these can travel as an Intent extra; path holds an absolute file
 * path.
 */
package com.bravobex.studio.photos;

import java.io.Serializable;

/**
 * 选中的一张图片。
 */
public class PhotoBean implements Serializable {
	public String path;
}
