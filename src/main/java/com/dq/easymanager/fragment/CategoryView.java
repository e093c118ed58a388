/*
 * Presents one file category (pictures, music, video, apk, text or zip) as a list on top of a
 * shared FilelistManager, and switches that screen between normal browsing, search and four
 * multi-select modes (copy, delete, cut, share). attachTo must run first: it picks the category,
 * makes the manager build its working list, and creates the adapter, crumbs and footer that every
 * later method reaches through rootView, listView and adapter. The mode field and the adapter's
 * list state together decide how clicks, footers and the empty view behave. The manager, the icon
 * loader and the file dialogs report back through the callback methods this class implements.
 * Those callbacks post their view updates to the handler, and release ends the session by
 * detaching the adapter.
 */
package com.dq.easymanager.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import cn.garralin.easyfiles.R;

import com.dq.easymanager.FileManagerAppFrame;
import com.dq.easymanager.model.FileRecord;
import com.dq.easymanager.navigation.FileOperation;
import com.dq.easymanager.navigation.FileSorter;
import com.dq.easymanager.providers.FilelistManager;
import com.dq.easymanager.settings.SettingsKey;
import com.dq.easymanager.settings.SettingsStore;
import com.dq.easymanager.ui.ImageViewPager;
import com.dq.easymanager.util.CrushDialog;
import com.dq.easymanager.util.DeleteTask;
import com.dq.easymanager.util.DensityUtil;
import com.dq.easymanager.util.DetailDialog;
import com.dq.easymanager.util.FileInfo;
import com.dq.easymanager.util.FileInfoUtil;
import com.dq.easymanager.util.FileUtils;
import com.dq.easymanager.util.RenameDialog;
import com.dq.easymanager.util.ScrollOverListView;

import tornevik.widget.ActionBar.ActionBarView;
import tornevik.widget.ActionSheet;
import tornevik.widget.FooterBar.FooterBarMenu;
import tornevik.widget.itemview.DrawableText2ItemView;

import java.io.File;
import java.io.InvalidClassException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Implements every callback interface that it passes on as a listener, so the icon loader, the
 * file list manager and the rename, delete and crush dialogs all report back to this one object.
 */
public class CategoryView implements IconCache.Loader.Callback, FilelistManager.ChangeStatusCb, CrushDialog.Callback, DeleteTask.Callback, RenameDialog.Callback
{
    // Category types
    private static final int CATEGORY_PICTURE = 1001;
    private static final int CATEGORY_MUSIC = 1002;
    private static final int CATEGORY_VIDEO = 1003;
    private static final int CATEGORY_APK = 1004;
    private static final int CATEGORY_TEXT = 1005;
    private static final int CATEGORY_ZIP = 1006;

    // View modes
    private static final int MODE_NORMAL = 1;
    /**
     * Long presses accept this mode, but no method shown here ever assigns it to mode.
     */
    private static final int MODE_IMAGE_BROWSE = 2;
    private static final int MODE_SEARCH = 3;
    private static final int MODE_COPY = 5;
    private static final int MODE_DELETE = 6;
    private static final int MODE_CUT = 7;
    private static final int MODE_SHARE = 8;

    // Adapter list states
    private static final int LIST_PARENT = 1;
    /**
     * The adapter starts each session in LIST_PARENT; a pull-down on the list moves it to
     * LIST_ALL, and leaving search puts it back to LIST_PARENT.
     */
    private static final int LIST_ALL = 2;
    private static final int LIST_SEARCH = 3;
    private static final int LIST_SELECTED = 4;

    // Footer menu item ids
    private static final int MENU_DELETE = 2002;
    private static final int MENU_SHARE = 2003;
    private static final int MENU_SORT = 2004;
    private static final int MENU_COPY = 2005;
    private static final int MENU_CUT = 2008;
    private static final int MENU_HIDE = 2009;
    private static final int MENU_NEW = 2010;
    private static final int MENU_SEARCH = 2015;

    // Selection footer item ids
    private static final int SELECT_CANCEL = 2101;
    /**
     * These ids serve both as footer item ids and as the values selectionActionId returns for the
     * matching MODE_ constant, so each pair must stay in step.
     */
    private static final int SELECT_COPY = 2102;
    private static final int SELECT_DELETE = 2103;
    private static final int SELECT_CUT = 2104;
    private static final int SELECT_SHARE = 2105;

    // Id of the list item that opens the search
    private static final int SEARCH_ITEM_ID = 999999;

    // Handler message that returns to the category overview
    private static final int MSG_UPDATE_DIR = 3001;

    /**
     * Set by attachTo; the crumb bar, footer container and empty view are all found inside it, so
     * methods that touch them must not run before attachTo.
     */
    ViewGroup rootView;

    LinearLayout crumbContainer;

    tornevik.widget.searchview.SearchView searchView;

    ScrollOverListView listView;

    /**
     * A FileListAdapter for most categories and an ImageGridAdapter for pictures. Wherever the
     * data changes, an ImageGridAdapter is sent refreshData before notifyDataSetChanged; a
     * FileListAdapter only gets the notify.
     */
    FileListAdapter adapter;

    TextView emptyView;

    FooterBarMenu footerMenu;

    FooterBarMenu selectFooterMenu;

    /**
     * Always this object. The dialogs get it so that rename, delete and crush results return to
     * Resultcb, FileDeleteResultcb and FileCrushResultcb.
     */
    CategoryView resultListener;

    FilelistManager fileManager;

    Activity activity;

    /**
     * Callback work is posted to this handler so that it touches views on the handler's thread.
     * The root crumb also sends it MSG_UPDATE_DIR.
     */
    Handler handler;

    int category;

    /**
     * One of the MODE_ constants. Normal browsing is MODE_NORMAL, search is MODE_SEARCH, and
     * startCopy, startDelete, startCut and startShare set the four selection modes before the
     * select bar is built.
     */
    int mode;

    /**
     * Holds the last query typed, so that updateEmptyView can run the same filter again while
     * search mode lasts.
     */
    String searchText = "";

    IconCache.Loader imageLoader;

    /**
     * The index last picked in the sort sheet. It is turned into a sort order with
     * FileUtils.intToOrder and saved.
     */
    int sortMode;

    /**
     * Created only by enterSelectMode; until then it is null, which is why setSelectAllChecked
     * checks for null.
     */
    private CheckBox selectAllBox;

    /**
     * True between a touch-down and a touch-up on the list. While it is true,
     * IconCacheChangeNotify skips the adapter refresh so the rows don't redraw during a drag.
     */
    boolean scrolling = false;

    /**
     * Found by reflection in attachTo and null if that lookup threw. loadDrawable calls it inside
     * try blocks, so a null method or a failed call only logs and leaves the bitmap null.
     */
    Method thumbnailMethod;

