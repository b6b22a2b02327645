package com.obvanor.hi7.hi7client.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.g_2;
import com.bumptech.glide.l;
import com.bumptech.glide.load.resource.bitmap.e;

import java.io.File;

/**
 * Static helpers that build a request via l.c(context) from a URL string, resource id, File or Uri
 * and apply it to an ImageView.
 */
public class ImageLoader {

    /**
     * -1 means no global placeholder; any other value is passed to d by every method that checks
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
        // Unlike the other overloads, this one ignores placeholderResId and calls neither f() nor
        // d().
        l.c(context).a(url).a(imageView);
    }

    /**
     * 加载 Image
     * @param context
     * @param id 本地图片资源id
     * @param imageView
     */
    public static void load(Context context, int id, ImageView imageView) {
        // Boxed so the request is typed g_2<Integer>, the same as the other id overloads.
        l.c(context).a(Integer.valueOf(id)).a(imageView);
    }

    /**
     * 加载 Image
     * @param context
     * @param url 网络url
     * @param imageView
     */
    public static void loadWithPlaceholder(Context context, String url, ImageView imageView) {
        g_2<String> load = l.c(context).a(url);
        // Skipped while the field still holds -1.
        if (placeholderResId != -1) {
            load.d(placeholderResId);
        }
        load.f().d().a(imageView);
    }

    /**
     * 加载 Image
     * @param context
     * @param id 本地图片资源id
     * @param imageView
     */
    public static void loadWithPlaceholder(Context context, int id, ImageView imageView) {
        g_2<Integer> load = l.c(context).a(Integer.valueOf(id));
        if (placeholderResId != -1) {
            load.d(placeholderResId);
        }
        load.f().d().a(imageView);
    }

    /**
     * 加载 Image
     * @param context
     * @param file 本地文件
     * @param imageView
     */
    public static void load(Context context, File file, ImageView imageView) {
        g_2<File> load = l.c(context).a(file);
        if (placeholderResId != -1) {
            load.d(placeholderResId);
        }
        load.f().d().a(imageView);
    }

    /**
     * 加载 Image
     * @param context
     * @param uri uri
     * @param imageView
     */
    public static void load(Context context, Uri uri, ImageView imageView) {
        g_2<Uri> load = l.c(context).a(uri);
        if (placeholderResId != -1) {
            load.d(placeholderResId);
        }
        load.f().d().a(imageView);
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
        g_2<String> load = l.c(context).a(url);
        // Both sides must be positive; width 300 with height 0 leaves e() uncalled, so neither
        // value is applied.
        if (width > 0 && height > 0) {
            load.e(width, height);
        }
        if (placeholderResId != -1) {
            load.d(placeholderResId);
        }
        load.f().d().a(imageView);
    }

    /**
     * 加载并裁剪 Image
     * @param context
     * @param id 本地图片资源id
     * @param imageView
     */
    public static void loadResized(Context context, int id, ImageView imageView, int width, int height) {
        g_2<Integer> load = l.c(context).a(Integer.valueOf(id));
        if (width > 0 && height > 0) {
            load.e(width, height);
        }
        if (placeholderResId != -1) {
            load.d(placeholderResId);
        }
        load.f().d().a(imageView);
    }

    /**
     * 加载并裁剪 Image
     * @param context
     * @param file 本地文件
     * @param imageView
     */
    public static void loadResized(Context context, File file, ImageView imageView, int width, int height) {
        g_2<File> load = l.c(context).a(file);
        if (width > 0 && height > 0) {
            load.e(width, height);
        }
        if (placeholderResId != -1) {
            load.d(placeholderResId);
        }
        load.f().d().a(imageView);
    }

    /**
     * 加载并裁剪 Image
     * @param context
     * @param uri uri
     * @param imageView
     */
    public static void loadResized(Context context, Uri uri, ImageView imageView, int width, int height) {
        g_2<Uri> load = l.c(context).a(uri);
        if (width > 0 && height > 0) {
            load.e(width, height);
        }
        if (placeholderResId != -1) {
            load.d(placeholderResId);
        }
        load.f().d().a(imageView);
    }

