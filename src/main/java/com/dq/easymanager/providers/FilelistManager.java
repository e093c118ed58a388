package com.dq.easymanager.providers;

import android.content.Context;

import com.dq.easymanager.util.FileInfo;

import java.util.ArrayList;
import java.util.HashMap;

/** CONTRACT SKELETON: the FilelistManager helper replaces every body. */
public class FilelistManager {
    public interface ChangeStatusCb {
        void FileListChanged(int status);
    }

    public static FilelistManager getInstance(Context context) { return null; }
    public boolean isScaning() { return false; }
    public long GetTypeSize(int type) { return 0; }
    public long GetTotleSDSize() { return 0; }
    public void calculateMemoryInThread() { }
    public void startNormal(int category, ChangeStatusCb cb) { }
    public void startSelect(int category, ChangeStatusCb cb) { }
    public void startSearch(int category, ChangeStatusCb cb) { }
    public int GetWorkingFileCount() { return 0; }
    public FileInfo getCurrentFileInfo(int pos) { return null; }
    public String[] GetWorkListFileString() { return null; }
    public void ForceRefreshWorkingList() { }
    public void sortAllType() { }
    public void ClearWorkingStatus() { }
    public void SearchString(int category, String text) { }
    public void SearchStringImage(String folder, String text) { }
    public void SelectedAll() { }
    public void UnSelectedAll() { }
    public void SelectedAdd() { }
    public void SelectedDec() { }
    public int GetSelectedCount() { return 0; }
    public String[] GetSelectCurrentFileString() { return null; }
    public FileInfo[] GetSelectCurrentFileInfo() { return null; }
    public void refreshImageMap() { }
    public HashMap<String, ArrayList<FileInfo>> getImgFileMap() { return null; }
    public ArrayList<String> getImgFileMapKeyList() { return null; }
    public HashMap<String, Boolean> getImgFileMapSelect() { return null; }
    public void SelectedAllImage(int bucketIndex) { }
    public void UnSelectedAllImage(int bucketIndex) { }
    public String[] GetSelectCurrentFileStringImage(String folder) { return null; }
    public FileInfo[] GetSelectCurrentFileInfoImage(String folder) { return null; }
    public void syncDir(String path, boolean deleted, ChangeStatusCb cb) { }
    public void startRunSQL() { }
}
