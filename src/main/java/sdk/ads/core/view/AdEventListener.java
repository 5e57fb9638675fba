/*
 * Receives a video ad's click, its completion and its close with a code.
 */
package sdk.ads.core.view;

public interface AdEventListener {

    void onAdClick();

    void onVideoCompletion();

    void onAdClose(int code);
}
