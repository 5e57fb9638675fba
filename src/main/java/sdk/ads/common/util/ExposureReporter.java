/*
 * Sends close and play-end events through AdReporter; each carries the position id, a report
 * source supplied by the caller rather than read from the ad, and the ad's title. The scene,
 * position, duration, close type and complete values are passed on unchanged.
 */
package sdk.ads.common.util;

import app.ad.base.util.AdReporter;
import sdk.ads.core.model.AdData;

public class ExposureReporter {

    public static void reportClose(AdData adData, String posId, int reportSource, int scene, int position, int closeType) {
        AdReporter.report("close", "posId", posId, "source", reportSource, "scene", scene, "position", position,
                "closeType", closeType, "title", adData.getTitle());
    }

    public static void reportPlayEnd(AdData adData, int position, int duration, int complete, String posId, int reportSource) {
        AdReporter.report("playEnd", "posId", posId, "source", reportSource, "position", position, "duration", duration,
                "complete", complete, "title", adData.getTitle());
    }
}
