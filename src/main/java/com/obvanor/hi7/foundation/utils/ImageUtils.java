/*
 * Converts Bitmaps to and from Base64 and PNG files, blurs them with RenderScript, loads them from
 * assets or sampled from disk, crops them to circles, scales them, builds a pressed-state selector
 * and computes a center-crop Matrix. scaleBitmap and toRoundBitmap recycle the source Bitmap they
 * receive, and blurBitmap does so when asked, so callers must use only the returned bitmap
 * afterwards. Most failures are reported by returning null or false after printing the stack
 * trace.
 */
package com.obvanor.hi7.foundation.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.WorkerThread;
import android.util.Base64;

import com.obvanor.hi7.foundation.Foundation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理辅助类
 */
@SuppressWarnings({"WeakerAccess", "unused", "TryFinallyCanBeTryWithResources"})
public class ImageUtils
{
    private ImageUtils()
    {

    }


    /**
     * base64字符串转为bitmap
     *
     * @param s base64字符串
     * @return bitmap
     */
    public static Bitmap base64ToBitmap(String s)
    {
        // Base64.decode throws IllegalArgumentException on malformed input; decodeByteArray
        // returns null when the bytes are not a decodable image.
        byte[] bytes = Base64.decode(s, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 把bitmap存为文件
     *
     * @param source   源对象
     * @param fileName 文件名称
     * @return 是否存储成功
     */
    @WorkerThread
    public static boolean bitmap2File(final Bitmap source, final String fileName)
    {
        boolean hasSave = false;

        // The do/while(false) lets the null or recycled check break straight to the return with
        // hasSave still false.
        do
        {
            if (null == source || source.isRecycled())
            {
                break;
            }

            File file = FileUtils.createFile(fileName);
            FileOutputStream fos = null;

            try
            {
                fos = new FileOutputStream(file);
                // PNG is lossless, so compress ignores the quality 100 here; its return value
                // reports whether encoding succeeded.
                hasSave = source.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (FileNotFoundException e)
            {
                e.printStackTrace();
            } finally
            {
                // Runs on every path, including when the stream never opened and fos is null,
                // which closeSilently skips.
                IOUtils.closeSilently(fos);
            }
        } while (false);

        return hasSave;
    }

    /**
     * 将bitmap转换为base64字符串
     *
     * @param bitmap  源图像
     * @param quality JPEG压缩质量
     * @return base64
     */
    public static String bitmapToBase64(final Bitmap bitmap, final int quality)
    {
        // 要返回的字符串
        String reslut = null;
        ByteArrayOutputStream baos = null;
        try
        {
            // A null bitmap returns null without creating a stream.
            if (bitmap != null)
            {
                baos = new ByteArrayOutputStream();
                // quality is the JPEG quality from 0 to 100; Base64.DEFAULT then encodes the bytes
                // with line breaks inserted into the output.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                baos.flush();
                baos.close();
                // 转换为字节数组
                byte[] byteArray = baos.toByteArray();
                // 转换为字符串
                reslut = Base64.encodeToString(byteArray, Base64.DEFAULT);
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            // Closing a ByteArrayOutputStream has no effect, so repeating it after the close above
            // changes nothing.
            if (null != baos)
            {
                try
                {
                    baos.flush();
                    baos.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return reslut;
    }

    // Blurs source into a new bitmap of the same size and config through ScriptIntrinsicBlur,
    // whose setRadius accepts values above 0 up to 25 and throws outside that range. The script is
    // created for U8_4 elements, which match 4-byte-per-pixel bitmaps such as ARGB_8888. With
    // canReuseSource true the source is recycled after the copy, so only the returned bitmap may
    // be used.
    public static Bitmap blurBitmap(final Bitmap source, final float radius, final boolean canReuseSource)
    {
        Bitmap cache = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        RenderScript renderScript = RenderScript.create(Foundation.shareInstance().currentApplication());
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation allocsrc = Allocation.createFromBitmap(renderScript, source);
        Allocation allocout = Allocation.createFromBitmap(renderScript, cache);
        scriptIntrinsicBlur.setRadius(radius);
        scriptIntrinsicBlur.setInput(allocsrc);
        scriptIntrinsicBlur.forEach(allocout);
        // copyTo moves the blurred pixels from the output allocation into cache; this must happen
        // before the RenderScript context is destroyed below.
        allocout.copyTo(cache);

        if (canReuseSource)
        {
            source.recycle();
        }

        renderScript.destroy();
        return cache;
    }


    // Returns source itself when canReuseInBitmap is true, otherwise a mutable copy with the same
    // config; a radius below 1 makes it return null instead.
    public static Bitmap doBlur(Bitmap source, int radius, boolean canReuseInBitmap)
    {
        Bitmap bitmap;

        if (canReuseInBitmap)
        {
            bitmap = source;
        } else
        {
            bitmap = source.copy(source.getConfig(), true);
        }

        if (radius < 1)
        {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * 从assets 文件夹中获取图片
     */
    public static Bitmap getBitmapFromAssets(Context context, String fileName)
    {
        // Any exception, such as a missing asset, is printed and the method returns null; the
        // stream is closed on every path.
        Bitmap image = null;
        AssetManager am = context.getAssets();
        InputStream is = null;

        try
        {
            is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            IOUtils.closeSilently(is);
        }

        return image;
    }


    /**
     * 以View的宽高做基准图像缩放到最合适位置,可以快速填充图像
     *
     * @param source  图片源
     * @param viewW   容器宽度
     * @param viewH   容器高度
     * @return Matrix
     */
    public static Matrix getCenterCropMatrix(final Bitmap source, int viewW, int viewH)
    {
        float scale = 0;
        float dx = 0;
        float dy = 0;

        long srcH = source.getHeight();
        long srcW = source.getWidth();

        Matrix result = new Matrix();

        if (source != null)
        {
            // Compares aspect ratios by cross-multiplying, with srcW and srcH as long so the
            // products don't overflow int. If the view is relatively wider it scales by height and
            // centers horizontally, else by width and centers vertically. Example: a 200x100
            // source in a 100x100 view gives 20000 > 10000, so scale = 100/100 = 1.0 and dx = (100
            // - 200) * 0.5 = -50, pushing the overflow off both sides equally.
            if (viewH * srcW > viewW * srcH)
            {
                scale = (float) viewH / (float) srcH;
                dx = (viewW - srcW * scale) * 0.5f;
            } else
            {
                scale = (float) viewW / (float) srcW;
                dy = (viewH - srcH * scale) * 0.5f;
            }

            result.setScale(scale, scale);
            // Offsets are rounded by adding 0.5 and casting, which truncates toward zero, so a dx
            // of -50 becomes (int)(-49.5) = -49.
            result.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        }

        return result;
    }

    /**
     * 根据传入的Bitmap，生成一个点击选择相应的渐变图像
     *
     * @param source 原始图像
     * @return 可用于选择的渐变图像
     */
    public static StateListDrawable makeSelector(Bitmap source)
    {
        StateListDrawable result = null;

        // A null source yields null rather than an empty selector.
        if (null != source)
        {
            //25%的alpha叠加层
            Bitmap maskImage = newBitmapWithColor(source, 0X40222222);

            result = new StateListDrawable();
            // StateListDrawable uses the first matching state set, so the pressed entry must come
            // before the enabled one. The empty set matches everything and goes last. This entry
            // needs pressed and enabled at once.
            result.addState(new int[]{android.R.attr.state_pressed,
                            android.R.attr.state_enabled},
                    new BitmapDrawable(maskImage));

            result.addState(new int[]{android.R.attr.state_enabled}, new BitmapDrawable(source));
            result.addState(new int[]{}, new BitmapDrawable(source));
        }

        return result;
    }

    // Creates an empty bitmap of the source's size and config and draws the source into it through
    // a Paint set to color; drawBitmap applies the paint's alpha, so an alpha of 0x40 draws the
    // source at about a quarter opacity. A null source returns null.
    public static Bitmap newBitmapWithColor(Bitmap source, int color)
    {
        Bitmap result = null;

        if (null != source)
        {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
            Paint paint = new Paint();
            paint.setColor(color);

            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(source, 0, 0, paint); //绘制原始图像
        }

        return result;
    }

    /**
     * 缩放图片并自动回收原图
     *
     * @param source 原始图片
     * @param width  需要的宽度
     * @param height 需要的高度
     * @return 修改后的图片
     */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height)
    {
        // createScaledBitmap can return the same instance when the size already matches, so the
        // source is recycled only when a new bitmap was made.
        Bitmap result = Bitmap.createScaledBitmap(source, width, height, true);

        if(result != source)
        {
            source.recycle();
        }

        return result;
    }

    /**
     * 把正方形的图片转为圆形，会自动回收原图数据
     *
     * @param source 正方形图像
     * @return 圆形图像
     */
    public static Bitmap toRoundBitmap(Bitmap source)
    {
        //圆的直径即是 图像的宽高的最小值
        int width = source.getWidth();
        int height = source.getHeight();
        int length = Math.min(width, height);

        // src is the centered length x length square of the source; for example, a 300x200 image
        // gives length 200 and src from (50,0) to (250,200).
        Rect src = new Rect((width - length) / 2, (height - length) / 2,
                (width - length) / 2 + length, (height - length) / 2 + length);

        Rect dest = new Rect(0, 0, length, length);
        Bitmap target = Bitmap.createBitmap(length, length, source.getConfig());
        Canvas canvas = new Canvas(target);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        RectF ovalRect = new RectF(0, 0, length, length);
        // The opaque oval is drawn first so that the SRC_IN draw below keeps source pixels only
        // inside the oval; outside it the target stays transparent.
        canvas.drawOval(ovalRect, paint);

        //应用遮罩图像，计算像素
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, src, dest, paint);

        // target is a newly created bitmap, so the source is recycled here and must not be used
        // afterwards.
        if (target != source)
        {
            source.recycle();
        }

        return target;
    }

    /**
     * 按照指定大小压缩图片
     *
     * @param imgPath 压缩图片路径
     * @param pixelW  目标宽度
     * @param pixelH  目标高度
     * @return 压缩图片
     */
    public static Bitmap zoomImage(String imgPath, float pixelW, float pixelH)
    {
        // 使用默认的RGB_565编码格式，可以有效的减少内存消耗
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight without
        // allocating pixels; clearing the flag makes the second decodeFile return a real bitmap.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(imgPath, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;//获取图片的宽和高
        int h = options.outHeight;

        int sampleSize;

        // 对图片按照既定的宽高进行缩放
        if (w > h && w > pixelW)
        {
            // Example: 4000x3000 with pixelW 1000 gives inSampleSize 4. A square image is
            // sampled by its height.
            sampleSize = (int) (options.outWidth / pixelW);
        } else if (w <= h && h > pixelH)
        {
            sampleSize = (int) (options.outHeight / pixelH);
        } else
        {
            sampleSize = 1;
        }

        // The ratio is truncated and clamped to at least 1; BitmapFactory rounds inSampleSize down
        // to a power of two, so a value of 3 samples like 2.
        options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        return BitmapFactory.decodeFile(imgPath, options);
    }
}