    ScrollOverListView.OnScrollOverListener scrollListener = new ScrollOverListView.OnScrollOverListener()
    {

        @Override
        public boolean onBottomPullUp(MotionEvent event, int delta)
        {
            return false;
        }

        @Override
        public boolean onMotionMove(MotionEvent event, int delta)
        {
            return false;
        }

        @Override
        public boolean onMotionDown(MotionEvent event)
        {
            // The pull callbacks return false, so the list keeps its own scrolling; this callback
            // and onMotionUp only track the touch state.
            scrolling = true;
            return false;
        }

        @Override
        public boolean onMotionUp(MotionEvent event)
        {
            scrolling = false;
            return false;
        }

        @Override
        public boolean onTopPullDown(MotionEvent event, int delta)
        {
            // Only a pull of more than 20 (in the list's delta units) counts. Once the state has
            // left LIST_PARENT, further pulls change nothing, so the list expands just once per
            // session.
            if (delta > 20)
            {
                if (adapter.getListState() == LIST_PARENT)
                {
                    adapter.setListState(LIST_ALL);
                    if (adapter instanceof ImageGridAdapter) {
                        ((ImageGridAdapter) adapter).refreshData();
                    }
                    adapter.notifyDataSetChanged();
                    listView.setSelection(0);  //reset scroolbar location
                }
            }
            return false;
        }
    };
    /**
     * Sends a tap to one of three paths based on mode: open the item and leave search, toggle its
     * selection, or open it.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Log.v("CategorySubtypeView", "onItemClick");
            
            // Each row's view id is used as the index into the manager's list, not the adapter
            // position. Adapters must set ids that way, or use SEARCH_ITEM_ID.
            if (mode == MODE_SEARCH && searchView != null)
            {
                // The item is looked up while the search working list is still active;
                // exitSearchMode then calls startNormal, which switches the manager back to the
                // full category.
                onItemClicked(view, view.getId());
                searchView.clearFocus();
                exitSearchMode();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is toggled only if the input method is active, so a tap with no
                // keyboard shown does not bring one up.
                if (imm.isActive())
                {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            else
            {
            	// In the four selection modes a tap only marks or unmarks the row; nothing is
            	// opened.
            	if ((mode == MODE_COPY) || (mode == MODE_DELETE) || (mode == MODE_CUT) || (mode == MODE_SHARE)) {
            		toggleSelection(view, view.getId());
            	}
            	else 
            	{
            		onItemClicked(view, view.getId());
            	}
            }

        }
    };
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener()
    {

        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            Log.v("CategorySubtypeView", "onItemLongClick");
            // The search entry row consumes the long press and shows no menu.
            if (view.getId() == SEARCH_ITEM_ID)
            {
                return true;
            }
            // Selection modes swallow long presses without a menu. Returning true in every case
            // keeps a normal click from firing after the long press.
            if ((mode == MODE_NORMAL) || (mode == MODE_IMAGE_BROWSE) || (mode == MODE_SEARCH))
            {
                showLongPressMenu(view.getId());
            }
            return true;
        }

    };

    /**
     * Runs a new filter on each keystroke. The result lives in the manager's working list, and the
     * adapter then redraws from it.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener()
    {

        public boolean onQueryTextChange(String newText)
        {
            searchText = newText;
            
            // Non-picture categories filter the whole category. Pictures filter only within the
            // bucket the grid has open, by bucket name. A picture screen whose adapter is not an
            // ImageGridAdapter applies no filter.
            if (category != CATEGORY_PICTURE) {
                fileManager.SearchString(category, newText);
            }
            else if (adapter instanceof ImageGridAdapter){
            	fileManager.SearchStringImage((((ImageGridAdapter)adapter).getBucketName()), newText);
            }
            
            if (adapter instanceof ImageGridAdapter) {
            	((ImageGridAdapter)adapter).refreshData();
            }
            adapter.notifyDataSetChanged();
            updateEmptyView();

            // Returning false leaves the SearchView's own handling of the event in place.
            return false;
        }

        public boolean onQueryTextSubmit(String query)
        {
            // Submit always filters by category with SearchString, even for pictures, and then
            // drops focus so the keyboard can close.
            fileManager.SearchString(category, query);
            if (adapter instanceof ImageGridAdapter) {
            	((ImageGridAdapter)adapter).refreshData();
            }
            adapter.notifyDataSetChanged();
            updateEmptyView();
            searchView.clearFocus();
            return false;
        }
    };

    /**
     * Handles the normal footer. Copy, cut, delete and share each switch into their selection
     * mode, and sort opens a sheet anchored to the tapped item.
     */
    FooterBarMenu.OnFooterItemClickListener footerClickListener = new FooterBarMenu.OnFooterItemClickListener()
    {

        @Override
        public void onFooterItemClick(View view, int itemId)
        {
            Log.v("CategorySubtypeView", "Click FooterBarMenu Item. Id = " + itemId);
            switch (itemId)
            {
            case MENU_NEW:
                FileUtils.onEvent("OnClick_New");
                break;
            case MENU_COPY:
                FileUtils.onEvent("OnClick_Copy");
                startCopy();

                break;
            case MENU_CUT:
                FileUtils.onEvent("OnClick_Cut");
                startCut();

                break;
            case MENU_DELETE:
                FileUtils.onEvent("OnClick_Delete");
                startDelete();

                break;
            case MENU_SORT:
                FileUtils.onEvent("OnClick_Sort");
                showSortSheet(view);
                
                break;
            case MENU_HIDE:
                FileUtils.onEvent("OnClick_Hide");
                
                SettingsStore.getPreferences();
                SettingsKey key = SettingsKey.SETTINGS_SHOW_HIDDEN;
                // Reads the stored show-hidden flag, falling back to the key's default, and flips
                // it. A stored true becomes false, and the reverse.
                boolean showHidden = ! SettingsStore.getPreferences().getBoolean(key.getKey(), (Boolean) key.getDefaultValue());
                try {
					SettingsStore.setValue(SettingsKey.SETTINGS_SHOW_HIDDEN, showHidden, false);
				} catch (InvalidClassException e) {
					e.printStackTrace();
				}
				
				// Makes the manager rebuild the normal working list with startNormal and redraws
				// the footer, so the list is built again after the setting changes.
				exitSearchMode();
                
        		break;
            case MENU_SEARCH:
                enterSearchMode();
                break;
            case MENU_SHARE:
                FileUtils.onEvent("OnClick_Share");
                startShare();
                break;

            }
        }
    };

    /**
     * Runs the action chosen in selection mode. Each branch first collects the marked items and
     * returns, leaving selection mode open, if there are none.
     */
    FooterBarMenu.OnFooterItemClickListener selectionClickListener = new FooterBarMenu.OnFooterItemClickListener()
    {

        @Override
        public void onFooterItemClick(View view, int itemId)
        {
            String[] choice = null;
            switch (itemId)
            {
            case SELECT_COPY:
            	// Pictures need the grid's bucket name to find their selection, so a picture
            	// screen without an ImageGridAdapter returns at once.
            	if (category != CATEGORY_PICTURE)
				{
					choice = fileManager.GetSelectCurrentFileString();
					if (choice.length < 1)
						return;
				}
				else 
				{
					if (adapter instanceof ImageGridAdapter)
						choice = fileManager.GetSelectCurrentFileStringImage(((ImageGridAdapter)adapter).getBucketName());
					else
						return;
					if (choice.length < 1)
						return;
				}
				// Selection mode is left before the frame starts its paste flow, so the copied
				// paths are fixed before the list goes back to normal.
				exitCurrentMode();
				((FileManagerAppFrame)activity).startFileOperation(null, FileOperation.Mode.paste, FileOperation.Action.copy, choice);
                break;
            case SELECT_DELETE:
            	
            	if (category != CATEGORY_PICTURE)
				{
					// The delete dialog gets resultListener, so the number of deleted files
					// returns through FileDeleteResultcb, which syncs the directory.
					FileInfo[] selectedFileList = fileManager.GetSelectCurrentFileInfo();
					if (selectedFileList.length < 1)
						return;
					exitCurrentMode();
					DeleteTask dialog = new DeleteTask(activity, selectedFileList);
					dialog.show(resultListener);
				}
				else 
				{
					if (adapter instanceof ImageGridAdapter)
					{
						FileInfo[] selectedFileList = fileManager.GetSelectCurrentFileInfoImage(((ImageGridAdapter)adapter).getBucketName());
						if (selectedFileList.length < 1)
							return;
						exitCurrentMode();
						DeleteTask dialog = new DeleteTask(activity, selectedFileList);
						dialog.show(resultListener);
					}
					else 
					{
						return;
					}
				}
                break;
            case SELECT_CANCEL:
                exitCurrentMode();
                break;
            case SELECT_CUT:
            	if (category != CATEGORY_PICTURE)
				{
					choice = fileManager.GetSelectCurrentFileString();
					if (choice.length < 1)
						return;
				}
				else 
				{
					if (adapter instanceof ImageGridAdapter)
						choice = fileManager.GetSelectCurrentFileStringImage(((ImageGridAdapter)adapter).getBucketName());
					else
						return;
					if (choice.length < 1)
						return;
				}
				exitCurrentMode();
				((FileManagerAppFrame)activity).startFileOperation(null, FileOperation.Mode.paste, FileOperation.Action.cut, choice);
                break;
            case SELECT_SHARE:
            	// Shares the selected FileInfo items straight from here, since no dialog or result
            	// callback is involved.
            	FileInfo [] selectedFileList = null;
            	if (category != CATEGORY_PICTURE)
				{
		            selectedFileList = fileManager.GetSelectCurrentFileInfo();
					if (selectedFileList.length < 1)
						return;
				}
				else 
				{
					if (adapter instanceof ImageGridAdapter)
					{
						selectedFileList = fileManager.GetSelectCurrentFileInfoImage(((ImageGridAdapter)adapter).getBucketName());
						if (selectedFileList.length < 1)
							return;
					}
					else 
					{
						return;
					}
				}
				exitCurrentMode();
				FileUtils.shareFileItems(activity, selectedFileList);
                break;

            }
        }

    };

    View.OnClickListener selectAllClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            CheckBox checkBox = (CheckBox) view;
            if (checkBox.isChecked())
            {
                checkBox.setChecked(true);
                fileManager.SelectedAll();
            }
            else
            {
                checkBox.setChecked(false);
                fileManager.UnSelectedAll();
            }

