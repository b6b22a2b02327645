/*
 * Keeps avatar images in a disk cache, named by the SHA-1 of their URL, under the session image
 * cache directory. getHeadBitmap reads the full image and getThumbnail reads a square copy
 * thumbSize pixels wide. On a miss, both return null and queue a download of the full image; once
 * the download succeeds, the same task runs on a worker to crop and save the thumbnail, so a later
 * call finds it. The singleton fixes its directory from the session at first use.
 */
package com.obvanor.hi7.hi7client.bottle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.crypto.Digest;
import com.obvanor.hi7.foundation.io.Path;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.thread.Task;
import com.obvanor.hi7.foundation.thread.TaskQueue;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.utils.FileUtils;
import com.obvanor.hi7.foundation.utils.IOUtils;
import com.obvanor.hi7.foundation.utils.ImageUtils;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;

import java.io.File;
import java.io.FileOutputStream;

public class HeadImageCache {
  private static HeadImageCache instance;
  private String headDir;
  private TaskQueue taskQueue;
  private int thumbSize;

  public static synchronized HeadImageCache getInstance() {
    if (instance == null) {
      instance = new HeadImageCache();
    }
    return instance;
  }

  private HeadImageCache() {
    headDir = SessionManager.getInstance().getImageCacheDirectory().concat("head");
    Path.ensureDirectory(headDir);

    // Downloads run on a background queue so that lookups never block on the network.
    taskQueue = TaskQueue.createBackgroundQueue(GlobalThreadQueue.shareInstance());
    // default thumbnail width and height
    thumbSize = Dimension.dip2px(60.0F);
  }

  @Nullable
  public Bitmap getHeadBitmap(String url) {
    return loadBitmap(url, 0);
  }

  @Nullable
  public Bitmap getThumbnail(String url) {
    return loadBitmap(url, thumbSize);
  }

  /**
   * 读取缩略图
   */
  @Nullable
  private Bitmap loadBitmap(String url, int size) {
    String cachePath = getCachePath(url, size);
    Bitmap bitmap = null;
    if (FileUtils.isExists(cachePath)) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      bitmap = BitmapFactory.decodeFile(cachePath, options);
    }

    if (bitmap == null) {
      taskQueue.addTask(new HeadDownloadTask(url));
    }
    return bitmap;
  }

  /**
   * Scales the image with the center-crop matrix, then cuts a centred square. For example, if the
   * scaled bitmap is 120x60 and squareWidth is 60, then x = 30 and y = 0. The result is written as
   * JPEG at quality 40, and write errors are ignored.
   */
  private void saveThumbnail(@NonNull String originPath, int squareWidth) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    Bitmap bitmap = BitmapFactory.decodeFile(originPath, options);
    if (bitmap == null) {
      return;
    }

    Matrix matrix = ImageUtils.getCenterCropMatrix(bitmap, squareWidth, squareWidth);
    Bitmap destBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    int x = (destBitmap.getWidth() - squareWidth) / 2;
    int y = (destBitmap.getHeight() - squareWidth) / 2;

    destBitmap = Bitmap.createBitmap(destBitmap, x, y, squareWidth, squareWidth);

    FileOutputStream fileOutputStream;
    try {
      if (destBitmap == null) {
        return;
      }
      // getSquareName on the full path yields headDir + hash + "_square_" + width, which is the
      // same path that getCachePath builds for a thumbnail lookup.
      fileOutputStream = new FileOutputStream(getSquareName(originPath, squareWidth));
      destBitmap.compress(Bitmap.CompressFormat.JPEG, 40, fileOutputStream);
      fileOutputStream.flush();
      IOUtils.closeSilently(fileOutputStream);
    } catch (Exception ignored) {
    }
  }

  /**
   * Files are named by appending straight onto headDir: the hash alone for a full image, or
   * hash_square_size for a thumbnail.
   */
  private String getCachePath(String url, int size) {
    if (size < 1) {
      return headDir.concat(Digest.sha1(url));
    }
    return headDir.concat(getSquareName(Digest.sha1(url), size));
  }

  private String getSquareName(String name, int squaleLength) {
    return String.format("%s_square_%d", name, squaleLength);
  }


  /**
   * perform starts the file download to the full-image path and returns false. finish() is called
   * from onFinally, so the task completes when the request ends, whether it succeeded or failed.
   * Only a File result posts the task to a worker, where run builds the thumbnail.
   */
  private class HeadDownloadTask extends Task implements Runnable {
    private String sourceUrl;
    private String cachePath;

    HeadDownloadTask(String sourceUrl) {
      this.sourceUrl = sourceUrl;
    }

    @Override
    public String getTag() {
      return sourceUrl;
    }

    @Override
    public boolean perform() {
      final String path = getCachePath(sourceUrl, 0);
      cachePath = path;
      BusinessRequest request = new BusinessRequest.Builder()
          .setRequestType(0)
          .setResponseType("RESPONSE_TYPE_FILE")
          .setFilePath(path)
          .setShowErrorToast(false)
          .setShowLoading(false)
          .setUrl(BusinessRequest.resolveImageUrl(sourceUrl))
          .build();

      request.setCallback(new HttpCallbackEmptyImplements() {
        @Override
        public void onSuccess(MSHttpRequest request, Object data) {
          if (data instanceof File) {
            GlobalThreadQueue.shareInstance().postToWork(HeadDownloadTask.this);
          }
        }

        @Override
        public void onFinally(MSHttpRequest request) {
          HeadDownloadTask.this.finish();
        }
      });
      request.execute();

      return false;
    }

    @Override
    public void run() {
      // cachePath is set in perform before the request starts, so it is always filled by the time
      // a successful download triggers run.
      if (!TextUtils.isEmpty(cachePath)) {
        saveThumbnail(cachePath, thumbSize);
      }
    }
  }
}
