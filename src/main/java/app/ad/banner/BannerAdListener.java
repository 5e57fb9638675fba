/*
 * Callbacks a banner's host receives when its ad loads, is exposed, is clicked, is closed or
 * fails.
 */
package app.ad.banner;

import app.ad.biz.model.AdError;

public interface BannerAdListener {

    /**
     * 广告加载成功
     */
    void onADReceive();

    /**
     * 广告曝光
     */
    void onADExposure();

    /**
     * 广告点击
     */
    void onADClicked();

    /**
     * 广告被关闭
     */
    void onADClosed();

    /**
     * 广告出错
     */
    void onAdError(AdError error);
}
