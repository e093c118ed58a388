/*
 * Runs the main screen, which switches between two states: the overview list of six categories
 * with their indexed sizes, or one CategoryView inflated into the content area. showOverview
 * releases any open category, restores the action bar and makes the frame the index's change
 * callback, so the sizes redraw whenever a scan or sync ends. openCategory hides the list and
 * gives the same index and handler to a new CategoryView. Back is offered to the open category
 * first, and only then does the frame return to the overview.
 */
package com.dq.easymanager;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.garralin.easyfilemanager.util.StorageUtils;
import cn.garralin.easyfiles.R;

import com.dq.easymanager.fragment.CategoryView;
import com.dq.easymanager.navigation.FileOperation;
import com.dq.easymanager.providers.FilelistManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The launcher: the category overview (each category's name and size), and the open category's
 * CategoryView in its place.
 */
public class FileManagerAppFrame extends Activity implements FilelistManager.ChangeStatusCb
{
    // Category types, in the overview's order, and their names
    private static final int[] CATEGORIES = {1001, 1002, 1003, 1004, 1005, 1006};
    /**
     * Parallel to CATEGORIES: entry i names CATEGORIES[i], and a tapped row's position indexes
     * both arrays, so the two must keep the same length and order.
     */
    private static final int[] CATEGORY_NAMES = {R.string.CategoryItemPic, R.string.CategoryItemMusic,
            R.string.CategoryItemVideo, R.string.CategoryItemApk, R.string.CategoryItemText, R.string.CategoryItemZip};

    // Handler message that returns to the category overview
    private static final int MSG_UPDATE_DIR = 3001;

    FilelistManager filelistManager;

    ViewGroup contentView;

    ListView categoryList;

    ViewGroup categoryRoot;

    CategoryView categoryView;

    /**
     * Created with the activity on the main thread, so messages are handled there; openCategory
     * passes it to the CategoryView, which can ask for the overview with MSG_UPDATE_DIR.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == MSG_UPDATE_DIR)
                showOverview();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_frame);
        contentView = (ViewGroup) findViewById(R.id.app_content);
        categoryList = (ListView) findViewById(R.id.app_category_list);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position equals the array index because FileListChanged builds its rows in
                // CATEGORIES order; for example, position 2 opens 1003.
                openCategory(CATEGORIES[position]);
            }
        });
        // getInstance queues the index scan when it makes a new instance; until that scan's sums
        // arrive, GetTypeSize reports 0 for every type.
        filelistManager = FilelistManager.getInstance(this);
        showOverview();
    }

    void showOverview()
    {
        // The category view is released before its root is removed; only openCategory sets
        // categoryRoot, so the root is removed only when a category is open.
        if (categoryView != null)
        {
            categoryView.release();
            categoryView = null;
            contentView.removeView(categoryRoot);
        }
        restoreActionBar();
        categoryList.setVisibility(View.VISIBLE);
        // The overview takes the index's change calls (the scan's end) while no category is open.
        filelistManager.startNormal(0, this);
        // Draws the sizes at once from whatever the index holds now, without waiting for a change
        // call.
        FileListChanged(0);
    }

    void openCategory(int category)
    {
        categoryList.setVisibility(View.GONE);
        categoryRoot = (ViewGroup) getLayoutInflater().inflate(R.layout.category_view, contentView, false);
        contentView.addView(categoryRoot);
        categoryView = new CategoryView(this, filelistManager, handler);
        categoryView.attachTo(categoryRoot, category);
    }

    /** Shows each category's size. */
    @Override
    public void FileListChanged(int status)
    {
        // Rebuilds the whole adapter on each call; each row maps "name" and "size" to the two text
        // views of the platform two-line item.
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < CATEGORIES.length; i++)
        {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("name", getString(CATEGORY_NAMES[i]));
            row.put("size", StorageUtils.formatSize(filelistManager.GetTypeSize(CATEGORIES[i])));
            rows.add(row);
        }
        categoryList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[] {"name", "size"}, new int[] {android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public void onBackPressed()
    {
        // With no category open, back leaves the activity; otherwise the category handles back
        // first, and the frame returns to the overview only when exitCurrentMode returns false.
        if (categoryView == null)
            super.onBackPressed();
        else if (!categoryView.exitCurrentMode())
            showOverview();
    }

    @Override
    protected void onDestroy()
    {
        if (categoryView != null)
            categoryView.release();
        super.onDestroy();
    }

    /** Hides (false) or shows again the frame's own action bar title. */
    public void setNavigationVisible(boolean visible)
    {
        getActionBar().setDisplayShowTitleEnabled(visible);
    }

    /** Puts back the frame's own action bar: the title, no custom view. */
    public void restoreActionBar()
    {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(null);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /** The view the search suggestions open under. */
    public View getSearchAnchorView()
    {
        return contentView;
    }

    /** Runs a file operation on paths; the only one is the paste of a copy or cut. */
    public void startFileOperation(Object caller, FileOperation.Mode mode, FileOperation.Action action, String[] paths)
    {
        // caller and mode are not used; FileOperation shows its own dialogs on this activity and
        // syncs the index when it finishes.
        new FileOperation(this, filelistManager, action, paths).start();
    }
}
