package com.obvanor.hi7.hi7client.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.File;

/**
 * Static helpers that build a request via Glide.with(context) from a URL string, resource id, File or Uri
 * and apply it to an ImageView.
 */
public class ImageLoader {

    /**
     * -1 means no global placeholder; any other value is passed to placeholder by every method that checks
     * this field.
     */
    public static int placeholderResId = -1;

    /**
     * 应用全局设置加载过程占位符
     * @param placeholderRseId 全局占位资源id
     */
    public static void setPlaceholderResId(int placeholderRseId) {
        // Affects only requests built after this call.
        placeholderResId = placeholderRseId;
    }

    /**
     * 加载 Image
     * @param context
     * @param url 本地或网络url
     * @param imageView
     */
    public static void load(Context context, String url, ImageView imageView) {
        // Unlike the other overloads, this one ignores placeholderResId and calls neither centerCrop() nor
        // dontAnimate().
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 加载 Image
     * @param context
     * @param id 本地图片资源id
     * @param imageView
     */
    public static void load(Context context, int id, ImageView imageView) {
        // Boxed so the request is typed DrawableTypeRequest<Integer>, the same as the other id overloads.
        Glide.with(context).load(Integer.valueOf(id)).into(imageView);
    }

    /**
     * 加载 Image
     * @param context
     * @param url 网络url
     * @param imageView
     */
    public static void loadWithPlaceholder(Context context, String url, ImageView imageView) {
        DrawableTypeRequest<String> load = Glide.with(context).load(url);
        // Skipped while the field still holds -1.
        if (placeholderResId != -1) {
            load.placeholder(placeholderResId);
        }
        load.centerCrop().dontAnimate().into(imageView);
    }

    /**
     * 加载 Image
     * @param context
     * @param id 本地图片资源id
     * @param imageView
     */
    public static void loadWithPlaceholder(Context context, int id, ImageView imageView) {
        DrawableTypeRequest<Integer> load = Glide.with(context).load(Integer.valueOf(id));
        if (placeholderResId != -1) {
            load.placeholder(placeholderResId);
        }
        load.centerCrop().dontAnimate().into(imageView);
    }

    /**
     * 加载 Image
     * @param context
     * @param file 本地文件
     * @param imageView
     */
    public static void load(Context context, File file, ImageView imageView) {
        DrawableTypeRequest<File> load = Glide.with(context).load(file);
        if (placeholderResId != -1) {
            load.placeholder(placeholderResId);
        }
        load.centerCrop().dontAnimate().into(imageView);
    }

    /**
     * 加载 Image
     * @param context
     * @param uri uri
     * @param imageView
     */
    public static void load(Context context, Uri uri, ImageView imageView) {
        DrawableTypeRequest<Uri> load = Glide.with(context).load(uri);
        if (placeholderResId != -1) {
            load.placeholder(placeholderResId);
        }
        load.centerCrop().dontAnimate().into(imageView);
    }

    /**
     * 加载并裁剪 Image
     * @param context
     * @param url 本地或网络url
     * @param imageView
     * @param width
     * @param height
     */
    public static void loadResized(Context context, String url, ImageView imageView, int width, int height) {
        DrawableTypeRequest<String> load = Glide.with(context).load(url);
        // Both sides must be positive; width 300 with height 0 leaves override() uncalled, so neither
        // value is applied.
        if (width > 0 && height > 0) {
            load.override(width, height);
        }
        if (placeholderResId != -1) {
            load.placeholder(placeholderResId);
        }
        load.centerCrop().dontAnimate().into(imageView);
    }

    /**
     * 加载并裁剪 Image
     * @param context
     * @param id 本地图片资源id
     * @param imageView
     */
    public static void loadResized(Context context, int id, ImageView imageView, int width, int height) {
        DrawableTypeRequest<Integer> load = Glide.with(context).load(Integer.valueOf(id));
        if (width > 0 && height > 0) {
            load.override(width, height);
        }
        if (placeholderResId != -1) {
            load.placeholder(placeholderResId);
        }
        load.centerCrop().dontAnimate().into(imageView);
    }

    /**
     * 加载并裁剪 Image
     * @param context
     * @param file 本地文件
     * @param imageView
     */
    public static void loadResized(Context context, File file, ImageView imageView, int width, int height) {
        DrawableTypeRequest<File> load = Glide.with(context).load(file);
        if (width > 0 && height > 0) {
            load.override(width, height);
        }
        if (placeholderResId != -1) {
            load.placeholder(placeholderResId);
        }
        load.centerCrop().dontAnimate().into(imageView);
    }

    /**
     * 加载并裁剪 Image
     * @param context
     * @param uri uri
     * @param imageView
     */
    public static void loadResized(Context context, Uri uri, ImageView imageView, int width, int height) {
        DrawableTypeRequest<Uri> load = Glide.with(context).load(uri);
        if (width > 0 && height > 0) {
            load.override(width, height);
        }
        if (placeholderResId != -1) {
            load.placeholder(placeholderResId);
        }
        load.centerCrop().dontAnimate().into(imageView);
    }

    /**
     * 加载裁剪后的 Blurred Image
     * @param context
     * @param url
     * @param imageView
     */
    public static void loadBlurred(Context context, String url, ImageView imageView) {
        DrawableTypeRequest<String> load = Glide.with(context).load(url);
        if (placeholderResId != -1) {
            load.placeholder(placeholderResId);
        }
        // Here the transformation goes between centerCrop() and dontAnimate(); loadRounded passes it after dontAnimate(). Keep
        // each chain's order when editing.
        load.centerCrop().transform(new BitmapTransformation[]{new BlurTransformation(context)}).dontAnimate().into(imageView);
    }

    /**
     * 加载裁剪后的 Rounded Image
     * @param context
     * @param url 本地或网络url
     * @param radius
     * @param imageView
     */
    public static void loadRounded(Context context, String url, int radius, ImageView imageView) {
        DrawableTypeRequest<String> load = Glide.with(context).load(url);
        if (placeholderResId != -1) {
            load.placeholder(placeholderResId);
        }
        // A new RoundedTransformation per call; its a() string embeds the current time, so no two
        // loads produce the same one.
        load.centerCrop().dontAnimate().transform(new BitmapTransformation[]{new RoundedTransformation(context, radius)}).into(imageView);
    }

    /**
     * 加载裁剪后的 Rounded Image
     * @param context
     * @param id 本地图片资源id
     * @param radius
     * @param imageView
     */
    public static void loadRounded(Context context, int id, int radius, ImageView imageView) {
        DrawableTypeRequest<Integer> load = Glide.with(context).load(Integer.valueOf(id));
        if (placeholderResId != -1) {
            load.placeholder(placeholderResId);
        }
        load.centerCrop().dontAnimate().transform(new BitmapTransformation[]{new RoundedTransformation(context, radius)}).into(imageView);
    }

    /**
     * 加载 Image
     * @param context
     * @param url 本地或网络url
     * @param imageView
     * @param placeholderResId 当前占位符资源id
     */
    public static void loadWithPlaceholder(Context context, String url, ImageView imageView, int placeholderResId) {
        // The parameter shadows the static field, so the global placeholder is ignored and this
        // value is passed even when it is -1.
        Glide.with(context).load(url).placeholder(placeholderResId).centerCrop().dontAnimate().into(imageView);
    }

    /**
     * 加载 Image
     * @param context
     * @param id 本地图片资源id
     * @param imageView
     * @param placeholderResId 当前占位符资源id
     */
    public static void loadWithPlaceholder(Context context, int id, ImageView imageView, int placeholderResId) {
        Glide.with(context).load(Integer.valueOf(id)).placeholder(placeholderResId).centerCrop().dontAnimate().into(imageView);
    }

    /**
     * 加载 Image
     * @param context
     * @param file 本地文件
     * @param imageView
     * @param placeholderResId 当前占位符资源id
     */
    public static void loadWithPlaceholder(Context context, File file, ImageView imageView, int placeholderResId) {

        // The placeholder argument is used as given, with no -1 check.
        Glide.with(context).load(file).placeholder(placeholderResId).centerCrop().dontAnimate().into(imageView);
    }

    /**
     * 加载 Image
     * @param context
     * @param uri uri
     * @param imageView
     * @param placeholderResId 当前占位符资源id
     */
    public static void loadWithPlaceholder(Context context, Uri uri, ImageView imageView, int placeholderResId) {
        Glide.with(context).load(uri).placeholder(placeholderResId).centerCrop().dontAnimate().into(imageView);
    }

    /**
     * 加载并裁剪 Image
     * @param context
     * @param url 本地或网络url
     * @param imageView
     * @param width
     * @param height
     * @param placeholderResId 当前占位符资源id
     */
    public static void loadResizedWithPlaceholder(Context context, String url, ImageView imageView, int width, int height, int placeholderResId) {
        DrawableTypeRequest<String> load = Glide.with(context).load(url);
        if (width > 0 && height > 0) {
            load.override(width, height);
        }
        // The placeholder parameter is used unconditionally; the size rule is the same as in
        // loadResized.
        load.placeholder(placeholderResId).centerCrop().dontAnimate().into(imageView);
    }

    /**
     * 加载并裁剪 Image
     * @param context
     * @param id 本地图片资源id
     * @param imageView
     * @param width
     * @param height
     * @param placeholderResId 当前占位符资源id
     */
    public static void loadResizedWithPlaceholder(Context context, int id, ImageView imageView, int width, int height, int placeholderResId) {
        DrawableTypeRequest<Integer> load = Glide.with(context).load(Integer.valueOf(id));
        if (width > 0 && height > 0) {
            load.override(width, height);
        }
        load.placeholder(placeholderResId).centerCrop().dontAnimate().into(imageView);
    }

    /**
     * 加载并裁剪 Image
     * @param context
     * @param file 本地文件
     * @param imageView
     * @param width
     * @param height
     * @param placeholderResId 当前占位符资源id
     */
    public static void loadResizedWithPlaceholder(Context context, File file, ImageView imageView, int width, int height, int placeholderResId) {
        DrawableTypeRequest<File> load = Glide.with(context).load(file);
        if (width > 0 && height > 0) {
            load.override(width, height);
        }
        load.placeholder(placeholderResId).centerCrop().dontAnimate().into(imageView);
    }

    /**
     * 加载并裁剪 Image
     * @param context
     * @param uri uri
     * @param imageView
     * @param width
     * @param height
     */
    public static void loadResizedWithPlaceholder(Context context, Uri uri, ImageView imageView, int width, int height, int placeholderResId) {
        DrawableTypeRequest<Uri> load = Glide.with(context).load(uri);
        if (width > 0 && height > 0) {
            load.override(width, height);
        }
        load.placeholder(placeholderResId).centerCrop().dontAnimate().into(imageView);
    }
    
    /**
     * 加载裁剪后的 Blurred Image
     * @param context
     * @param url
     * @param placeholderResId 当前占位符资源id
     * @param imageView
     */
    public static void loadBlurredWithPlaceholder(Context context, String url, ImageView imageView, int placeholderResId) {
        // Each call builds a BlurTransformation, which creates its own RenderScript context.
        Glide.with(context).load(url).placeholder(placeholderResId).centerCrop().transform(new BitmapTransformation[]{new BlurTransformation(context)}).dontAnimate().into(imageView);
    }

    /**
     * 加载裁剪后的 Rounded Image
     * @param context
     * @param url 本地或网络url
     * @param radius
     * @param imageView
     * @param placeholderResId 当前占位符资源id
     */
    public static void loadRoundedWithPlaceholder(Context context, String url, int radius, ImageView imageView, int placeholderResId) {
        // This chain has no dontAnimate() between centerCrop() and the transformation; the id overload below does
        // call dontAnimate().
        Glide.with(context).load(url).placeholder(placeholderResId).centerCrop().transform(new BitmapTransformation[]{new RoundedTransformation(context, radius)}).into(imageView);
    }

    /**
     * 加载裁剪后的 Rounded Image
     * @param context
     * @param id 本地图片资源id
     * @param radius
     * @param imageView
     * @param placeholderResId 当前占位符资源id
     */
    public static void loadRoundedWithPlaceholder(Context context, int id, int radius, ImageView imageView, int placeholderResId) {
        // Order matches loadRounded: centerCrop(), dontAnimate(), then the transformation.
        Glide.with(context).load(Integer.valueOf(id)).placeholder(placeholderResId).centerCrop().dontAnimate().transform(new BitmapTransformation[]{new RoundedTransformation(context, radius)}).into(imageView);
    }
}
