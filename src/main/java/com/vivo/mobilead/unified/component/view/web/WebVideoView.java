package com.vivo.mobilead.unified.component.view.web;

import android.content.Context;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sdk.ads.core.model.AdData;

/**
 * The end card: the ad's end-card page, which plays the ad's video. The page calls back through
 * window.adBridge (open, click, close) and takes setMute(boolean).
 */
public class WebVideoView extends WebView {

    private WebCallback webCallback;

    public WebVideoView(Context context) {
        super(context);
        // Needed both for the page's script and for the adBridge interface.
        getSettings().setJavaScriptEnabled(true);
        // Lets the page start the video without a tap.
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        addJavascriptInterface(new Bridge(), "adBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Not null-checked: setWebCallback() must come before the first page finishes
                // loading.
                webCallback.onPageLoaded();
            }
        });
    }

    public void setWebCallback(WebCallback webCallback) {
        this.webCallback = webCallback;
    }

    /**
     * Opens the end-card page with the video to play, its start position in ms and its volume.
     */
    public void load(AdData adData, String posId, String videoUrl, int position, float volume) {
        // Example: position 1500 and volume 1 add position=1500 and volume=1.0, since a float
        // prints with a decimal.
        loadUrl(Uri.parse(adData.getPageUrl()).buildUpon()
                .appendQueryParameter("posId", posId)
                .appendQueryParameter("video", videoUrl)
                .appendQueryParameter("position", String.valueOf(position))
                .appendQueryParameter("volume", String.valueOf(volume))
                .build().toString());
    }

    public void setMute(boolean muted) {
        // Calls the page's setMute with the literal true or false.
        evaluateJavascript("setMute(" + muted + ")", null);
    }

    /**
     * Maps to WebView.onPause(), which pauses the page's media and scripts.
     */
    public void pause() {
        onPause();
    }

    public void resume() {
        onResume();
    }

    /**
     * Called by the page on its own thread; each call is handed to the main thread.
     */
    private class Bridge {

        @JavascriptInterface
        public void open() {
            // Bridge calls arrive off the main thread; the post moves each callback onto the main
            // thread.
            post(() -> webCallback.onPageOpen());
        }

        @JavascriptInterface
        public void click(int type) {
            post(() -> webCallback.onPageClick(type));
        }

        @JavascriptInterface
        public void close(String url) {
            post(() -> webCallback.onPageClose(url));
        }
    }
}
