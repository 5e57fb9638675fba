/*
 * Receives a tap on a child view as its down and up points.
 */
package com.vivo.mobilead.unified.component.listener;

import android.view.View;

public interface DownloadListener {

    void onTouch(View child, float downX, float downY, float upX, float upY);
}
