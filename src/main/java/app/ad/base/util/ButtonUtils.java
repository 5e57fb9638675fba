/*
 * Styles an AdButton with a fixed blue background and white text, sized by bigStyle.
 */
package app.ad.base.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import app.ad.biz.widget.AdButton;

public class ButtonUtils {

    public static void setButton(AdButton button, Context context, String text, boolean bigStyle) {
        button.setBackgroundColor(Color.parseColor("#2A72FF"));
        button.setTextColor(Color.WHITE);
        // Big style uses 14 dip text and 12 dp padding; small uses 11 dip and 8 dp.
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bigStyle ? 14 : 11);
        int padding = DensityUtils.dp2px(context, bigStyle ? 12 : 8);
        // Vertical padding is half the horizontal. Example: small style at density 2 gives 16 px
        // at the sides and 8 px top and bottom.
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setText(text);
    }
}
