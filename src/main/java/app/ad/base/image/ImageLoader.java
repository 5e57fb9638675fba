/*
 * Downloads images with HttpUtils, decodes them and keeps them in a process-wide cache keyed by
 * URL, from which getBitmap reads them later.
 */
package app.ad.base.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.ad.base.util.HttpUtils;

public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    /**
     * A concurrent map, so worker threads can load while other threads read.
     */
    private final Map<String, Bitmap> cache = new ConcurrentHashMap<>();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public Bitmap getBitmap(String url) {
        // Null for a null URL or for one not yet loaded.
        return url == null ? null : cache.get(url);
    }

    /**
     * Loads one image into the cache, unless it is there already. Call it off the main thread.
     */
    public void load(String url) throws IOException {
        if (cache.containsKey(url)) {
            return;
        }
        byte[] bytes = HttpUtils.get(url);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // decodeByteArray returns null for bytes it cannot decode; that becomes an IOException so
        // callers see a single failure type.
        if (bitmap == null) {
            throw new IOException("not an image: " + url);
        }
        cache.put(url, bitmap);
    }
}