            if (adapter != null)
            {
            	if (adapter instanceof ImageGridAdapter) {
					((ImageGridAdapter)adapter).refreshData();
				}
                adapter.notifyDataSetChanged();
            }
            updateSelectionTitle();
            FileUtils.onEvent("OnClick_Delete_All");
        }
    };

    /**
     * Creates the icon loader with this object as its callback, so the loader asks loadDrawable
     * for each image and reports through IconCacheChangeNotify.
     */
    public CategoryView(Activity activity, FilelistManager fileManager, Handler handler)
    {
        this.activity = activity;
        this.fileManager = fileManager;
        this.resultListener = this;
        this.handler = handler;
        this.imageLoader = new IconCache.Loader(this.activity,null,this);
    }
    
    /**
     * Does nothing until enterSelectMode has created the check box.
     */
    private void setSelectAllChecked(boolean checked) {
        if (selectAllBox != null) {
            selectAllBox.setChecked(checked);
        }
    }
    
    /**
     * Uses the window's token, as no view may have focus once the search field has cleared it.
     */
    private void hideKeyboard() {
    	InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
    
    /**
     * File list change callback
     */
	@Override
	public void FileListChanged(int status) {
		// Rebuilds the image map and the working list, then reloads icons for the rows now on
		// screen, redraws the list and updates the empty view. It also puts the footer menu in
		// place, which replaces the scanning notice setupFooter shows while a scan runs.
		handler.post(new Runnable()
		{
		    @Override
			public void run() 
		    {
		        fileManager.refreshImageMap();
		        fileManager.ForceRefreshWorkingList();
		        // Uses the first and last visible positions, so only icons for rows on screen are
		        // queued.
		        imageLoader.load(fileManager.GetWorkListFileString(), listView.getFirstVisiblePosition(), listView.getLastVisiblePosition());
		        if (adapter != null) 
		        {
		            if (adapter instanceof ImageGridAdapter) {
		            	((ImageGridAdapter)adapter).refreshData();
		            }
		            adapter.notifyDataSetChanged();
		        }
		        updateEmptyView();
		        
                footerMenu.setOnFooterItemClick(footerClickListener);
                LinearLayout footerContainer = (LinearLayout) rootView.findViewById(R.id.footbar_menu_id);
                footerContainer.removeAllViews();
                footerContainer.addView(footerMenu);
                refreshFooter();
		    }
		});
	}
	
	/**
	 * Icon cache callback
	 */
	@Override
	public int IconCacheChangeNotify(int status) 
	{
		Log.v("CategorySubtypeView", "IconCacheChangeNotify status:"+status);
		// Posts the refresh instead of running it here, and always returns 0.
		handler.post(new Runnable()
		{
		    @Override
			public void run() 
		    {
		        // Rows are not redrawn while a finger is on the list; the empty view is still
		        // updated.
		        if (adapter != null && !scrolling)
		        {
		            if (adapter instanceof ImageGridAdapter) {
		            	((ImageGridAdapter)adapter).refreshData();
		            }
		            adapter.notifyDataSetChanged();
		        }
		        updateEmptyView();
		    }
		});
		
		return 0;
	}
	
	/**
	 * resultCb callback
	 */
	@Override
	public int Resultcb(int resultCode, String path) {
		// Handles the result of a dialog shown with resultListener, such as rename. A result code
		// of 0 makes the manager sync the folder holding the changed path, so the list shows the
		// new name.
		Log.v("CategorySubtypeView", "Resultcb Res:" + resultCode);
		Log.v("CategorySubtypeView", "Resultcb r:" + path);
		if (category == CATEGORY_PICTURE) {
			// Picture category assumes the adapter is an ImageGridAdapter. At the bucket overview
			// (index -1) the path is a renamed folder, and its parent is synced, which holds the
			// old name too. Otherwise the file name is cut off to get its folder.
			if (((ImageGridAdapter)adapter).getBucketIndex() == -1) {
				// For example, a renamed folder "/sdcard/DCIM/Camera" gives "/sdcard/DCIM", so the
				// parent that lists the folder is synced.
				path = new File(path).getParent();
			}
			else {
				path = path.substring(0,(path.lastIndexOf(File.separator)));		
			}
		}
		else
			path = path.substring(0,(path.lastIndexOf(File.separator)));
		Log.v("CategorySubtypeView", "Resultcb path:" + path);
        if (resultCode == 0)
        {
            fileManager.syncDir(path,false,null);
        }
		return 0;
	}

	/**
	 * attachTo
	 * @param rootView the view holding the category list
	 * @param category the category type
	 * @return 0
	 */
	public int attachTo(ViewGroup rootView, int category)
    {
        this.rootView = rootView;
        this.category = category;
        // The manager must build the category's working list first, because preloadThumbnails and
        // the adapter both read from it.
        fileManager.startNormal(this.category, this);
        listView = (ScrollOverListView)this.rootView.findViewById(R.id.subtypes_listView_id);
        // Queues thumbnails for positions 0 to 9 before the list has laid out, since no visible
        // range exists yet.
        preloadThumbnails();
        if (this.category != CATEGORY_PICTURE)
        {
            adapter = new FileListAdapter(activity, fileManager, category, imageLoader);
        }
        else
        {
            adapter = new ImageGridAdapter(activity, fileManager, category, imageLoader);
            ((ImageGridAdapter)adapter).refreshData();
        }
        listView.setAdapter(adapter);
        // Each session starts in the parent list state; a long enough pull-down later switches it
        // to LIST_ALL.
        adapter.setListState(LIST_PARENT);
        setupCrumbs();
        // mode is set and emptyView is found before updateEmptyView runs, since that method
        // branches on mode and writes to emptyView.
        mode = MODE_NORMAL;
        emptyView = (TextView) this.rootView.findViewById(R.id.subtypes_no_item_id);
        updateEmptyView();
        setupFooter();
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setOnScrollOverListener(scrollListener);
        listView.setTopPosition(0);
        // Both scroll callbacks are empty, so this listener takes no action on scrolling.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() 
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) 
            {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount)  
            {
            }
        });
        
        //use reflect method to get ThumbnailUtils createImageThumbnail method
        try
        {
            // Looks up the two-argument createImageThumbnail(String, int) by reflection. If the
            // lookup fails, only a log line is written and loadDrawable's thumbnail calls fail
            // inside their try blocks.
            thumbnailMethod = ThumbnailUtils.class.getMethod("createImageThumbnail", String.class, int.class);
        }
        catch (Exception e)
        {
            Log.v("CategorySubtypeView", "fail to get ThumbnaiUtils method.");
        } 
        return 0;
    }
	
	/**
	 * loadDrawable
	 * @param path
	 * @return
	 */
	@Override
	public Drawable loadDrawable(String path)
	{
		Drawable d = null;

		/* Return null if file is gone */
		File f = new File(path);
		if (!f.exists())
		{
			return d;
		}

		/* Check file type */
		String ext = path.substring(path.lastIndexOf("."));
		// For example, "IMG_1.JPG" gives ".JPG", which matches ".jpg". The saved thumbnail that
		// getThumbnailPath names is tried first; a thumbnail is made from the image itself if
		// there is none or it will not decode.
		if ((ext.equalsIgnoreCase(".jpg")) || (ext.equalsIgnoreCase(".png")) || (ext.equalsIgnoreCase(".gif")) || (ext.equalsIgnoreCase(".jpeg")))
		{
			Bitmap bImage = null;
			String thumbPath = IconCache.Loader.getThumbnailPath(activity, path);
			if (thumbPath == null)
			{
				try {
					bImage = (Bitmap) thumbnailMethod.invoke(null, path, MediaStore.Images.Thumbnails.MINI_KIND);
				} catch (Exception e) {
					Log.v("CategorySubtypeView", "createImageThumbnail failed");
				}
			}
			else
				bImage = BitmapFactory.decodeFile(thumbPath);
			if (bImage == null) {
				try {
					bImage = (Bitmap) thumbnailMethod.invoke(null, path, MediaStore.Images.Thumbnails.MINI_KIND);
				} catch (Exception e) {
					Log.v("CategorySubtypeView", "createImageThumbnail failed");
				}
			}
			// The bitmap is scaled to the list width, and a drawable is made only if scaling
			// returned a bitmap, so a failed decode gives null.
			Bitmap scaled = FileUtils.scaleToListWidth(activity, bImage);
			if (scaled != null)
			{
				d = new BitmapDrawable(activity.getResources(), scaled);
			}
		}
		else if (ext.equalsIgnoreCase(".bmp"))
		{
			// BMP files have no thumbnail step, so the whole file is decoded and then scaled.
			Bitmap bImage = BitmapFactory.decodeFile(path);
			Bitmap scaled = FileUtils.scaleToListWidth(activity, bImage);
			if (scaled != null)
			{
				d = new BitmapDrawable(activity.getResources(), scaled);
			}
		}
		else if ((ext.equalsIgnoreCase(".3gp")) || (ext.equalsIgnoreCase(".mp4")))
		{
			Bitmap bImage = null;
			String thumbPath = IconCache.Loader.getThumbnailPath(activity, path);
			if (thumbPath == null)
				bImage = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
			else
				bImage = BitmapFactory.decodeFile(thumbPath);
			if (bImage == null)
				bImage = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
			Bitmap scaled = FileUtils.scaleToListWidth(activity, bImage);
			if (scaled != null)
			{
				d = new BitmapDrawable(activity.getResources(), scaled);
			}
		}
		else if ((ext.equalsIgnoreCase(".apk")))
		{
			// The APK icon is returned as FileUtils gives it, without the list-width scaling.
			return FileUtils.loadApkIcon(path, activity);
		}
		return d;
	}
	/**
     * setupFooter
    */
    void setupFooter()
    {
        footerMenu = new FooterBarMenu(activity);
        if (footerMenu != null)
        {
            // During a scan the footer shows a centred notice instead of the menu. FileListChanged
            // puts the menu in place once the manager reports a change.
            if (fileManager.isScanning())
            {
                TextView textView = new TextView(activity);
                textView.setText(R.string.ali_scan_file);
                textView.setTextSize(16);
                textView.setGravity(Gravity.CENTER);
                LinearLayout footerContainer = (LinearLayout) rootView.findViewById(R.id.footbar_menu_id);
                footerContainer.removeAllViews();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                footerContainer.addView(textView, layoutParams);
            }
            else
            {
                footerMenu.setOnFooterItemClick(footerClickListener);
                LinearLayout footerContainer = (LinearLayout) rootView.findViewById(R.id.footbar_menu_id);
                footerContainer.removeAllViews();
                footerContainer.addView(footerMenu);
                refreshFooter();
            }
            Log.v("CategorySubtypeView", "mFooterBarMenu:" + footerMenu);
        }
    }
    /**
     * Builds the one-button footer for a selection mode, reusing one selectFooterMenu across
     * sessions. The button starts disabled with the disabled text colour; toggleSelection and
     * updateSelectionTitle enable it once something is marked.
     */
    void showSelectionFooter(int menuId, int textId, FooterBarMenu.OnFooterItemClickListener listener)
    {
        clearFooters();
        if (selectFooterMenu == null)
            selectFooterMenu = new FooterBarMenu(activity);

        LinearLayout footerContainer = (LinearLayout) rootView.findViewById(R.id.footbar_menu_id);

        // clearFooters left the container invisible and empty, so it is shown again and refilled
        // here.
        footerContainer.setVisibility(View.VISIBLE);
        footerContainer.addView(selectFooterMenu);
        selectFooterMenu.setOnFooterItemClick(listener);
        CharSequence itemText = activity.getResources().getText(textId);
        switch (menuId)
        {
        case SELECT_COPY:
            selectFooterMenu.addItem(menuId, itemText, activity.getResources().getDrawable(R.drawable.copy_menu));
            break;
        case SELECT_DELETE:
            selectFooterMenu.addItem(menuId, itemText, activity.getResources().getDrawable(R.drawable.delete_menu));
            break;
        case SELECT_CUT:
            selectFooterMenu.addItem(menuId, itemText, activity.getResources().getDrawable(R.drawable.cut_menu));
            break;
        case SELECT_SHARE:
        	selectFooterMenu.addItem(menuId, itemText, activity.getResources().getDrawable(R.drawable.share_menu));
        	break;
        }
        selectFooterMenu.setItemTextColor(menuId, activity.getResources().getColor(R.color.button_text_color_ok_disable));
        selectFooterMenu.setItemEnabled(menuId, false);
        selectFooterMenu.showItems();
        selectFooterMenu.setClickable(false);
    }
    
    void showSortSheet(View view)
    {
    	// The saved category order sets which choice the sheet marks as checked.
    	FileSorter.SortOrder currentSortOrder = FileUtils.loadCategoryOrder(activity);
        
        final ActionSheet sortSheet = new ActionSheet(activity);
        
        sortSheet.setSheetTitle(activity.getResources().getString(R.string.actions_menu_Sort));
        sortSheet.setSingleChoiceItems(activity.getResources().getStringArray(R.array.filemanager_sort_mode), 
        		FileUtils.orderToInt(currentSortOrder), 
        		new ActionSheet.OnItemClickListener() 
        		{
					@Override
					public void onItemClick(int which) 
					{
                		// Saves the new order, sorts, reloads icons for the visible rows and
                		// redraws. Only then is the choice logged, so a choice above 3 still sorts
                		// but records no event.
                		try 
                		{
                	        String logKey = "";
							sortMode = which;
							FileUtils.saveCategoryOrder(activity, FileUtils.intToOrder(sortMode));
                    		fileManager.sortAllType();
                    		imageLoader.load(fileManager.GetWorkListFileString(), listView.getFirstVisiblePosition(),
                                    listView.getLastVisiblePosition());
                   		 
                    		if (adapter instanceof ImageGridAdapter) 
                    		{
                    			((ImageGridAdapter)adapter).refreshData();
                    		}
                    		adapter.notifyDataSetChanged();
                    		updateEmptyView();
                        
                    		switch (which)
                				{
                				case 0:
                					logKey = "OnClick_Sort_name";
                					break;
                				case 1:
                					logKey = "OnClick_Sort_size";
                					break;
                				case 2:
                					logKey = "OnClick_Sort_date";
                					break;
                				case 3:
                					logKey = "OnClick_Sort_type";
                					break;
                				default:
                					return;
                				}
                    		FileUtils.onEvent(logKey);
                		} 
                		catch (Exception ex) 
                		{
                			Log.e("CategorySubtypeView", "Error applying navigation option", ex);
                		} 
					}

					@Override
					public void onDismiss(ActionSheet actionsheet) 
					{
					}
        		}
                );
        sortSheet.show(view);
    }
    /**
     * pos is the row's view id. For pictures, bucket index -1 means the folder overview: a tap
     * there opens that folder in the grid, for example id 2 selects key list entry 2. Inside a
     * folder, a tap opens the image from the map entry for the bucket name.
     */
    void onItemClicked(View view, int pos)
    {
    	if (pos == SEARCH_ITEM_ID) {
    		enterSearchMode();
        	return;
        }
    	if (category != CATEGORY_PICTURE){
    		FileInfo info = fileManager.getCurrentFileInfo(pos);    
    		ImageViewPager.Launcher.open(activity, info.getFileInfo(), false, null, null);		
    	} else if (adapter instanceof ImageGridAdapter) {
    			if (((ImageGridAdapter)adapter).getBucketIndex() == -1) {
    				((ImageGridAdapter)adapter).setBucketIndex(pos);
    				((ImageGridAdapter)adapter).setBucketName(fileManager.getImgFileMapKeyList().get(pos));
    				((ImageGridAdapter)adapter).refreshData();
    	            adapter.notifyDataSetChanged();
    			}
    			else {
    				String bucketName = ((ImageGridAdapter)adapter).getBucketName();
    				FileInfo info = fileManager.getImgFileMap().get(bucketName).get(pos);
    				ImageViewPager.Launcher.open(activity, info.getFileInfo(), false, null, null);
    			}
    	}
    }
	@Override
	public int FileDeleteResultcb(int resultCode, String path) {
		Log.v("CategorySubtypeView", "FileDeleteResultcb path:" + path);
		Log.v("CategorySubtypeView", "FileDeleteResultcb count:" + resultCode);
        if (resultCode > 0)
        {
            fileManager.startRunSQL();
            fileManager.syncDir(path,true,null);
            MediaScannerConnection.scanFile(activity, new String[]
            {
                path
            }, null, null);
        }
		return 0;
	}
	
    /**
     * Empties both footer menus and the container and leaves it INVISIBLE, so it keeps its space.
     * Each caller then adds back the footer it wants.
     */
    void clearFooters()
    {
        if (footerMenu != null)
        {
            footerMenu.removeAllItems();
        }

        if (selectFooterMenu != null)
        {
            selectFooterMenu.removeAllItems();
        }

        LinearLayout footerContainer = (LinearLayout) rootView.findViewById(R.id.footbar_menu_id);
        footerContainer.setVisibility(View.INVISIBLE);
        footerContainer.removeAllViews();
    }	
	/**
	 * position is the row's view id, as in onItemClicked. Menu entries are found by comparing the
	 * tapped label, ignoring case, with string resources, so the array's labels must equal those
	 * strings; an entry that matches none returns without logging an event.
	 */
	void showLongPressMenu(final int position)
    {
		if( this.category != CATEGORY_PICTURE ){
			// Builds a one-element array because the crush, delete and share calls take arrays;
			// copy and cut take the one-element path array built next.
			final FileInfo[] infos = new FileInfo[1];
	        infos[0] = fileManager.getCurrentFileInfo(position);
	        
	        String[] pathStrings = new String[1];
	        pathStrings[0] = fileManager.getCurrentFileInfo(position).getPath();
	        final FileInfo info = fileManager.getCurrentFileInfo(position);
	        
	        final String[] finalPathStrings = pathStrings;
	        
	        ActionSheet longPressSheet = new ActionSheet(activity);
	        String[] itemsStrings = activity.getResources().getStringArray(R.array.Category_longpress_item);
	        Boolean[] enableBoolean = new Boolean[itemsStrings.length];
	        for (int i = 0; i < itemsStrings.length; i++)
	        {
	            enableBoolean[i] = true;
	        }
	        longPressSheet.setItems(Arrays.asList(itemsStrings), null, Arrays.asList(enableBoolean),
	                new ActionSheet.OnEnabledItemClickListener()
	                {
	                    @Override
	                    public void onItemClick(int which)
	                    {
	                        String eventKey = "";
	                        String[] items = activity.getResources().getStringArray(R.array.Category_longpress_item);
	                        
	                        if (items[which].equalsIgnoreCase(activity.getResources().getString(R.string.actions_menu_rename)))
	                        {
	                            RenameDialog dialog;
	                            
	                            dialog = new RenameDialog(activity, R.string.dialog_title_rename, info);
	                            dialog.show(resultListener);
	                            eventKey = "LongPress_Rename";
	                        }
	                        else if (items[which].equalsIgnoreCase(activity.getResources().getString(R.string.actions_menu_Detail)))
	                        {
	                        	final DetailDialog dialog = new DetailDialog(activity,R.string.actions_menu_Detail,info);
								dialog.show(null);
	                        	eventKey = "LongPress_Detail";
	                        }
	                        else if (items[which].equalsIgnoreCase(activity.getResources().getString(R.string.actions_menu_Crush)))
	                        {
	                        	final CrushDialog dialog = new CrushDialog(activity,infos);
								dialog.show(resultListener);
	                        	eventKey = "LongPress_Crush";
	                        }
	                        else if (items[which].equalsIgnoreCase(activity.getResources().getString(R.string.actions_menu_Delete)))
	                        {
	                        	final DeleteTask dialog = new DeleteTask(activity,infos);
								dialog.show(resultListener);
	                        	eventKey = "LongPress_Delete";
	                        }
	                        else if (items[which].equalsIgnoreCase(activity.getResources().getString(R.string.actions_menu_Share)))
	                        {
	                            FileUtils.shareFileItems(activity, infos);
	                        	eventKey = "LongPress_Share";
	                        }
	                        else if (items[which].equalsIgnoreCase(activity.getResources().getString(R.string.actions_menu_Copy)))
	                        {
	                            // Selection state is left before the frame starts pasting the
	                            // single path.
	                            exitCurrentMode();
	                            ((FileManagerAppFrame)activity).startFileOperation(null, FileOperation.Mode.paste, FileOperation.Action.copy, finalPathStrings);
	                        	eventKey = "LongPress_Copy";
	                        }
	                        else if (items[which].equalsIgnoreCase(activity.getResources().getString(R.string.actions_menu_Cut)))
	                        {
	                            exitCurrentMode();
	                            ((FileManagerAppFrame) activity).startFileOperation(null, FileOperation.Mode.paste, FileOperation.Action.cut , finalPathStrings);
	                        	eventKey = "LongPress_Cut";
	                        }
	                        else
	                            return;
	                        FileUtils.onEvent(eventKey);
	                    }

						@Override
						public void onDismiss(ActionSheet sheet) {
						}
	                });
	        longPressSheet.showAtBottom();
		}else if( (this.category == CATEGORY_PICTURE) && (adapter instanceof ImageGridAdapter)){
	        ActionSheet longPressSheet = new ActionSheet(activity);
	        int itemsId = R.array.Category_longpress_item;
	        // At the folder overview (bucket index -1) the folder menu array is used instead of
	        // the file menu.
	        if (((ImageGridAdapter)adapter).getBucketIndex() == -1)
	        	itemsId = R.array.Category_folder_longpress_item;
	        String[] itemsStrings = activity.getResources().getStringArray(itemsId);
	        Boolean[] enableBoolean = new Boolean[itemsStrings.length];
	        for (int i = 0; i < itemsStrings.length; i++)
	        {
	            enableBoolean[i] = true;
	        }
	        final int finalItemsId = itemsId;
	        longPressSheet.setItems(Arrays.asList(itemsStrings), null, Arrays.asList(enableBoolean),
	                new ActionSheet.OnEnabledItemClickListener()
	                {
	                    @Override
	                    public void onItemClick(int which)
	                    {
	                        
	                        File file;
	                        // The target is found again when an item is tapped: at the overview,
	                        // position indexes the folder key list; inside a folder, it indexes
	                        // that bucket's files.
	                        if (((ImageGridAdapter)adapter).getBucketIndex() == -1) {
	            				file = new File((String) fileManager.getImgFileMapKeyList().get(position));        				
	            			} else {
	            				String bucketName = ((ImageGridAdapter)adapter).getBucketName();
	            				FileInfo info = fileManager.getImgFileMap().get(bucketName).get(position);
	            				file = new File(info.getPath());
	            			}
	                        final File f = file;
	                        
	                        String[] items = activity.getResources().getStringArray(finalItemsId);
	                        FileInfo info = null;
	                        
	                        if (items[which].equalsIgnoreCase(activity.getResources().getString(R.string.actions_menu_Detail))) {
	                        	FileRecord record = FileInfoUtil.fromFile(file);
	    						info = new FileInfo(record, 0);
	                        	final DetailDialog dialog = new DetailDialog(activity,R.string.actions_menu_Detail,info);
								dialog.show(null);
	                        }
	                        else if (items[which].equalsIgnoreCase(activity.getResources().getString(R.string.actions_menu_Crush))) 
	                        {
	    						// Crush needs write access to the file or folder. Without it the
	    						// tap is dropped with no message.
	    						if (!f.canWrite()) return;
	    						FileRecord record = FileInfoUtil.fromFile(f);
	    						final FileInfo infos[] = new FileInfo[1];
	    		        		infos[0] = new FileInfo(record, 0);
	                        	final CrushDialog dialog = new CrushDialog(activity,infos);
								dialog.show(resultListener);
	                        }
	                        else if (items[which].equalsIgnoreCase(activity.getResources().getString(R.string.actions_menu_delete))) {
	                        	
	        					if (!f.canWrite()) return;
	        					// The image map is keyed by the folder's absolute path, so
	        					// deleting a folder here deletes the files listed in its bucket,
	        					// not the folder itself.
	        					if (f.isDirectory()) {
	        						ArrayList<FileInfo> list = fileManager.getImgFileMap().get(f.getAbsolutePath());
	        						final FileInfo infos[] = new FileInfo[list.size()];
	                            	for (int i = 0; i< list.size(); i++){
	                            		infos[i] = list.get(i);
	                            	}
	                            	final DeleteTask dialog = new DeleteTask(activity,infos);
	            					dialog.show(resultListener);
	        					}else{
	        						FileRecord record = FileInfoUtil.fromFile(f);
	        						final FileInfo infos[] = new FileInfo[1];
	        		        		infos[0] = new FileInfo(record, CATEGORY_PICTURE);
	                            	final DeleteTask dialog = new DeleteTask(activity,infos);
	            					dialog.show(resultListener);
	        					}
	        					
	                        }
	                        else if (items[which].equalsIgnoreCase(activity.getResources().getString(R.string.actions_menu_rename))) {
	            				FileRecord record = FileInfoUtil.fromFile(f);
	        					info = new FileInfo(record, CATEGORY_PICTURE);
	        					RenameDialog dialog;
	                            dialog = new RenameDialog(activity, R.string.dialog_title_rename, info);
	        					dialog.show(resultListener);    	
	                        }
	                        else if (items[which].equalsIgnoreCase(activity.getResources().getString(R.string.actions_menu_Copy))) {
	        					// Copy needs read access. For a folder, the bucket's listed file
	        					// paths are handed to the paste flow in place of the folder path.
	        					if (!f.canRead()) return;
	        					if (f.isDirectory()) {
	        						exitCurrentMode();
	        						ArrayList<FileInfo> list = fileManager.getImgFileMap().get(f.getAbsolutePath());
	                            	String[] pathStrings = new String[list.size()];
	                            	for (int i = 0; i<list.size(); i++)
	                            		pathStrings[i] = list.get(i).getPath();
	                            	((FileManagerAppFrame)activity).startFileOperation(null, FileOperation.Mode.paste, FileOperation.Action.copy, pathStrings);
	        					}else{
	        						exitCurrentMode();
	                                String[] pathStrings = new String[1];
		        					pathStrings[0] = f.getAbsolutePath();
		        					((FileManagerAppFrame)activity).startFileOperation(null, FileOperation.Mode.paste, FileOperation.Action.copy, pathStrings);
	        					}	
	                            
	        				} 
	                        else if (items[which].equalsIgnoreCase(activity.getResources().getString(R.string.actions_menu_Cut))) 
	        				{
	        					// Cut needs both read and write access, since the source is
	        					// removed after pasting.
	        					if (!f.canRead() || !f.canWrite()) return;
	        					if (f.isDirectory()) {
	        						exitCurrentMode();
	        						ArrayList<FileInfo> list = fileManager.getImgFileMap().get(f.getAbsolutePath());
	                            	String[] pathStrings = new String[list.size()];
	                            	for (int i = 0; i<list.size(); i++)
	                            		pathStrings[i] = list.get(i).getPath();
	                            	((FileManagerAppFrame)activity).startFileOperation(null, FileOperation.Mode.paste, FileOperation.Action.cut, pathStrings);
	        					}else{
	        						exitCurrentMode();
	                                String[] pathStrings = new String[1];
		        					pathStrings[0] = f.getAbsolutePath();
		        					((FileManagerAppFrame) activity).startFileOperation(null, FileOperation.Mode.paste, FileOperation.Action.cut , pathStrings);
	        					}	 	     			
	        			        	     			
	        				}
	                        else if (items[which].equalsIgnoreCase(activity.getResources().getString(R.string.actions_menu_Share)))
	                        {
	                        	// A single file is shared through the File-list helper, since no
	                        	// FileInfo is built for it here.
	                        	LinkedList<File> selectedFileList = new LinkedList<File>();
                        		selectedFileList.add(f);
                                FileUtils.shareFiles(activity, selectedFileList);
	                        }
	                        else
	                            return;
	                        
	                    }

						@Override
						public void onDismiss(ActionSheet sheet) {
						}
	                });
	        longPressSheet.showAtBottom();
        }
    }
	@Override
	public int FileCrushResultcb(int resultCode, String path) {
		Log.v("CategorySubtypeView", "FileCrushResultcb path:" + path);
		Log.v("CategorySubtypeView", "FileCrushResultcb count:" + resultCode);
        if (resultCode > 0)
        {
            fileManager.syncDir(path,true,null);
        }
		return 0;
	}
    /**
     * Replaces the action bar with a select bar: a back button, a selected-count title and a
     * select-all check box. It hides the frame's navigation, shows the one-button selection footer
     * and switches the manager and adapter to selection. Callers set mode first, because
     * selectionActionId reads it later.
     */
    void enterSelectMode(int menuId, int textId, FooterBarMenu.OnFooterItemClickListener listener)
    {
        ((FileManagerAppFrame) activity).setNavigationVisible(false);
        
        ActionBar actionBar = activity.getActionBar();
        ActionBarView selectActionBar = new ActionBarView(activity);
        
        selectActionBar.setBackButton(true, activity.getResources().getDrawable(R.drawable.backbtn_selector), new ActionBarView.OnBackClickListener()
        {
            @Override
            public void onBackClick()
            {
                exitCurrentMode();

            }
        });
        selectActionBar.setTitleColor(activity.getResources().getColor(R.color.select_text_color));

        // Quantity 1 picks the plural form, and 0 fills the count, so the title first reads as
        // nothing selected.
        selectActionBar.setTitle(activity.getResources().getQuantityString(R.plurals.numberOfSelected, 1, 0));

        selectAllBox = new CheckBox(activity);
        selectAllBox.setButtonDrawable(activity.getResources().getDrawable(
                R.drawable.check_selector));
        selectActionBar.setRightWidget(selectAllBox);
        LinearLayout rightContainer = (LinearLayout) selectActionBar.findViewById(R.id.hw_action_bar_right_container);
        // Moves the select-all check box 9 pixels further in from the container's left padding.
        rightContainer.setPadding(rightContainer.getPaddingLeft() + 9, rightContainer.getPaddingTop(),
                rightContainer.getPaddingRight(), rightContainer.getPaddingBottom());

        selectActionBar.setOnRightWidgetClickListener(new ActionBarView.OnRightWidgetClickListener()
        {
            @Override
            public void onRightWidgetClick(View view)
            {
                CheckBox checkBox = (CheckBox) view;
                // The box's state is read before it is set. An unchecked box becomes checked and
                // selects all; a checked one becomes unchecked and clears. Pictures pass the
                // grid's bucket index so the image selection matches the open folder or the
                // overview.
                if (!checkBox.isChecked())
                {
                    checkBox.setChecked(true);
                    if (category != CATEGORY_PICTURE)
                    	fileManager.SelectedAll();
                    else if (adapter instanceof ImageGridAdapter)
                    {
                    	fileManager.SelectedAllImage(((ImageGridAdapter)adapter).getBucketIndex());
                    }
                }
                else
                {
                    checkBox.setChecked(false);
                    if (category != CATEGORY_PICTURE)
                    	fileManager.UnSelectedAll();
                    else if (adapter instanceof ImageGridAdapter)
                    {
                    	fileManager.UnSelectedAllImage(((ImageGridAdapter)adapter).getBucketIndex());
                    }
                }

                FileUtils.onEvent("OnClick_Delete_All");
                if (adapter != null)
                {
                	if (adapter instanceof ImageGridAdapter) {
						((ImageGridAdapter)adapter).refreshData();
					}
                    adapter.notifyDataSetChanged();
                }
                updateSelectionTitle();
            }
        });

        selectActionBar.setBackgroundDrawable(activity.getResources().getDrawable(
                R.color.action_bar_background_color));
        selectActionBar.setBackgroundResource(R.drawable.setting_head);
        
        clearFooters();
        showSelectionFooter(menuId, textId, listener);
        // The manager switches to selection before the adapter moves to LIST_SELECTED and redraws,
        // so the rows draw with their selection marks.
        fileManager.startSelect(category, this);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(selectActionBar);
        adapter.setListState(LIST_SELECTED);
        if (adapter instanceof ImageGridAdapter) {
			((ImageGridAdapter)adapter).refreshData();
		}
        adapter.notifyDataSetChanged();
        updateEmptyView();
     }	
    
    /**
     * Marks or unmarks one row, keeps the manager's selected count in step with SelectedAdd or
     * SelectedDec, and updates the select-all box, the footer button and the count title. Three
     * cases need separate handling: category lists, picture folders at the overview, and images
     * inside a folder.
     */
    void toggleSelection(View view, int pos)
    {
        if (category != CATEGORY_PICTURE)
        {
        	FileInfo selectedFileInfo = fileManager.getCurrentFileInfo(pos);
        	FileInfo info = fileManager.getCurrentFileInfo(pos);
            
            // The view's enabled state follows the selection flag, so a marked row is drawn
            // enabled.
            info.selected = !info.selected;
            ((DrawableText2ItemView) view).setEnabled(info.selected);
            if (adapter instanceof ImageGridAdapter) {
            	((ImageGridAdapter)adapter).refreshData();
            }
            adapter.notifyDataSetChanged();
            updateEmptyView();
            int beforeSelectedCount = fileManager.GetSelectedCount();
            if (selectedFileInfo.selected)
            {
                fileManager.SelectedAdd();
                // The select-all box is checked only when the count reaches the working list size,
                // for example 5 marked out of 5 files.
                if (fileManager.GetSelectedCount() == fileManager.GetWorkingFileCount())
                {
                    setSelectAllChecked(true);
                }
            }
            else
            {
                fileManager.SelectedDec();
                setSelectAllChecked(false);
            }
            // The footer button is only changed when the count crosses zero. For example, from 0
            // to 1 it is enabled, from 1 to 0 it is disabled, and from 1 to 2 it is left alone.
            if (!(beforeSelectedCount > 0 && fileManager.GetSelectedCount() > 0))
            {
                if (fileManager.GetSelectedCount() > 0)
                {
                    selectFooterMenu.setItemTextColor(selectionActionId(), activity.getResources().getColor(
                            R.color.button_text_color_ok));
                    selectFooterMenu.setItemEnabled(selectionActionId(), true);

                }
                else
                {
                    selectFooterMenu.setItemTextColor(selectionActionId(), activity.getResources().getColor(
                            R.color.button_text_color_ok_disable));
                    selectFooterMenu.setItemEnabled(selectionActionId(), false);
                }
                selectFooterMenu.showItems();
            }
            ActionBar actionBar = activity.getActionBar();
            ((ActionBarView) actionBar.getCustomView()).setTitle(activity.getResources()
                    .getQuantityString(R.plurals.numberOfSelected, fileManager.GetSelectedCount(),
                            fileManager.GetSelectedCount()));
        }
        else 
        {
        	if (adapter instanceof ImageGridAdapter) {
        		if (((ImageGridAdapter)adapter).getBucketIndex() == -1) {
        			// At the overview, selection is kept per folder key in the select map, and the
        			// flag stored there is flipped.
        			String key = fileManager.getImgFileMapKeyList().get(pos);
        			Boolean wasSelected = fileManager.getImgFileMapSelect().get(key);
        			fileManager.getImgFileMapSelect().put(key, !wasSelected);
        			((ImageGridAdapter)adapter).refreshData();
                    adapter.notifyDataSetChanged();
                    int beforeSelectedCount = fileManager.GetSelectedCount();
                    if (fileManager.getImgFileMapSelect().get(key))
                    {
                        fileManager.SelectedAdd();
                        // Here select-all means every folder, so the count is compared with the
                        // number of image map entries.
                        if (fileManager.GetSelectedCount() == fileManager.getImgFileMap().size())
                        {
                            setSelectAllChecked(true);
                        }
                    }
                    else
                    {
                        fileManager.SelectedDec();
                        setSelectAllChecked(false);
                    }
        			
        			if ( !(beforeSelectedCount > 0 && fileManager.GetSelectedCount() > 0)) {
                        if (fileManager.GetSelectedCount() > 0)
                        {
                            selectFooterMenu.setItemTextColor(selectionActionId(), activity.getResources().getColor(
                                    R.color.button_text_color_ok));
                            selectFooterMenu.setItemEnabled(selectionActionId(), true);

                        }
                        else
                        {
                            selectFooterMenu.setItemTextColor(selectionActionId(), activity.getResources().getColor(
                                    R.color.button_text_color_ok_disable));
                            selectFooterMenu.setItemEnabled(selectionActionId(), false);
                        }
                        selectFooterMenu.showItems();
                    }
                    ActionBar actionBar = activity.getActionBar();
                    ((ActionBarView) actionBar.getCustomView()).setTitle(activity.getResources()
                            .getQuantityString(R.plurals.numberOfSelected, fileManager.GetSelectedCount(),
                                    fileManager.GetSelectedCount()));
        		} else {
        			String bucketName = ((ImageGridAdapter)adapter).getBucketName();
        			// Inside a folder, the flag is kept on that bucket's FileInfo, and select-all
        			// is compared with the bucket's size.
        			ArrayList<FileInfo>  bucketFiles = fileManager.getImgFileMap().get(bucketName);        			
        			FileInfo info =bucketFiles.get(pos);
        			info.selected = !info.selected;
        			((ImageGridAdapter)adapter).refreshData();
                    adapter.notifyDataSetChanged();
                    int beforeSelectedCount = fileManager.GetSelectedCount();
                    if (info.selected)
                    {
                        fileManager.SelectedAdd();
                        if (fileManager.GetSelectedCount() == bucketFiles.size())
                        {
                            setSelectAllChecked(true);
                        }
                    }
                    else
                    {
                        fileManager.SelectedDec();
                        setSelectAllChecked(false);
                    }
        			
        			if ( !(beforeSelectedCount > 0 && fileManager.GetSelectedCount() > 0)) {
                        if (fileManager.GetSelectedCount() > 0)
                        {
                            selectFooterMenu.setItemTextColor(selectionActionId(), activity.getResources().getColor(
                                    R.color.button_text_color_ok));
                            selectFooterMenu.setItemEnabled(selectionActionId(), true);

                        }
                        else
                        {
                            selectFooterMenu.setItemTextColor(selectionActionId(), activity.getResources().getColor(
                                    R.color.button_text_color_ok_disable));
                            selectFooterMenu.setItemEnabled(selectionActionId(), false);
                        }
                        selectFooterMenu.showItems();
                    }
                    ActionBar actionBar = activity.getActionBar();
                    ((ActionBarView) actionBar.getCustomView()).setTitle(activity.getResources()
                            .getQuantityString(R.plurals.numberOfSelected, fileManager.GetSelectedCount(),
                                    fileManager.GetSelectedCount()));
        		}    		
        	}      
        }
    }
    
    /**
     * Builds the normal footer from scratch each time. In search mode the container is set to GONE
     * and no items are added, so search has no footer.
     */
    void refreshFooter()
    {
        if (footerMenu != null)
        {
            clearFooters();

            LinearLayout footerContainer = (LinearLayout) rootView.findViewById(R.id.footbar_menu_id);
			if (mode == MODE_SEARCH) {
				footerContainer.setVisibility(View.GONE);
				return;
			}
            footerContainer.setVisibility(View.VISIBLE);
            footerContainer.addView(footerMenu);
            footerMenu.addItem(MENU_SORT, activity.getResources().getText(R.string.actions_menu_Sort),
                    activity.getResources().getDrawable(R.drawable.sort_menu));
            footerMenu.addItem(MENU_COPY, activity.getResources().getText(R.string.actions_menu_Copy),
                    activity.getResources().getDrawable(R.drawable.copy_menu));
            footerMenu.addItem(MENU_DELETE, activity.getResources().getText(R.string.actions_menu_Delete),
                    activity.getResources().getDrawable(R.drawable.delete_menu));
            footerMenu.addItem(MENU_SEARCH, activity.getResources().getText(R.string.menu_search),
                    activity.getResources().getDrawable(R.drawable.more_menu));
            footerMenu.addItem(MENU_CUT, activity.getResources().getText(R.string.actions_menu_Cut),
                    activity.getResources().getDrawable(R.drawable.more_menu));
            footerMenu.addItem(MENU_SHARE, activity.getResources().getText(R.string.actions_menu_Share),
                    activity.getResources().getDrawable(R.drawable.more_menu));
            footerMenu.addItem(MENU_HIDE, activity.getResources().getText(R.string.actions_menu_Hidden),
                    activity.getResources().getDrawable(R.drawable.more_menu));
            // With an empty working list every action but Hidden files is disabled, search too.
            if (fileManager.GetWorkingFileCount() < 1)
            {
                footerMenu.setItemEnabled(MENU_SORT, false);
                footerMenu.setItemEnabled(MENU_COPY, false);
                footerMenu.setItemEnabled(MENU_DELETE, false);
                footerMenu.setItemEnabled(MENU_CUT, false);
                footerMenu.setItemEnabled(MENU_SHARE, false);
                footerMenu.setItemEnabled(MENU_SEARCH, false);
            }
            else
            {
                footerMenu.setItemEnabled(MENU_SORT, true);
                footerMenu.setItemEnabled(MENU_COPY, true);
                footerMenu.setItemEnabled(MENU_DELETE, true);
                footerMenu.setItemEnabled(MENU_CUT, true);
                footerMenu.setItemEnabled(MENU_SHARE, true);
                footerMenu.setItemEnabled(MENU_SEARCH, true);
            }
            // The primary count of 3 matches Sort, Copy and Delete, the first three items and the
            // only ones with their own icons.
            footerMenu.setPrimaryItemCount(3);
            footerMenu.showItems();
        }
    }
	

	/**
	 * Releases the icon loader, detaches the adapter and clears the manager's working state. With
	 * adapter null, updateEmptyView returns at once.
	 */
	public int release() 
	{
		imageLoader.release();
		
		listView.setAdapter(null);
		adapter = null;

		fileManager.ClearWorkingStatus();

		return 0;
	}

    
    public void enterSearchMode()
    {
        // mode is set first because refreshFooter, called below, hides the footer while in search
        // mode.
        mode = MODE_SEARCH;
        ((FileManagerAppFrame) activity).setNavigationVisible(false);
        ActionBar actionBar = activity.getActionBar();

        LayoutInflater inflater = LayoutInflater.from(activity);
        // A new search bar is inflated for each search session, and the searchView field then
        // points to the new one.
        View searchLayout = inflater.inflate(R.layout.category_search_bar, null);
        searchView = (tornevik.widget.searchview.SearchView) searchLayout.findViewById(R.id.Serachbar_view);
        if (activity != null && FileManagerAppFrame.class.isInstance(activity))
        {
            View anchorView = ((FileManagerAppFrame) activity).getSearchAnchorView();
            if (anchorView != null)
            {
                searchView.setAnchorView(anchorView);
            }
        }
        // Makes the mask view focusable and clicks it, if the inflated layout has one.
        View maskView = searchView.findViewById(R.id.hw_searchview_mask);
        if (maskView != null)
        {
            maskView.setFocusable(true);
            maskView.performClick();
        }
        // Closing the search field drops focus and leaves search through exitCurrentMode, which
        // calls exitSearchMode because mode is not MODE_NORMAL.
        searchView.setOnCloseListener(new SearchView.OnCloseListener()
        {

            @Override
            public boolean onClose()
            {
                searchView.clearFocus();
                exitCurrentMode();
                return false;
            }
        });
        searchView.setOnQueryTextListener(queryListener);
        Drawable drawable = activity.getResources().getDrawable(R.color.default_background);
        searchView.setBackgroundDrawable(drawable);
        searchView.setBackgroundResource(R.drawable.setting_search_head);
        refreshFooter();
        // The manager is switched to search before the adapter moves to LIST_SEARCH, so the first
        // redraw reads the search list.
        fileManager.startSearch(category, this);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(searchLayout, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        adapter.setListState(LIST_SEARCH);
        if (adapter instanceof ImageGridAdapter) {
        	((ImageGridAdapter)adapter).refreshData();
        }
        adapter.notifyDataSetChanged();
		FileUtils.onEvent("OnClick_Search");
    }

    /**
     * Returns the screen to normal browsing after search and after every selection mode, since
     * exitCurrentMode sends any non-normal mode here.
     */
    public void exitSearchMode()
    {
    	// startNormal comes before refreshFooter, so the footer's empty-list check counts the
    	// normal working list rather than the search results.
    	fileManager.startNormal(category, this);
        mode = MODE_NORMAL;
        ((FileManagerAppFrame) activity).setNavigationVisible(true);
        ActionBar actionBar = activity.getActionBar();
        refreshFooter();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        ((FileManagerAppFrame) activity).restoreActionBar();
        // Going back to LIST_PARENT also undoes any expansion from an earlier pull-down.
        adapter.setListState(LIST_PARENT);
        if (adapter instanceof ImageGridAdapter) {	   
        	((ImageGridAdapter)adapter).refreshData();
        }
        adapter.notifyDataSetChanged();
    }
	/**
	 * Returns true if it changed something: it left a non-normal mode, or it closed an open
	 * picture folder back to the overview. It returns false when the screen is already at the top
	 * level of its category.
	 */
	public boolean exitCurrentMode() 
	{
	    if (mode != MODE_NORMAL)
        {
            exitSearchMode();
        }
        else if (category == CATEGORY_PICTURE){
        	if (adapter instanceof ImageGridAdapter)
        	{
        		if (((ImageGridAdapter)adapter).getBucketIndex() == -1) 
        			return false;
        		else {
					((ImageGridAdapter)adapter).setBucketIndex(-1);
					((ImageGridAdapter)adapter).setBucketName("");
					((ImageGridAdapter)adapter).refreshData();
		            adapter.notifyDataSetChanged();
				}
        	}
        	else 
        		return false;
        }
        else
        	return false;
	    updateEmptyView();
		return true;
	}
	/**
	 * mode must be set before enterSelectMode, because the footer enable logic finds its button
	 * through selectionActionId, which reads mode. startDelete, startCut and startShare follow the
	 * same order.
	 */
	void startCopy()
    {
        mode = MODE_COPY;
        enterSelectMode(SELECT_COPY, R.string.actions_menu_Copy, selectionClickListener);
    }

    void startDelete()
    {
        mode = MODE_DELETE;
        enterSelectMode(SELECT_DELETE, R.string.actions_menu_Delete, selectionClickListener);
    }
    
    void startCut()
    {
        mode = MODE_CUT;
        enterSelectMode(SELECT_CUT, R.string.actions_menu_Cut, selectionClickListener);
    }
    
    void startShare()
    {
        mode = MODE_SHARE;
        enterSelectMode(SELECT_SHARE, R.string.actions_menu_Share, selectionClickListener);
    }
	/**
	 * Unlike toggleSelection, this sets the button state every time it is called, not only when
	 * the count crosses zero, and then writes the count into the select bar's title.
	 */
	void updateSelectionTitle()
    {
        if (fileManager.GetSelectedCount() > 0)
        {
            selectFooterMenu.setItemTextColor(selectionActionId(), activity.getResources().getColor(R.color.button_text_color_ok));
            selectFooterMenu.setItemEnabled(selectionActionId(), true);

        }
        else
        {
            selectFooterMenu.setItemTextColor(selectionActionId(), activity.getResources().getColor(R.color.button_text_color_ok_disable));
            selectFooterMenu.setItemEnabled(selectionActionId(), false);
        }
        selectFooterMenu.showItems();
        ActionBar actionBar = activity.getActionBar();
        ((ActionBarView) actionBar.getCustomView()).setTitle(activity.getResources().getQuantityString(
                R.plurals.numberOfSelected, fileManager.GetSelectedCount(), fileManager.GetSelectedCount()));
    }
    /**
     * Maps the current selection mode to its footer button id; any other mode gives 0.
     */
    int selectionActionId()
    {
        int selectId = 0;
        switch (mode)
        {
        case MODE_COPY:
            selectId = SELECT_COPY;
            break;
        case MODE_CUT:
            selectId = SELECT_CUT;
            break;
        case MODE_DELETE:
            selectId = SELECT_DELETE;
            break;
        case MODE_SHARE:
        	selectId = SELECT_SHARE;
        	break;
        }
        return selectId;
    }
    
    void onReset(){
    	
    }
    
    /**
     * Builds two crumbs: a root "browse" crumb and one naming the current category. An unknown
     * category leaves the second crumb's text empty.
     */
    void setupCrumbs()
    {

        crumbContainer = (LinearLayout) rootView.findViewById(R.id.dir_container);
        crumbContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout crumb1 = (LinearLayout) inflater.inflate(R.layout.crumbs_item, null);
        crumb1.setBackgroundResource(R.drawable.aui_crumb_bg_main);

        crumb1.setClickable(true);
        TextView tv = (TextView) crumb1.findViewById(R.id.dir_name);
        tv.setText(activity.getString(R.string.CategoryBrowse));
        crumbContainer.addView(crumb1);

        crumb1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onReset();
                // In a selection mode the root crumb does nothing. In search it drops focus, hides
                // the keyboard and leaves search before the handler is told to go back to the
                // overview.
                if (mode != MODE_NORMAL)
                {
                	if( mode != MODE_SEARCH )
                		return;
                	
                    searchView.clearFocus();
					hideKeyboard();
                    exitSearchMode();
                }
                handler.sendEmptyMessage(MSG_UPDATE_DIR);
            }
        });

        LinearLayout crumb2 = (LinearLayout) inflater.inflate(R.layout.crumbs_item, null);
        crumb2.setBackgroundResource(R.drawable.aui_crumb_bg_sub);

        crumb2.setClickable(true);
        tv = (TextView) crumb2.findViewById(R.id.dir_name);
        tv.setText(activity.getString(R.string.CategoryBrowse));

        String categoryName = "";
        switch (category)
        {
        case CATEGORY_PICTURE:
            categoryName = activity.getString(R.string.CategoryItemPic);
            break;
        case CATEGORY_MUSIC:
            categoryName = activity.getString(R.string.CategoryItemMusic);
            break;
        case CATEGORY_VIDEO:
            categoryName = activity.getString(R.string.CategoryItemVideo);
            break;
        case CATEGORY_APK:
            categoryName = activity.getString(R.string.CategoryItemApk);
            break;
        case CATEGORY_TEXT:
            categoryName = activity.getString(R.string.CategoryItemText);
            break;
        case CATEGORY_ZIP:
            categoryName = activity.getString(R.string.CategoryItemZip);
            break;
        default:
            break;
        }
        tv.setText(categoryName);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The margin is negated so the category crumb overlaps the root crumb by 10 dp, converted
        // to pixels.
        float margin = DensityUtil.dip2px(activity, 10.0f);
        margin *= -1;
        params.setMargins((int) margin, 0, 0, 0);
        crumbContainer.addView(crumb2, params);
        crumb2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leaves search or selection mode, or closes an open picture folder. At the top
                // level it does nothing.
                exitCurrentMode();
            }
        });
   }

   void preloadThumbnails()
   {
	    // Queues icons for positions 0 to 9 from the working list. attachTo calls this before the
	    // list is laid out.
	    imageLoader.load(fileManager.GetWorkListFileString(), 0, 9);
   }
   
    public void updateEmptyView() {
        // After release the adapter is null, so this returns before touching any view.
        if(adapter == null){
            return;
        }
        if(mode == MODE_SEARCH) {
            emptyView.setCompoundDrawables(null, null, null, null);
            emptyView.setText(R.string.No_item_Searched);
            // While in search, each call reruns the category filter with the saved searchText and
            // redraws the list before the count check, so the check below sees the current
            // results.
            fileManager.SearchString(category, searchText);
            if (adapter instanceof ImageGridAdapter) {
            	((ImageGridAdapter)adapter).refreshData();
            }
            adapter.notifyDataSetChanged();
        }else{
            Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_file_empty_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            emptyView.setCompoundDrawables(null, drawable, null, null);
            emptyView.setCompoundDrawablePadding((int)DensityUtil.dip2px(activity, 24.0f));
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setText(R.string.No_item_display);
        }

        // The empty message and the list are never visible together: an adapter with 0 rows shows
        // the message and hides the list, and any other count does the reverse.
        if(adapter.getCount() == 0){
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }else{
            emptyView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
