/*
 * Supplies the icon for each file row: the path's extension picks a type icon, and images, videos
 * and APKs also get a real thumbnail built on a background HandlerThread. getThumbnail returns the
 * type icon at once while getFromCache either hands back a finished drawable or records the file
 * in a ring of 30 CacheItem slots and posts a ParseRunnable. The worker scans the ring, fills each
 * pending slot's drawable, then posts notifyRunnable to the Handler made on the constructor's
 * thread so both listeners redraw, and their next getThumbnail call finds the drawable. The items
 * array is shared by the caller and worker threads without locking.
 */
package com.dq.easymanager.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;

import cn.garralin.easyfiles.R;

import com.dq.easymanager.util.FileUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

public class ThumbnailLoader {

    /**
     * Kinds of file that get a decoded thumbnail; nextPending never returns a slot whose type is
     * na.
     */
    private enum ThumbType {
        bitmap, video, apk, na
    }

    /**
     * One ring slot: path plus lastModified name one version of a file, a null drawable means it
     * still needs parsing, and retry flags a bitmap for the delayed pass.
     */
    private class CacheItem {
        String path;
        long modified;
        Drawable drawable;
        ThumbType type;
        boolean retry;
        
        /**
         * A null path makes both nextPending and getFromCache treat the slot as empty; modified
         * and type are left as they were.
         */
        public void clear() {
            path = null;
            drawable = null;
        }
    }

    /**
     * Two instances exist: the immediate one (delayed false) parses slots whose drawable is null,
     * and the delayed one re-parses slots flagged retry. Each run scans forward from slot 0 once,
     * so a slot behind the cursor that becomes pending mid-run waits for the next posted run.
     */
    private class ParseRunnable implements Runnable {

        private int index;
        private boolean delayed;

        public ParseRunnable(boolean delayed) {
            this.delayed = delayed;
        }

        /**
         * Moves the cursor past empty or non-matching slots and returns the next match, or null
         * after all 30 are seen. Example: immediate mode, slot 3 holds a video with a null
         * drawable, so it is returned and index becomes 4.
         */
        private CacheItem nextPending() {
            while (index < CACHE_SIZE_MAX) {
                CacheItem item = items[index++];
                if (item == null || item.path == null) {
                    continue;
                }
                if ((!delayed && item.drawable == null) ||
                        (delayed && item.retry)) {
                    if (ThumbType.na != item.type) {
                        return item;
                    }
                }
            }
            return null;
        }

