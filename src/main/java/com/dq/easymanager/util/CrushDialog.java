/*
 * Shows a confirm dialog that counts the files. On OK, the click handler overwrites and deletes
 * each file in turn, then passes the callback the count and the files' common folder.
 */
package com.dq.easymanager.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.garralin.easyfiles.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Asks, then shreds files: each one's bytes are overwritten with zeros before it is deleted, so
 * its content can't be read back from the storage.
 */
public class CrushDialog
{
    public interface Callback
    {
        /** resultCode: how many were crushed; path: their common folder. */
        int FileCrushResultcb(int resultCode, String path);
    }

    Activity activity;

    FileInfo[] files;

    public CrushDialog(Activity activity, FileInfo[] files)
    {
        this.activity = activity;
        this.files = files;
    }

    /** cb may be null. */
    public void show(final Callback cb)
    {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.actions_menu_Crush)
                .setMessage(activity.getString(R.string.app_crush_confirm, files.length))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Counts only files that were both overwritten and deleted. A file that
                        // throws IOException is skipped, and the remaining files are still
                        // processed.
                        int crushed = 0;
                        for (FileInfo info : files)
                        {
                            File file = new File(info.getPath());
                            try
                            {
                                RandomAccessFile out = new RandomAccessFile(file, "rw");
                                byte[] zeros = new byte[8192];
                                // Writes zeros in 8192-byte chunks up to the file's current
                                // length. A 20000-byte file takes writes of 8192, 8192 and 3616
                                // bytes, and an empty file gets no writes.
                                for (long left = out.length(); left > 0; left -= zeros.length)
                                    out.write(zeros, 0, (int) Math.min(left, zeros.length));
                                // Forces the zeros onto the storage device before the delete, so
                                // they are not left sitting in buffers.
                                out.getFD().sync();
                                out.close();
                                // If the delete returns false, the zeroed file stays in place and
                                // is not counted.
                                if (file.delete())
                                    crushed++;
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        // The callback is called once, after all files, even when the count is 0.
                        if (cb != null)
                            cb.FileCrushResultcb(crushed, FileUtils.commonPath(files));
                    }
                }).show();
    }
}
