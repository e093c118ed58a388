/*
 * Builds and serves a file index. The constructor queues a full scan on a single-thread executor;
 * the scan walks both storage roots, replaces the SQLite table, sums sizes per type and posts
 * FileListChanged to the main thread. A screen then calls startNormal, startSelect or startSearch
 * to load one type into workingList and to register the callback that later syncs and scans
 * notify. The remaining working-list methods read or reshape that list and its selection count.
 * Pictures also get a folder map, rebuilt by refreshImageMap, with a select flag per folder.
 */
package com.dq.easymanager.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.StatFs;
import android.text.TextUtils;

import cn.garralin.easyfilemanager.config.StoragePaths;
import cn.garralin.easyfilemanager.util.task.BackgroundRunner;
import cn.garralin.easyfilemanager.util.task.MainThreadTask;

import com.dq.easymanager.model.FileRecord;
import com.dq.easymanager.navigation.FileSorter.SortOrder;
import com.dq.easymanager.settings.SettingsKey;
import com.dq.easymanager.settings.SettingsStore;
import com.dq.easymanager.util.FileInfo;
import com.dq.easymanager.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The index of the files of the six types (1001 to 1006) on the storage volumes, kept in SQLite, and
 * the working list the category screen shows: one type, sorted, maybe narrowed by a search, with
 * its selection. The index is written on the SQL thread only; everything else runs on the main
 * thread, and callbacks are posted to it.
 */
public class FilelistManager {
    public interface ChangeStatusCb {
        void FileListChanged(int status);
    }

    private static final String TABLE = "files";
    private static final String[] COLUMNS = {"path", "name", "size", "modified"};

    private static FilelistManager instance;
    private static ExecutorService sqlRunner;

    private final Context context;
    private final IndexHelper helper;
    /**
     * Starts true and turns false only at the end of the scan; it is volatile because the SQL
     * thread writes it and the main thread reads it.
     */
    private volatile boolean scanning = true;
    /**
     * calculateMemory replaces the map whole rather than changing it in place, so a reader sees
     * either the old sums or the new ones.
     */
    private volatile HashMap<Integer, Long> typeSizes = new HashMap<Integer, Long>();
    private volatile long totalSize;

    private int workingCategory;
    private ChangeStatusCb workingCb;
    /**
     * Replaced, never cleared, by each reload or search; selectedCount is kept beside it and reset
     * each time the list is replaced.
     */
    private ArrayList<FileInfo> workingList = new ArrayList<FileInfo>();
    private int selectedCount;
    /**
     * Maps each folder path to its pictures; imgFileMapKeyList holds the same keys in sorted
     * order, and imgFileMapSelect holds each folder's flag.
     */
    private HashMap<String, ArrayList<FileInfo>> imgFileMap = new HashMap<String, ArrayList<FileInfo>>();
    private ArrayList<String> imgFileMapKeyList = new ArrayList<String>();
    private HashMap<String, Boolean> imgFileMapSelect = new HashMap<String, Boolean>();

