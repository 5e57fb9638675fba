/*
 * Image view clipped to a rounded rectangle with the given corner radius.
 */
package app.ad.biz.widget;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

public class AdIconView extends ImageView {

    public AdIconView(Context context, int cornerRadius) {
        super(context);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the current width and height, so the outline follows the view's size.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        // Without clipping the outline only shapes shadows, and the image would keep square
        // corners.
        setClipToOutline(true);
    }
}
