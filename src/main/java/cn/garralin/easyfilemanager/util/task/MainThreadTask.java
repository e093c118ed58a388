/*
 * The unit of work BackgroundRunner queues; run is called on the main thread.
 */
package cn.garralin.easyfilemanager.util.task;

public interface MainThreadTask {
    void run();
}
