/*
 * Handles the files one at a time. start asks for a target folder, prefilled with the primary
 * storage root. copyNext then hands one file to FileUtils.copyFile with this object as the
 * callback, and onFinished calls copyNext again whatever the error flag, until next reaches the
 * end. destFolder, next and progressDialog are the state these calls share.
 */
package com.dq.easymanager.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import cn.garralin.easyfilemanager.config.StoragePaths;
import cn.garralin.easyfilemanager.util.FileUtils;
import cn.garralin.easyfiles.R;

import com.dq.easymanager.providers.FilelistManager;

import java.io.File;

/**
 * A paste: asks for a folder, then copies (or, for cut, moves) the files there one by one with
 * the progress shown, and syncs the index of the folder they came from and the one they went to.
 */
public class FileOperation implements FileUtils.CopyCallback
{
    public enum Mode
    {
        paste
    }

    public enum Action
    {
        copy, cut
    }

    Activity activity;

    FilelistManager fileManager;

    Action action;

    String[] paths;

    String destFolder;

    /**
     * Index of the next path to copy; it advances before each copy, so the call from onFinished
     * moves on to the following file.
     */
    int next;

    ProgressDialog progressDialog;

    public FileOperation(Activity activity, FilelistManager fileManager, Action action, String[] paths)
    {
        this.activity = activity;
        this.fileManager = fileManager;
        this.action = action;
        this.paths = paths;
    }

    public void start()
    {
        final EditText folderEdit = new EditText(activity);
        folderEdit.setSingleLine(true);
        folderEdit.setText(StoragePaths.primaryStoragePath);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_paste_title)
                .setView(folderEdit)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        destFolder = folderEdit.getText().toString();
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        // The dialog cannot be cancelled, so it stays up until copyNext dismisses
                        // it after the last file.
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        copyNext();
                    }
                }).show();
    }

    void copyNext()
    {
        // Reached once every file has been handled; an empty paths array reaches it at once.
        if (next == paths.length)
        {
            progressDialog.dismiss();
            // The parents of all the sources go to commonPath, and its result is the folder synced
            // on the source side.
            String[] folders = new String[paths.length];
            for (int i = 0; i < paths.length; i++)
                folders[i] = new File(paths[i]).getParent();
            // The target folder is walked for new files; the source side is synced with deleted
            // set only for a cut, so after a copy it is walked too.
            fileManager.syncDir(destFolder, false, null);
            fileManager.syncDir(com.dq.easymanager.util.FileUtils.commonPath(folders), action == Action.cut, null);
            return;
        }
        File from = new File(paths[next++]);
        // Keeps the source's name in the target folder; for example, /a/b.jpg pasted into /c
        // becomes /c/b.jpg.
        File to = new File(destFolder, from.getName());
        // A file pasted onto itself is left alone: a cut would delete it.
        if (to.equals(from))
        {
            // A skipped file goes straight on to the next one without touching the dialog.
            copyNext();
            return;
        }
        progressDialog.setMessage(from.getName());
        progressDialog.setProgress(0);
        FileUtils.copyFile(from.getPath(), to.getPath(), this, action == Action.cut);
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onProgress(int percent)
    {
        // Only the progress callback updates the dialog; onStart, onSuccess and onFailure do
        // nothing.
        progressDialog.setProgress(percent);
    }

    @Override
    public void onSuccess()
    {
    }

    @Override
    public void onFailure()
    {
    }

    @Override
    public void onFinished(boolean error)
    {
        copyNext();
    }
}
