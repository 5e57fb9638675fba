/*
 * Records the down point and, on the matching up, hands both points to the DownloadListener set
 * beforehand; with no listener, taps are swallowed.
 */
package com.vivo.mobilead.unified.component.view.web;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.vivo.mobilead.unified.component.listener.DownloadListener;

/**
 * The end card's download icon: a tap reports its down and up points.
 */
public class DownloadIcon extends ImageView {

    private DownloadListener listener;
    private float downX;
    private float downY;

    public DownloadIcon(Context context) {
        super(context);
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // getX() and getY() are relative to this view, not to the screen as in WidgetTouch.
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onTouch(this, downX, downY, event.getX(), event.getY());
        }
        // Claiming every event, even without a listener, keeps the up event coming to this view.
        return true;
    }
}
