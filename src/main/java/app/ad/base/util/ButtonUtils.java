package app.ad.base.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import app.ad.biz.widget.AdButton;

public class ButtonUtils {

    /**
     * Sets the call-to-action text on a rounded blue button; the big style is for the icon, title
     * and description layout.
     */
    public static void setButton(AdButton button, Context context, String text, boolean bigStyle) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#2A72FF"));
        background.setCornerRadius(DensityUtils.dp2px(context, 15));
        button.setBackground(background);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bigStyle ? 14 : 11);
        int padding = DensityUtils.dp2px(context, bigStyle ? 12 : 8);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setText(text);
    }
}
