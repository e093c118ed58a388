/*
 * Stand-in for xUtils3's LogUtil, which no registry reachable here serves: only the two calls the
 * app makes, logging through android.util.Log.
 */
package org.xutils.common.util;

import android.util.Log;

public class LogUtil {
    /**
     * xUtils instead builds each tag from the calling class and method.
     */
    private static final String TAG = "EasyFileManager";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
