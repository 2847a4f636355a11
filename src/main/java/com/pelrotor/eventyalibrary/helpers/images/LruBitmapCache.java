/*
 * Adapts Android's LruCache to Volley's ImageCache, keyed by the url string the loader passes, and
 * evicts the least recently used bitmaps once their summed size passes the budget.
 */
package com.pelrotor.eventyalibrary.helpers.images;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Keeps decoded bitmaps in memory for the image loader, up to an eighth of the memory the
 * process may use. Sizes are counted in kilobytes.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache() {
        // maxMemory is in bytes, so dividing by 1024 and then by 8 gives the budget in KB; for
        // example, a 64 MB heap gives 65536 / 8 = 8192 KB.
        super((int) (Runtime.getRuntime().maxMemory() / 1024) / 8);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Bytes per row times rows is the bitmap's pixel memory, in the same KB unit as the
        // budget; a 100×100 ARGB_8888 bitmap has 400 row bytes, so 40000 bytes, which counts as 39
        // KB after integer division.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