        public void run() {
            DebugLog.debug("got to delay " + delayed);
            // The same instance is posted again and again, so the cursor must restart at slot 0 on
            // every run.
            index = 0;
            CacheItem item = null;
            while (null != (item = nextPending())) {
                DebugLog.debug("got to parse " + item.path  + ", t " + item.type);
                // getFromCache can rewrite modified from another thread during the decode; this
                // snapshot is compared afterwards to catch that.
                final long modified = item.modified;
                boolean success = true;
                if (item.type == ThumbType.bitmap) {
                    //it's bitmap
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first decode reads only the image header for its size and allocates
                        // no pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(item.path, options);
                        if (options.outHeight > 0 && options.outWidth > 0) {
                            // Sample size is the mean of the height and width ratios to the thumbnail size.
                            options.inJustDecodeBounds = false;
                            // Example with a 48x48 thumbnail and a 960x480 image: (480*48 +
                            // 960*48) / (2*48*48) = 69120 / 4608 = 15; BitmapFactory rounds that
                            // down to the power of two 8. Images smaller than the thumbnail give
                            // 0, which decodes at full size.
                            options.inSampleSize = (options.outHeight * thumbWidth + options.outWidth
                                    * thumbHeight)
                                    / (2 * thumbHeight * thumbWidth);
                            Bitmap bm = BitmapFactory.decodeFile(item.path, options);
                            // This check reads the size reported by the full decode; when it
                            // reports none, the photo icon is shown and the 2-second delayed pass
                            // is scheduled to try again.
                            if (options.outHeight > 0 && options.outWidth > 0) {
                                bm = FileUtils.scaleToListWidth(context, bm);
                                BitmapDrawable d = new BitmapDrawable(context.getResources(), bm);
                                d.setBounds(0, 0, thumbWidth, thumbHeight);
                                item.drawable = d;
                                item.retry = false;
                            } else {
                                item.drawable = bitmapIcon;
                                item.retry = true;
                                scheduleDelayed();
                                DebugLog.debug("scale map size error : " + item.path);
                            }
                        } else {
                            // give up
                            item.drawable = bitmapIcon;
                            // The header gave no size, so the photo icon stays and no retry is
                            // queued.
                            item.retry = false;
                            DebugLog.debug("got map size error : " + item.path);
                        }
                    } catch (Exception e) {
                        DebugLog.error("parse map error: " + item.path, e);
                        item.drawable = bitmapIcon;
                    }
                } else if (item.type == ThumbType.video) {
                    //it's video
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(item.path);
                        // A negative time lets the retriever return whatever frame it considers
                        // representative; a null frame throws at getHeight and ends in the catch
                        // with the video icon.
                        Bitmap bitmap = retriever.getFrameAtTime(-1);
                        int height = bitmap.getHeight();
                        int width = bitmap.getWidth();
                        if (width > 0 && height > 0) {
                            // Scale factor taken from the frame height against both thumbnail sides.
                            float scaleFactor = (thumbWidth * (float) height + thumbHeight * (float) height)
                                    / (2f * thumbHeight * thumbWidth);
                            bitmap = Bitmap.createScaledBitmap(bitmap,
                                    Math.round(width / scaleFactor), Math.round(height / scaleFactor), true);
                            BitmapDrawable d = new BitmapDrawable(context.getResources(), bitmap);
                            // setBounds draws the drawable at thumbnail size whatever the bitmap's
                            // own size.
                            d.setBounds(0, 0, thumbWidth, thumbHeight);
                            item.drawable = d;
                        } else {
                            item.drawable = videoIcon;
                        }
                    } catch (Exception e) {
                        DebugLog.error("parse video fail: " + item.path, e);
                        item.drawable = videoIcon;
                    } finally {
                        // release has its own try so a failure there stays inside this item and
                        // run continues with the remaining slots.
                        try {
                            retriever.release();
                        } catch (Exception ee) {
                            DebugLog.error("retriever.release fail: " + item.path, ee);
                        }
                    }
                } else if (item.type == ThumbType.apk) {
                    //it's apk
                    Drawable d = FileUtils.loadApkIcon(item.path, context);
                    // loadApkIcon returning null falls back to the generic APK icon.
                    if (null == d) {
                        d = apkIcon;
                    }
                    item.drawable = d;
                } else {
                    item.clear();
                    success = false;
                }
                // The file changed while it was parsed: the old version's drawable is dropped, and
                // the pass that the change scheduled parses it again.
                if (item.modified != modified) {
                    item.drawable = null;
                }

