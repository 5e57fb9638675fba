package app.ad.base.util;

import android.view.View;

import app.ad.biz.model.AdData;

public class ClickUtils {

    /**
     * A tap before any ad is shown does nothing.
     */
    public static boolean isIgnoredClick(View view, AdData ad) {
        return ad == null;
    }
}
