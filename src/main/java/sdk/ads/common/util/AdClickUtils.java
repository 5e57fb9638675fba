package sdk.ads.common.util;

import android.text.TextUtils;

import sdk.ads.core.model.AdData;

public class AdClickUtils {

    /**
     * An ad is clickable when it has a URL to open.
     */
    public static boolean isClickable(AdData adData) {
        return !TextUtils.isEmpty(adData.getClickUrl());
    }
}
