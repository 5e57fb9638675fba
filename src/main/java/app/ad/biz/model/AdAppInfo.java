/*
 * Reads an app's package name and download URL from the ad's appInfo JSON; a missing key gives an
 * empty string.
 */
package app.ad.biz.model;

import org.json.JSONObject;

public class AdAppInfo {

    private final JSONObject json;

    AdAppInfo(JSONObject json) {
        this.json = json;
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public String getDownloadUrl() {
        return json.optString("downloadUrl");
    }
}
