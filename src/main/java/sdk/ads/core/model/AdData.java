/*
 * Reads each field from the wrapped JSON object on every call, with no caching. A missing string
 * comes back empty, a missing number comes back as 0, and each config comes back null when its
 * object is absent.
 */
package sdk.ads.core.model;

import org.json.JSONObject;

/**
 * One video ad, read from a JSON object of the ad server's answer.
 */
public class AdData {

    /**
     * Kept as given; every getter reads it afresh, so changes to this object show up in later
     * calls.
     */
    private final JSONObject json;

    public AdData(JSONObject json) {
        this.json = json;
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getVideoUrl() {
        return json.optString("videoUrl");
    }

    public String getPageUrl() {
        return json.optString("pageUrl");
    }

    public String getClickUrl() {
        return json.optString("clickUrl");
    }

    public int getReportSource() {
        return json.optInt("reportSource");
    }

    public SwitchConfig getSwitchConfig() {
        JSONObject config = json.optJSONObject("switchConfig");
        // A config object without switchValue gives 0, so every feature bit reads as off.
        return config == null ? null : new SwitchConfig(config.optInt("switchValue"));
    }

    public StyleConfig getStyleConfig() {
        JSONObject config = json.optJSONObject("styleConfig");
        return config == null ? null : new StyleConfig(config.optInt("style"));
    }

    /**
     * Feature bits: bit 1 the end card, bit 2 the download icon.
     */
    public static class SwitchConfig {
        private final int switchValue;

        SwitchConfig(int switchValue) {
            this.switchValue = switchValue;
        }

        public int getSwitchValue() {
            return switchValue;
        }
    }

    public static class StyleConfig {
        private final int style;

        StyleConfig(int style) {
            this.style = style;
        }

        public int getStyle() {
            return style;
        }
    }
}
