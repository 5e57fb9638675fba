/*
 * A click counts as ignored only when there is no ad; the view is not checked.
 */
package app.ad.base.util;

import android.view.View;

import app.ad.biz.model.AdData;

public class ClickUtils {

    public static boolean isIgnoredClick(View view, AdData ad) {
        return ad == null;
    }
}
