/*
 * Runs doRun and logs any Throwable instead of letting it escape run.
 */
package app.ad.base.util.task;

import app.ad.base.util.Log;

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
