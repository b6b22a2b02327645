/*
 * Static geometry, drawing, bitmap and unit helpers for custom views; no state is kept between
 * calls. angleBetween and offsetPoint share one angle convention: degrees clockwise from
 * screen-up. An angle measured from one point to another can therefore be fed to offsetPoint to
 * step along the same direction. drawSelectiveRoundRect assembles a shape from quarter pies and
 * rectangles, and the second createRoundedBitmap uses that shape as an opaque mask before drawing
 * the source with SRC_IN. The text helpers measure through Paint.getTextBounds, and the center
 * helpers build on the content-size helpers.
 */
package com.obvanor.hi7.hi7client.callback;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

public class AnimationHelper {

    /**
     * keep a angle between 0°-360°
     * <p>
     * 获取两个点之间的角度
     */
    public static float angleBetween(float fromX, float fromY,
                                     float toX, float toY) {
        //1象限
        if (toX >= fromX && toY <= fromY) {
            // Each branch takes atan of the two distances in its quadrant and adds 0, 90, 180 or
            // 270, so angles run clockwise from screen-up (negative y). Examples from (0,0):
            // (1,-1) gives 45. (1,0) divides by zero, and atan(+∞) gives 90. (0,1) reaches the
            // second branch as 90+90=180. (-1,0) falls to the last branch as 0+270=270. Identical
            // points give 0/0, so the result is NaN.
            return (float) (Math.atan((toX - fromX) / (fromY - toY)) * 180 / Math.PI);
        } else if (toX >= fromX && toY > fromY) {
            //2象限
            return (float) (Math.atan((toY - fromY) / (toX - fromX)) * 180 / Math.PI + 90);
        } else if (toX < fromX && toY > fromY) {
            //3
            return (float) (Math.atan((fromX - toX) / (toY - fromY)) * 180 / Math.PI + 180);
        } else {
            //4
            return (float) (Math.atan((fromY - toY) / (fromX - toX)) * 180 / Math.PI + 270);
        }
    }

