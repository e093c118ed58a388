/*
 * Builds a one-button dialog from the FileInfo's record. The size and modified time are formatted
 * through FileUtils and filled into the app_detail string.
 */
package com.dq.easymanager.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.garralin.easyfiles.R;

import com.dq.easymanager.model.FileRecord;

import java.io.File;

/**
 * Shows a file's or folder's name, folder, size, modified time and type.
 */
public class DetailDialog
{
    Activity activity;

    int titleId;

    FileInfo info;

    public DetailDialog(Activity activity, int titleId, FileInfo info)
    {
        this.activity = activity;
        this.titleId = titleId;
        this.info = info;
    }

    /** okListener (may be null) is told of the OK button. */
    public void show(DialogInterface.OnClickListener okListener)
    {
        // Only the record is read here; the FileInfo's own type code is never used.
        FileRecord record = info.getFileInfo();
        // The type comes from the name, as callers may pass type 0.
        String type = record.isDirectory ? activity.getString(R.string.app_folder)
                : cn.garralin.easyfilemanager.util.FileUtils.getTypeName(activity, FileUtils.getFileTypeByName(record.name));
        new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setMessage(activity.getString(R.string.app_detail, record.name, new File(record.path).getParent(),
                        FileUtils.formatSize(record.size), FileUtils.formatDateTime(activity, record.modified), type))
                .setPositiveButton(android.R.string.ok, okListener)
                .show();
    }
}
