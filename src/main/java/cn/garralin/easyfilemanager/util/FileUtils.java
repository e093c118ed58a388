/*
 * Copies and moves files on an AsyncTask with progress callbacks, sorts extensions into numeric
 * type codes with matching icons and names, and reads, writes, renames and deletes files, mostly
 * under the app folder on primary storage. copyFile builds a CopyTask, clears the shared static
 * cancel flag and starts the task. cancelCopy sets that static flag and CopyTask.stopCopy sets a
 * per-task one, and doInBackground checks both between buffer reads. getFileType produces the
 * codes that getFileIcon and getTypeName switch on. The text readers create missing files first,
 * so a missing file reads as an empty string.
 */
package cn.garralin.easyfilemanager.util;

import android.content.Context;
import android.os.AsyncTask;

import cn.garralin.easyfilemanager.base.MyApp;
import cn.garralin.easyfiles.R;
import cn.garralin.easyfilemanager.config.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {
    private static boolean cacheNotify;
    /**
     * Shared by every CopyTask: cancelCopy sets it and copyFile clears it before each start, so
     * starting a new copy also clears a pending cancel for copies that are still running.
     */
    private static boolean copyCancelled;

    /**
     * The AsyncTask hooks call these on the main thread: onStart before the copy, onProgress as
     * the percentage changes, then onSuccess or onFailure, followed by onFinished.
     */
    public interface CopyCallback {
        void onFailure();
        void onFinished(boolean error);
        void onProgress(int percent);
        void onStart();
        void onSuccess();
    }

    /**
     * Takes params[0] as the source path and params[1] as the destination path; the constructor is
     * private, so code outside FileUtils must go through copyFile.
     */
    public static class CopyTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Last percentage passed on; it starts at 0, so a 0 percent update is never forwarded.
         */
        int lastProgress;
        boolean cancel = false;
        /**
         * Set on the space-check and IOException paths, but not on cancel or on a failed rename or
         * delete; onFinished receives it so the listener can tell an error from those outcomes.
         */
        boolean isError = false;
        CopyCallback listener;
        /**
         * When true the source is deleted after the copy, which turns the copy into a move; the
         * task then fails if that delete fails.
         */
        boolean sourceDelete;

        private CopyTask(CopyCallback listener, boolean sourceDelete) {
            this.listener = listener;
            this.sourceDelete = sourceDelete;
        }

        protected void onPreExecute() {
            this.listener.onStart();
        }

        protected Boolean doInBackground(String... params) {
            this.isError = false;
            String fromPath = params[0];
            String destPath = params[1];
            int BUFFER = 1024;
            long toFileMaxSize = 0;
            File sdDir = null;
            File f = new File(fromPath);
            File toFile = new File(destPath);
            File outFile = toFile;
            // The temp file sits in the destination's folder under a fixed name, so the later
            // renameTo stays within one directory.
            File tempFile = new File(toFile.getParentFile(), "temp.temp");
            // The usable space of the storage root that holds the destination becomes the limit,
            // with the secondary root checked first; if neither root matches, the limit stays 0
            // and any non-empty source fails the space check below.
            if (tempFile.getPath().startsWith(StoragePaths.secondaryStoragePath)) {
                sdDir = new File(StoragePaths.secondaryStoragePath);
                toFileMaxSize = sdDir.getUsableSpace();
            } else if (tempFile.getPath().startsWith(StoragePaths.primaryStoragePath)) {
                sdDir = new File(StoragePaths.primaryStoragePath);
                toFileMaxSize = sdDir.getUsableSpace();
            }
            // This check comes before any output file is created, so a missing source leaves the
            // destination untouched and leads to onFailure without setting isError.
            if (!f.exists()) {
                return false;
            }
            // When the destination already exists, copy into a temp file and swap it in afterwards.
            boolean renameFlag = toFile.exists();
            if (renameFlag) {
                // createFile with overwrite deletes any leftover temp file before the copy starts.
                FileUtils.createFile(tempFile, true);
                outFile = tempFile;
            } else {
                FileUtils.createFile(toFile, true);
                outFile = toFile;
            }
            FileOutputStream os = null;
            FileInputStream is = null;
            try {
                os = new FileOutputStream(outFile);
                is = new FileInputStream(f);
                byte[] b = new byte[BUFFER];
                long total = 0;
                // The space check and the percentage both use available() as the total size of the
                // source.
                long totalLength = is.available();
                // On this path both streams are closed, but the empty output file created above
                // stays in place.
                if (totalLength > toFileMaxSize) {
                    ToastUtils.showOnMainThread(MyApp.appContext.getString(R.string.dq_no_memory));
                    this.isError = true;
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
                while (true) {
                    int length = is.read(b);
                    // The static flag set by cancelCopy stops the copy the same way stopCopy does.
                    if (length < 0) {
                        break;
                    } else if (this.cancel || FileUtils.copyCancelled) {
                        // The partial file is removed and the result is false, so the listener
                        // gets onFailure.
                        if (renameFlag) {
                            tempFile.delete();
                        } else {
                            toFile.delete();
                        }
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return false;
                    } else {
                        // Example: a 4096-byte source read in 1024-byte pieces reports 25, 50, 75
                        // and 100 percent. An empty source reads -1 at once, so this division
                        // never runs with a zero total.
                        total += length;
                        publishProgress((int) ((100 * total) / totalLength));
                        os.write(b, 0, length);
                    }
                }
                boolean success = false;
                if (renameFlag) {
                    // The existing destination is deleted before the temp file is renamed onto it;
                    // if either step fails, the result is false.
                    if (!toFile.delete() || !tempFile.renameTo(toFile)) {
                        success = false;
                    } else if (!this.sourceDelete || f.delete()) {
                        success = true;
                    }
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return success;
                }
                if (!this.sourceDelete || f.delete()) {
                    success = true;
                }
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return success;
            } catch (IOException e) {
                ToastUtils.showOnMainThread(MyApp.appContext.getString(R.string.dq_no_memory));
                this.isError = true;
                e.printStackTrace();
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                return false;
            } catch (Throwable th) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                throw th;
            }
        }

        protected void onProgressUpdate(Integer... progress) {
            // The same percentage comes up for many buffers in a row: 1024-byte reads of a 1 MB
            // file give 0 for the first ten reads and 1 at the eleventh. Only a change is passed
            // to the listener.
            if (this.lastProgress != progress[0]) {
                this.lastProgress = progress[0];
                this.listener.onProgress(progress[0]);
            }
        }

        protected void onPostExecute(Boolean result) {
            if (result) {
                this.listener.onSuccess();
            } else {
                this.listener.onFailure();
            }
            // onFinished always follows onSuccess or onFailure, and isError tells an error apart
            // from a cancel or a plain failure.
            this.listener.onFinished(this.isError);
        }

        /**
         * Affects only this task, unlike cancelCopy, and takes effect at the next buffer read.
         */
        public void stopCopy() {
            this.cancel = true;
        }
    }

    /**
     * Probes backFile plus a number in the app folder on primary storage, counting up from
     * startIndex until no such file exists. Example: with backFile3 and backFile4 present and
     * startIndex 3, the result is 5. A startIndex that is already free is returned as is.
     */
    public static int findFreeBackupIndex(int startIndex) {
        String name = StoragePaths.primaryStoragePath + StoragePaths.appFolder + "/backFile";
        String str = name + startIndex;
        while (new File(str).exists()) {
            startIndex++;
            str = name + startIndex;
        }
        return startIndex;
    }

    /**
     * Only "wav" and "amr" count, which is narrower than the audio group in getFileType. extension
     * must not be null.
     */
    public static boolean isAudioType(String extension) {
        switch (extension) {
            case "wav":
            case "amr":
                return true;
            default:
                return false;
        }
    }

    /**
     * Matching is exact and case-sensitive, so "JPG" lands in the default branch, and unknown
     * extensions get 1001, the same code as the picture extensions. A null extension throws
     * NullPointerException.
     */
    public static int getFileType(String extension) {
        switch (extension) {
            case "mp3":
            case "wma":
            case "wav":
            case "aac":
            case "ram":
            case "aif":
            case "au":
            case "mmf":
            case "flac":
            case "amr":
                return 1002;
            case "mp4":
            case "3gp":
            case "rmvb":
            case "avi":
            case "wmv":
            case "rm":
                return 1003;
            case "jpg":
            case "png":
            case "bmp":
            case "jpeg":
            case "pic":
                return 1001;
            case "apk":
                return 1004;
            case "txt":
            case "doc":
            case "html":
            case "hlp":
            case "wps":
            case "pdf":
            case "rtf":
                return 1005;
            case "zip":
            case "rar":
            case "jar":
                return 1006;
            default:
                return 1001;
        }
    }

    /**
     * Maps the code from getFileType to a drawable, so an unknown extension shows the picture
     * icon.
     */
    public static int getFileIcon(String extension) {
        switch (getFileType(extension)) {
            case 1001:
                return R.drawable.ic_photo_normal;
            case 1002:
                return R.drawable.ic_music_normal;
            case 1003:
                return R.drawable.ic_video_normal;
            case 1004:
                return R.drawable.ic_apk_normal;
            case 1005:
                return R.drawable.ic_txt_normal;
            case 1006:
                return R.drawable.ic_zip_normal;
            default:
                return R.drawable.ic_file_normal;
        }
    }

    /**
     * Takes a type code rather than an extension. Codes outside 1001 to 1006 fall back to the
     * generic file name string.
     */
    public static String getTypeName(Context context, int fileType) {
        switch (fileType) {
            case 1001:
                return context.getString(R.string.dq_picture);
            case 1002:
                return context.getString(R.string.dq_record);
            case 1003:
                return context.getString(R.string.dq_video);
            case 1004:
                return context.getString(R.string.dq_apk);
            case 1005:
                return context.getString(R.string.dq_doc);
            case 1006:
                return context.getString(R.string.dq_zip);
            default:
                return context.getString(R.string.dq_file);
        }
    }

    /**
     * Clears the shared cancel flag before execute, so a cancelCopy aimed at an earlier copy does
     * not stop this one. AsyncTask.execute must be called on the main thread. The returned task
     * can be stopped on its own with stopCopy.
     */
    public static CopyTask copyFile(String fromPath, String destPath, CopyCallback listener, boolean isSourceDelete) {
        CopyTask copyTask = new CopyTask(listener, isSourceDelete);
        copyCancelled = false;
        copyTask.execute(fromPath, destPath);
        return copyTask;
    }

    /**
     * Stops every running CopyTask at its next read, until the next copyFile clears the flag.
     */
    public static void cancelCopy() {
        copyCancelled = true;
    }

    /**
     * newName is a full path, not a bare name. newName is returned whether or not the source
     * existed or the rename succeeded, so the result does not signal failure.
     */
    public static String renameFile(String path, String newName) {
        File oldFile = new File(path);
        if (oldFile.exists()) {
            oldFile.renameTo(new File(newName));
        }
        return newName;
    }

    /**
     * Both arguments are relative to the app folder on primary storage, and each is joined to it
     * with a slash.
     */
    public static String renameInStorage(String path, String newName) {
        String oldPath = StoragePaths.primaryStoragePath + StoragePaths.appFolder + "/" + path;
        return renameFile(oldPath, StoragePaths.primaryStoragePath + StoragePaths.appFolder + "/" + newName);
    }

    /**
     * Writes to fileName plus the text suffix inside the app folder, replacing any earlier
     * contents, and creates missing parent folders first. Returns false if creating or writing the
     * file throws.
     */
    public static boolean writeNamedText(String text, String fileName) {
        String path = StoragePaths.primaryStoragePath + StoragePaths.appFolder + "/" + fileName
                + StoragePaths.textFileSuffix;
        boolean result = false;
        File f = new File(path);
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        try {
            if (!f.exists()) {
                f.createNewFile();
            }
            try (FileWriter writer = new FileWriter(f, false)) {
                writer.write(text);
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Overwrites the record file. Unlike writeNamedText it creates no parent folders, so a missing
     * folder makes createNewFile throw and the result false.
     */
    public static boolean saveRecordText(String text) {
        String path = StoragePaths.primaryStoragePath + StoragePaths.appFolder + StoragePaths.recordFileName;
        boolean result = false;
        File f = new File(path);
        try {
            if (!f.exists()) {
                f.createNewFile();
            }
            try (FileWriter writer = new FileWriter(f, false)) {
                writer.write(text);
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reading a name that does not exist creates an empty file and returns an empty string.
     * Results carry the leading separator that readTextFile adds.
     */
    public static String readTextInStorage(String fileName) {
        try {
            String path = StoragePaths.primaryStoragePath + StoragePaths.appFolder + "/" + fileName
                    + StoragePaths.textFileSuffix;
            File f = new File(path);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            if (!f.exists()) {
                f.createNewFile();
            }
            return readTextFile(new File(path));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same as readTextInStorage but for a full path. The path needs a folder part, because
     * getParentFile() is dereferenced.
     */
    public static String readTextAt(String path) {
        try {
            File f = new File(path);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            if (!f.exists()) {
                f.createNewFile();
            }
            return readTextFile(f);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Creates the record file that saveRecordText writes if it is missing, then reads it the same
     * way.
     */
    public static String readRecordText() {
        try {
            String path = StoragePaths.primaryStoragePath + StoragePaths.appFolder + StoragePaths.recordFileName;
            File f = new File(path);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            if (!f.exists()) {
                f.createNewFile();
            }
            return readTextFile(f);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Every line, including the first, is preceded by the system line separator: lines "a" and "b"
     * read as separator, a, separator, b, and an empty file reads as "". On any exception it
     * returns the lines read so far.
     */
    public static String readTextFile(File f) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(f));
            while (true) {
                String str = br.readLine();
                if (str != null) {
                    sb.append(System.lineSeparator());
                    sb.append(str);
                } else {
                    br.close();
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return sb.toString();
        }
    }

    /**
     * In append mode the line separator is written before text, so each appended piece starts on a
     * new line, even in a file that was just created empty. Returns false when createNewFile
     * reports it could not create the file.
     */
    public static boolean writeTextFile(String text, String path, boolean append) {
        boolean result = false;
        File f = new File(path);
        try {
            if (!f.exists()) {
                if (!f.createNewFile()) {
                    return false;
                }
            }
            try (FileWriter writer = new FileWriter(f, append)) {
                if (append) {
                    text = System.getProperty("line.separator") + text;
                }
                writer.write(text);
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * With overwrite, an existing file is deleted and recreated. Without it, the existing file is kept
     * and true is returned. The result is false only if the delete fails or an IOException occurs.
     */
    public static boolean createFile(File f, boolean overwrite) {
        boolean flag = true;
        try {
            if (f.exists()) {
                if (overwrite) {
                    if (!f.delete()) {
                        return false;
                    }
                } else {
                    return true;
                }
            }
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Deletes children depth first and returns only the result of deleting f itself. A child that
     * cannot be removed leaves f non-empty, so the final delete and the result fail. A path that
     * is neither a file nor a directory, such as a missing one, returns true.
     */
    public static boolean deleteRecursively(File f) {
        if (f.isFile()) {
            return f.delete();
        }
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files == null || files.length == 0) {
                return f.delete();
            }
            if (files != null) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
            return f.delete();
        }
        return true;
    }

    /**
     * Removes the folder given by MyApp.getCachePath() along with everything inside it.
     */
    public static void clearCache() {
        if (!cacheNotify) {
            deleteRecursively(new File(MyApp.getCachePath()));
            cacheNotify = false;
        }
    }
}
