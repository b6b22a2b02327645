/*
 * Single-line edit text that debounces its listener. Every text change removes the pending notice
 * and posts it again 300 ms later, so the listener runs once after typing pauses, with the text as
 * it is at that moment.
 */
package com.obvanor.hi7.hi7client.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * 搜索框：输入停止一小段时间后把当前文字交给 OnTextChangedDelayedListener。
 */
public class SearchBar extends AppCompatEditText {

    public interface OnTextChangedDelayedListener {
        void onTextChanged(SearchBar searchBar, CharSequence text);
    }

    private static final long DELAY_MS = 300;

    private OnTextChangedDelayedListener delayedListener;

    /**
     * A single shared Runnable, so that removeCallbacks cancels exactly the pending notice.
     */
    private final Runnable notifyChanged = new Runnable() {
        @Override
        public void run() {
            if (delayedListener != null) {
                // getText() is read when the task runs, not when the change happened, so the
                // result includes every edit made within the delay.
                delayedListener.onTextChanged(SearchBar.this, getText());
            }
        }
    };

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                removeCallbacks(notifyChanged);
                // Typing a key every 200 ms keeps pushing the notice back; it fires 300 ms after
                // the last key.
                postDelayed(notifyChanged, DELAY_MS);
            }
        });
    }

    public void setOnTextChangedDelayedListener(OnTextChangedDelayedListener listener) {
        delayedListener = listener;
    }
}
