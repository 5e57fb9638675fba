package app.ad.base.util;

import app.ad.biz.model.AdData;

public class ExposureReporter {

    /**
     * Reports a step of an ad's life (type "2": its material loaded), with 1 for success or 0.
     */
    public static void report(String type, AdData ad, int result) {
        AdReporter.report("exposure", "type", type, "adId", ad.getAdId(), "requestId", ad.getRequestId(),
                "result", result);
    }
}
