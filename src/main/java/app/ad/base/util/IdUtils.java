package app.ad.base.util;

import android.view.View;

public class IdUtils {

    public static int g() {
        return View.generateViewId();
    }
}
