/*
 * Replaces FileListAdapter's row source with its own rows list, which refreshData rebuilds from
 * FilelistManager's picture map. At the top level the rows are folders with summed sizes, inside a
 * folder they are its pictures, and in search they are filtered results. getRowId turns a search
 * result back into an index in the folder list or in the open folder, so bucketIndex and
 * bucketName must name the same folder.
 */
package com.dq.easymanager.fragment;

import android.app.Activity;

import com.dq.easymanager.model.FileRecord;
import com.dq.easymanager.providers.FilelistManager;
import com.dq.easymanager.util.FileInfo;
import com.dq.easymanager.util.FileInfoUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * The picture category in two levels: at bucket index -1 one row per picture folder (its size is
 * its pictures' total), inside a bucket that folder's pictures. Rows are kept until refreshData,
 * and a row's view id is its index in the folder list or in the open folder, as CategoryView reads
 * it.
 */
public class ImageGridAdapter extends FileListAdapter
{
    int bucketIndex = -1;

    String bucketName = "";

    ArrayList<FileInfo> rows = new ArrayList<FileInfo>();

    public ImageGridAdapter(Activity activity, FilelistManager fileManager, int category, IconCache.Loader imageLoader)
    {
        super(activity, fileManager, category, imageLoader);
    }

    public int getBucketIndex()
    {
        return bucketIndex;
    }

    public void setBucketIndex(int bucketIndex)
    {
        this.bucketIndex = bucketIndex;
    }

    public String getBucketName()
    {
        return bucketName;
    }

    public void setBucketName(String bucketName)
    {
        this.bucketName = bucketName;
    }

    public void refreshData()
    {
        rows = new ArrayList<FileInfo>();
        if (listState == LIST_SEARCH)
        {
            // Search results are the working list's pictures in the open folder (all of them when
            // none is open).
            for (int i = 0; i < fileManager.GetWorkingFileCount(); i++)
                if (bucketIndex == -1 || fileManager.getCurrentFileInfo(i).getParentPath().equals(bucketName))
                    rows.add(fileManager.getCurrentFileInfo(i));
        }
        else if (bucketIndex == -1)
        {
            // Folders follow getImgFileMapKeyList's order, so a row's index equals the folder's
            // place in that list.
            for (String folder : fileManager.getImgFileMapKeyList())
            {
                // Starts from a size-less record of the folder and adds each picture's size; for
                // example, pictures of 100, 200 and 50 bytes give 350.
                FileRecord record = FileInfoUtil.withoutSize(new File(folder));
                for (FileInfo picture : fileManager.getImgFileMap().get(folder))
                    record.size += picture.getFileInfo().size;
                FileInfo info = new FileInfo(record, category);
                // A folder row's selection comes from the folder select map, not from its
                // pictures' flags.
                info.selected = fileManager.getImgFileMapSelect().get(folder);
                rows.add(info);
            }
        }
        else
        {
            // Inside a folder the rows are the map's own FileInfo objects, so flipping selected on
            // a row changes the shared picture entry.
            rows.addAll(fileManager.getImgFileMap().get(bucketName));
        }
    }

    @Override
    int getFileCount()
    {
        return rows.size();
    }

    @Override
    FileInfo getFile(int index)
    {
        return rows.get(index);
    }

    @Override
    int getRowId(int index)
    {
        // A search result stands for its place in the open folder, or for its folder when none is
        // open (a tap then opens that folder).
        if (listState != LIST_SEARCH)
            return index;
        String path = rows.get(index).getPath();
        if (bucketIndex == -1)
            return fileManager.getImgFileMapKeyList().indexOf(new File(path).getParent());
        ArrayList<FileInfo> pictures = fileManager.getImgFileMap().get(bucketName);
        // A linear search finds the result's position among the open folder's pictures.
        int id = 0;
        while (!pictures.get(id).getPath().equals(path))
            id++;
        return id;
    }
}
