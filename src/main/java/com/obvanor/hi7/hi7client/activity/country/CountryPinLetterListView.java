/*
 * Draws the letters A to Z evenly down its height and turns touches into letter callbacks. Each
 * letter owns a band one twenty-sixth of the height tall, and a touch's y picks the band. The
 * listener fires on down or move only when the band differs from the last one reported. Any other
 * action resets that memory, so the next touch reports again even on the same letter, and every
 * touch event is consumed.
 */
package com.obvanor.hi7.hi7client.activity.country;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 国家列表右侧的字母索引条：按下或滑动到某个字母时通知监听者。
 */
public class CountryPinLetterListView extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }

    private OnLetterChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lastIndex = -1;

    public CountryPinLetterListView(Context context) {
        this(context, null);
    }

    public CountryPinLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline is the band's middle plus a third of the text size, which roughly
            // centers the glyphs vertically.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + itemHeight / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: a height of 520 gives 20 px bands, so y 45 maps to index 2, "C"; a y above or
        // below the view gives an index outside 0..25, which the range check below ignores.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != lastIndex && index >= 0 && index < LETTERS.length) {
                    lastIndex = index;
                    if (listener != null) {
                        listener.onLetterChanged(LETTERS[index]);
                    }
                }
                // Returning true for the down event keeps the move events coming to this view.
                return true;
            default:
                lastIndex = -1;
                return true;
        }
    }
}
