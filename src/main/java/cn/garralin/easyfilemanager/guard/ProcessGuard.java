/*
 * Ends the running process outright with exit status zero.
 */
package cn.garralin.easyfilemanager.guard;

public class ProcessGuard {
    /** Ends the app's process. */
    public static void exit() {
        System.exit(0);
    }
}
