/*
 * Maps a file name to a MIME type through Android's MimeTypeMap.
 */
package com.dq.easymanager.util;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MimeUtil {
    /** The MIME type by the name's extension, or null when there is none or it is unknown. */
    public static String getMimeType(Context context, String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        // Takes the part after the last dot and lower-cases it: "Photo.JPG" gives "jpg", and
        // "a.tar.gz" gives "gz".
        String extension = fileName.substring(dot + 1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
