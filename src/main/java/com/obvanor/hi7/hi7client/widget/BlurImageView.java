/*
 * Shows Glide-loaded bitmaps blurred. Glide hands each bitmap to BlurTarget.setResource, which
 * calls applyBlur; if the view has no width yet the bitmap is parked and onDraw retries once
 * layout has happened. Otherwise the bitmap is scaled to the view size, blurred by BitmapBlur with
 * the current radius on the worker queue, and the result is set on the view in onPostExecute.
 */
package com.obvanor.hi7.hi7client.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.callback.BitmapBlur;

public class BlurImageView extends ImageView {

    /**
     * blurPending and pendingBitmap hold a bitmap that arrived before layout, so onDraw can blur
     * it later.
     */
    private boolean blurPending = false;
    private Bitmap pendingBitmap;
    private BlurTarget glideTarget;
    private int radius = 5;

    public BlurImageView(Context context) {
        super(context);
    }

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BlurImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Retries a parked blur once drawing happens; applyBlur clears the flag when it posts, so
        // the blur is queued only once.
        if (blurPending && pendingBitmap != null) {
            applyBlur(pendingBitmap);
        }
    }

    /**
     * Lazily creates one target per view; synchronized so concurrent first callers share the same
     * instance.
     */
    public synchronized com.bumptech.glide.request.target.Target<Bitmap> getGlideTarget() {
        if (glideTarget == null) {
            glideTarget = new BlurTarget(this);
        }

        return glideTarget;
    }

    private void applyBlur(Bitmap bitmap) {
        // Zero width means the view has not been laid out, and createScaledBitmap cannot scale to
        // zero size.
        if (getWidth() == 0) {
            // wait until the view is laid out
            pendingBitmap = bitmap;
            blurPending = true;
            return;
        }

        // Blurs at view size, e.g. a 2000x1500 bitmap in a 400x300 view is blurred at 400x300; a
        // different view aspect ratio stretches the image.
        bitmap = Bitmap.createScaledBitmap(bitmap, getWidth(), getHeight(), true);
        blurPending = false;
        GlobalThreadQueue.shareInstance().postToWork(bitmap, new BackgroundTask() {
            @Override
            @Nullable
            protected Object doInBackground(@Nullable Object targetBitmap) {
                return blurBitmap((Bitmap) targetBitmap);
            }

            @Override
            protected void onPostExecute(@Nullable Object bitmap) {
                showBlurred((Bitmap) bitmap);
            }

            @Nullable
            protected Bitmap blurBitmap(@Nullable Bitmap bitmap) {
                // radius is read when the task runs, so setRadius before then still changes this
                // blur.
                bitmap = BitmapBlur.blur(bitmap, radius);
                return bitmap;
            }

            protected void showBlurred(@Nullable  Bitmap bitmap) {
                BlurImageView.this.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Affects only later blurs; the image already shown is not reblurred.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    private class BlurTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {

        public BlurTarget(ImageView view) {
            super(view);
        }

        @Override
        protected void setResource(Bitmap resource) {
            applyBlur(resource);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable drawable) {
            BlurImageView.this.setImageDrawable(drawable);
        }
    }
}
