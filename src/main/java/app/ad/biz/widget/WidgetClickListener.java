/*
 * Receives a tap on an ad view: its raw down and up points, and whether a button was hit.
 */
package app.ad.biz.widget;

import android.view.View;

public interface WidgetClickListener {

    void onAdClick(View adView, int downX, int downY, int upX, int upY, boolean onButton);
}