    /** The index's schema: one row per indexed file. */
    private static class IndexHelper extends SQLiteOpenHelper {
        IndexHelper(Context context) {
            // Schema version 1 in filelist.db; raising the version drops and recreates the table
            // through onUpgrade.
            super(context, "filelist.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // path is the primary key, so inserting the same path again replaces its row, because
            // insert uses CONFLICT_REPLACE; the index on type serves the queries by type in load
            // and calculateMemory.
            db.execSQL("CREATE TABLE " + TABLE + " (path TEXT PRIMARY KEY, name TEXT NOT NULL,"
                    + " type INTEGER NOT NULL, size INTEGER NOT NULL, modified INTEGER NOT NULL)");
            db.execSQL("CREATE INDEX files_type ON " + TABLE + " (type)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The index is rebuilt by every scan, so nothing in it needs keeping.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    private FilelistManager(Context context) {
        this.context = context;
        this.helper = new IndexHelper(context);
        // The scan is queued rather than run here, so getInstance returns at once and callers see
        // scanning as true.
        runSQL(new Runnable() {
            @Override
            public void run() {
                scan();
            }
        });
    }

    /**
     * One instance for the application, which scans once when made. A new application context
     * (a new process, or a test's fresh application) gets a new instance over its own index.
     */
    public static synchronized FilelistManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Contexts are compared by identity; asking twice with the same application context
        // returns the first instance, and the scan runs only once.
        if (instance == null || instance.context != appContext) {
            instance = new FilelistManager(appContext);
        }
        return instance;
    }

    public boolean isScanning() {
        return scanning;
    }

    public long GetTypeSize(int type) {
        Long size = typeSizes.get(type);
        // A type with no indexed files has no entry in the sums, so it reports 0.
        return size == null ? 0 : size;
    }

    public long GetTotalSDSize() {
        // The primary volume's total bytes as set by calculateMemory; 0 until that first runs.
        return totalSize;
    }

    public void calculateMemoryInThread() {
        runSQL(new Runnable() {
            @Override
            public void run() {
                calculateMemory();
            }
        });
    }

    /**
     * All three start methods do the same thing; the mode is not kept here.
     */
    public void startNormal(int category, ChangeStatusCb cb) {
        startWorking(category, cb);
    }

    public void startSelect(int category, ChangeStatusCb cb) {
        startWorking(category, cb);
    }

    public void startSearch(int category, ChangeStatusCb cb) {
        startWorking(category, cb);
    }

    public int GetWorkingFileCount() {
        return workingList.size();
    }

    public FileInfo getCurrentFileInfo(int pos) {
        // pos must be below GetWorkingFileCount; a pos outside the list throws from the list.
        return workingList.get(pos);
    }

    public String[] GetWorkListFileString() {
        return paths(workingList);
    }

    /** Reloads the working list from the index. Its selection is gone with the old list. */
    public void ForceRefreshWorkingList() {
        // Goes through load, so the saved sort order and the hidden-files setting are read afresh
        // each time.
        workingList = load(workingCategory);
        selectedCount = 0;
    }

    /** Sorts the working list and every picture folder in the order now chosen. */
    public void sortAllType() {
        Comparator<FileInfo> comparator = comparator();
        Collections.sort(workingList, comparator);
        // Sorting is done in place, so each FileInfo in the folder lists stays the same object.
        for (ArrayList<FileInfo> pictures : imgFileMap.values()) {
            Collections.sort(pictures, comparator);
        }
    }

    public void ClearWorkingStatus() {
        // Without a callback, later scans and syncs notify no one unless they pass their own.
        workingCb = null;
        workingList = new ArrayList<FileInfo>();
        selectedCount = 0;
    }

    /** The working list becomes the files of the type whose names contain text, ignoring case. */
    public void SearchString(int category, String text) {
        // Reloads the type from the index before filtering, so an earlier search has no effect;
        // for example, text "ab" keeps "Tab.jpg" and "ABC.png".
        workingList = filter(load(category), text);
        selectedCount = 0;
    }

    /** As SearchString, inside one picture folder ("" or an unknown folder finds nothing). */
    public void SearchStringImage(String folder, String text) {
        ArrayList<FileInfo> pictures = imgFileMap.get(folder);
        // Filters the folder's own objects, so the selection flags in the result are shared with
        // the folder map.
        workingList = filter(pictures == null ? new ArrayList<FileInfo>() : pictures, text);
        selectedCount = 0;
    }

    public void SelectedAll() {
        setSelected(workingList, true);
        // The count is set straight to the list size instead of being added up.
        selectedCount = workingList.size();
    }

    public void UnSelectedAll() {
        setSelected(workingList, false);
        selectedCount = 0;
    }

    /** The category screen moves the count itself as it flips one row's or one folder's flag. */
    public void SelectedAdd() {
        // Nothing bounds the count; it stays correct only if each call matches one real flag
        // change.
        selectedCount++;
    }

    public void SelectedDec() {
        selectedCount--;
    }

    public int GetSelectedCount() {
        return selectedCount;
    }

    public String[] GetSelectCurrentFileString() {
        return paths(selected(workingList));
    }

    public FileInfo[] GetSelectCurrentFileInfo() {
        return selected(workingList).toArray(new FileInfo[0]);
    }

    /** Groups the indexed pictures by folder; folders in path order, none selected. */
    public void refreshImageMap() {
        imgFileMap = new HashMap<String, ArrayList<FileInfo>>();
        imgFileMapSelect = new HashMap<String, Boolean>();
        // load(1001) has already applied the hidden filter and the chosen sort, so each folder's
        // list keeps that order.
        for (FileInfo info : load(1001)) {
            String folder = info.getParentPath();
            ArrayList<FileInfo> pictures = imgFileMap.get(folder);
            if (pictures == null) {
                pictures = new ArrayList<FileInfo>();
                imgFileMap.put(folder, pictures);
                // A folder starts unselected the first time one of its pictures is seen.
                imgFileMapSelect.put(folder, Boolean.FALSE);
            }
            pictures.add(info);
        }
        // Sorted ignoring case; for example, /b, /A/x and /a come out as /a, /A/x, /b.
        imgFileMapKeyList = new ArrayList<String>(imgFileMap.keySet());
        Collections.sort(imgFileMapKeyList, String.CASE_INSENSITIVE_ORDER);
    }

    public HashMap<String, ArrayList<FileInfo>> getImgFileMap() {
        return imgFileMap;
    }

    public ArrayList<String> getImgFileMapKeyList() {
        return imgFileMapKeyList;
    }

    public HashMap<String, Boolean> getImgFileMapSelect() {
        return imgFileMapSelect;
    }

    /** bucketIndex -1 selects every folder (the count is of folders), else every picture of that folder. */
    public void SelectedAllImage(int bucketIndex) {
        selectImages(bucketIndex, true);
        // For example, with 4 folders, -1 sets the count to 4, while bucketIndex 2 sets it to the
        // number of pictures in the third folder.
        selectedCount = bucketIndex == -1 ? imgFileMapKeyList.size()
                : imgFileMap.get(imgFileMapKeyList.get(bucketIndex)).size();
    }

    public void UnSelectedAllImage(int bucketIndex) {
        selectImages(bucketIndex, false);
        selectedCount = 0;
    }

    public String[] GetSelectCurrentFileStringImage(String folder) {
        return paths(selectedImages(folder));
    }

    public FileInfo[] GetSelectCurrentFileInfoImage(String folder) {
        return selectedImages(folder).toArray(new FileInfo[0]);
    }

    /**
     * Brings the index under path (the folder and everything below it) back in line with the
     * disk, recounts the type sizes, then tells cb, or the working callback when cb is null.
     * deleted: files were only removed there (delete, crush), so the indexed ones are checked and
     * the disk is not walked for new or changed files.
     */
    public void syncDir(final String path, final boolean deleted, final ChangeStatusCb cb) {
        runSQL(new Runnable() {
            @Override
            public void run() {
                // The disk walk runs before the transaction opens, so the database is held only
                // while writing.
                ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
                if (!deleted) {
                    // A plain sync upserts the files found under path; a deleted sync only removes
                    // stale rows.
                    walk(new File(path), rows);
                }
                SQLiteDatabase db = helper.getWritableDatabase();
                db.beginTransaction();
                try {
                    // The paths in [path + "/", path + "0") are the ones under path: '0' follows '/'.
                    Cursor cursor = db.query(TABLE, new String[]{"path"}, "path=? OR (path>=? AND path<?)",
                            new String[]{path, path + "/", path + "0"}, null, null, null);
                    // Each indexed path under path is checked on disk, and the row is deleted when
                    // its file is gone; after a cut, for example, the source rows go.
                    while (cursor.moveToNext()) {
                        if (!new File(cursor.getString(0)).exists()) {
                            db.delete(TABLE, "path=?", new String[]{cursor.getString(0)});
                        }
                    }
                    cursor.close();
                    // Inserts come after the deletes in the same transaction, so a failure leaves
                    // the old rows as they were.
                    insert(db, rows);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Sizes are recounted after the commit so they match the new rows, and only then
                // is the callback posted to the main thread.
                calculateMemory();
                notifyChanged(cb);
            }
        });
    }

    /** Starts the thread that runs the index's SQL (scan, sizes, syncs) in turn, if not yet running. */
    public void startRunSQL() {
        // Locks on the class so that two callers cannot each create an executor; every instance
        // shares the one thread.
        synchronized (FilelistManager.class) {
            if (sqlRunner == null) {
                sqlRunner = Executors.newSingleThreadExecutor();
            }
        }
    }

    private void runSQL(Runnable job) {
        startRunSQL();
        // With a single thread, jobs run in the order they were queued, so a sync queued after the
        // scan sees the scan's rows.
        sqlRunner.execute(job);
    }

    /** Replaces the index with the primary volume's files and the removable one's, if mounted apart. */
    private void scan() {
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
        walk(new File(StoragePaths.primaryStoragePath), rows);
        File secondary = new File(StoragePaths.secondaryStoragePath);
        // The removable root is walked only if it is a directory and not the same path as the
        // primary, which would walk the same files twice.
        if (secondary.isDirectory() && !StoragePaths.secondaryStoragePath.equals(StoragePaths.primaryStoragePath)) {
            walk(secondary, rows);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The table is cleared and refilled in one transaction, so a failure during the
            // inserts rolls back to the old index.
            db.delete(TABLE, null, null);
            insert(db, rows);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        calculateMemory();
        // Cleared only after the sizes are in; then the working callback, if any, is told.
        scanning = false;
        notifyChanged(null);
    }

    /** Collects a row for each file of the six types under dir, hidden ones too. */
    private static void walk(File dir, ArrayList<ContentValues> rows) {
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable folder or for something that is not a folder,
        // and such an entry is skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Every subfolder is walked, hidden ones included; hiding is applied later by
                // load.
                walk(file, rows);
                continue;
            }
            int type = FileUtils.getFileTypeByName(file.getName());
            // Type 0 marks a name outside the six types; such files are not indexed.
            if (type == 0) {
                continue;
            }
            ContentValues row = new ContentValues();
            row.put("path", file.getAbsolutePath());
            row.put("name", file.getName());
            row.put("type", type);
            row.put("size", file.length());
            row.put("modified", file.lastModified());
            rows.add(row);
        }
    }

    private static void insert(SQLiteDatabase db, ArrayList<ContentValues> rows) {
        for (ContentValues row : rows) {
            db.insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    private void calculateMemory() {
        HashMap<Integer, Long> sizes = new HashMap<Integer, Long>();
        // One grouped query sums the sizes per type; a type with no rows is absent from the
        // result.
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT type, SUM(size) FROM " + TABLE + " GROUP BY type", null);
        while (cursor.moveToNext()) {
            sizes.put(cursor.getInt(0), cursor.getLong(1));
        }
        cursor.close();
        typeSizes = sizes;
        // StatFs on the primary root gives the volume's total bytes, not its free space.
        totalSize = new StatFs(StoragePaths.primaryStoragePath).getTotalBytes();
    }

    private void notifyChanged(final ChangeStatusCb cb) {
        BackgroundRunner.post(new MainThreadTask() {
            @Override
            public void run() {
                // The callback is chosen when the task runs on the main thread, so whichever
                // working callback is current at that moment gets the call.
                ChangeStatusCb target = cb != null ? cb : workingCb;
                if (target != null) {
                    target.FileListChanged(0);
                }
            }
        });
    }

    private void startWorking(int category, ChangeStatusCb cb) {
        workingCategory = category;
        workingCb = cb;
        // For type 1001 the folder map is rebuilt as well; then the list reloads and the selection
        // count resets.
        if (category == 1001) {
            refreshImageMap();
        }
        ForceRefreshWorkingList();
    }

    /**
     * The indexed files of one type, sorted. A hidden file (its name, or a folder's on its path,
     * starts with ".") is left out unless the setting shows hidden files.
     */
    private ArrayList<FileInfo> load(int type) {
        SettingsKey key = SettingsKey.SETTINGS_SHOW_HIDDEN;
        boolean showHidden = SettingsStore.getPreferences().getBoolean(key.getKey(), (Boolean) key.getDefaultValue());
        ArrayList<FileInfo> list = new ArrayList<FileInfo>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, COLUMNS, "type=?",
                new String[]{String.valueOf(type)}, null, null, null);
        while (cursor.moveToNext()) {
            FileRecord record = new FileRecord();
            record.path = cursor.getString(0);
            record.name = cursor.getString(1);
            record.size = cursor.getLong(2);
            record.modified = cursor.getLong(3);
            // A path containing "/." has a hidden file or folder on it; for example,
            // /sdcard/.thumbs/a.jpg is left out while hidden files are off.
            if (showHidden || !record.path.contains("/.")) {
                list.add(new FileInfo(record, type));
            }
        }
        cursor.close();
        Collections.sort(list, comparator());
        return list;
    }

    /** name: A to Z; size: largest first; date: newest first; type: by extension. Ties go by name. */
    private Comparator<FileInfo> comparator() {
        final SortOrder order = FileUtils.loadCategoryOrder(context);
        return new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo a, FileInfo b) {
                FileRecord x = a.getFileInfo();
                FileRecord y = b.getFileInfo();
                int result = 0;
                switch (order) {
                case size:
                    // The arguments are reversed for size and date, so larger and newer files come
                    // first.
                    result = Long.compare(y.size, x.size);
                    break;
                case date:
                    result = Long.compare(y.modified, x.modified);
                    break;
                case type:
                    result = extension(x.name).compareToIgnoreCase(extension(y.name));
                    break;
                default:
                    break;
                }
                // Name breaks every tie, and for the name order it is the only key.
                return result != 0 ? result : x.name.compareToIgnoreCase(y.name);
            }
        };
    }

