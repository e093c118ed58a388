/*
 * Turns byte counts into readable sizes and finds storage volume paths. formatSize returns a
 * finished string, while toSizeInfo splits the same 1024-based units into a number and a unit.
 * getVolumePath queries StorageManager by reflection.
 */
package cn.garralin.easyfilemanager.util;

import android.content.Context;
import android.os.storage.StorageManager;

import cn.garralin.easyfilemanager.model.SizeInfo;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageUtils {
    /**
     * Values above 100 MB or 100 KB are rounded to whole numbers, otherwise one decimal is kept,
     * and GB always keeps one. Example: 157286400 bytes gives "150 MB" and 52953088 bytes gives
     * "50.5 MB". Formatting uses the default locale.
     */
    public static String formatSize(long size) {
        if (size >= 1073741824) {
            return String.format("%.1f GB", ((float) size) / 1073741824.0f);
        } else if (size >= 1048576) {
            float sizeMB = ((float) size) / 1048576.0f;
            return String.format(sizeMB > 100.0f ? "%.0f MB" : "%.1f MB", sizeMB);
        } else if (size >= 1024) {
            float sizeKB = ((float) size) / 1024.0f;
            return String.format(sizeKB > 100.0f ? "%.0f KB" : "%.1f KB", sizeKB);
        } else {
            return String.format("%d B", size);
        }
    }

    /**
     * Calls getVolumeList and StorageVolume's getPath and isRemovable through reflection, and
     * returns the path of the first volume whose removable flag equals isRemovable. Returns null
     * when no volume matches or any reflective step fails.
     */
    public static String getVolumePath(Context context, boolean isRemovable) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = volumeClass.getMethod("getPath");
            Method isRemovableMethod = volumeClass.getMethod("isRemovable");
            Object result = getVolumeList.invoke(storageManager);
            int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object volume = Array.get(result, i);
                String path = (String) getPath.invoke(volume);
                if (isRemovable == (Boolean) isRemovableMethod.invoke(volume)) {
                    return path;
                }
            }
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same thresholds as formatSize but keeps the unrounded float. Example: 1536 bytes
     * gives size 1.5 with unit "KB".
     */
    public static SizeInfo toSizeInfo(long size) {
        float tempSize;
        SizeInfo sizeInfo = new SizeInfo();
        String str = "";
        if (size >= 1073741824) {
            str = "GB";
            tempSize = ((float) size) / 1073741824.0f;
        } else if (size >= 1048576) {
            str = "MB";
            tempSize = ((float) size) / 1048576.0f;
        } else if (size < 1024) {
            str = "B";
            tempSize = (float) size;
        } else {
            str = "KB";
            tempSize = ((float) size) / 1024.0f;
        }
        sizeInfo.unit = str;
        sizeInfo.size = tempSize;
        return sizeInfo;
    }
}
