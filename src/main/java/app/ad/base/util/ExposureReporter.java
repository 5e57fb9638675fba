/*
 * Sends an exposure event with the ad's id and request id, a type and a result code through
 * AdReporter; ad must not be null.
 */
package app.ad.base.util;

import app.ad.biz.model.AdData;

public class ExposureReporter {

    public static void report(String type, AdData ad, int result) {
        AdReporter.report("exposure", "type", type, "adId", ad.getAdId(), "requestId", ad.getRequestId(),
                "result", result);
    }
}
