/*
 * Blurs a bitmap by reading all its pixels into an int array, running two rounds of a horizontal
 * then vertical box blur, and writing the result back. doBlur owns the two work arrays and
 * alternates them. The horizontal pass reads pixels into buffer, and the vertical pass reads
 * buffer back into pixels, so each round ends with the data in pixels. boxBlur walks one row or
 * column at a time with a running sum per channel; index maps a line and position to the array,
 * and clamp repeats the edge pixels.
 */
package com.jalsarex.music.utils;

import android.graphics.Bitmap;

/**
 * 快速模糊：水平、竖直两遍盒式模糊，各做两轮，效果接近高斯模糊
 */
public final class FastBlurUtil {

    private FastBlurUtil() {
    }

    /**
     * 以 radius 像素为半径模糊；canReuseInBitmap 为 true 时直接改写传入的位图（须可改写），
     * 否则在副本上模糊
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // An immutable input, or a call that does not allow reuse, gets a mutable ARGB_8888 copy,
        // because setPixels needs a mutable bitmap.
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 skips blurring but still returns the copy when one was made.
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 沿一个方向做滑动窗口平均，越界处取边缘像素
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        // Each output pixel averages 2 * radius + 1 samples; radius 2 gives a window of 5.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the sums with the window centred on position 0; clamped indices repeat the
            // first pixel, so for radius 2 the samples are positions 0, 0, 0, 1, 2.
            for (int i = -radius; i <= radius; i++) {
                int p = in[index(line, clamp(i, length), w, horizontal)];
                // The unsigned shift keeps alpha in 0..255 even when the top bit of the pixel is
                // set.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, w, horizontal)] =
                        ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window one step: the pixel at i + radius + 1 enters and the one at i
                // - radius leaves, so each output costs the same work whatever the radius.
                int add = in[index(line, clamp(i + radius + 1, length), w, horizontal)];
                int remove = in[index(line, clamp(i - radius, length), w, horizontal)];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }

    private static int index(int line, int pos, int w, boolean horizontal) {
        // Horizontal lines are rows, so a position steps by 1; vertical lines are columns, so a
        // position steps by the row width w.
        return horizontal ? line * w + pos : pos * w + line;
    }

    private static int clamp(int pos, int length) {
        return pos < 0 ? 0 : (pos >= length ? length - 1 : pos);
    }
}
