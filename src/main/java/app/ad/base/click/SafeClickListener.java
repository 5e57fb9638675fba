/*
 * Drops any click under 500 ms after the last accepted one and passes the rest to onSafeClick.
 */
package app.ad.base.click;

import android.os.SystemClock;
import android.view.View;

public abstract class SafeClickListener implements View.OnClickListener {

    /**
     * Starts at -1000 so the first click always passes.
     */
    private long lastClick = -1000;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < 500) {
            return;
        }
        lastClick = now;
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
