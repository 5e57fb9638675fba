package app.ad.base.util.task;

import app.ad.base.util.Log;

/**
 * A task whose throw is logged instead of ending its thread.
 */
public abstract class SafeRunnable implements Runnable {

    @Override
    public final void run() {
        try {
            doRun();
        } catch (Throwable t) {
            Log.e("SafeRunnable", "task failed: " + t);
        }
    }

    public abstract void doRun();
}
