/*
 * Moves work from any thread to the main thread: one handler bound to the main looper queues each
 * MainThreadTask, and the tasks run there in the order they were posted.
 */
package cn.garralin.easyfilemanager.util.task;

import android.os.Handler;
import android.os.Looper;

public class BackgroundRunner {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Runs the task on the main thread, whatever thread posts it. */
    public static void post(final MainThreadTask task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }
}
