/*
 * Reads an ad's image URLs, title and description from its material JSON.
 */
package app.ad.biz.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdMaterial {

    private final JSONObject json;

    AdMaterial(JSONObject json) {
        this.json = json;
    }

    public List<String> getImageUrls() {
        return strings(json.optJSONArray("imageUrls"));
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDesc() {
        return json.optString("desc");
    }

    /**
     * Shared with AdData; a null array gives an empty list, and each element is turned into a
     * string, so a number 5 becomes "5".
     */
    static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
