/*
 * Static bitmap helpers that share no state. They convert dp to pixels, decode a file with
 * downsampling, crop to a circle, save as JPEG or PNG, and snapshot the visible area of a WebView.
 */
package com.obvanor.hi7.hi7client.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.webkit.WebView;

import com.bravobex.studio.file.FileHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具。
 */
public class BitmapUtil {
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 读入文件中的图片，长边缩到 1280 以内；无法读取时为 null */
    public static Bitmap compressBitmapByUri(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read and no pixels are allocated.
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // The sample doubles until the long side fits. A 4000 px side goes 4000 > 1280, then 2000
        // > 1280, then 1000, so sample is 4. An unreadable file reports -1 for both sizes, so the
        // loop never runs and the second decode returns null.
        while (Math.max(opts.outWidth, opts.outHeight) / sample > 1280) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** size × size 的圆形图 */
    public static Bitmap getRoundBitmap(int size, Bitmap bitmap, Object unused) {
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, size, size);
        canvas.drawOval(rect, paint);
        // SRC_IN keeps the bitmap's pixels only where the oval was drawn. The whole source is
        // stretched to size × size, so a non-square source is scaled unevenly.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
        return out;
    }

    /** 把图片以 JPEG 存为 path，返回 path */
    public static String saveMyBitmap(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        // mkdirs creates any missing parent folders. Its result is not checked, so a failure shows
        // up as an IOException when the stream opens.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }

    /** 把截图存到缓存目录下的 <毫秒>.png，返回其路径 */
    public static String saveCaptureBitmap(Bitmap bitmap) throws IOException {
        File file = new File(FileHandler.getInstance().getRootPath() + "/hi7/cache/temp/" + System.currentTimeMillis() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** 网页当前显示部分的截图 */
    public static Bitmap shot(Activity activity, WebView webView) {
        // Bitmap.createBitmap rejects a zero size, so a WebView that has not been laid out still
        // yields a 1 × 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, webView.getWidth()), Math.max(1, webView.getHeight()), Bitmap.Config.RGB_565);
        webView.draw(new Canvas(bitmap));
        return bitmap;
    }
}
