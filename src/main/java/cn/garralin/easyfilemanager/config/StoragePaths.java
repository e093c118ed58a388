/*
 * Holds the storage roots as mutable statics that the rest of the app reads. init runs when the
 * application starts and refreshes the primary root. It replaces the removable root only when the
 * volume lookup returns a non-empty path, so otherwise the default path stays.
 */
package cn.garralin.easyfilemanager.config;

import android.content.Context;
import android.os.Environment;

import cn.garralin.easyfilemanager.util.StorageUtils;

/**
 * Storage roots and the app's own files under primary storage. appFolder and recordFileName are
 * appended straight after a path, so each starts with "/".
 */
public class StoragePaths {
    /**
     * Also set when the class loads, so a read before init still gets a path.
     */
    public static String primaryStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /** The removable volume; CopyTask calls startsWith on it, so it is never null or "". */
    public static String secondaryStoragePath = "/storage/sdcard1";
    public static String appFolder = "/EasyFileManager";
    public static String recordFileName = "/record.txt";
    public static String textFileSuffix = ".txt";

    public static void init(Context context) {
        primaryStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String removable = StorageUtils.getVolumePath(context, true);
        if (removable != null && !removable.isEmpty()) {
            secondaryStoragePath = removable;
        }
    }
}
