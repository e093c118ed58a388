/*
 * Feeds a list view from FilelistManager's working list: getFileCount and getFile read that list.
 * In LIST_ALL every position is shifted by one, which leaves position 0 for the search row; its
 * item is null and its id is SEARCH_ITEM_ID. getView draws either the search row or a file row
 * with its size and date; the file row's icon comes from the icon loader, falling back to the
 * category's type icon. ImageGridAdapter overrides getFileCount, getFile and getRowId so that its
 * own rows are used instead.
 */
package com.dq.easymanager.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.garralin.easyfiles.R;

import com.dq.easymanager.model.FileRecord;
import com.dq.easymanager.providers.FilelistManager;
import com.dq.easymanager.util.FileInfo;
import com.dq.easymanager.util.FileUtils;

import tornevik.widget.itemview.DrawableText2ItemView;

/**
 * Rows of one category's working list. A row's view id is its index in that list, which is what
 * CategoryView reads on a tap; in LIST_ALL a search row (id 999999) comes first.
 */
public class FileListAdapter extends BaseAdapter
{
    /**
     * Of these states, only LIST_ALL adds the search row and only LIST_SELECTED makes rows
     * checkable.
     */
    static final int LIST_PARENT = 1;
    static final int LIST_ALL = 2;
    static final int LIST_SEARCH = 3;
    static final int LIST_SELECTED = 4;

    static final int SEARCH_ITEM_ID = 999999;

    // Type icons, by category 1001 to 1006
    private static final int[] TYPE_ICONS = {R.drawable.ic_photo_normal, R.drawable.ic_music_normal,
            R.drawable.ic_video_normal, R.drawable.ic_apk_normal, R.drawable.ic_txt_normal, R.drawable.ic_zip_normal};

    Activity activity;

    FilelistManager fileManager;

    int category;

    IconCache.Loader imageLoader;

    int listState = LIST_PARENT;

    public FileListAdapter(Activity activity, FilelistManager fileManager, int category, IconCache.Loader imageLoader)
    {
        this.activity = activity;
        this.fileManager = fileManager;
        this.category = category;
        this.imageLoader = imageLoader;
    }

    public void setListState(int listState)
    {
        this.listState = listState;
    }

    public int getListState()
    {
        return listState;
    }

    int getFileCount()
    {
        return fileManager.GetWorkingFileCount();
    }

    FileInfo getFile(int index)
    {
        return fileManager.getCurrentFileInfo(index);
    }

    /** The view id of the row showing getFile(index). */
    int getRowId(int index)
    {
        return index;
    }

    @Override
    public int getCount()
    {
        // For example, 5 files in LIST_ALL give 6 rows, and the first of them is the search row.
        return getFileCount() + (listState == LIST_ALL ? 1 : 0);
    }

    @Override
    public Object getItem(int position)
    {
        int index = listState == LIST_ALL ? position - 1 : position;
        return index < 0 ? null : getFile(index);
    }

    @Override
    public long getItemId(int position)
    {
        int index = listState == LIST_ALL ? position - 1 : position;
        return index < 0 ? SEARCH_ITEM_ID : getRowId(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        DrawableText2ItemView view = convertView != null ? (DrawableText2ItemView) convertView
                : new DrawableText2ItemView(activity);
        // The id is set on every call, so a recycled view always carries the id of the row it now
        // shows.
        view.setId((int) getItemId(position));
        FileInfo info = (FileInfo) getItem(position);
        if (info == null)
        {
            view.setIcon(activity.getResources().getDrawable(android.R.drawable.ic_menu_search));
            view.setText(activity.getText(R.string.menu_search));
            view.setSubText("");
            // The search row is never checkable, whatever the state.
            view.setCheckable(false);
            return view;
        }
        FileRecord record = info.getFileInfo();
        Drawable icon = imageLoader.getDrawable(info.getPath());
        // A loaded icon takes precedence; the fallback index needs category to lie in 1001..1006,
        // so 1001 picks the first icon.
        view.setIcon(icon != null ? icon : activity.getResources().getDrawable(TYPE_ICONS[category - 1001]));
        view.setText(record.name);
        view.setSubText(FileUtils.formatSize(record.size) + "  " + FileUtils.formatDateTime(activity, record.modified));
        view.setCheckable(listState == LIST_SELECTED);
        // In select mode, unselected rows are drawn disabled and selected ones enabled; in every
        // other state all rows are enabled.
        view.setEnabled(listState != LIST_SELECTED || info.selected);
        return view;
    }
}
