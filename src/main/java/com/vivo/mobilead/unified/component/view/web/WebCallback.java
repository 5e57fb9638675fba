package com.vivo.mobilead.unified.component.view.web;

/**
 * What the end-card page tells its host.
 */
public interface WebCallback {

    void onPageOpen();

    void onPageClick(int type);

    void onPageClose(String url);

    void onPageLoaded();
}
