/*
 * Shows remote images in list rows through the shared Universal Image Loader instance, with one
 * drawable resource shown both while an image loads and when it fails.
 */
package com.obvanor.hi7.hi7client.utils.android.bitmapfun;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表图片加载：加载中显示占位图，图片经 Universal Image Loader 取得。
 */
public class ImageFetcher {
    private final Context context;
    private final int size;
    private int loadingImage;

    public ImageFetcher(Context context, int size) {
        this.context = context;
        this.size = size;
    }

    public void setLoadingImage(int res) {
        loadingImage = res;
    }

    public void loadImage(String url, ImageView view) {
        // Options are rebuilt on every call, so a setLoadingImage call affects only images
        // requested after it.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingImage)
                .showImageOnFail(loadingImage).cacheInMemory(true).build();
        ImageLoader.getInstance().displayImage(url, view, options);
    }
}
