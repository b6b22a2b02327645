/*
 * Interpolator that starts at 0.65, ends at 1.0 and wobbles around a rising line with a sine wave
 * that dies out by the end.
 */
package com.obvanor.hi7.hi7client.anim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

/**
 * 抖动的动画效果
 */
public class BounceInterpolator extends LinearInterpolator {
    private float period = 0.33333f;

    public BounceInterpolator() {
    }

    public BounceInterpolator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCycles(int cycles) {
        period = 1.0f / cycles;
    }

    @Override
    public float getInterpolation(float input) {
        // Amplitude 0.4·(1−input) shrinks to zero at input 1; the default period 0.33333 gives
        // three waves over the run, and setCycles(n) gives n.
        return (float) (Math.sin(2 * Math.PI * (input * (0.6 + 0.4 * input)) / period) * (1 - input) * 0.4 + input * 0.35 + 0.65);
    }
}
