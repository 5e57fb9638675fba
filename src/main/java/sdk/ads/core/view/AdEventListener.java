package sdk.ads.core.view;

/**
 * What a host hears of a video ad.
 */
public interface AdEventListener {

    void onAdClick();

    void onVideoCompletion();

    void onAdClose(int code);
}
