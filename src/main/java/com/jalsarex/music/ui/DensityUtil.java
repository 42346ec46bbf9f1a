/*
 * Converts density-independent pixels to screen pixels.
 */
package com.jalsarex.music.ui;

import android.content.Context;

/**
 * dp与px之间的换算
 */
public class DensityUtil {

    /**
     * Converts dp to pixels for the screen density, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds the result, e.g. 3 dp at density 1.5 is 4.5 + 0.5 =
        // 5 px.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}
