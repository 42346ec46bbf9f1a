/*
 * Loads network images off the main thread. A request first checks a static LruCache under a key
 * built from the URL and the target size. On a miss it shows the default drawable and queues a
 * download on a three-thread pool. The decoded bitmap is cached and posted back to the main
 * thread, where it is applied only if it is still the view's latest request.
 */
package com.jalsarex.music.utils.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.MyLog;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 在后台线程下载网络图片并显示到 ImageView；下载完成前（以及失败时）显示调用方给的默认图。
 * 下载过的图片留在进程内共用的内存缓存中。
 */
public class AsyncImageLoader {

    private static final String TAG = "AsyncImageLoader";

    /**
     * The cache budget is one eighth of the heap limit in bytes and each entry costs its bitmap's
     * byte count. For example, a 256 MB limit allows about 32 MB of bitmaps before the least
     * recently used are evicted.
     */
    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };

    /**
     * No more than three downloads run at once; further requests wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * 每个视图最后一次请求的图片，旧请求晚到时不覆盖新图
     */
    private static final Map<ImageView, String> requested =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private final Context context;
    /**
     * Views may only be touched on the main thread, so results are posted through a main-looper
     * handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AsyncImageLoader(Context context) {
        this.context = context;
    }

    public void showImageAsync(ImageView imageView, String url, int defaultResId) {
        // A width and height of 0 mean no downsampling, and the cache key is the bare URL.
        showImageAsync(imageView, url, defaultResId, 0, 0);
    }

    public void showImageAsync(Context context, ImageView imageView, String url, int defaultResId) {
        // The context argument is ignored; the loader's own context is kept.
        showImageAsync(imageView, url, defaultResId, 0, 0);
    }

    /**
     * width、height 大于 0 时按该尺寸缩小采样解码
     */
    public void showImageAsync(final ImageView imageView, final String url, int defaultResId,
                               final int width, final int height) {
        if (url == null || url.length() == 0) {
            // Removing the entry makes any pending load for this view fail the check below, so the
            // default image is not overwritten later.
            requested.remove(imageView);
            imageView.setImageResource(defaultResId);
            return;
        }
        final String key = cacheKey(url, width, height);
        Bitmap cached = memoryCache.get(key);
        // The key is recorded before the cache-hit return, so a cache hit also supersedes a
        // download still in flight for this view.
        requested.put(imageView, key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(defaultResId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, key, width, height);
                if (bitmap == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A WeakHashMap keyed by view lets discarded views drop out. Here a later
                        // request for another key, or a cleared URL, makes this stale bitmap be
                        // dropped.
                        if (key.equals(requested.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * 缓存中已有时返回该图；没有时返回 null，并在后台开始下载，下次再取即可得到
     */
    public Bitmap getBitmapFromAsyn(Context context, final String url) {
        // The lookup uses the bare URL, the same key as showImageAsync calls without a size, so
        // the two share entries.
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    load(url, url, 0, 0);
                }
            });
        }
        return bitmap;
    }

    /**
     * 把一个字（如姓名首字）画成圆形头像
     */
    public Bitmap TextToBitmap(String text) {
        // Size 48 dp; on a density of 2.0 this gives a 96-pixel square.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The remainder lies in -359..359 and its absolute value gives a hue of 0..359, so the
        // same text always gets the same colour.
        float[] hsv = {Math.abs(text.hashCode() % 360), 0.45f, 0.85f};
        paint.setColor(Color.HSVToColor(hsv));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative. For ascent -20 and descent 5 the baseline is centre + 7.5, which
        // centres the glyphs vertically.
        canvas.drawText(text, size / 2f, size / 2f - (metrics.ascent + metrics.descent) / 2, paint);
        return bitmap;
    }

    private static String cacheKey(String url, int width, int height) {
        // For example, cacheKey(u, 200, 100) is u + "@200x100", while any zero dimension gives u
        // alone, so one URL can be cached once per size.
        return width > 0 && height > 0 ? url + "@" + width + "x" + height : url;
    }

    private static Bitmap load(String url, String key, int width, int height) {
        Response response = null;
        try {
            response = OkHttpManager.getClient().newCall(new Request.Builder().url(url).build()).execute();
            // A non-2xx response yields null, and the view keeps its default image.
            if (!response.isSuccessful()) {
                return null;
            }
            byte[] bytes = response.body().bytes();
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (width > 0 && height > 0) {
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this pass only fills outWidth and outHeight. For
                // bytes that are not an image these are not positive, the loop below stays at 1
                // and the real decode returns null.
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                int sampleSize = 1;
                // The sample doubles while halving again still covers the target. For example,
                // 4000x3000 aimed at 500x400 gives 2, then 4, and stops because 375 < 400, so the
                // result is decoded at 1000x750.
                while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                    sampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            if (bitmap != null) {
                memoryCache.put(key, bitmap);
            }
            return bitmap;
        } catch (IOException e) {
            MyLog.d(TAG, url + ": " + e);
            return null;
        } catch (IllegalArgumentException e) {
            // 地址不是合法的 http(s) 地址
            MyLog.d(TAG, url + ": " + e);
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
