/*
 * ImageSpan subclass that passes its drawable and vertical alignment straight to the platform
 * span, giving face spans a type of their own.
 */
package com.obvanor.hi7.hi7client.widget;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Draws one emoticon face in place of its "#[face/png/NAME.png]#" code in the input text. The
 * drawable must have its bounds set.
 */
public class FaceImageSpan extends ImageSpan {

    public FaceImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }
}
