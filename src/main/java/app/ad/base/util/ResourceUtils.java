/*
 * Decodes a bitmap from the app's assets, returning null and logging when the asset cannot be
 * opened.
 */
package app.ad.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ResourceUtils {

    public static Bitmap loadBitmap(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            // decodeStream returns null for data it cannot decode, so null can also come back from
            // here.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e("ResourceUtils", "no asset " + assetName);
            return null;
        }
    }
}