    /**
     * 加载裁剪后的 Blurred Image
     * @param context
     * @param url
     * @param imageView
     */
    public static void loadBlurred(Context context, String url, ImageView imageView) {
        g_2<String> load = l.c(context).a(url);
        if (placeholderResId != -1) {
            load.d(placeholderResId);
        }
        // Here the transformation goes between f() and d(); loadRounded passes it after d(). Keep
        // each chain's order when editing.
        load.f().a(new e[]{new BlurTransformation(context)}).d().a(imageView);
    }

    /**
     * 加载裁剪后的 Rounded Image
     * @param context
     * @param url 本地或网络url
     * @param radius
     * @param imageView
     */
    public static void loadRounded(Context context, String url, int radius, ImageView imageView) {
        g_2<String> load = l.c(context).a(url);
        if (placeholderResId != -1) {
            load.d(placeholderResId);
        }
        // A new RoundedTransformation per call; its a() string embeds the current time, so no two
        // loads produce the same one.
        load.f().d().a(new e[]{new RoundedTransformation(context, radius)}).a(imageView);
    }

    /**
     * 加载裁剪后的 Rounded Image
     * @param context
     * @param id 本地图片资源id
     * @param radius
     * @param imageView
     */
    public static void loadRounded(Context context, int id, int radius, ImageView imageView) {
        g_2<Integer> load = l.c(context).a(Integer.valueOf(id));
        if (placeholderResId != -1) {
            load.d(placeholderResId);
        }
        load.f().d().a(new e[]{new RoundedTransformation(context, radius)}).a(imageView);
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
        l.c(context).a(url).d(placeholderResId).f().d().a(imageView);
    }

    /**
     * 加载 Image
     * @param context
     * @param id 本地图片资源id
     * @param imageView
     * @param placeholderResId 当前占位符资源id
     */
    public static void loadWithPlaceholder(Context context, int id, ImageView imageView, int placeholderResId) {
        l.c(context).a(Integer.valueOf(id)).d(placeholderResId).f().d().a(imageView);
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
        l.c(context).a(file).d(placeholderResId).f().d().a(imageView);
    }

    /**
     * 加载 Image
     * @param context
     * @param uri uri
     * @param imageView
     * @param placeholderResId 当前占位符资源id
     */
    public static void loadWithPlaceholder(Context context, Uri uri, ImageView imageView, int placeholderResId) {
        l.c(context).a(uri).d(placeholderResId).f().d().a(imageView);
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
        g_2<String> load = l.c(context).a(url);
        if (width > 0 && height > 0) {
            load.e(width, height);
        }
        // The placeholder parameter is used unconditionally; the size rule is the same as in
        // loadResized.
        load.d(placeholderResId).f().d().a(imageView);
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
        g_2<Integer> load = l.c(context).a(Integer.valueOf(id));
        if (width > 0 && height > 0) {
            load.e(width, height);
        }
        load.d(placeholderResId).f().d().a(imageView);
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
        g_2<File> load = l.c(context).a(file);
        if (width > 0 && height > 0) {
            load.e(width, height);
        }
        load.d(placeholderResId).f().d().a(imageView);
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
        g_2<Uri> load = l.c(context).a(uri);
        if (width > 0 && height > 0) {
            load.e(width, height);
        }
        load.d(placeholderResId).f().d().a(imageView);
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
        l.c(context).a(url).d(placeholderResId).f().a(new e[]{new BlurTransformation(context)}).d().a(imageView);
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
        // This chain has no d() between f() and the transformation; the id overload below does
        // call d().
        l.c(context).a(url).d(placeholderResId).f().a(new e[]{new RoundedTransformation(context, radius)}).a(imageView);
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
        // Order matches loadRounded: f(), d(), then the transformation.
        l.c(context).a(Integer.valueOf(id)).d(placeholderResId).f().d().a(new e[]{new RoundedTransformation(context, radius)}).a(imageView);
    }
}
