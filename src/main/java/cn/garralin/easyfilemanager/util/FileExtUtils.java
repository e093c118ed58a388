package cn.garralin.easyfilemanager.util;

public class FileExtUtils {
    public static String getFileExtension(String path) {
        // Paths of three characters or fewer, or with a leading dot only, give "".
        if (path == "" || path.length() <= 3) {
            return "";
        }
        int i = path.lastIndexOf(".");
        if (i > 0) {
            return path.substring(i + 1);
        }
        return "";
    }
}
