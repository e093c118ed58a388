package com.dq.easymanager.model;

/**
 * What the app knows of one file on disk, as read by FileInfoUtil.fromFile.
 */
public class FileRecord {
    public String name;
    public String path;
    public long size;
    public long modified;
    public boolean isDirectory;
}
