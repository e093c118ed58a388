/*
 * Shows an edit box prefilled with the current name. On OK, the trimmed name is checked and the
 * file is renamed within its own folder, and the callback is told the outcome and the new path.
 */
package com.dq.easymanager.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import cn.garralin.easyfilemanager.util.ToastUtils;
import cn.garralin.easyfiles.R;

import java.io.File;

/**
 * Asks for a new name of a file or folder and renames it in its folder.
 */
public class RenameDialog
{
    public interface Callback
    {
        /** resultCode: 0 when renamed; path: the new path. */
        int Resultcb(int resultCode, String path);
    }

    Activity activity;

    int titleId;

    FileInfo info;

    public RenameDialog(Activity activity, int titleId, FileInfo info)
    {
        this.activity = activity;
        this.titleId = titleId;
        this.info = info;
    }

    /** An empty name, or one taken in the folder, renames nothing and says why. */
    public void show(final Callback cb)
    {
        // Because the box starts with the current name, pressing OK without changes finds that
        // name taken and shows that message.
        final EditText nameEdit = new EditText(activity);
        nameEdit.setSingleLine(true);
        nameEdit.setText(info.getFileInfo().name);
        new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setView(nameEdit)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Surrounding spaces are dropped, so "  a.txt " becomes "a.txt".
                        String name = nameEdit.getText().toString().trim();
                        File file = new File(info.getPath());
                        // The new name is resolved in the file's own parent folder.
                        File renamed = new File(file.getParentFile(), name);
                        if (name.isEmpty())
                            ToastUtils.showShort(activity.getString(R.string.app_rename_empty));
                        else if (renamed.exists())
                            ToastUtils.showShort(activity.getString(R.string.app_rename_taken));
                        else
                            cb.Resultcb(file.renameTo(renamed) ? 0 : -1, renamed.getPath());
                    }
                }).show();
    }
}
