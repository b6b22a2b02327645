/*
 * Center-crops a bitmap to the requested output size and redraws it through an antialiased
 * BitmapShader as either a circle or a rounded rectangle, depending on the density-scaled radius
 * chosen at construction. When Glide's pool has a bitmap of the right size, it serves as the crop
 * target. getId puts the radius into the cache key.
 */
package com.obvanor.hi7.hi7client.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

public class RoundedTransformation extends BitmapTransformation {
    private float radius;

    public RoundedTransformation(Context context) {
        // A radius of 0 makes transform draw a circle instead of a rounded rectangle.
        this(context, 0);
    }

    public RoundedTransformation(Context context, int radius) {
        super(context);
        // 圆角半径按屏幕密度换算为像素
        this.radius = Resources.getSystem().getDisplayMetrics().density * radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }

        final int width = outWidth;
        final int height = outHeight;
        // This is the smaller output side. For a 200 by 100 output, the circle is 100 across and
        // centered at (100, 50).
        final int diameter = width > height ? height : width;

        Bitmap.Config config = toTransform.getConfig() != null
                ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap inBitmap = pool.get(width, height, config);
        if (inBitmap == null) {
            inBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        // Scales and crops toTransform to fill outWidth by outHeight, and can draw into inBitmap
        // as its target. The bitmap it returns becomes the shader source below.
        final Bitmap inBitmapDescription = TransformationUtils.centerCrop(inBitmap, toTransform, outWidth, outHeight);
        // Recycled only when centerCrop returned a different bitmap and the pool refused it.
        if ((inBitmap != null && inBitmap != inBitmapDescription)
                && !pool.put(inBitmap)) {
            inBitmap.recycle();
        }

        // Drawing goes onto a separate fresh bitmap, so the canvas writes to one bitmap while the
        // shader reads from inBitmapDescription.
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        // CLAMP repeats edge pixels. The drawn shape never goes past the output bounds, and those
        // bounds match the cropped bitmap's size.
        final BitmapShader shader = new BitmapShader(inBitmapDescription,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // 半径不大于 0 时绘制圆形，否则绘制圆角矩形
        if (radius <= 0) {
            canvas.drawCircle(width / 2, height / 2, diameter / 2f, paint);
        } else {
            canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius,
                    paint);
        }

        return bitmap;
    }

    @Override
    public String getId() {
        // Includes the radius, so the string is stable between calls and differs only between
        // instances with different radii.
        return getClass().getName() + radius;
    }

}
