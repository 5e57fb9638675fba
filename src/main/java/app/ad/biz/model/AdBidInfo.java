/*
 * Reads a bid price from JSON, 0 when missing.
 */
package app.ad.biz.model;

import org.json.JSONObject;

public class AdBidInfo {

    private final JSONObject json;

    AdBidInfo(JSONObject json) {
        this.json = json;
    }

    public int getPrice() {
        return json.optInt("price");
    }
}
