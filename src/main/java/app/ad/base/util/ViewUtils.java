/*
 * Screen size from system resources, and a view's on-screen position and size as two-element
 * arrays.
 */
package app.ad.base.util;

import android.content.res.Resources;
import android.view.View;

public class ViewUtils {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int[] getLocation(View view) {
        int[] location = new int[2];
        // Filled as x then y, in screen pixels.
        view.getLocationOnScreen(location);
        return location;
    }

    public static int[] getSize(View view) {
        // Both are 0 before the view is laid out.
        return new int[]{view.getWidth(), view.getHeight()};
    }
}
