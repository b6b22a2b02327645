package com.obvanor.hi7.hi7client.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.util.AttributeSet;

import com.obvanor.hi7.hi7client.listener.SimpleTextWatcher;

/**
 * 搜索输入框：输入停止一段时间后再通知文字变化，避免每输入一个字就搜索一次
 */
public class SearchBar extends AppCompatEditText implements Runnable {

    private static final long DELAY_MILLIS = 500;

    public interface OnTextChangedDelayedListener {
        void onTextChanged(SearchBar searchBar, CharSequence text);
    }

    private OnTextChangedDelayedListener delayedListener;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                removeCallbacks(SearchBar.this);
                if (delayedListener != null) {
                    postDelayed(SearchBar.this, DELAY_MILLIS);
                }
            }
        });
    }

    public void setOnTextChangedDelayedListener(OnTextChangedDelayedListener listener) {
        this.delayedListener = listener;
    }

    @Override
    public void run() {
        if (delayedListener != null) {
            delayedListener.onTextChanged(this, getText());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