    /**
     * two points'distance
     */
    public static float distance(float fromX, float fromY,
                                 float toX, float toY) {
        // Plain Euclidean distance; the abs calls do not change the squares, e.g. (0,0) to (3,4)
        // gives sqrt(9+16)=5.
        double x = Math.abs(fromX - toX);
        double y = Math.abs(fromY - toY);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 根据点、角度、偏移点、求坐标
     */
    public static float[] offsetPoint(float baseX, float baseY, float angle, float offset) {
        // Moves offset units from the base point in the direction given by angle, using the same
        // clockwise-from-up degrees that angleBetween returns.
        float[] result = new float[2];
        // Below 180 the point goes right and up. y = x / tan(a) equals offset·cos(a), so angle 60
        // with offset 10 gives x≈8.66 and y=5, i.e. (baseX+8.66, baseY-5).
        if (angle < 180) {
            // Exactly 0 is handled apart because both sin and tan are 0 there, which would make y
            // come out as 0/0.
            if (angle == 0) {
                result[0] = baseX;
                result[1] = baseY - offset;
            } else {
                float x = (float) Math.sin(angle * Math.PI / 180) * offset;
                float y = x / (float) Math.tan(angle * Math.PI / 180);
                result[0] = baseX + x;
                result[1] = baseY - y;
            }
        } else {
            // From 180 up, the angle is folded into the first half-turn and the signs flipped. So
            // 270 with offset 10 becomes 90 and yields about (baseX-10, baseY); 180 becomes 0 and
            // goes straight down.
            angle = angle - 180;
            if (angle == 0) {
                result[0] = baseX;
                result[1] = baseY + offset;
            } else {
                float x = (float) Math.sin(angle * Math.PI / 180) * offset;
                float y = x / (float) Math.tan(angle * Math.PI / 180);
                result[0] = baseX - x;
                result[1] = baseY + y;
            }

        }
        return result;
    }

    /**
     * 绘制虚线
     *
     * @param intervals 虚线长度间隔，偶数位虚线的单位间距，奇数位绘制空白的跳过的单位间距，如：new float[]{5,5} 间距5
     */
    public static void drawDashedLine(Canvas canvas, Paint paint,
                                      float startX, float startY, float endX, float endY, float... intervals) {
        // Only even-length patterns are drawn, pairing each dash with the gap after it; an odd
        // count returns with nothing painted.
        if (intervals.length % 2 != 0)
            return;
        // The ends are sorted so the walk always runs from the smaller coordinate to the larger,
        // whatever order the caller gave them in.
        float maxXEndPoint;
        float maxYEndPoint;
        float targetXStartPoint;
        float targetYStartPoint;
        if (startX > endX) {
            targetXStartPoint = endX;
            maxXEndPoint = startX;
        } else {
            targetXStartPoint = startX;
            maxXEndPoint = endX;
        }

        if (startY > endY) {
            targetYStartPoint = endY;
            maxYEndPoint = startY;
        } else {
            targetYStartPoint = startY;
            maxYEndPoint = endY;
        }
        // The y branch below is reached only when startX equals endX, because this x walk either
        // returns or keeps looping. Each dash spans from targetYStartPoint to maxYEndPoint, which
        // for a horizontal line is a single y.
        if (maxXEndPoint != targetXStartPoint) {

            float point = targetXStartPoint;
            while (point < maxXEndPoint) {
                for (int i = 0; i < intervals.length; i++) {
                    // draw line
                    if (i % 2 == 0) {
                        // A dash that would reach or pass the end is clipped to it. From 0 to 12
                        // with {5,5}, dashes cover 0–5 and then 10–12 before returning.
                        if (point + intervals[i] >= maxXEndPoint) {
                            canvas.drawLine(point, targetYStartPoint, maxXEndPoint, maxYEndPoint, paint);
                            return;
                        }
                        canvas.drawLine(point, targetYStartPoint, point + intervals[i], maxYEndPoint, paint);
                    }
                    // Both dashes and gaps advance the cursor; odd indices only skip ahead.
                    point += intervals[i];
                    // have bound
                    if (point >= maxXEndPoint) {
                        return;
                    }
                }
            }
        }

        // Vertical case: the same dash/gap walk as above, run along y with x fixed.
        if (maxYEndPoint != targetYStartPoint) {
            float point = targetYStartPoint;
            while (point < maxYEndPoint) {
                for (int i = 0; i < intervals.length; i++) {
                    // draw line
                    if (i % 2 == 0) {
                        if (point + intervals[i] >= maxYEndPoint) {
                            canvas.drawLine(targetXStartPoint, point, maxXEndPoint, maxYEndPoint, paint);
                            return;
                        }
                        canvas.drawLine(targetXStartPoint, point, maxXEndPoint, point + intervals[i], paint);
                    }
                    point += intervals[i];
                    // have bound
                    if (point >= maxYEndPoint) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Animates a float property of the view from one value to another.
     *
     * @param duration animation duration in milliseconds
     */
    public static void animateProperty(View v,
                                       String property,
                                       float from, float to,
                                       long duration) {
        // ObjectAnimator looks the property up by name on the view, so the view needs a matching
        // float setter such as "alpha" or "translationX". The animation starts at once with
        // ObjectAnimator's default interpolator; the other overloads differ only in optional
        // extras.
        ObjectAnimator oa = ObjectAnimator.ofFloat(v, property, new float[]{from, to});
        oa.setDuration(duration);
        oa.start();

    }

    public static void animateProperty(View v,
                                       String property,
                                       float from, float to,
                                       long duration,
                                       TimeInterpolator interpolator) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(v, property, new float[]{from, to});
        oa.setDuration(duration);
        // A null interpolator leaves the default in place instead of being passed on.
        if (interpolator != null)
            oa.setInterpolator(interpolator);
        oa.start();

    }

    public static void animateProperty(View v,
                                       String property,
                                       float from, float to,
                                       long duration,
                                       Animator.AnimatorListener listener) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(v, property, new float[]{from, to});
        oa.setDuration(duration);
        // A null listener is skipped, so callers may pass null when they need no callbacks.
        if (listener != null)
            oa.addListener(listener);
        oa.start();

    }

    public static void animateProperty(View v,
                                       String property,
                                       float from, float to,
                                       long duration,
                                       TimeInterpolator interpolator,
                                       Animator.AnimatorListener listener) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(v, property, new float[]{from, to});
        oa.setDuration(duration);
        // Either extra may be null; each is applied only when present.
        if (interpolator != null)
            oa.setInterpolator(interpolator);
        if (listener != null)
            oa.addListener(listener);
        oa.start();

    }

    /**
     * draw text centered in a rect
     */
    public static void drawTextInRect(Canvas canvas, String text, RectF rect, Paint paint) {
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        float diviseX, diviseY;
        diviseX = rect.right - rect.left;
        diviseY = rect.bottom - rect.top;
        // x centers the advance width from measureText. y is the rect's middle, and the baseline
        // is then pushed half the ink-bounds height below it so the glyph box sits about centered:
        // a rect 0–100 tall with bounds 20 high puts the baseline at 50+10=60.
        float x = rect.left + rect.width() / 2f - paint.measureText(text) / 2f;
        float y = rect.top + rect.height() / 2f;

        canvas.drawText(text, x, y + r.height() / 2, paint);
    }

    /**
     * @param centerX the center of text, x == centerX - text's width/2
     */
    public static void drawCenteredText(Canvas canvas, String text,
                                        float centerX, float centerY, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Unlike drawTextInRect, horizontal centering here uses the ink-bounds width, halved as an
        // int: bounds 41 wide at centerX 100 give x=100-20=80.
        float targetX = centerX - rect.width() / 2;

        // The baseline sits half the bounds height below centerY, again halved with integer
        // division.
        canvas.drawText(text, targetX, centerY + rect.height() / 2, paint);
    }

    /**
     * measure text rect
     *
     * @return the bounds of the text
     */
    public static Rect measureText(Paint p, String text) {
        // The bounds are relative to the drawing origin on the baseline, so top is usually
        // negative and height() covers ascent plus descent of the actual glyphs.
        Rect r = new Rect();
        p.getTextBounds(text, 0, text.length(), r);
        return r;
    }

    /**
     * Ellipsize text if out of maxWidth
     */
    public static String ellipsize(Paint p, String text, float maxWidth) {
        Rect r = new Rect();
        // The prefix grows one character at a time, and the cut comes at the first prefix whose
        // ink width reaches maxWidth, with "..." added. The ellipsis is not measured, so the
        // result can be wider than maxWidth. The loop stops one short of the full length, so text
        // under two characters, or text whose shorter prefixes all fit, comes back unchanged.
        // Example: with maxWidth 30, if "abc" of "abcdef" measures 30, the result is "abc...".
        for (int i = 1; i < text.length(); i++) {
            String temp = text.substring(0, i);
            p.getTextBounds(temp, 0, temp.length(), r);
            if (r.width() >= maxWidth) {
                text = temp + "...";
                break;
            }
        }

        return text;
    }

    /**
     * 绘制选择性圆角矩形
     *
     * @param lt      round the left-top corner
     * @param lb      round the left-bottom corner
     * @param rt      round the right-top corner
     * @param rb      round the right-bottom corner
     * @param radius  the x/y radius must be coincide
     * @param bound   原始矩形框
     */
    public static void drawSelectiveRoundRect(boolean lt, boolean lb,
                                              boolean rt, boolean rb,
                                              float radius,
                                              RectF bound,
                                              Canvas canvas,
                                              Paint paint) {
        // four corners
        RectF arcRect = new RectF();
        // Each requested corner is a quarter pie (useCenter true) inside the 2·radius square at
        // that corner. Canvas angles run clockwise from 3 o'clock, so start angles 180, 90, -90
        // and 0 select the top-left, bottom-left, top-right and bottom-right quarters.
        if (lt) {
            arcRect.left = bound.left;
            arcRect.top = bound.top;
            arcRect.right = bound.left + radius * 2;
            arcRect.bottom = bound.top + radius * 2;
            canvas.drawArc(arcRect, 180, 90, true, paint);
        }

        if (lb) {
            arcRect.left = bound.left;
            arcRect.top = bound.bottom - radius * 2;
            arcRect.right = bound.left + radius * 2;
            arcRect.bottom = bound.bottom;
            canvas.drawArc(arcRect, 90, 90, true, paint);
        }

        if (rt) {
            arcRect.left = bound.right - radius * 2;
            arcRect.top = bound.top;
            arcRect.right = bound.right;
            arcRect.bottom = bound.top + radius * 2;
            canvas.drawArc(arcRect, -90, 90, true, paint);
        }

        if (rb) {
            arcRect.left = bound.right - radius * 2;
            arcRect.top = bound.bottom - radius * 2;
            arcRect.right = bound.right;
            arcRect.bottom = bound.bottom;
            canvas.drawArc(arcRect, 0, 90, true, paint);
        }
        // four borders
        RectF borderRect = new RectF();
        // The left and right strips are radius wide. They stop radius short of a rounded corner
        // but run to the edge for a square corner, which fills that corner. While radius is at
        // most half the width and height, the pies, strips and body tile the bound without
        // overlap, so translucent paint comes out even.
        borderRect.left = bound.left;
        borderRect.top = lt ? bound.top + radius : bound.top;
        borderRect.right = bound.left + radius;
        borderRect.bottom = lb ? bound.bottom - radius : bound.bottom;
        canvas.drawRect(borderRect, paint);

        borderRect.left = bound.right - radius;
        borderRect.top = rt ? bound.top + radius : bound.top;
        borderRect.right = bound.right;
        borderRect.bottom = rb ? bound.bottom - radius : bound.bottom;
        canvas.drawRect(borderRect, paint);

        // Top and bottom strips span only the space between the corner columns and are radius
        // tall.
        borderRect.left = bound.left + radius;
        borderRect.top = bound.top;
        borderRect.right = bound.right - radius;
        borderRect.bottom = bound.top + radius;
        canvas.drawRect(borderRect, paint);

        borderRect.left = bound.left + radius;
        borderRect.top = bound.bottom - radius;
        borderRect.right = bound.right - radius;
        borderRect.bottom = bound.bottom;
        canvas.drawRect(borderRect, paint);
        // body.
        borderRect.left = bound.left + radius;
        // The body is the bound inset by radius on every side.
        borderRect.top = bound.top + radius;
        borderRect.right = bound.right - radius;
        borderRect.bottom = bound.bottom - radius;
        canvas.drawRect(borderRect, paint);
    }

    /**
     * Turn a bitmap grayscale
     */
    public static Bitmap toGrayscale(Bitmap orginBitmap) {
        int width, height;
        width = orginBitmap.getWidth();
        height = orginBitmap.getHeight();

        // The source is drawn onto a new ARGB_8888 bitmap of the same size through a
        // zero-saturation color matrix. The matrix touches only the color channels, so alpha
        // carries over and the source bitmap is left unchanged.
        Bitmap desbmp = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(desbmp);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
                colorMatrix);
        paint.setColorFilter(filter);
        canvas.drawBitmap(orginBitmap, 0, 0, paint);

        return desbmp;
    }

    /**
     * blur bitmap
     *
     * @param radius    This value must be within (0..25].
     */
    public static Bitmap blurBitmap(Context context, Bitmap srcBitmap, float radius, Bitmap.Config config) {
        //Let's create an empty bitmap with the same size of the bitmap we want to blur
        Bitmap outBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), config);

