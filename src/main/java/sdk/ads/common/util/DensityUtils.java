/*
 * Converts dp to pixels by handing the call to the app's own DensityUtils.
 */
package sdk.ads.common.util;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return app.ad.base.util.DensityUtils.dp2px(context, dp);
    }
}
