/*
 * Turns each down-then-up touch on a view into one WidgetClickListener call carrying both screen
 * points.
 */
package app.ad.biz.widget;

import android.view.MotionEvent;
import android.view.View;

class WidgetTouch implements View.OnTouchListener {

    private final WidgetClickListener listener;
    private int downX;
    private int downY;

    WidgetTouch(WidgetClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw coordinates are screen-based, not view-relative, and are truncated to int.
            downX = (int) event.getRawX();
            downY = (int) event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onAdClick(v, downX, downY, (int) event.getRawX(), (int) event.getRawY(), v instanceof AdButton);
        }
        // Claiming the down event is what lets the up event reach this listener.
        return true;
    }
}