        //Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(context);

        //Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, srcBitmap);
        // ScriptIntrinsicBlur is created for U8_4 elements, so both bitmaps need four 8-bit
        // channels, as ARGB_8888 has, for their allocations to match the script.
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

        //Set the radius of the blur: 0 < radius <= 25
        blurScript.setRadius(radius);

        //Perform the Renderscript
        blurScript.setInput(allIn);
        // forEach writes the blurred pixels into allOut only; they reach outBitmap through the
        // copyTo that follows.
        blurScript.forEach(allOut);

        //Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(outBitmap);
        //recycle the original bitmap
        srcBitmap.recycle();
        //After finishing everything, we destroy the Renderscript.
        rs.destroy();

        // srcBitmap has been recycled by now, so callers must keep using only the returned bitmap.
        // A RenderScript context is created and destroyed on every call.
        return outBitmap;
    }

    /**
     * circle or rounded corner bitmap
     *
     * @param roundPx radius> w/2 means circle,and matrix = null
     * @return bitmap
     */
    public static Bitmap createRoundedBitmap(Bitmap bitmap, int width, int height, Matrix matrix,
                                             float roundPx) {
        // Mask then paint. An opaque white rounded rect is drawn on a cleared transparent canvas,
        // and SRC_IN keeps source pixels only where that mask has coverage, so everything outside
        // the rounded shape stays transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffffffff;
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);

        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(0, 0, width, height), roundPx, roundPx,
                paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // A non-null matrix places the source exactly as it maps. With null, the whole source is
        // stretched to width×height regardless of aspect ratio.
        if (matrix != null)
            canvas.drawBitmap(bitmap, matrix, paint);
        else
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, width, height), paint);

        return output;
    }

    /**
     * 创建一个选择性圆角矩形bitmap
     *
     * @param radius  the x/y radius must be coincide
     * @param args    which corners are rounded: left-top, left-bottom, right-top, right-bottom
     * @return bitmap
     */
    public static Bitmap createRoundedBitmap(Bitmap bitmap,
                                             int width, int height,
                                             Matrix matrix, float radius, boolean[] args) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffffffff;
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawARGB(0, 0, 0, 0);

        // args is read as left-top, left-bottom, right-top, right-bottom and must hold at least
        // four entries. The selective shape takes the place of drawRoundRect as the mask.
        drawSelectiveRoundRect(args[0], args[1], args[2], args[3], radius, new RectF(0, 0, width, height), canvas, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (matrix != null)
            canvas.drawBitmap(bitmap, matrix, paint);
        else
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, width, height), paint);

        return output;
    }

    /**
     * @return bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A drawable that is not opaque gets ARGB_8888, so its transparency is kept. This needs
        // a positive intrinsic size, because createBitmap rejects zero or negative dimensions.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // The bounds match the bitmap, so the drawable is rendered at its intrinsic size and fills
        // it exactly.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Utility method to convert dp to pixels.
     */
    public static int dpToPx(Context context, float dp) {
        if (context != null) {
            Resources r = context.getResources();
            // For positive results, adding 0.5 before the int cast rounds to nearest. Density 2.0
            // and 10.3dp give 20.6+0.5=21.1, cast to 21. A null context returns 0 instead.
            return (int) (r.getDisplayMetrics().density * dp + 0.5f);//0.5f四舍五入
        } else
            return 0;
    }

    /**
     * Utility method to convert sp to pixels.
     */
    public static int spToPx(Context context, float sp) {
        int px = 0;
        try {
            Resources r = context.getResources();
            // scaledDensity also carries the user's font-size setting. Any exception, a null
            // context included, leaves px at 0.
            px = (int) (r.getDisplayMetrics().scaledDensity * sp + 0.5f);//0.5f四舍五入
        } catch (Exception e) {
        }
        return px;
    }

    /**
     * Return the X center point of view, include watching the padding extents.
     */
    public static int getCenterX(View view) {
        // Center of the content box in the view's own coordinates. Width 100 with paddings 10 left
        // and 30 right gives content 60, so the center is 30+10=40.
        return getContentWidth(view) / 2 + view.getPaddingLeft();
    }

    /**
     * Return the Y center point of view, include watching the padding extents.
     */
    public static int getCenterY(View view) {
        // Same as getCenterX along y: half the content height, offset by the top padding.
        return getContentHeight(view) / 2 + view.getPaddingTop();
    }

    public static int getContentWidth(View view) {
        // No clamping: padding larger than the view's width gives a negative result.
        return view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
    }

    public static int getContentHeight(View view) {
        return view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
    }
}
