/*
 * Blurs a bitmap by averaging each pixel with its neighbours within radius, first along rows, then
 * along columns of that result, and writes the outcome into a new ARGB_8888 bitmap. Two
 * one-dimensional passes come close to a square (2r+1)² box average but read 2(2r+1) pixels per
 * output pixel instead of (2r+1)².
 */
package com.obvanor.hi7.hi7client.callback;

import android.graphics.Bitmap;

/**
 * 位图模糊：在像素数组上做横向、纵向两遍盒式模糊，返回新的位图，原图不变
 */
public class BitmapBlur {

    public static Bitmap blur(Bitmap source, int radius) {
        // A null bitmap or a radius below 1 returns the same object, not a copy.
        if (source == null || radius < 1) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // pixels → temp along rows, then temp → pixels along columns, reusing the first array for
        // the output.
        blurPass(pixels, temp, w, h, radius, true);
        blurPass(temp, pixels, w, h, radius, false);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static void blurPass(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges and count shrinks to match: with radius 2,
                // i=0 averages indices 0..2 (count 3), not five pixels, so edges do not darken.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    // Row-major index: horizontal reads row line, vertical reads column line.
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    // >>> keeps the sign bit from spreading when alpha is 128 or more; the mask
                    // would remove it anyway.
                    a += (p >>> 24) & 0xff;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                int index = horizontal ? line * w + i : i * w + line;
                // Integer division truncates, e.g. 255+254+254 over 3 gives 254.
                out[index] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}
