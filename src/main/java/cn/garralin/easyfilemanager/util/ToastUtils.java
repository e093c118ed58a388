/*
 * Shows toasts with the context given to init and cancels the previous toast first, so only the
 * latest one stays on screen. showOnMainThread posts the call through BackgroundRunner, which lets
 * code on a background thread, such as CopyTask.doInBackground, use it.
 */
package cn.garralin.easyfilemanager.util;

import android.content.Context;
import android.widget.Toast;

import cn.garralin.easyfilemanager.util.task.BackgroundRunner;
import cn.garralin.easyfilemanager.util.task.MainThreadTask;

public class ToastUtils {
    private static Context appContext;
    private static Toast currentToast;

    /**
     * The context is stored only while no toast has been shown, so init must run before the first
     * show call.
     */
    public static void init(Context context) {
        if (currentToast == null) {
            appContext = context;
        }
    }

    public static void showShort(String msg) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
        currentToast.show();
    }

    public static void showLong(String msg) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = Toast.makeText(appContext, msg, Toast.LENGTH_LONG);
        currentToast.show();
    }

    public static void show(String msg) {
        showShort(msg);
    }

    public static void showOnMainThread(final String msg) {
        BackgroundRunner.post(new MainThreadTask() {
            @Override
            public void run() {
                ToastUtils.showShort(msg);
            }
        });
    }
}