                // notifyChanged coalesces posts, so parsing many slots in one pass usually
                // triggers only a few redraws.
                if (success) {
                    // refresh the listeners
                    notifyChanged();
                }
            }
        }
    }

    /**
     * Thumbnail size in pixels, read from dimension resources and truncated to int by the cast.
     */
    private int thumbWidth;
    private int thumbHeight;

    private Drawable fileIcon;
    private Drawable unknownIcon;
    private Drawable bitmapIcon;
    private Drawable videoIcon;
    private Drawable apkIcon;

    private Context context;

    /**
     * Ring capacity: once 30 distinct files have been added, the next one overwrites the oldest
     * slot and its drawable is lost.
     */
    private static final int CACHE_SIZE_MAX = 30;
    private CacheItem[] items = new CacheItem[CACHE_SIZE_MAX];

    /**
     * Maps a lowercase extension to its icon; getThumbnail compares the returned value by identity
     * with bitmapIcon, videoIcon and apkIcon, so those entries must hold the same instances.
     */
    private HashMap<String, Drawable> iconMap = new HashMap<String, Drawable>();

    /**
     * Both ParseRunnable instances run on this one thread, so an immediate and a delayed pass
     * never execute at the same time.
     */
    private HandlerThread thread = new HandlerThread("mycache");
    private Handler workerHandler;

    /**
     * Bound to the Looper of the thread that builds the loader, so the constructor needs a Looper
     * there and listeners are called on that thread.
     */
    private Handler handler = new Handler();
    private Runnable delayRunnable = new ParseRunnable(true);
    private Runnable immediateRunnable = new ParseRunnable(false);
    private Runnable notifyRunnable = new Runnable() {
        public void run() {
            if (firstListener != null) {
                firstListener.onThumbnailChanged();
            }
            if (secondListener != null) {
                secondListener.onThumbnailChanged();
            }
        }
    };

    /**
     * Next ring slot to overwrite, always kept in 0 to 29.
     */
    private int writeIndex;
    /**
     * Filled by initResources through reflection; each stays null if its lookup fails.
     */
    private Method parsePackageMethod;
    private Method addAssetPathMethod;
    private Object assetManager;
    private DisplayMetrics metrics;
    private Constructor<Resources> resourcesConstructor;
    private Resources resources;
    private Constructor<?> packageParserConstructor;

    public ThumbnailLoader(Context context) {
        // The thread must be started before getLooper is read below, or no worker Handler can be
        // built.
        thread.start();

        this.context = context;

        fileIcon = context.getResources().getDrawable(R.drawable.ic_file_normal);
        unknownIcon = context.getResources().getDrawable(R.drawable.ic_unknown_normal);
        apkIcon = context.getResources().getDrawable(R.drawable.ic_apk_normal);
        bitmapIcon = context.getResources().getDrawable(R.drawable.ic_photo_normal);
        videoIcon = context.getResources().getDrawable(R.drawable.ic_video_normal);

        thumbWidth = (int) context.getResources().getDimension(R.dimen.hw_drawable_width);
        thumbHeight = (int) context.getResources().getDimension(R.dimen.hw_drawable_height);

        initResources();
        // Runs after the icons are loaded, because the map stores those very instances for the
        // identity checks in getThumbnail.
        initIconMap();
        
        writeIndex = 0;
        workerHandler = new Handler(thread.getLooper());
    }

    /**
     * While the thumbnail is pending or unavailable, the type icon passed in as d is shown
     * instead.
     */
    private Drawable getCachedOrDefault(File file, Drawable d, ThumbType type) {
        Drawable drawable = getFromCache(file.getAbsolutePath(), file.lastModified(), type);
        if (drawable != null) {
            return drawable;
        }
        return d;
    }

    /**
     * Checks each of the 30 slots and stops at the first path match. Same lastModified returns the
     * stored drawable, which is null while parsing is pending. A different lastModified resets the
     * slot and queues a reparse. With no match the file is added, so this method never stores one
     * path in two slots.
     */
    private Drawable getFromCache(final String path, long modified, final ThumbType type) {
        for (CacheItem v : items) {
            if (v == null || v.path == null) {
                continue;
            }
            if (!v.path.equals(path)) {
                continue;
            }
            if (v.modified == modified) {
                return v.drawable;
            }
            //not the same time
            v.modified = modified;
            v.drawable = null;
            DebugLog.debug("get incache time changed " + path);
            scheduleParse();
            return null;
        }

        // add to cache for parsing later
        addToCache(path, modified, type);
        return null;
    }

    /**
     * Round-robin write: with writeIndex 29 the item goes into slot 29 and writeIndex wraps to 0.
     */
    private void addToCache (String path, long modified, ThumbType type) {
        int index = writeIndex;
        writeIndex++;
        if (writeIndex >= CACHE_SIZE_MAX) {
            writeIndex = 0;
        }
        CacheItem item = new CacheItem();
        item.path = path;
        item.modified = modified;
        item.drawable = null;
        item.type = type;
        items[index] = item;
        DebugLog.debug("add item " + path);

        scheduleParse();
    }

    /**
     * Returns null when the file name has no usable extension; otherwise the text after the last
     * dot, lowercased, e.g. "/sdcard/DCIM/IMG.JPG" gives "jpg".
     */
    private String getExtension(String path) {
        String extension = null;
        int dot = path.lastIndexOf(".");
        // The dot must come after the file name's first character, so names like ".nomedia" and
        // dots in folder names give no extension and the unknown icon. A trailing dot yields an
        // empty extension, which maps to the generic file icon.
        if (dot > path.lastIndexOf("/") + 1) {
            extension = path.substring(dot + 1).toLowerCase(Locale.getDefault());
        }
        return extension;
    }

    /**
     * Looks up framework classes and members by reflection; the first failure is logged and every
     * field not yet set stays null.
     */
    private void initResources() {
        try {
            final Class<?> pkgParserCls = Class.forName("android.content.pm.PackageParser");
            packageParserConstructor = pkgParserCls.getConstructor(new Class[] {
                    String.class
            });
            parsePackageMethod = pkgParserCls.getDeclaredMethod("parsePackage", new Class[] {
                    File.class, String.class, DisplayMetrics.class, int.class
            });
           
            metrics = new DisplayMetrics();
            metrics.setToDefaults();
            
            // Create assetmanager
            final Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
            final Constructor<?> assetMagCt = assetMagCls.getConstructor((Class[]) null);
            assetManager = assetMagCt.newInstance((Object[]) null);
            addAssetPathMethod = assetMagCls.getDeclaredMethod("addAssetPath", new Class[] {
                    String.class
            });
            
            // Create resources based on asset manager
            resourcesConstructor = Resources.class.getConstructor(new Class[] {
                    assetManager.getClass(), context.getResources().getDisplayMetrics().getClass(),
                    context.getResources().getConfiguration().getClass()
            });

            resources = resourcesConstructor.newInstance(new Object[] {
                    assetMagCt.newInstance((Object[]) null),
                    context.getResources().getDisplayMetrics(),
                    context.getResources().getConfiguration()
            });
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error("fail to get method", e);
        }
    }

    /**
     * A null extension gives the unknown icon, a mapped one its type icon, and any other,
     * including an empty one, the generic file icon.
     */
    private Drawable getIconFor(String extension) {
        Drawable drawable = null;
        if (extension != null) {
            drawable = iconMap.get(extension);
            if (drawable != null) {
                return drawable;
            } else {
                return fileIcon;
            }
        } else {
            return unknownIcon;
        }
    }
    
    private void initIconMap() {
        Drawable drawable;

        //open as photo
        drawable = bitmapIcon;
        iconMap.put("bmp", drawable);
        iconMap.put("jpeg", drawable);
        iconMap.put("jpg", drawable);
        iconMap.put("png", drawable);
        iconMap.put("gif", drawable);

        //open as audio
        drawable = context.getResources().getDrawable(R.drawable.ic_music_normal);
        iconMap.put("mp3", drawable);
        iconMap.put("flac", drawable);
        iconMap.put("wma", drawable);
        iconMap.put("aac", drawable);
        iconMap.put("ogg", drawable);
        iconMap.put("wav", drawable);
        iconMap.put("mid", drawable);
        iconMap.put("midi", drawable);
        iconMap.put("mpga", drawable);
        iconMap.put("mp2", drawable);
        iconMap.put("m3u", drawable);
        iconMap.put("pls", drawable);
        iconMap.put("m4a", drawable);
        iconMap.put("m4r", drawable);
        iconMap.put("m4b", drawable);
        iconMap.put("m4p", drawable);
        iconMap.put("xmf", drawable);
        iconMap.put("rtttl", drawable);
        iconMap.put("smf", drawable);
        iconMap.put("imy", drawable);
        iconMap.put("rtx", drawable);
        iconMap.put("ota", drawable);
        iconMap.put("amr", drawable);
        iconMap.put("ape", drawable);
        iconMap.put("awb", drawable);

        //open as video
        iconMap.put("3gpp", context.getResources().getDrawable(R.drawable.ic_records_normal));
        drawable = videoIcon;
        iconMap.put("3gp", drawable);
        iconMap.put("rmvb", drawable);
        iconMap.put("wmv", drawable);
        iconMap.put("wm", drawable);
        iconMap.put("3g2", drawable);
        iconMap.put("avi", drawable);
        iconMap.put("m4u", drawable);
        iconMap.put("m4v", drawable);
        iconMap.put("mov", drawable);
        iconMap.put("mkv", drawable);
        iconMap.put("mp4", drawable);
        iconMap.put("mpeg", drawable);
        iconMap.put("mpg", drawable);
        iconMap.put("mpg4", drawable);
        iconMap.put("3gpp2", drawable);
        iconMap.put("asf", drawable);

        //open as apk
        iconMap.put("apk", apkIcon);

        //open as txt
        iconMap.put("txt", context.getResources().getDrawable(R.drawable.ic_txt_normal));

        //open as zip
        iconMap.put("zip", context.getResources().getDrawable(R.drawable.ic_zip_normal));

        //open as pdf
        iconMap.put("pdf", context.getResources().getDrawable(R.drawable.ic_pdf_normal));
        
        //open as pps
        drawable = context.getResources().getDrawable(R.drawable.ic_ppt_normal);
        iconMap.put("pps", drawable);
        iconMap.put("ppt", drawable);

        //open as doc
        drawable = context.getResources().getDrawable(R.drawable.ic_doc_normal);
        iconMap.put("doc", drawable);
        iconMap.put("docx", drawable);

        //open as xls
        drawable = context.getResources().getDrawable(R.drawable.ic_xls_normal);
        iconMap.put("xls", drawable);
        iconMap.put("xlsx", drawable);
    }

    /**
     * Removing before posting keeps at most one queued immediate run, so many additions during one
     * list draw collapse into one pass; a run already executing is not removed, so a new one
     * queues behind it.
     */
    private void scheduleParse() {
        workerHandler.removeCallbacks(immediateRunnable);
        workerHandler.post(immediateRunnable);
    }

    /**
     * Each call pushes the delayed pass back to 2000 ms after the most recent retry request.
     */
    private void scheduleDelayed() {
        workerHandler.removeCallbacks(delayRunnable);
        workerHandler.postDelayed(delayRunnable, 2000);
    }

    /**
     * Same remove-then-post pattern, coalescing listener callbacks on the constructor thread.
     */
    private void notifyChanged() {
        handler.removeCallbacks(notifyRunnable);
        handler.post(notifyRunnable);
    }

    /**
     * The extension comes from oldPath while the regular-file check and lastModified come from
     * file. Anything that is not a regular file gets the unknown icon, and only the photo, video
     * and APK icons lead to a cache lookup.
     */
    public Drawable getThumbnail(String oldPath, File file) {
        Drawable d = null;
        if (file.isFile()) {
            d = getIconFor(getExtension(oldPath));
        } else {
            return unknownIcon;
        }

        if (d == bitmapIcon) {
            return getCachedOrDefault(file, d, ThumbType.bitmap);
        } else if (d == videoIcon) {
            return getCachedOrDefault(file, d, ThumbType.video);
        } else if (d == apkIcon) {
            return getCachedOrDefault(file, d, ThumbType.apk);
        } else {
            return d;
        }
    }
    
    /*
     * 刷新 list图标
     */
    private DebugLog.ThumbnailListener firstListener ;
	private DebugLog.ThumbnailListener secondListener ;
	
    /**
     * Either listener may be left null; notifyRunnable skips a null one.
     */
    public void setFirstListener(DebugLog.ThumbnailListener listener) {
		this.firstListener = listener;
	}
    
    public void setSecondListener(DebugLog.ThumbnailListener listener) {
		this.secondListener = listener;
	}
}
