package com.dq.easymanager.util;

import com.dq.easymanager.model.FileRecord;

import java.io.File;

public class FileInfoUtil {
    public static FileRecord fromFile(File file) {
        FileRecord record = new FileRecord();
        record.name = file.getName();
        record.path = file.getAbsolutePath();
        record.size = file.length();
        record.modified = file.lastModified();
        record.isDirectory = file.isDirectory();
        return record;
    }
}
