/*
 * Reads storage figures: a free size derived from a FilelistManager's totals, and a total ROM size
 * string read from a system property through reflection.
 */
package cn.garralin.easyfilemanager.util;

import com.dq.easymanager.providers.FilelistManager;

import org.xutils.common.util.LogUtil;

public class SystemUtils {
    /**
     * Subtracts the sizes for type codes 1001 to 1006 from the total SD size. Returns 0 when the
     * manager is null, while it is still scanning, or if any of those calls throws.
     */
    public static long getTotalAvailSize(FilelistManager filelistManager) {
        long availSize = 0;
        if (filelistManager == null) {
            return 0;
        }
        boolean isScanFinish = !filelistManager.isScanning();
        LogUtil.d("SystemUtils.getTotalAvailSize | isScanFinish:" + isScanFinish);
        if (isScanFinish) {
            try {
                availSize = filelistManager.GetTotalSDSize() - filelistManager.GetTypeSize(1001)
                        - filelistManager.GetTypeSize(1003) - filelistManager.GetTypeSize(1002)
                        - filelistManager.GetTypeSize(1005) - filelistManager.GetTypeSize(1004)
                        - filelistManager.GetTypeSize(1006);
            } catch (Exception e) {
                LogUtil.e(e.getMessage(), e);
            }
        }
        LogUtil.d("SystemUtils.getTotalAvailSize | availSize:" + availSize);
        return availSize;
    }

    public static String getTotalRomSize() {
        try {
            String rom = getSystemProperty("persist.sys.totalrom", "-1");
            LogUtil.d("SystemUtils.getTotalRomSize | totalRom:" + rom);
            return rom;
        } catch (Exception e) {
            return "-1";
        }
    }

    /**
     * android.os.SystemProperties is not public API, so it is reached by reflection. Any failure
     * returns defaultValue, which getTotalRomSize passes as "-1".
     */
    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            value = (String) c.getMethod("get", String.class, String.class).invoke(c, key, defaultValue);
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
            e.printStackTrace();
        } catch (Throwable th) {
        }
        return value;
    }
}
