/*
 * Root layout of a banner; setOnADWidgetClickListener installs a WidgetTouch around the given
 * listener as its touch listener, replacing any earlier one.
 */
package app.ad.biz.widget;

import android.content.Context;
import android.widget.RelativeLayout;

public class BannerRootLayout extends RelativeLayout {

    public BannerRootLayout(Context context) {
        super(context);
    }

    public void setOnADWidgetClickListener(WidgetClickListener listener) {
        setOnTouchListener(new WidgetTouch(listener));
    }
}
