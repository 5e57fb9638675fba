/*
 * Turns events into GET requests on the configured server: the URL is built on the caller's thread
 * and sent on the ThreadUtils worker, so a call from the main thread does not block. reportRequest
 * maps a fixed set of request fields onto report.
 */
package app.ad.base.util;

import android.app.Activity;
import android.net.Uri;

import java.io.IOException;

import app.ad.base.config.AdConfig;

/**
 * Sends reports to the ad server: GET {@code <server>/report?event=…&key=value…} on the worker. A
 * failed report is only logged.
 */
public class AdReporter {

    public static void reportRequest(String requestId, Activity activity, String appPkgName, String adStyle,
                                     String interaction, String slotId, String adType, String adId,
                                     String sdkVersion, String step, String status, String sourceType) {
        // page is the activity's local class name, or null without an activity; null values are
        // sent as the text null.
        report("request", "requestId", requestId, "page", activity == null ? null : activity.getLocalClassName(),
                "pkg", appPkgName, "style", adStyle, "interaction", interaction, "slot", slotId, "adType", adType,
                "adId", adId, "sdk", sdkVersion, "step", step, "status", status, "source", sourceType);
    }

    /**
     * Reports one event; the pairs after it are query keys and their values.
     */
    public static void report(String event, Object... pairs) {
        Uri.Builder builder = Uri.parse(AdConfig.getInstance().getServerUrl() + "/report").buildUpon()
                .appendQueryParameter("event", event);
        // Reads the pairs two at a time; a trailing key with no value is dropped. Example: ("a",
        // 1, "b") sends only a=1.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // Keys and values go through String.valueOf, so numbers, booleans and null all become
            // text.
            builder.appendQueryParameter(String.valueOf(pairs[i]), String.valueOf(pairs[i + 1]));
        }
        String url = builder.build().toString();
        ThreadUtils.getInstance().execute(() -> {
            try {
                HttpUtils.get(url);
            } catch (IOException e) {
                Log.e("AdReporter", "report failed: " + e.getMessage());
            }
        });
    }
}
