/*
 * Receives the end-card page's open, click, close and load events.
 */
package com.vivo.mobilead.unified.component.view.web;

public interface WebCallback {

    void onPageOpen();

    void onPageClick(int type);

    void onPageClose(String url);

    void onPageLoaded();
}
