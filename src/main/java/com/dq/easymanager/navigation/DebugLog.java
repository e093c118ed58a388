package com.dq.easymanager.navigation;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "ThumbnailLoader";

    /** Told on the thread that built the loader when a thumbnail has been made. */
    public interface ThumbnailListener {
        void onThumbnailChanged();
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
