package app.ad.biz.model;

import org.json.JSONObject;

/**
 * What a click does: type 1 opens a detail page; the URL it opens.
 */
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
