/*
 * Reads an ad's interaction type and URL from JSON; missing values give 0 and an empty string.
 */
package app.ad.biz.model;

import org.json.JSONObject;

public class AdInteraction {

    private final JSONObject json;

    AdInteraction(JSONObject json) {
        this.json = json;
    }

    public int getType() {
        return json.optInt("type");
    }

    public String getUrl() {
        return json.optString("url");
    }
}
