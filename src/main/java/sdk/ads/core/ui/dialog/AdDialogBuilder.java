/*
 * Wraps an AlertDialog.Builder; the setters return this for chaining. show() builds a new dialog
 * on each call and attaches the stored show listener to it, because the builder has no setter for
 * that listener.
 */
package sdk.ads.core.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import sdk.ads.core.model.AdData;

/**
 * The info dialog of a video ad: its title, its position id, and one button that dismisses it.
 */
public class AdDialogBuilder {

    private final AlertDialog.Builder builder;
    private DialogInterface.OnShowListener showListener;

    public AdDialogBuilder(Activity activity) {
        // A positive button with a null listener just dismisses the dialog, which runs any dismiss
        // listener that was set.
        builder = new AlertDialog.Builder(activity).setPositiveButton("知道了", null);
    }

    public AdDialogBuilder setPosId(String posId) {
        builder.setMessage("广告位：" + posId);
        return this;
    }

    public AdDialogBuilder setAdData(AdData adData) {
        builder.setTitle(adData.getTitle());
        return this;
    }

    public AdDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        builder.setOnDismissListener(listener);
        return this;
    }

    public AdDialogBuilder setOnShowListener(DialogInterface.OnShowListener listener) {
        showListener = listener;
        return this;
    }

    public void show() {
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(showListener);
        dialog.show();
    }
}
