/*
 * Caches icons per path for a list. load starts a new thread that asks the callback to build each
 * missing icon in the given range and stores the result, even a null one, in a synchronized map,
 * then reports how many it added. getDrawable only reads the map, so it returns null until an icon
 * is loaded. getThumbnailPath finds a picture's or video's media store thumbnail file with two
 * queries.
 */
package com.dq.easymanager.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.dq.easymanager.util.FileUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Icons of the files in a list, made in the background by the list's owner.
 */
public class IconCache
{
    public static class Loader
    {
        public interface Callback
        {
            /** Told, on the loading thread, that icons were added (status: how many). */
            int IconCacheChangeNotify(int status);

            /** Makes the icon of a file, or null; called on the loading thread. */
            Drawable loadDrawable(String path);
        }

        Context context;

        Callback callback;

        // A path maps to its icon, or to null when it has none, so it isn't loaded again.
        Map<String, Drawable> cache = Collections.synchronizedMap(new HashMap<String, Drawable>());

        /** handler is not used: the callback posts to its own. */
        public Loader(Context context, Handler handler, Callback callback)
        {
            this.context = context;
            this.callback = callback;
        }

        /** Loads, on a new thread, the icons of paths[first..last] not loaded yet. */
        public void load(final String[] paths, final int first, final int last)
        {
            new Thread("IconCache")
            {
                @Override
                public void run()
                {
                    int added = 0;
                    // The range is clamped to the array: a first below 0 starts at 0 and a last
                    // past the end stops at the end; for example, first -2 and last 10 over 4
                    // paths loads indexes 0 to 3.
                    for (int i = Math.max(first, 0); i <= last && i < paths.length; i++)
                    {
                        if (!cache.containsKey(paths[i]))
                        {
                            cache.put(paths[i], callback.loadDrawable(paths[i]));
                            added++;
                        }
                    }
                    // No notification is sent when everything in the range was already cached or
                    // the range was empty.
                    if (added > 0)
                        callback.IconCacheChangeNotify(added);
                }
            }.start();
        }

        /** The loaded icon of path, or null. */
        public Drawable getDrawable(String path)
        {
            return cache.get(path);
        }

        /**
         * Empties the cache; after this, getDrawable returns null until icons are loaded again.
         */
        public void release()
        {
            cache.clear();
        }

        /**
         * The media store's thumbnail file of a picture or video, or null when it has none.
         */
        public static String getThumbnailPath(Context context, String path)
        {
            ContentResolver resolver = context.getContentResolver();
            // Type 1003 selects the video tables; every other type uses the image tables.
            boolean video = FileUtils.getFileTypeByName(path) == 1003;
            Uri media = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // First query: the media row whose DATA column equals the file path, which gives its
            // _ID.
            Cursor cursor = resolver.query(media, new String[] {BaseColumns._ID}, MediaStore.MediaColumns.DATA + "=?",
                    new String[] {path}, null);
            if (cursor == null)
                return null;
            // -1 means no media row was found, which ends the lookup with null.
            long id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
            cursor.close();
            if (id < 0)
                return null;
            // Second query: the thumbnail row linked to that id; its DATA column is the thumbnail
            // file's path.
            cursor = resolver.query(video ? MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI : MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.MediaColumns.DATA}, (video ? MediaStore.Video.Thumbnails.VIDEO_ID
                    : MediaStore.Images.Thumbnails.IMAGE_ID) + "=?", new String[] {String.valueOf(id)}, null);
            if (cursor == null)
                return null;
            String thumbPath = cursor.moveToFirst() ? cursor.getString(0) : null;
            cursor.close();
            return thumbPath;
        }
    }
}
