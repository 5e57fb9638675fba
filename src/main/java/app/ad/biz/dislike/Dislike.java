/*
 * Shows a dialog listing an ad's dislike reasons; picking one reports a dislike event and passes
 * the reason to the listener. The setters chain, and ad and listener must be set before show.
 */
package app.ad.biz.dislike;

import android.app.AlertDialog;
import android.content.Context;

import java.util.List;

import app.ad.base.util.AdReporter;
import app.ad.biz.model.AdData;

public class Dislike {

    public interface AdDislikeListener {
        void onSelected(String reason);
    }

    public static class AdDislikeDialog {

        private final Context context;
        private String param;
        private AdData ad;
        private AdDislikeListener listener;

        public AdDislikeDialog(Context context) {
            this.context = context;
        }

        public AdDislikeDialog setParam(String param) {
            this.param = param;
            return this;
        }

        public AdDislikeDialog setAd(AdData ad) {
            this.ad = ad;
            return this;
        }

        public AdDislikeDialog setListener(AdDislikeListener listener) {
            this.listener = listener;
            return this;
        }

        public void show() {
            // The same list backs the items and the lookup by index, so which always maps to the
            // reason shown.
            List<String> reasons = ad.getDislikeReasons();
            new AlertDialog.Builder(context)
                    .setTitle("不感兴趣的原因")
                    .setItems(reasons.toArray(new String[0]), (dialog, which) -> {
                        // param is sent as the slot value of the dislike report.
                        AdReporter.report("dislike", "slot", param, "adId", ad.getAdId(), "reason", reasons.get(which));
                        listener.onSelected(reasons.get(which));
                    })
                    .show();
        }
    }
}
