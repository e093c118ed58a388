/*
 * Hands a file to another app for viewing. The path becomes a FileProvider content URI, the MIME
 * type is guessed from the file name, and an ACTION_VIEW intent is started.
 */
package com.dq.easymanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.dq.easymanager.model.FileRecord;
import com.dq.easymanager.util.MimeUtil;

import java.io.File;
import java.util.List;

/**
 * Opens a file for viewing.
 */
public class ImageViewPager
{
    public static class Launcher
    {
        /**
         * Opens record in the system's viewer for its type. The in-app pager's arguments
         * (editable, the records to page through and their folder) are not used by this build.
         */
        public static void open(Activity activity, FileRecord record, boolean editable, List<FileRecord> records,
                String folder)
        {
            // getUriForFile throws IllegalArgumentException when the path lies outside the
            // provider's configured roots.
            Uri uri = FileProvider.getUriForFile(activity, "cn.garralin.easyfilemanager.fileProvider", new File(record.path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, MimeUtil.getMimeType(activity, record.name));
            // Without this grant, the receiving app could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        }
    }
}
