/*
 * Shrinks chat images to a pixel budget and saves them as JPEG, as a file and as Base64 text, and
 * also sizes and saves images for the session's image cache directory. compressFileToBase64 and
 * compressBitmapToFile use computeScale to fit width × height within MAX_PIXELS, then encode once
 * at JPEG quality 50 and reuse those bytes for both the file and the Base64 string. Separately,
 * getImageScale reads only an image's bounds and returns a scale factor, or 0 to refuse the image.
 * saveScaledBitmap applies such a factor and writes the result under getFilePath.
 */
package com.obvanor.hi7.hi7client.activity.im.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.util.Base64;

import com.orhanobut.logger.Logger;
import com.obvanor.hi7.foundation.utils.FileUtils;
import com.obvanor.hi7.foundation.utils.IOUtils;
import com.obvanor.hi7.foundation.utils.ImageUtils;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.session.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;

public class ImageEncoder {

    /**
     * Upper bound on width × height after scaling; for a square image this is 300 × 300.
     */
    private static final int MAX_PIXELS = 90000;

    /**
     * Decodes as RGB_565, which uses two bytes per pixel, and scales through ImageUtils when
     * computeScale gives less than 1. outScaledSize needs at least two slots and receives the
     * unrounded target size; it is left untouched when the file cannot be decoded and null is
     * returned.
     */
    @Nullable
    public static String compressFileToBase64(@NonNull String oldPath, @NonNull String newPath, float[] outScaledSize){

        Bitmap bitmap;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        bitmap = BitmapFactory.decodeFile(oldPath, opts);
        if (bitmap != null){

            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            float scale = computeScale((int)width, (int)height, MAX_PIXELS);

            outScaledSize[0] = width * scale;
            outScaledSize[1] = height * scale;

            // 需要压缩
            if (outScaledSize[0] != width || outScaledSize[1] != height){
                bitmap = ImageUtils.scaleBitmap(bitmap, (int)outScaledSize[0], (int)outScaledSize[1]);
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            // The same JPEG bytes go to newPath and into the returned Base64, so the saved file
            // and the sent text match.
            FileUtils.writeFileContent(baos.toByteArray(), newPath);

            String base64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            IOUtils.closeSilently(baos);
            return base64;
        }else{
            return null;
        }
    }

    /**
     * Same pipeline as compressFileToBase64, but starts from an in-memory bitmap and scales with
     * filtered Bitmap.createScaledBitmap; it returns Base64 text as well as writing the file.
     */
    @Nullable
    public static String compressBitmapToFile(@NonNull Bitmap bitmap, @NonNull String newPath, float[] outScaledSize){

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        if (bitmap != null){
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();

            float scale = computeScale((int)width, (int)height, MAX_PIXELS);

            outScaledSize[0] = width * scale;
            outScaledSize[1] = height * scale;

            if (outScaledSize[0] != width || outScaledSize[1] != height){
                bitmap = Bitmap.createScaledBitmap(bitmap, (int)outScaledSize[0], (int)outScaledSize[1], true);
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            FileUtils.writeFileContent(baos.toByteArray(), newPath);
            String base64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            IOUtils.closeSilently(baos);
            return base64;

        }else{
            return null;
        }

    }

    /**
     * An existing dst counts as success without being overwritten; decode or write exceptions are
     * swallowed and give false.
     */
    public static boolean saveBase64ToFile(@NonNull String base64, @NonNull String dst){
        if (FileUtils.isExists(dst)){
            return true;
        }
        boolean result = false;
        try{
            byte[] data = Base64.decode(base64, Base64.NO_WRAP);
            result = FileUtils.writeFileContent(data, dst);
        }catch (Exception e){

        }

        return result;
    }


    // 缩放图片 到相对合适的尺寸
    private static final int RECOMMENDATION_MIN_WIDTH = 400;
    private static final int RECOMMENDATION_MAX_WIDTH = 1280;
    private static final int RECOMMENDATION_MIN_HEIGHT = 400;
    private static final int RECOMMENDATION_MAX_HEIGHT = 1280;
    private static final int TOO_LARGE_WIDTH = 20000;
    private static final int TOO_LARGE_HEIGHT = 20000;
    /**
     * Sizes are judged against 400–1280 px bands: very tall images are narrowed to 400 px wide,
     * very wide ones to 400 px high, and others are fitted inside 1280 × 1280.
     */
    public static float getImageScale(@NonNull String filename){
        return getImageScale(filename, null);
    }

    /**
     * Only bounds are decoded, so no pixel memory is used. outSize, when given, is zeroed first
     * and filled only on success, so callers see 0, 0 whenever 0 is returned.
     */
    public static float getImageScale(@NonNull String filename, @Nullable @Size(2) int[] outSize){

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);

        float scale =1.0f;
        float width = options.outWidth;
        float height = options.outHeight;

        if (outSize != null){
            outSize[0] = 0;
            outSize[1] = 0;
        }

        if (width < 1 || height < 1){
            // image could not be decoded
            scale = 0;
        }else{
            if (outSize != null){
                outSize[0] = (int)width;
                outSize[1] = (int)height;
            }
            // Examples: 800×4000 has ratio 0.2, below 400/1280, so scale = 400/800 = 0.5, giving
            // 400×2000; 2560×1920 falls in the middle band, width gives 0.5, and the height of 960
            // needs no further cut.
            float ratio = width / height;
            if (ratio < (float)RECOMMENDATION_MIN_WIDTH / RECOMMENDATION_MAX_HEIGHT){
                // vertical long image
                if (width > RECOMMENDATION_MIN_WIDTH){
                    scale = (float)RECOMMENDATION_MIN_WIDTH / width;
                }
            }else if (ratio > (double)RECOMMENDATION_MAX_WIDTH / RECOMMENDATION_MIN_HEIGHT){
                // horizontal long image
                if (height > RECOMMENDATION_MIN_HEIGHT){
                    scale = (float)RECOMMENDATION_MIN_HEIGHT / height;
                }
            }else{
                // fitting in <1280 * 1280
                if (width > RECOMMENDATION_MAX_WIDTH){
                    scale = (float)RECOMMENDATION_MAX_WIDTH / width;
                }

                if (height * scale > RECOMMENDATION_MAX_HEIGHT){
                    scale = (float)RECOMMENDATION_MAX_HEIGHT / height;
                }
            }

            // Checked after scaling, so a 400×100000 strip keeps scale 1 in the tall branch and is
            // then refused with 0.
            if (width * scale > TOO_LARGE_WIDTH || height * scale > TOO_LARGE_HEIGHT){
                // too large
                Logger.i("CTImageMessage -------提示，图片太大不能发送");
                scale = 0;
            }
        }

        return scale;
    }

    /**
     * 保存 Bitmap 到指定路径
     * {@link SessionManager#getImageCacheDirectory()}
     */
    @Nullable
    public static String saveScaledBitmap(@NonNull String filename, @NonNull String path, float scale){


        // Stays null when decoding fails or any exception is thrown while writing; otherwise holds
        // the absolute destination path.
        String result = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(filename, opts);

        if (bitmap != null){

            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            float desWidth = width * scale;
            float desHeight = height * scale;

            if (width != desWidth || height != desHeight){
                bitmap = ImageUtils.scaleBitmap(bitmap, (int)desWidth, (int)desHeight);
            }

            if (bitmap != null){
                OutputStream output = null;

                try{
                    ContentResolver resolver = Application.getInstance().getContentResolver();
                    final String dst = getFilePath(path);
                    Uri uri = Uri.parse("file://".concat(dst));
                    output = resolver.openOutputStream(uri);

                    if (output != null){
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);
                        output.flush();
                    }
                    result = dst;

                }catch(Exception exception){

                }finally{
                    // Runs whether or not the write succeeded; the stream may still be null here.
                    IOUtils.closeSilently(output);
                }
            }
        }

        return result;
    }

