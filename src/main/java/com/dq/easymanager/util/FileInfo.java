/*
 * Wraps a FileRecord together with a type code and a mutable selected flag. The path and parent
 * folder are both read from the record's path.
 */
package com.dq.easymanager.util;

import com.dq.easymanager.model.FileRecord;

import java.io.File;

/**
 * One file of a category (type codes 1001 to 1006), with its selection flag in the working list.
 */
public class FileInfo {
    public boolean selected;
    private final FileRecord record;
    private final int type;

    public FileInfo(FileRecord record, int type) {
        this.record = record;
        this.type = type;
    }

    public FileRecord getFileInfo() {
        return record;
    }

    public int getFileType() {
        return type;
    }

    public String getPath() {
        return record.path;
    }

    public String getParentPath() {
        // Returns null when the path has no parent, as for "/".
        return new File(record.path).getParent();
    }
}
