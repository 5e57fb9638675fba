/*
 * Device checks for ads: whether a package is installed, and whether a view can actually be seen.
 */
package app.ad.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.PowerManager;
import android.view.View;

public class AdUtils {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which becomes
            // false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isViewShown(Context context, View view) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // All three must hold: the screen is interactive, the view and its ancestors are visible,
        // and some part of the view lies in the visible screen area.
        return power.isInteractive() && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }
}
