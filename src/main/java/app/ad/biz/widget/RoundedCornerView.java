/*
 * Styles a text view with a filled background with per-corner radii, a text size and color, and a
 * left logo followed by joined brand and description text.
 */
package app.ad.biz.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The ad's corner label: the ad mark's logo, then its brand and description.
 */
public class RoundedCornerView extends TextView {

    public RoundedCornerView(Context context) {
        super(context);
    }

    public void setBackgroundStyle(int color, float[] radii) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // radii holds eight values, an x and y radius per corner, starting top-left and going
        // clockwise.
        background.setCornerRadii(radii);
        setBackground(background);
    }

    public void setTextStyle(int sp, int color) {
        // The size is in sp, so it follows the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        setTextColor(color);
    }

    public void setLogo(Bitmap logo, String brand, String desc) {
        // The logo sits left of the text at its intrinsic size; a null logo removes it.
        setCompoundDrawablesWithIntrinsicBounds(logo == null ? null : new BitmapDrawable(getResources(), logo), null, null, null);
        // Joins brand and description with a space, or shows whichever one is non-empty. Example:
        // brand B with an empty description gives B; B and D give B D.
        setText(TextUtils.isEmpty(brand) ? desc : TextUtils.isEmpty(desc) ? brand : brand + " " + desc);
    }
}
