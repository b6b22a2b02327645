/*
 * Plays an animated GIF by decoding the file into a Movie and redrawing itself each frame, looping
 * on the time elapsed since setMovieFile.
 */
package com.obvanor.hi7.hi7client.view.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

/**
 * 播放 GIF 文件的视图。
 */
public class GifView extends View {
    private Movie movie;
    private long start;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovieFile(File file) {
        movie = Movie.decodeFile(file.getAbsolutePath());
        start = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null && movie.duration() > 0) {
            // Elapsed time modulo duration loops the animation: for a 1200 ms movie, 2500 ms after
            // start shows time 100. The zero-duration check above avoids division by zero here.
            movie.setTime((int) ((SystemClock.uptimeMillis() - start) % movie.duration()));
            movie.draw(canvas, 0, 0);
            // Invalidating from onDraw keeps frames coming while the view is drawn.
            invalidate();
        }
    }
}
