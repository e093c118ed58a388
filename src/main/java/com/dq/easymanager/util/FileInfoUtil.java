/*
 * Builds a FileRecord from a File, taking its name, absolute path, modified time and folder flag.
 * The size can optionally be summed over a folder's whole tree.
 */
package com.dq.easymanager.util;

import com.dq.easymanager.model.FileRecord;

import java.io.File;

public class FileInfoUtil {
    /** A folder's size is the total of the files under it. */
    public static FileRecord fromFile(File file) {
        FileRecord record = withoutSize(file);
        record.size = sizeOf(file);
        return record;
    }

    /** Like fromFile, with the size left at 0, so a folder is not walked. */
    public static FileRecord withoutSize(File file) {
        FileRecord record = new FileRecord();
        record.name = file.getName();
        record.path = file.getAbsolutePath();
        record.modified = file.lastModified();
        record.isDirectory = file.isDirectory();
        return record;
    }

    /**
     * listFiles returns null for a plain file or an unreadable folder, and then that entry's own
     * length is used. A folder holding 10-byte and 20-byte files gives 30, and an empty folder
     * gives 0.
     */
    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
