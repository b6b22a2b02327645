/*
 * EditText subclass that adds only the constructor used for XML inflation and otherwise behaves as
 * a plain EditText.
 */
package com.bravobex.studio.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 头部导航栏的搜索输入框。
 */
public class ClearEditText extends EditText {
	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