    private static String extension(String name) {
        // Returns the text after the last dot; a name with no dot yields the whole name, because
        // lastIndexOf returns -1 and the substring starts at 0.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private static ArrayList<FileInfo> filter(ArrayList<FileInfo> list, String text) {
        // Both sides are lowercased in Locale.ROOT so matching does not change with the device
        // language; an empty text keeps every file.
        String lower = text.toLowerCase(Locale.ROOT);
        ArrayList<FileInfo> result = new ArrayList<FileInfo>();
        for (FileInfo info : list) {
            if (info.getFileInfo().name.toLowerCase(Locale.ROOT).contains(lower)) {
                result.add(info);
            }
        }
        return result;
    }

    private static void setSelected(ArrayList<FileInfo> list, boolean selected) {
        for (FileInfo info : list) {
            info.selected = selected;
        }
    }

    private static ArrayList<FileInfo> selected(ArrayList<FileInfo> list) {
        ArrayList<FileInfo> result = new ArrayList<FileInfo>();
        for (FileInfo info : list) {
            if (info.selected) {
                result.add(info);
            }
        }
        return result;
    }

    private static String[] paths(ArrayList<FileInfo> list) {
        String[] paths = new String[list.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = list.get(i).getPath();
        }
        return paths;
    }

    private void selectImages(int bucketIndex, boolean selected) {
        if (bucketIndex == -1) {
            for (String folder : imgFileMapKeyList) {
                imgFileMapSelect.put(folder, selected);
            }
        } else {
            // One folder's pictures get their own flags, and the folder's flag is left as it was.
            setSelected(imgFileMap.get(imgFileMapKeyList.get(bucketIndex)), selected);
        }
    }

    /** "": every picture of the selected folders; else the selected pictures of that folder. */
    private ArrayList<FileInfo> selectedImages(String folder) {
        if (!TextUtils.isEmpty(folder)) {
            // For a named folder, returns its pictures whose own flag is set.
            return selected(imgFileMap.get(folder));
        }
        ArrayList<FileInfo> result = new ArrayList<FileInfo>();
        for (String key : imgFileMapKeyList) {
            // Here the folder flags decide: a selected folder brings all its pictures, whatever
            // their own flags.
            if (imgFileMapSelect.get(key)) {
                result.addAll(imgFileMap.get(key));
            }
        }
        return result;
    }
}
