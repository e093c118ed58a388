package cn.garralin.easyfilemanager.util;

public class FileExtUtils {
    public static String getFileExtension(String path) {
        // Paths of three characters or fewer, or whose file name has no dot but a leading one,
        // give "". A dot in a folder name is not an extension.
        if (path == "" || path.length() <= 3) {
            return "";
        }
        int i = path.lastIndexOf(".");
        if (i > path.lastIndexOf("/") + 1) {
            return path.substring(i + 1);
        }
        return "";
    }
}
