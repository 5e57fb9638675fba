/*
 * Outcome of fetchMaterial: the ready ad, or the error and milliseconds spent.
 */
package app.ad.base.callback;

import app.ad.biz.model.AdData;
import app.ad.biz.model.AdError;

public interface FetchCallback {

    void onSuccess(AdData data);

    void onFailure(AdError error, long cost);
}
