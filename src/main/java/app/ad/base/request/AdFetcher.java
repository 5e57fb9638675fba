/*
 * Builds the request URL from the configured server, downloads it through HttpUtils and turns each
 * element of the returned JSON array into an AdData.
 */
package app.ad.base.request;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.ad.base.config.AdConfig;
import app.ad.base.util.HttpUtils;
import app.ad.biz.model.AdData;

/**
 * Fetches a slot's ads from the ad server: GET {@code <server>/ads?slot=ID&type=TYPE}, a JSON array.
 */
public class AdFetcher {

    public List<AdData> fetch(String slotId, int type) throws IOException, JSONException {
        // Query values are URL-encoded by Uri.Builder; type 3 becomes type=3.
        String url = Uri.parse(AdConfig.getInstance().getServerUrl() + "/ads").buildUpon()
                .appendQueryParameter("slot", slotId)
                .appendQueryParameter("type", String.valueOf(type))
                .build().toString();
        // The body is decoded as UTF-8; a body that is not a JSON array throws JSONException.
        JSONArray array = new JSONArray(new String(HttpUtils.get(url), StandardCharsets.UTF_8));
        List<AdData> ads = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each element must be a JSON object or getJSONObject throws; an empty array gives an
            // empty list.
            ads.add(new AdData(array.getJSONObject(i)));
        }
        return ads;
    }
}
