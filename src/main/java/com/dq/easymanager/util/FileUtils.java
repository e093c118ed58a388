/*
 * Static helpers for a file manager. They map file names to numeric type codes (1001 image, 1002
 * audio, 1003 video, 1004 apk, 1005 document, 1006 archive, 0 unknown) through an extension table
 * built once in the static block, and those codes drive icon choice and media-store cleanup. Sort
 * orders are converted to and from ints and stored as enum names in the private "MyFileManager"
 * preferences. Deletion support shares one mutable field, lastScannedPath: updateLastPath narrows
 * it to the common parent of deleted items, notifyMediaDeleted broadcasts and rescans it, and
 * clearLastPath resets it. Other helpers format sizes and dates, scale bitmaps, build resource
 * Uris and open share choosers.
 */
package com.dq.easymanager.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.garralin.easyfilemanager.guard.ProcessGuard;
import cn.garralin.easyfiles.R;

import com.dq.easymanager.navigation.FileSorter.SortOrder;
import com.dq.easymanager.providers.FilelistManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import org.xutils.common.util.LogUtil;

/**
 * The lint warning is suppressed because the date helpers build SimpleDateFormat without an
 * explicit Locale, so month and AM/PM text follow the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class FileUtils{
	//文件类型: 1001图片, 1002音频, 1003视频, 1004 apk, 1005文本, 1006压缩包, 0未知
	private static final HashMap<String,Integer> typeByExtension;//每个扩展名对应的文件类型
	/**
	 * Only setPageIndex writes this, and it keeps the value inside the bounds of pageNames.
	 */
	static int pageIndex;//当前页面索引
	static long lastTimestamp;
	/**
	 * Its length is the exclusive upper bound that setPageIndex checks an index against.
	 */
	static final String[] pageNames={"Page_HomeShell","Page_CategoryBrowse","Page_AllFiles","Page_OnlineFiles"};
    static final String[] actionNames={"Action_Fly","Action_ActionBar"};
	/**
	 * Fallback used when no order is stored. It must be a SortOrder constant name because the load
	 * methods pass it straight to SortOrder.valueOf.
	 */
	private static final String defaultFileOrder;
	private static final String defaultCategoryOrder;
	/**
	 * Shared deletion state. Null means nothing is pending; otherwise it holds the deepest
	 * directory that contains every path given to updateLastPath since the last clearLastPath.
	 */
	static String lastScannedPath;
	static {
		// Keys are upper-case extensions without the dot. getFileTypeByName upper-cases the
		// extension before lookup, so any new key must also be upper case or it will never match.
		typeByExtension=new HashMap<String, Integer>();
        typeByExtension.put("MP3", 1002);
        typeByExtension.put("FLAC", 1002);
        typeByExtension.put("MPGA", 1002);
        typeByExtension.put("APE", 1002);
        typeByExtension.put("M4A", 1002);
        typeByExtension.put("M4R", 1002);
        typeByExtension.put("WAV", 1002);
        typeByExtension.put("AMR", 1002);
        typeByExtension.put("AWB", 1002);
        typeByExtension.put("DCF", 1002);
        typeByExtension.put("WMA", 1002);
        typeByExtension.put("OGG", 1002);
        typeByExtension.put("OGA", 1002);
        typeByExtension.put("AAC", 1002);
        typeByExtension.put("MKA", 1002);
        // Added for midi
        typeByExtension.put("MID", 1002);
        typeByExtension.put("MIDI", 1002);
        typeByExtension.put("SMF", 1002);
        typeByExtension.put("IMY", 1002);
        typeByExtension.put("RTX", 1002);
        typeByExtension.put("OTA", 1002);
        typeByExtension.put("MXMF", 1002);
        // video file types
        typeByExtension.put("MP2", 1003);
        typeByExtension.put("3GA", 1003);
        typeByExtension.put("MOV", 1003);
        typeByExtension.put("QT", 1003);
        typeByExtension.put("MPEG", 1003);
        typeByExtension.put("MPG", 1003);
        typeByExtension.put("MP4", 1003);
        typeByExtension.put("M4V", 1003);
        typeByExtension.put("3GP", 1003);
        typeByExtension.put("3GPP", 1003);
        typeByExtension.put("3G2", 1003);
        typeByExtension.put("3GPP2", 1003);
        typeByExtension.put("MKV", 1003);
        typeByExtension.put("WEBM", 1003);
        typeByExtension.put("TS", 1003);
        typeByExtension.put("MTS", 1003);
        typeByExtension.put("M2TS", 1003);
        typeByExtension.put("AVI", 1003);
        typeByExtension.put("FLV", 1003);
        typeByExtension.put("F4V", 1003);
        typeByExtension.put("PFV", 1003);
        typeByExtension.put("FLA", 1003);
        typeByExtension.put("WMV", 1003);
        typeByExtension.put("WM", 1003);
        typeByExtension.put("RMVB", 1003);
        typeByExtension.put("ASF", 1003);
        // image file types
        typeByExtension.put("JPG", 1001);
        typeByExtension.put("JPEG", 1001);
        typeByExtension.put("GIF", 1001);
        typeByExtension.put("PNG", 1001);
        typeByExtension.put("BMP", 1001);
        typeByExtension.put("WBMP", 1001);
        typeByExtension.put("WEBP", 1001);
        typeByExtension.put("MPO", 1001);
        // Text file types
        typeByExtension.put("TXT", 1005);
        typeByExtension.put("HTM", 1005);
        typeByExtension.put("HTML", 1005);
        typeByExtension.put("PDF", 1005);
        typeByExtension.put("DOC", 1005);
        typeByExtension.put("XLS", 1005);
        typeByExtension.put("PPT", 1005);
        typeByExtension.put("FLAC", 1002);
        // Text file types
        typeByExtension.put("DOCX", 1005);
        typeByExtension.put("DOTX", 1005);
        typeByExtension.put("XLSX", 1005);
        typeByExtension.put("XLTX", 1005);
        typeByExtension.put("PPTX", 1005);
        typeByExtension.put("POTX", 1005);
        typeByExtension.put("PPSX", 1005);
        //zip file type
        typeByExtension.put("ZIP", 1006);
        //rar file type
        typeByExtension.put("RAR", 1006);
        //apk file type
        typeByExtension.put("APK", 1004);
        lastTimestamp=0;
	    // Both defaults are the name constant, so a fresh install with no stored preference sorts
	    // by name.
	    defaultFileOrder=SortOrder.name.toString();
	    defaultCategoryOrder=SortOrder.name.toString();
	    lastScannedPath=null;
	}

	/**
	 * size, date and type map to 1, 2 and 3, and every other constant, name included, maps to 0.
	 * intToOrder turns 0 back into name, so the round trip holds for those four.
	 */
	public static int orderToInt(SortOrder order){
		switch(order){
        case size:
            return 1;
        case date:
            return 2;
        case type:
            return 3;
        default:
            return 0;
		}
	}
	/**
	 * 获取文件类型
	 * @param fileName	文件名
	 * @return	文件类型
	 */
	public static int getFileTypeByName(String fileName){
		// lastIndexOf finds the final dot, so "a.tar.gz" gives extension "GZ", which is not in the
		// table and returns 0. An index of 0 or below also treats dot-files such as ".nomedia" and
		// names with no dot as unknown.
		int index=fileName.lastIndexOf(".");		//根据扩展名确定文件类型
		if(index<=0)							//没有扩展名,返回0
			return 0;
		// Locale.US keeps upper-casing independent of the device locale, so letters like "i"
		// always become "I" and match the keys.
		String extension=fileName.substring(index+1).toUpperCase(Locale.US);
		if(typeByExtension.containsKey(extension))
			return typeByExtension.get(extension);
		return 0;
	}
	/** 把位图拉伸到列表文件/文件夹图标的大小
	 * @param context	上下文
	 * @param bitmap	位图
	 * @return	拉伸后的图位图
	 */
	public static Bitmap scaleToListWidth(Context context,Bitmap bitmap){
		// The list icon width is stored as an integer resource in dp and converted to pixels. That
		// single value is then used for both sides, so the result is square whatever the source
		// aspect ratio.
		int iconSize=(int)DensityUtil.dip2px(context,context.getResources().getInteger(R.integer.ListdrawableWidth));
		return scaleBitmap(bitmap,iconSize,iconSize);
	}
	/**调整位图大小
	 * @param bitmap	位图
	 * @param newWidth	新的宽度
	 * @param newHeight	新的高度
	 * @return 调整大小后的新图,如果新宽度或者新高度小于1,则返回null
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap,int newWidth,int newHeight){
		// Null or non-positive sizes return null before any division or createBitmap call, so
		// callers must handle a null result.
		if(bitmap==null||newWidth<1||newHeight<1)
			return null;
		int bitmapWidth=bitmap.getWidth();
		int bitmapHeight=bitmap.getHeight();
		if(bitmapWidth<1||bitmapHeight<1)
			return null;
		Matrix matrix=new Matrix();
		// Separate x and y factors stretch the image rather than crop it. For example, a 200x100
		// bitmap scaled to 48x48 gets factors 0.24 and 0.48.
		float scaleWidth=(float)newWidth/ bitmapWidth;
		float scaleHeight=(float)newHeight/bitmapHeight;
		matrix.postScale(scaleWidth,scaleHeight);
		// Applies the matrix to the whole source with filtering enabled and returns a new bitmap;
		// the source bitmap is not recycled here.
		return Bitmap.createBitmap(bitmap,0,0,bitmapWidth,bitmapHeight,matrix,true);
	}
	/**
	 * Reads the icon of an APK file at path through reflection on framework classes. PackageParser
	 * parses the archive for its ApplicationInfo, an AssetManager is pointed at the file, and a
	 * Resources built on it with the caller's display metrics and configuration resolves the icon
	 * id. Any exception is caught and gives null, as does an APK whose icon id is 0.
	 */
	@SuppressWarnings({"unchecked","rawtypes"})
	 public static Drawable loadApkIcon(String path, Context context){
            Drawable icon = null;
            try{
                Class pkgParserCls = Class.forName("android.content.pm.PackageParser");
                Class[] typeArgs = new Class[1];
                typeArgs[0] = String.class;
                Constructor pkgParserCt = pkgParserCls.getConstructor();
                Object[] valueArgs = new Object[1];
                valueArgs[0] = path;
                Object pkgParser = pkgParserCt.newInstance();
                Log.d("ANDROID_LAB", "pkgParser:" + pkgParser.toString());
                //这个是与显示有关的, 得到一个DisplayMetrics对象, 即分辨率
                DisplayMetrics metrics = new DisplayMetrics();
                metrics.setToDefaults();
                typeArgs = new Class[2];
                typeArgs[0] = File.class;
                typeArgs[1] = int.class;
                // getDeclaredMethod needs the exact parameter types, so typeArgs must match
                // parsePackage(File, int); the flags argument passed is 0.
                Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage", typeArgs);
                valueArgs = new Object[2];
                valueArgs[0] = new File(path);
                valueArgs[1] = 0;
                Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser, valueArgs);
                // The parsed package's applicationInfo field holds labelRes and icon, which are
                // resource ids inside the APK, not inside this app.
                Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
                ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkgParserPkg);
                Log.d("ANDROID_LAB", "pkg:" + info.packageName + " uid=" + info.uid);
                Class assetMagCls = Class.forName("android.content.res.AssetManager");
                Constructor assetMagCt = assetMagCls.getConstructor((Class[])null);
                Object assetMag = assetMagCt.newInstance((Object[])null);
                typeArgs = new Class[1];
                typeArgs[0] = String.class;
                // addAssetPath loads the APK's resource table into the new AssetManager, which is
                // what lets the APK's ids resolve below.
                Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", typeArgs);
                valueArgs = new Object[1];
                valueArgs[0] = path;
                assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
                Resources res = context.getResources();
                typeArgs = new Class[3];
                typeArgs[0] = assetMag.getClass();
                typeArgs[1] = res.getDisplayMetrics().getClass();
                typeArgs[2] = res.getConfiguration().getClass();
                // The Resources constructor is looked up by the runtime classes of the asset
                // manager, metrics and configuration passed to it.
                Constructor resCt =Resources.class.getConstructor(typeArgs);
                valueArgs = new Object[3];
                valueArgs[0] = assetMag;
                valueArgs[1] = res.getDisplayMetrics();
                valueArgs[2] = res.getConfiguration();
                // From here on res refers to the APK's resources. The caller's metrics and
                // configuration select the density and locale variants of the icon.
                res = (Resources) resCt.newInstance(valueArgs);
                CharSequence label = null;
                // The label is resolved only for the log line; it is not returned.
                if(info.labelRes != 0){
                    label = res.getText(info.labelRes);
                }
                Log.d("ANDROID_LAB", "label=" + label);
                // An icon id of 0 means the package declares no icon, so the method falls through
                // to null.
                if (info.icon != 0){
                    icon = res.getDrawable(info.icon);
                    return icon;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
	/**获取资源文件的Uri
	 * @param context	上下文
	 * @param resId		资源文件的id
	 * @return	资源文件的Uri
	 */
	public static  Uri getResourceUri(Context context,int resId){
		try{
			// A restricted context for this same package is used only to read its Resources and
			// package name.
			Context resourceContext=context.createPackageContext(context.getPackageName(),Context.CONTEXT_RESTRICTED);
			Resources resource=resourceContext.getResources();
			String packageName=resourceContext.getPackageName();
			String resourcePackageName=resource.getResourcePackageName(resId);
			String resourceTypeName=resource.getResourceTypeName(resId);
			String resourceEntryName=resource.getResourceEntryName(resId);
			Uri.Builder builder=new Uri.Builder();
			builder.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE);
			builder.encodedAuthority(packageName);
			builder.appendEncodedPath(resourceTypeName);
			if(!packageName.equals(resourcePackageName))
				builder.appendEncodedPath(resourcePackageName+ ":" + resourceEntryName);
			else
				builder.appendEncodedPath(resourceEntryName);
			return builder.build();
		}
		catch(Exception e) {
			return null;
		}
	}
	/**
	 * Takes a type code from getFileTypeByName and picks a drawable, then returns its resource
	 * Uri. Within 1005, the extension (without dot, any case) selects the doc, ppt, xls or pdf
	 * icon; docx and other document types keep the text icon because only exact matches are
	 * checked. Unknown codes keep the unknown icon.
	 */
	public static  Uri getFileTypeIconUri(Context context,int fileType,String extension){
	int resId=R.drawable.ic_unknown_normal;
	switch(fileType){
	case 1001:
		resId=R.drawable.ic_photo_normal;
		break;
	case 1002:
		resId=R.drawable.ic_music_normal;
		break;
	case 1003:
		resId=R.drawable.ic_video_normal;
		break;
	case 1005:
		resId=R.drawable.ic_txt_normal;
		if(extension.equalsIgnoreCase("doc"))
			resId=R.drawable.ic_doc_normal;
		else if(extension.equalsIgnoreCase("ppt"))
			resId=R.drawable.ic_ppt_normal;
		else if(extension.equalsIgnoreCase("xls"))
			resId=R.drawable.ic_xls_normal;
		else if(extension.equalsIgnoreCase("pdf"))
			resId=R.drawable.ic_pdf_normal;
		break;
	case 1006:
		resId=R.drawable.ic_zip_normal;
		break;
	case 1004:
		resId=R.drawable.ic_apk_normal;
		break;
	default:
		break;
	}
	return getResourceUri(context, resId);
	}
	/**整型转化为排序类型
	 * @param order  整型值
	 * @return 排序类型
	 */
	public static SortOrder intToOrder(int order){
		// Unknown values, negatives included, fall back to name, so any stored int still yields a
		// valid order.
		switch(order){
        case 1:
        	return SortOrder.size;
        case 2:
            return SortOrder.date;
        case 3:
            return SortOrder.type;
        default:
        	return SortOrder.name;
		}
	}
	/**获取大小的字符串
	 * @param size	文件大小
	 * @return	转换为字符串后的文件大小
	 */
	public static String formatSize(long size){
		// Zero returns "0MB" directly instead of going through the pattern below.
		if(size==0)
			return "0MB";
		// The "#.00" pattern always prints two decimals and drops a zero integer part. So 512
		// gives "512.00B" and 1536 gives 1536/1024 = "1.50KB". The thresholds are 2^10, 2^20 and
		// 2^30.
		DecimalFormat decimalFormat=new DecimalFormat("#.00");
		if(size<1024L)
			return (decimalFormat.format((double)size)+"B");
		else if(size<1048576L)
			return (decimalFormat.format(size/1024.0)+"KB");
		else if(size<1073741824L)
			return (decimalFormat.format(size/1048576.0)+"MB");
		else
			return (decimalFormat.format(size/1073741824.0)+"GB");
	}
	 /**
     * 格式化时间,格式为:MM/dd/yyyy HH:mm:ss
     */

    public static String formatDateTime(Context context,long timeMillis) {
        SimpleDateFormat dateTimeFormat;
        // Follows the user's 12/24-hour setting. With 24-hour time, 13:05:09 prints as "13:05:09";
        // otherwise "aa hh" puts the AM/PM marker before "01:05:09". A new formatter is built on
        // each call, so callers share no SimpleDateFormat state.
        if(DateFormat.is24HourFormat(context))
        	dateTimeFormat=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        else dateTimeFormat=new SimpleDateFormat("MM/dd/yyyy aa hh:mm:ss");
        Calendar dateTime=Calendar.getInstance();
        dateTime.setTimeInMillis(timeMillis);
        return dateTimeFormat.format(dateTime.getTime());
    }
	/** 计算公共父路径,如["/mnt/sdcard/","/mnt/sdcard/backups/"]的公共父路径是"/mnt/sdcard/"
	 * @param fileItems 文件列表
	 * @return 返回公共父路径
	 */
	public static String commonPath(Object[] fileItems){
		// Accepts either a FileInfo array, compared by each item's parent path, or a String array
		// of paths. The first element alone decides which, and the whole array is cast, so its
		// runtime type must be FileInfo[] or String[].
		boolean isFileInfo;
		FileInfo[] files=null;
		String[] paths=null;
		if(fileItems==null)
			return null;
		if(fileItems[0] instanceof FileInfo){
			isFileInfo=true;
			files=(FileInfo[])fileItems;
		}
		else{
			isFileInfo=false;
			paths=(String[])fileItems;
		}
		Log.v("CommonFunc", "FileDeleteDialog CalculateCommonPath");
		String	commonPath=null;
		if(isFileInfo)
			commonPath=files[0].getParentPath();
		else
			commonPath=paths[0];
		Log.v("CommonFunc", "FileDeleteDialog CommonPath:"+commonPath);
		// Each further path is merged into commonPath. Example: commonPath "/mnt/sdcard/a" and
		// path "/mnt/sdcard/b/c". The longer path is trimmed to "/mnt/sdcard/b"; the lengths are
		// then equal but the strings differ, so commonPath becomes "/mnt/sdcard". The path is
		// trimmed to "/mnt/sdcard" and the loop stops on the match.
		for(int i=1;i<fileItems.length;i++){
			String path;
			if(isFileInfo)
				path=files[i].getParentPath();
			else
				path=paths[i];
			// Null entries are skipped. A path equal to the current common path, or under it,
			// leaves it unchanged.
			if(path!=null)
				if(!path.equalsIgnoreCase(commonPath)&&!path.startsWith(commonPath.endsWith(File.separator)?commonPath:commonPath+File.separator))
					while(path!=null&&commonPath!=null){
						Log.v("CommonFunc", "FileDeleteDialog while");
						// Trimming whichever side is longer keeps both sides at comparable depth
						// before comparing; all comparisons ignore case.
						if(path.length()>commonPath.length()){
							path=parentPath(path);
							Log.v("CommonFunc", "FileDeleteDialog path:"+path);
						}
						else if(commonPath.equalsIgnoreCase(path)){
							commonPath=path;
							break;
						}
						else
						{
							commonPath=parentPath(commonPath);
							Log.v("CommonFunc", "FileDeleteDialog CommonPath:"+commonPath);
						}
					}
		}
		// After any trimming, the result has no trailing separator, because parentPath cuts at the
		// last one.
		return commonPath;
	}
	/**如果调试程序则结束程序
	 * 
	 */
	public static void exitIfDebugging(){
		// When a debugger is attached, the process is killed, then ProcessGuard.exit is called and
		// an exception is thrown, so control does not return normally to the caller in that case.
		if(Debug.isDebuggerConnected()){
			android.os.Process.killProcess(android.os.Process.myPid());
	        ProcessGuard.exit();
			throw new RuntimeException("");
		}
	}
	/**
	 * Empty hook; calling it at a lifecycle point has no effect.
	 */
	public static void onActivityAttached(Activity activity){
	}
	/**
	 * timestamp is ignored. An out-of-range index, such as 4 with four page names or -1, leaves
	 * pageIndex unchanged.
	 */
	public static void setPageIndex(int index,int timestamp){
		if(index<pageNames.length&&index>=0){
			pageIndex=index;
		}
	}
	public static void onActivityDetached(Activity activity){
	}
	public static void onContextReady(Context context){
	}
	public static void onEvent(String eventKey){
	}
	/**保存目录排序
	 * @param context 上下文
	 * @param order 排序
	 */
	public static void saveCategoryOrder(Context context,SortOrder order){
		// Stores the enum name under the key that loadCategoryOrder reads, so the two keys must
		// stay identical. commit writes synchronously, and its result is ignored.
		SharedPreferences.Editor preferenceEditor=context.getSharedPreferences("MyFileManager",Context.MODE_PRIVATE).edit();
		preferenceEditor.putString("CateoryFileOrder", order.toString());
		preferenceEditor.commit();
	}
	/**分享文件
	 * @param context	上下文
	 * @param files		文件列表
	 */
	public static void shareFiles(Context context,LinkedList<File> files){
		// Builds one Uri per file: file Uris below API 23, and FileProvider content Uris from API
		// 23 on. The latter need the provider authority declared with paths that cover each file.
		ArrayList<Uri> uris=new ArrayList<Uri>();
		// mime ends up holding the last file's type. It is used only in the single-file branch,
		// where that file is the only one.
		String mime=null;
		for(int i=0;i<files.size();i++){
			File file=files.get(i);
			mime=MimeUtil.getMimeType(context,file.getName());
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M)
				uris.add(Uri.fromFile(file));
			else
				uris.add(FileProvider.getUriForFile(context,"cn.garralin.easyfilemanager.fileProvider",file));
		}
		// With two or more files, a wildcard type and a Uri list are sent; with exactly one, its
		// own MIME type or application/octet-stream is used.
		boolean shareMultiFiles=uris.size()>1;
		Intent intent=new Intent(shareMultiFiles?Intent.ACTION_SEND_MULTIPLE:Intent.ACTION_SEND);
		if(shareMultiFiles){
			intent.setType("*/*");
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
		}
		else{
			intent.setType(mime==null?"application/octet-stream":mime);
			intent.putExtra(Intent.EXTRA_STREAM,uris.get(0));
		}
		// The chooser shows the system picker with the share title every time rather than using a
		// remembered default app.
		context.startActivity(Intent.createChooser(intent,context.getText(R.string.actions_title_Share)));
	}
	/**通知系统清理媒体缓存
	 * @param context	上下文
	 */
	public static void notifyMediaDeleted(Context context,boolean fileManagerDelete){
		Intent intent;
		// Media notification happens only after updateLastPath has set the shared path; the memory
		// recalculation at the end runs either way.
		if(lastScannedPath!=null){
			try{
				// From API 24, a FileProvider content Uri is sent with the read-permission flag,
				// because file Uris may not be exposed to other apps there. Below that, a file Uri
				// is used.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
					Uri uri=FileProvider.getUriForFile(context,"cn.garralin.easyfilemanager.fileProvider",new File(lastScannedPath));
					intent=new Intent("com.aliyunos.filemanager.ActionScan",uri);
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra("DeleteByFileManager", fileManagerDelete);
				}
				else{
					Uri uri=Uri.fromFile(new File(lastScannedPath));
					intent=new Intent("com.aliyunos.filemanager.ActionScan",uri);
					// setAction replaces the custom action, so on older versions the broadcast
					// goes out as the system scan-file action, still carrying the
					// DeleteByFileManager extra.
					intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.putExtra("DeleteByFileManager", fileManagerDelete);
				}
				context.sendBroadcast(intent);
			}
			catch (Exception e){
				// A failed broadcast is only logged and does not stop the rescan below.
				LogUtil.e(e.getMessage(),e);
			}
			// Rescans the shared path even if the broadcast failed; the null MIME types and
			// callback leave type detection to the scanner.
			MediaScannerConnection.scanFile(context,new String[]{lastScannedPath},null,null);
		}
		LogUtil.d("EndDeleteMediaFile calculateMemory.");
		// FilelistManager is asked to recalculate storage usage in its thread method after every
		// call.
		FilelistManager.getInstance(context).calculateMemoryInThread();
	}
	/**分享文件
	 * @param context	上下文
	 * @param files		文件列表
	 */
	public static void shareFileItems(Context context,FileInfo[] files){
		// Same flow as shareFiles, except each File is built from the item's getPath().
		ArrayList<Uri> uris=new ArrayList<Uri>();
		String mime=null;
		for(int i=0;i<files.length;i++){
			File file=new File(files[i].getPath());
			mime=MimeUtil.getMimeType(context,file.getName());
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M)
				uris.add(Uri.fromFile(file));
			else
				uris.add(FileProvider.getUriForFile(context,"cn.garralin.easyfilemanager.fileProvider",file));
		}
		boolean shareMultiFiles=uris.size()>1;
		Intent intent=new Intent(shareMultiFiles?Intent.ACTION_SEND_MULTIPLE:Intent.ACTION_SEND);
		if(shareMultiFiles){
			intent.setType("*/*");
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
		}
		else{
			intent.setType(mime==null?"application/octet-stream":mime);
			intent.putExtra(Intent.EXTRA_STREAM,uris.get(0));
		}
		context.startActivity(Intent.createChooser(intent,context.getText(R.string.actions_title_Share)));
	}
	/**更新最近通知媒体库删除的路径
	 * @param lastPathAndFile 路径
	 */
	public static void updateLastPath(File lastPathAndFile){
		// A file records its parent directory, and a directory records its own parent; for
		// example, a deleted directory "/sdcard/a/b" records "/sdcard/a". A path that no longer
		// exists is not a file, so it also records its parent.
		String lastPath=lastPathAndFile.isFile()?lastPathAndFile.getParent():lastPathAndFile.getParentFile().getPath();
		// commonPath skips a null entry, so when lastScannedPath is null the new path is kept as
		// is; otherwise the two paths are narrowed to their common parent.
		lastScannedPath = commonPath(new String[]{lastPath,lastScannedPath});
	}
	/**通知媒体库删除该路径下对应类型的媒体记录
	 * @param deleteItem		删除的路径或者文件
	 * @param context	上下文
	 * @param async		是否异步
	 */
	public static void deleteFromMediaStore(File deleteItem,final Context context,boolean async){
		// Walks a directory recursively and issues one delete per regular file, matching the exact
		// DATA path in the images, video or audio table chosen by getFileTypeByName; other types
		// are skipped. Items that no longer exist return at once, so it has to be called before
		// the files leave the disk.
		String filePath="";
		if(!deleteItem.exists())
			return;
		if(deleteItem.isFile()){
			filePath=deleteItem.getAbsolutePath();
		}
		else{
			// list() returns null on an I/O error or a permission failure; nothing under that
			// directory is cleared then.
			String[] subFileNames=deleteItem.list();
			if(subFileNames==null)
				return;
			for(String subName:subFileNames){
				File subFile=new File(deleteItem,subName);
				if(subFile.exists())
					deleteFromMediaStore(subFile, context, async);
			}
		}
		// A directory keeps a filePath with no extension, so its own type lookup returns 0 and no
		// row is deleted for it.
		if(async){
			final String filePathFinal=filePath;
			// In async mode each visited item, directories included, starts its own thread. The
			// deletes report no result back to the caller.
			new Thread(){
				@Override
				public void run() {
					int fileType=getFileTypeByName(filePathFinal);
					if(fileType==0)
						return;
					else if(fileType==1001)
						context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,MediaStore.MediaColumns.DATA+"=?",new String[]{filePathFinal});
					else if(fileType==1003)
						context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,MediaStore.MediaColumns.DATA+"=?",new String[]{filePathFinal});
					else if(fileType==1002)
						context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,MediaStore.MediaColumns.DATA+"=?",new String[]{filePathFinal});
				}
			}.start();
		}
		else{
			int fileType=getFileTypeByName(filePath);
			if(fileType==0)
				return;
			else if(fileType==1001)
				context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,MediaStore.MediaColumns.DATA+"=?",new String[]{filePath});
			else if(fileType==1003)
				context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,MediaStore.MediaColumns.DATA+"=?",new String[]{filePath});
			else if(fileType==1002)
				context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,MediaStore.MediaColumns.DATA+"=?",new String[]{filePath});
		}
	}
	/**从配置文件读取文件排序类型
	 * @param context	上下文
	 * @return 文件排序类型
	 */
	public static SortOrder loadFileOrder(Context context) {
        SharedPreferences preferences=context.getSharedPreferences("MyFileManager",Context.MODE_PRIVATE);
		// valueOf needs the stored string to be an exact constant name. The default is used only
		// when the key is absent.
		return SortOrder.valueOf(preferences.getString("FileOrder",defaultFileOrder));
	}
	/**获取格式化后的时间字符串
	 * @param context		上下文
	 * @param timeMillis	时间
	 * @return	格式化后的时间字符串
	 */
	public static String formatTimestamp(Context context,long timeMillis){
		SimpleDateFormat simpleDateFormat;
		if(DateFormat.is24HourFormat(context))
			simpleDateFormat=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		else
			simpleDateFormat=new SimpleDateFormat("MM/dd/yyyy aa hh:mm:ss");
		Calendar timeCalendar=Calendar.getInstance();
		timeCalendar.setTimeInMillis(timeMillis);
		return simpleDateFormat.format(timeCalendar.getTime());
	}
	/**
	 * 复位保存最新的根路径
	 */
	public static void clearLastPath() {
		// Resetting lets the next updateLastPath start fresh instead of widening the previous
		// common path.
		FileUtils.lastScannedPath = null;
	}
	/**从配置文件读取目录排序类型
	 * @param context	上下文
	 * @return 目录排序类型
	 */
	public static SortOrder loadCategoryOrder(Context context) {
		SharedPreferences preferences=context.getSharedPreferences("MyFileManager",Context.MODE_PRIVATE);
		// Reads the key that saveCategoryOrder writes; the same valueOf rule applies as in
		// loadFileOrder.
		return SortOrder.valueOf(preferences.getString("CateoryFileOrder",defaultCategoryOrder));
	}
	/**获取父路径
	 * @param path 路径
	 * @return 父路径
	 */
	public static String parentPath(String path){
		// Cuts at the last separator, so "/mnt/sdcard/" gives "/mnt/sdcard" and "/mnt/sdcard"
		// gives "/mnt". The path must contain a separator.
		return path.substring(0,path.lastIndexOf(File.separator));
	}
	/**获取基本文件类型,只考虑:txt,zip,apk,其余不予考虑
	 * @param fileName 文件名
	 * @return 文件类型
	 */
	public static int getBasicFileType(String fileName){
		// Unlike getFileTypeByName, this keeps the dot in the compared suffix and returns -1
		// rather than 0 when the type is unrecognized. Only txt, zip and apk are known, so "a.rar"
		// gives -1 here but 1006 there.
		int index=fileName.lastIndexOf(".");
		if(index>0){
			String extension=fileName.substring(index);
			if(extension.equalsIgnoreCase(".txt"))
				return 1005;
			else if(extension.equalsIgnoreCase(".zip"))
				return 1006;
			else if(extension.equalsIgnoreCase(".apk"))
				return 1004;
		}
		return -1;
	}
}
