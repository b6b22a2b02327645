/*
 * Blurs a Glide-loaded bitmap with RenderScript. transform copies the source into a mutable
 * ARGB_8888 bitmap, passes it to ScriptIntrinsicBlur through an input Allocation, and writes the
 * blurred output Allocation back into that same copy. All instances use one static RenderScript
 * context, which the constructor creates.
 */
package com.obvanor.hi7.hi7client.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {

    private static RenderScript renderScript;

    public BlurTransformation(Context context) {
        super(context);
        // Created once per process and reused by every instance and every call to transform.
        synchronized (BlurTransformation.class) {
            if (renderScript == null) {
                renderScript = RenderScript.create(context.getApplicationContext());
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // ARGB_8888 gives four bytes per pixel, which matches the U8_4 element the blur script is
        // created with. outWidth and outHeight are not used, so the result keeps the source size.
        Bitmap bitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true);

        final Allocation input = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
        final Allocation output = Allocation.createTyped(renderScript, input.getType());
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        script.setInput(input);
        // The radius is in pixels and must lie within ScriptIntrinsicBlur's allowed range, above 0
        // and up to 25.
        script.setRadius(10.f);
        script.forEach(output);
        output.copyTo(bitmap);
        // Glide keeps ownership of toTransform and returns it to its pool itself.
        return bitmap;
    }

    @Override
    public String getId() {
        return "patient_blur";
    }
}
