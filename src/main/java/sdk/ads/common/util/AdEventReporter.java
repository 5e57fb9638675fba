/*
 * Reports a video state for an ad through AdReporter under the name video, with the position id
 * and the ad's report source.
 */
package sdk.ads.common.util;

import app.ad.base.util.AdReporter;
import sdk.ads.common.model.event.AdLoadState;
import sdk.ads.core.model.AdData;

public class AdEventReporter {

    public static void reportEvent(AdData adData, AdLoadState state, String posId) {
        AdReporter.report("video", "state", state, "posId", posId, "source", adData.getReportSource());
    }
}
