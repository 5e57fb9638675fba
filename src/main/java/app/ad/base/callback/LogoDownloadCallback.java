/*
 * Outcome of an image load; BaseAdView calls either method on the main thread.
 */
package app.ad.base.callback;

import app.ad.biz.model.AdError;

public interface LogoDownloadCallback {

    void onSuccess();

    void onFailure(AdError error);
}