    /**
     * Joins the session's image cache directory and relativePath with the platform separator, e.g.
     * "a.jpg" becomes "<cache dir>/a.jpg".
     */
    public static String getFilePath(String relativePath){
        return String.format("%s%s%s", SessionManager.getInstance().getImageCacheDirectory(), File.separator, relativePath);
    }


    /**
     * Never enlarges: sizes already inside the box are returned unchanged. Otherwise the
     * cross-multiplication compares aspect ratios without division, and the dimension that
     * overflows more sets the factor. Example: a 200×200 box and a 400×800 image give 80000 <
     * 160000, so the scale is 200/800 = 0.25 and the result is 100×200.
     */
    public static float[] fitSize(float expectedWidth, float expectedHeight, float oldWidth, float oldHeight){
        if (oldWidth > expectedWidth || oldHeight > expectedHeight){
            float scale;
            if (oldWidth * expectedHeight < oldHeight * expectedWidth){
                scale = expectedHeight / oldHeight;
            }else{
                scale = expectedWidth / oldWidth;
            }
            oldWidth = oldWidth * scale;
            oldHeight = oldHeight * scale;
        }

        return new float[]{oldWidth, oldHeight};
    }

    /**
     * 保持与原图视觉效果不变
     * The pixel limit is always MAX_PIXELS; expectedPixels is not used.
     * @return scale
     */
    public static float computeScale(int oldWidth, int oldHeight, long expectedPixels){

        // Example: 600×600 has 360000 pixels, ratio 1, so the square root of 90000 gives 300 and
        // the scale is 0.5; 1200×300 has ratio 4, the root of 22500 is 150, so the scale is 0.5,
        // giving 600×150 = 90000 pixels.
        float scale = 1.0f;
        if ((long)oldWidth * oldHeight > MAX_PIXELS){
            float ratio = (float)oldWidth / oldHeight;
            float newWidth = (float)Math.sqrt((float)MAX_PIXELS / ratio);
            scale = newWidth / oldHeight;
        }
        return scale;
    }
}
