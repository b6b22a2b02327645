/*
 * Turns an image address into a sized or rotated variant by inserting suffixes before the file
 * extension, then resolves the result through BusinessRequest.resolveImageUrl. The thumbnail and
 * large helpers pass fixed pixel sizes, while getResizedUrlDip converts dip to pixels first.
 */
package com.obvanor.hi7.hi7client.callback;

import android.text.TextUtils;

import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.utils.FileUtils;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

public class ImageUrlUtils {
  public static final int SMALL_DIP = 120;
  public static final int THUMB_DIP = 140;
  public static final int LARGE_WIDTH = 500;
  public static final int LARGE_HEIGHT = 254;
  public static String getThumbnailUrl(String url) {
    return getResizedUrlPx(url, THUMB_DIP, THUMB_DIP);
  }

  public  static  String getLargeImageUrl(String url) {
    return getResizedUrlPx(url, LARGE_WIDTH, LARGE_HEIGHT);
  }


  public static String getResizedUrlDip(String url, int widthDip, int heightDip) {
    return buildImageUrl(url, Dimension.dip2px(widthDip), Dimension.dip2px(heightDip), 0);
  }

  public static String getResizedUrlPx(String url, int widthPx, int heightPx) {
    return buildImageUrl(url, widthPx, heightPx, 0);
  }

  public static String buildImageUrl(String src, int width, int height, int rotation) {
    String result = src;
    if (!TextUtils.isEmpty(src)) {
      String ext = FileUtils.getExtension(src);
      if (!TextUtils.isEmpty(ext)) {
        String tmpSize = "";
        String tmpRotation = "";
        // Size is added only when both sides are positive, and rotation only when it is non-zero.
        // For example, a.jpg at 140 by 140 becomes a_s_140x140.jpg.
        if (width > 0 && height > 0)
          tmpSize = String.format("_s_%dx%d", width, height);

        if (rotation != 0 )
          tmpRotation = String.format("_r_%d",rotation);
        String prefix = src.substring(0, src.length() - ext.length() -1);
        result = String.format("%s%s%s.%s", prefix, tmpSize, tmpRotation, ext);
      }

      // Resolution also runs when no extension was found, so such an address is passed on without
      // suffixes.
      result = BusinessRequest.resolveImageUrl(result);
    }
    return result;
  }
}
