package com.vivo.mobilead.unified.component.listener;

import android.view.View;

/**
 * A tap on the download icon, with its down and up points.
 */
public interface DownloadListener {

    void onTouch(View child, float downX, float downY, float upX, float upY);
}
