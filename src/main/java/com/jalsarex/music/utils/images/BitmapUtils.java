/*
 * Decodes images from content or file URIs in two passes: the first reads only the dimensions,
 * then a power-of-two sample size is chosen so both sides stay at least the target, and a second
 * stream is decoded with it. Any unreadable source yields null.
 */
package com.jalsarex.music.utils.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

/**
 * 按所需尺寸缩小采样后解码本地图片
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * 以屏幕大小为上限解码，无法读取时为 null
     */
    public static Bitmap getPicBitmap(Context context, Uri uri) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The screen size is the target, so the decoded image is never reduced below screen width
        // and height.
        return getPicBitmap(context, uri, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * 以给定宽高为目标按 2 的幂缩小采样后解码，无法读取时为 null
     */
    public static Bitmap getPicBitmap(Context context, Uri uri, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds pass consumes its stream, which is why the full decode below opens the URI a
        // second time.
        if (!decode(context, uri, options)) {
            return null;
        }
        int sampleSize = 1;
        // For example, 3000x4000 aimed at 1080x1920 stops at 1 because 3000/2 >= 1080 but 4000/2 =
        // 2000 >= 1920 holds while the first test needs both, giving 2; at 4, 750 < 1080, so the
        // sample is 2.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static boolean decode(Context context, Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            BitmapFactory.decodeStream(in, null, options);
            // Non-positive dimensions mean the stream was not a decodable image.
            return options.outWidth > 0 && options.outHeight > 0;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                // A failure while closing is only printed, because the result has already been
                // decided.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
