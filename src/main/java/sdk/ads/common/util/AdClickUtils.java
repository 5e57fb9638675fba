/*
 * An ad counts as clickable only when its click URL is neither null nor empty.
 */
package sdk.ads.common.util;

import android.text.TextUtils;

import sdk.ads.core.model.AdData;

public class AdClickUtils {

    public static boolean isClickable(AdData adData) {
        return !TextUtils.isEmpty(adData.getClickUrl());
    }
}
