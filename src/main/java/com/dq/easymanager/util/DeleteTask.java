/*
 * Shows a confirm dialog that counts the entries. On OK, each entry is dropped from the media
 * store, passed to updateLastPath and deleted along with its contents; then the callback runs,
 * followed by a media notification.
 */
package com.dq.easymanager.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.garralin.easyfiles.R;

import java.io.File;

/**
 * Asks, then deletes files and folders (with their contents) and drops them from the media store.
 */
public class DeleteTask
{
    public interface Callback
    {
        /** resultCode: how many were deleted; path: their common folder. */
        int FileDeleteResultcb(int resultCode, String path);
    }

    Activity activity;

    FileInfo[] files;

    public DeleteTask(Activity activity, FileInfo[] files)
    {
        this.activity = activity;
        this.files = files;
    }

    /**
     * cb must not be null, because it is called after every confirmed delete. Cancel dismisses the
     * dialog without deleting anything.
     */
    public void show(final Callback cb)
    {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.actions_menu_Delete)
                .setMessage(activity.getString(R.string.app_delete_confirm, files.length))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Counts an entry only if the delete reported success and its path no
                        // longer exists, so a folder that was only partly deleted is not counted.
                        int deleted = 0;
                        for (FileInfo info : files)
                        {
                            File file = new File(info.getPath());
                            // The media store is told first: it skips files already gone.
                            FileUtils.deleteFromMediaStore(file, activity, false);
                            FileUtils.updateLastPath(file);
                            if (cn.garralin.easyfilemanager.util.FileUtils.deleteRecursively(file) && !file.exists())
                                deleted++;
                        }
                        // The index is synced (through cb) before notifyMediaDeleted queues the
                        // size count behind it.
                        cb.FileDeleteResultcb(deleted, FileUtils.commonPath(files));
                        FileUtils.notifyMediaDeleted(activity, true);
                    }
                }).show();
    }
}
