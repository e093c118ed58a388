/*
 * Sets up the process at start: keeps the application context in a static field for code with no
 * Context of its own, then primes the toast helper and the storage paths.
 */
package cn.garralin.easyfilemanager.base;

import android.app.Application;
import android.content.Context;

import cn.garralin.easyfilemanager.config.StoragePaths;
import cn.garralin.easyfilemanager.util.ToastUtils;

public class MyApp extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        ToastUtils.init(appContext);
        StoragePaths.init(appContext);
    }

    public static String getCachePath() {
        return appContext.getCacheDir().getAbsolutePath();
    }
}
