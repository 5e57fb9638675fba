/*
 * Loads a bitmap by asset name by handing the call to the app's own ResourceUtils.
 */
package sdk.ads.common.util;

import android.content.Context;
import android.graphics.Bitmap;

public class ResourceUtils {

    public static Bitmap getAssetBitmap(Context context, String assetName) {
        return app.ad.base.util.ResourceUtils.loadBitmap(context, assetName);
    }
}
