/*
 * Converts dp to pixels using the display density: 16dp at density 2.0 gives 32.0.
 */
package com.dq.easymanager.util;

import android.content.Context;

public class DensityUtil {
    /** dp to pixels at the screen's density, unrounded: callers cast to int. */
    public static float dip2px(Context context, float dpValue) {
        return dpValue * context.getResources().getDisplayMetrics().density;
    }
}
