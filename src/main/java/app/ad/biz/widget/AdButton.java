/*
 * Text view used as the ad's button; setOnADWidgetClickListener replaces any touch listener with a
 * WidgetTouch built around the given listener.
 */
package app.ad.biz.widget;

import android.content.Context;
import android.widget.TextView;

public class AdButton extends TextView {

    public AdButton(Context context) {
        super(context);
    }

    public void setOnADWidgetClickListener(WidgetClickListener listener) {
        setOnTouchListener(new WidgetTouch(listener));
    }
}
