/*
 * Displays a large bitmap stretched to this view's size by cutting the view into tiles of at most
 * TILE_SIZE pixels, each decoded separately from a JPEG copy on disk. saveAndShow writes the copy
 * and clears the cached size. refreshTiles, called there and after every layout, decodes only when
 * a path is set and the width or height differs from the last decoded size. Decoding is posted to
 * the view's message queue and, when it yields tiles, replaces all children with one TileView per
 * tile, placed by top and left margins. imagePath, viewWidth and viewHeight are the state these
 * steps share.
 */
package com.obvanor.hi7.hi7client.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.obvanor.hi7.foundation.io.Path;
import com.obvanor.hi7.foundation.utils.FileUtils;
import com.obvanor.hi7.hi7client.session.SessionManager;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class RegionImageView extends FrameLayout {

    /**
     * Pairs a tile's size and margins in view pixels with the region decoded for it.
     */
    private static class Tile {

        private FrameLayout.LayoutParams params;

        private Bitmap bitmap;

        private Tile(LayoutParams params, Bitmap bitmap) {
            this.params = params;
            this.bitmap = bitmap;
        }
    }

    /**
     * Fixed-size child that draws its whole bitmap scaled into its own bounds.
     */
    private static class TileView extends View {

        private int tileWidth;

        private int tileHeight;

        private Bitmap bitmap;

        private Rect srcRect;

        private Rect dstRect;

        public TileView(Context context, int w, int h) {
            super(context);
            this.tileWidth = w;
            this.tileHeight = h;
            this.dstRect = new Rect();
            this.dstRect.left = 0;
            this.dstRect.top = 0;
            this.dstRect.right = this.tileWidth;
            this.dstRect.bottom = this.tileHeight;
            // Keeps the draw pass from being skipped for this view.
            this.setWillNotDraw(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the parent's constraints, so each tile is exactly its cell size.
            this.setMeasuredDimension(this.tileWidth, this.tileHeight);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            // srcRect covers the whole bitmap and dstRect the whole tile, so the decoded region is
            // scaled to fit the tile.
            canvas.drawBitmap(this.bitmap, this.srcRect, this.dstRect, null);
        }

        /**
         * Must run before the first draw, because draw uses bitmap and srcRect directly.
         */
        private void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.srcRect = new Rect();
            this.srcRect.left = 0;
            this.srcRect.top = 0;
            this.srcRect.right = bitmap.getWidth();
            this.srcRect.bottom = bitmap.getHeight();
            this.invalidate();
        }
    }

    /**
     * Largest tile edge in view pixels; a view of up to 3000 by 3000 gets a single tile.
     */
    public static final int TILE_SIZE = 3000;

    private String imagePath;

    private BitmapRegionDecoder decoder;

    private int viewWidth;

    private int viewHeight;

    public RegionImageView(@NonNull Context context) {
        super(context);
    }

    public RegionImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RegionImageView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RegionImageView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The file is named by adsId alone and written only when absent, so a later call with the same
     * id shows the existing file, not the new bitmap. JPEG at quality 60 keeps no alpha. If
     * writing fails, decoding fails later and the current tiles stay. Zeroing the cached size
     * forces refreshTiles to rebuild even when the view size is unchanged.
     */
    public void saveAndShow(Bitmap bitmap, String adsId) {

        String path = SessionManager.getInstance().getImageCacheDirectory().concat("large/");
        Path.ensureDirectory(path);

        this.imagePath = path.concat(adsId);

        if (!FileUtils.isExists(this.imagePath)) {
            try {
                FileOutputStream outputStream = new FileOutputStream(this.imagePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
            } catch (Exception e) {
            }
        }

        this.viewWidth = this.viewHeight = 0;

        this.refreshTiles();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs on every layout pass; the size check in refreshTiles keeps it from decoding each
        // time.
        super.onLayout(changed, l, t, r, b);
        this.refreshTiles();
    }

    private void refreshTiles() {

        if (this.imagePath != null) {

            int h = this.getHeight();
            int w = this.getWidth();

            // Before the first layout, width and height are 0, so nothing happens until onLayout
            // supplies a size.
            if (h >= 1 && w >= 1) {

                if (this.viewWidth != w || this.viewHeight != h) {

                    // The size is recorded before the decode runs, so layouts that happen while it
                    // is queued do not post it again.
                    this.viewWidth = w;
                    this.viewHeight = h;

                    // post runs the decode later on the UI thread, after the current layout pass,
                    // and decodeTiles reads viewWidth and viewHeight at that time.
                    this.post(new Runnable() {

                        @Override
                        public void run() {

                            List<Tile> tiles = RegionImageView.this.decodeTiles(RegionImageView.this.imagePath);
                            // After a failed or empty decode, the previous tiles stay on screen.
                            if (tiles != null && tiles.size() != 0) {

                                RegionImageView.this.removeAllViews();

                                for (Tile tile : tiles) {

                                    TileView tileView = new TileView(RegionImageView.this.getContext(), tile.params.width, tile.params.height);
                                    tileView.setLayoutParams(tile.params);
                                    tileView.setBitmap(tile.bitmap);

                                    RegionImageView.this.addView(tileView);
                                }
                            }
                        }
                    });

                }
            }
        }
    }

    /**
     * Maps each view cell to the proportional rectangle of the source image, rounded to the
     * nearest pixel. Example: a view of 1080 by 4000 and an image of 2160 by 8000 give two tiles,
     * for view rows 0 to 3000 and 3000 to 4000. They are decoded from source rows 0 to 6000 and
     * 6000 to 8000 across the full 2160 width.
     */
    private List<Tile> decodeTiles(String path) {

        BitmapRegionDecoder decoder = null;
        try {
            decoder = BitmapRegionDecoder.newInstance(path, true);
        } catch (Exception e) {
        }

        if (decoder == null) {
            return null;
        }

        List<Tile> ret = null;

        float decoderWidth = decoder.getWidth();
        float decoderHeight = decoder.getHeight();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four and keeps no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        ret = new ArrayList<Tile>();

        for (int top = 0; top < this.viewHeight; top = top + TILE_SIZE) {

            // The last row and column are cut short at the view edge, so tiles never extend past
            // the view.
            int bottom = this.viewHeight - top >= TILE_SIZE ? top + TILE_SIZE : this.viewHeight;

            for (int left = 0; left < this.viewWidth; left = left + TILE_SIZE) {

                int right = this.viewWidth - left >= TILE_SIZE ? left + TILE_SIZE : this.viewWidth;

                LayoutParams params = new LayoutParams(right - left, bottom - top);
                params.topMargin = top;
                params.leftMargin = left;
                params.gravity = Gravity.TOP | Gravity.LEFT;

                Rect r = new Rect();
                r.left = (int) (((float) left / (float) this.viewWidth * decoderWidth) + 0.5);
                r.top = (int) (((float) top / (float) this.viewHeight * decoderHeight) + 0.5);
                r.right = (int) (((float) right / (float) this.viewWidth * decoderWidth) + 0.5);
                r.bottom = (int) (((float) bottom / (float) this.viewHeight * decoderHeight) + 0.5);

                // Each region is decoded at source resolution and scaled to the tile's size only
                // when drawn.
                Bitmap bitmap = decoder.decodeRegion(r, options);
                Tile tile = new Tile(params, bitmap);
                ret.add(tile);
            }
        }

        return ret;
    }

}
