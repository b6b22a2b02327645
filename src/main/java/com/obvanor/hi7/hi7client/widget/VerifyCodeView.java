/*
 * Shows a four-cell numeric code entry: a transparent EditText lies over a row of TextView cells,
 * so taps and typing go to the hidden field while the cells only display its characters. On every
 * edit the text watcher copies each character into its cell and clears the rest. Once the field
 * holds exactly CODE_LENGTH characters, the whole string goes to the listener given to
 * setInputFinishListener. requestInputFocus moves focus to the hidden field and asks for the soft
 * keyboard.
 */
package com.obvanor.hi7.hi7client.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 短信验证码输入框：一格一位数字，输满后回调 InputFinishListener。
 */
public class VerifyCodeView extends FrameLayout {
    /**
     * Sets both the number of cells and the LengthFilter cap, so the two always agree.
     */
    private static final int CODE_LENGTH = 4;

    public interface InputFinishListener {
        void onInputFinish(String code);
    }

    /**
     * Added after the cell row, so it lies on top in the FrameLayout and receives the touches and
     * key input.
     */
    private final EditText editText;
    private final TextView[] cells = new TextView[CODE_LENGTH];
    /**
     * May stay null; afterTextChanged checks it before calling.
     */
    private InputFinishListener inputFinishListener;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(24);
            cell.setTextColor(Color.BLACK);
            cell.setBackgroundColor(0xFFF0F0F0);
            // Width 0 with weight 1 makes the cells share the row width equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.setMargins(8, 0, 8, 0);
            row.addView(cell, params);
            cells[i] = cell;
        }
        // Added before the EditText so it sits underneath the invisible field.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The cap keeps the text at most CODE_LENGTH long, so afterTextChanged never has a
        // character without a cell.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.setCursorVisible(false);
        // Transparent text and background hide the field, but it can still be focused and typed
        // into.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setBackgroundColor(Color.TRANSPARENT);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with text "12", cells 0 and 1 show "1" and "2" and cells 2 and 3 are
                // cleared; deleting a digit clears its cell the same way.
                for (int i = 0; i < CODE_LENGTH; i++) {
                    cells[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                // Fires each time the length reaches four, including when text is set in code, and
                // again after a digit is deleted and retyped.
                if (s.length() == CODE_LENGTH && inputFinishListener != null) {
                    inputFinishListener.onInputFinish(s.toString());
                }
            }
        });
    }

    public void setInputFinishListener(InputFinishListener listener) {
        this.inputFinishListener = listener;
    }

    /**
     * Focus comes first so the keyboard is requested for the field that now has focus.
     */
    public void requestInputFocus() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, and then no keyboard is requested.
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
