/*
 * Process-wide cache of scaled-down bitmaps keyed by file path. loadBitmapWithSize answers from
 * the LRU memory cache when it can. Otherwise it hands the decode to a two-thread pool, stores a
 * successful result and posts the callback to the main thread. All callers share the cache, pool
 * and handler through the single instance from getInstance.
 */
package com.jalsarex.music.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片缓存：按路径缓存缩小后的图片，未缓存时在后台线程解码，完成后在主线程回调。
 */
public class BitmapCache {

    private static BitmapCache instance;

    private final LruCache<String, Bitmap> memoryCache;
    /**
     * Two workers, so at most two files decode at once and further requests wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Bound to the main looper so callbacks run on the UI thread and may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BitmapCache() {
        // A quarter of the VM heap, counted in KB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 4);
        // The budget follows the heap, e.g. a 256 MB heap gives 65536 KB.
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts each bitmap in KB to match the budget, e.g. a 1000x1000 ARGB_8888 bitmap
                // is 4000 bytes per row times 1000 rows, which is 3906 KB.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    /**
     * synchronized so two threads cannot each create their own instance.
     */
    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * Returns the cached bitmap of path at once, or null after starting a background decode sized
     * to size; callback then gets the decoded bitmap (null if the file cannot be read) on the main
     * thread.
     */
    public Bitmap loadBitmapWithSize(final String path, Point size, final BitmapCallback callback) {
        // On a hit the bitmap is returned at once and the callback is never called.
        Bitmap bitmap = memoryCache.get(path);
        if (bitmap != null) {
            return bitmap;
        }
        // A null size becomes 0 x 0, which decodes the file at full size.
        final int width = size == null ? 0 : size.x;
        final int height = size == null ? 0 : size.y;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap decoded = decodeFile(path, width, height);
                // A failed decode is not cached, so a later request for the same path tries the
                // file again.
                if (decoded != null) {
                    memoryCache.put(path, decoded);
                }
                // The callback is posted even when decoded is null, so every miss gets exactly one
                // answer.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onBitmapLoaded(decoded, path);
                        }
                    }
                });
            }
        });
        return null;
    }

    /**
     * Decodes the file at a power-of-two sample size that keeps it at least width x height; a 0
     * size decodes it at full size.
     */
    private Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels; for an
        // unreadable file they are -1, so the loop below never runs and the second decode returns
        // null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            // Doubles the sample size while one more halving still meets both targets, e.g. a
            // 4000x3000 file with a 900x600 target stops at 4 (1000x750), because 8 would give
            // 500x375.
            while (options.outWidth / (sampleSize * 2) >= width
                    && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 图片加载完成的回调
     */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap, String url);
    }
}
