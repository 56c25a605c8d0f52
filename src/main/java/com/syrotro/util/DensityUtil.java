/*
 * Turns dp into pixels, dp2px at the system density and dip2px at the given context's density.
 */
package com.syrotro.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Converts dp to pixels at the screen's density.
 */
public class DensityUtil {

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds the result: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0,
        // so 5.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
