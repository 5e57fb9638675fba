/*
 * Main ad image view; setOnADWidgetClickListener installs a WidgetTouch around the given listener
 * as its touch listener.
 */
package app.ad.biz.widget;

import android.content.Context;
import android.widget.ImageView;

public class AdMainImageView extends ImageView {

    public AdMainImageView(Context context) {
        super(context);
    }

    public void setOnADWidgetClickListener(WidgetClickListener listener) {
        setOnTouchListener(new WidgetTouch(listener));
    }
}
