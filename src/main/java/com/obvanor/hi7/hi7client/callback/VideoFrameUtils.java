/*
 * Grabs a frame from a video with MediaMetadataRetriever. It either saves the frame as a PNG named
 * after the video in a target directory or returns it as a Bitmap, and it releases the retriever
 * in both cases.
 */
package com.obvanor.hi7.hi7client.callback;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;

public class VideoFrameUtils {
  public static String saveVideoFrame(String srcPath, String targetDir)  {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    retriever.setDataSource(srcPath);
    Bitmap thumb = retriever.getFrameAtTime();

    String filename = srcPath.substring(srcPath.lastIndexOf("/") + 1, srcPath.length());
    // The extension after the last dot is dropped, so /dir/clip.mp4 is saved as
    // targetDir/clip.png, and a name without a dot throws here.
    filename = filename.substring(0, filename.lastIndexOf("."));
    String fullPath = targetDir + "/" + filename + ".png";

    try {
      File f = new File(fullPath);
      f.createNewFile();
      FileOutputStream fOut = new FileOutputStream(f);
      thumb.compress(Bitmap.CompressFormat.PNG, 100, fOut);
      fOut.flush();
      fOut.close();
    } catch (Exception e) {
    }

    try {
      retriever.release();
    } catch (java.io.IOException e) {
    }

    // The path is returned whether or not the write succeeded, because exceptions from the write
    // are caught and ignored.
    return fullPath;
  }

  @Nullable
  public static Bitmap getVideoFrame(String srcPath) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    Bitmap thumb = null;

    try {
      retriever.setDataSource(srcPath);//文件地址
      thumb = retriever.getFrameAtTime();
    } catch (Exception e) {

    } finally {
      try {
        retriever.release();
      } catch (java.io.IOException e) {
      }
    }
    // Returns null when the source cannot be read or yields no frame.
    return thumb;
  }
}
