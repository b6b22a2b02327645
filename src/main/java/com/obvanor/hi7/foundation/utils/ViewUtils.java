/*
 * Draws a blurred copy of whatever part of a background view lies under a target view, and tests
 * whether a touch falls inside a view. Both methods compare positions in screen coordinates taken
 * from getLocationOnScreen, so the two views may sit in different parents.
 */
package com.obvanor.hi7.foundation.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.obvanor.hi7.foundation.R;

public class ViewUtils {
    /**
     * 在 Canvas 上绘制 View 的背景模糊图像/就是通过canvas 绘制一个bitmap图片的背景
     *
     * @param canvas           画布
     * @param targetView       目标视图（即需要添加或正在使用模糊背景的目标视图）
     * @param backgroundSource 背景源（绘制模糊背景参考的对象，即该视图绘制时模糊背景与其混合）
     */
    public static void blurBackgroundView(@NonNull Canvas canvas, @NonNull View targetView, @NonNull View backgroundSource) {
        // skip_draw_method 标签用于表示是否正在执行背景源的绘制方法
        Object tag = targetView.getTag(R.id.skip_draw_method);
        // If getDrawingCache below causes the target to be drawn again, its draw reaches this
        // method a second time; the TRUE tag makes that nested call return here instead of
        // recursing.
        if (tag instanceof Boolean && (Boolean) tag) {
            return;
        }
        if (!backgroundSource.isDrawingCacheEnabled()) {
            backgroundSource.setDrawingCacheEnabled(true);//启动backgroundSource的绘图缓存管理
        }
        targetView.setTag(R.id.skip_draw_method, Boolean.TRUE);
        Bitmap sourceBitmap = backgroundSource.getDrawingCache();
        // The tag is reset right after the cache is taken, so the next ordinary draw of the target
        // runs in full.
        targetView.setTag(R.id.skip_draw_method, Boolean.FALSE);
        if (sourceBitmap != null) {
            int[] targetLocation = new int[2];
            int[] sourceLocation = new int[2];
            targetView.getLocationOnScreen(targetLocation);
            backgroundSource.getLocationOnScreen(sourceLocation);
            Rect targetRect = new Rect();
            targetRect.left = targetLocation[0];
            targetRect.top = targetLocation[1];
            targetRect.right = targetRect.left + targetView.getWidth();
            targetRect.bottom = targetRect.top + targetView.getHeight();
            Rect sourceRect = new Rect();
            sourceRect.left = sourceLocation[0];
            sourceRect.top = sourceLocation[1];
            // The source rectangle uses the cache bitmap's size rather than the view's size, so
            // the crop below stays inside the bitmap.
            sourceRect.right = sourceRect.left + sourceBitmap.getWidth();
            sourceRect.bottom = sourceRect.top + sourceBitmap.getHeight();
            // intersect replaces sourceRect with the overlap. For example, with the source at
            // (0,100) and a 300x150 target at (100,200), the overlap is (100,200)-(400,350), and
            // the offset below turns it into bitmap coordinates (100,100)-(400,250).
            if (sourceRect.intersect(targetRect) && sourceBitmap.getWidth() > 0 && sourceBitmap.getHeight() > 0) {
                // 当两个 View 发生位置重叠时，将背景源与目标视图重叠的部分图片裁剪下来，并将其进行模糊处理，绘制在画布上
                sourceRect.offset(-sourceLocation[0], -sourceLocation[1]);
                //用于从给定的 bitmap中抓取出指定的矩形像素。
                Bitmap overlappedBitmap = Bitmap.createBitmap(sourceBitmap, sourceRect.left, sourceRect.top, sourceRect.width(), sourceRect.height());
                if (overlappedBitmap != null) {
                    // The blurred bitmap is drawn at the canvas origin without scaling.
                    Bitmap backgroundBitmap = ImageUtils.blurBitmap(overlappedBitmap, 25f, false);
                    //将自己处理过的bitmap图片画到canvas上
                    canvas.drawBitmap(backgroundBitmap, 0, 0, null);
                    // Only the two bitmaps made here are recycled; sourceBitmap is the view's
                    // drawing cache and is left alone.
                    overlappedBitmap.recycle();//将未使用的 bitmap 回收
                    backgroundBitmap.recycle();
                }
            }
        }
    }


    public static boolean isTouchInView(MotionEvent ev, View v) {
        int[] location = new int[2];
        int x = (int) ev.getRawX(), y = (int) ev.getRawY();
        v.getLocationOnScreen(location);
        // Raw coordinates are truncated to int, and both edges count as inside. A view at x=100
        // with width 50 accepts x from 100 to 150.
        return x >= location[0] && x <= location[0] + v.getWidth()
                && y >= location[1] && y <= location[1] + v.getHeight();
    }

}
