/*
 * Process-wide holder of the two threads the library uses: a cached pool for blocking work and a
 * Handler on the main looper for handing results back.
 */
package app.ad.base.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    private static final ThreadUtils INSTANCE = new ThreadUtils();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool starts threads as needed and reuses idle ones, so concurrent tasks do not
     * queue behind each other.
     */
    private final ExecutorService worker = Executors.newCachedThreadPool();

    public static ThreadUtils getInstance() {
        return INSTANCE;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void execute(Runnable task) {
        worker.execute(task);
    }
}
