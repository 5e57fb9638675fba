/*
 * Reads each field from the wrapped JSON on every call, so nothing is parsed up front. Missing
 * strings come back empty, numbers 0 and booleans false, while nested objects come back null or as
 * a new wrapper on each call. BaseAdView uses the ids for reports and errors, the material and
 * logo URL for image loading, and the app info and interaction for opening the ad.
 */
package app.ad.biz.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * One banner ad, read from a JSON object of the ad server's answer.
 */
public class AdData {

    private final JSONObject json;

    public AdData(JSONObject json) {
        this.json = json;
    }

    public String getAdId() {
        return json.optString("adId");
    }

    public String getRequestId() {
        return json.optString("requestId");
    }

    public String getSourceId() {
        return json.optString("sourceId");
    }

    public int[] getExtras() {
        JSONArray array = json.optJSONArray("extras");
        // Absent extras give an empty array, not null; non-numeric entries become 0.
        int[] extras = new int[array == null ? 0 : array.length()];
        for (int i = 0; i < extras.length; i++) {
            extras[i] = array.optInt(i);
        }
        return extras;
    }

    public int getLayoutType() {
        return json.optInt("layoutType");
    }

    public int getAdStyle() {
        return json.optInt("adStyle");
    }

    public boolean isImageOnly() {
        return json.optBoolean("imageOnly");
    }

    public boolean isAppDownload() {
        return json.optBoolean("appDownload");
    }

    public boolean isDetailEnabled() {
        return json.optBoolean("detailEnabled");
    }

    public String getLogoUrl() {
        return json.optString("logoUrl");
    }

    public String getBrand() {
        return json.optString("brand");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public List<String> getDislikeReasons() {
        // Absent reasons give an empty list.
        return AdMaterial.strings(json.optJSONArray("dislikeReasons"));
    }

    public AdMaterial getMaterial() {
        JSONObject material = json.optJSONObject("material");
        // A new AdMaterial on each call; null when the ad has no material.
        return material == null ? null : new AdMaterial(material);
    }

    public AdAppInfo getAppInfo() {
        JSONObject app = json.optJSONObject("appInfo");
        return app == null ? null : new AdAppInfo(app);
    }

    public AdInteraction getInteraction() {
        JSONObject interaction = json.optJSONObject("interaction");
        return interaction == null ? null : new AdInteraction(interaction);
    }

    public AdInteraction getDetailInteraction() {
        JSONObject interaction = json.optJSONObject("detailInteraction");
        return interaction == null ? null : new AdInteraction(interaction);
    }

    public AdBidInfo getBidInfo() {
        JSONObject bid = json.optJSONObject("bidInfo");
        return bid == null ? null : new AdBidInfo(bid);
    }
}
