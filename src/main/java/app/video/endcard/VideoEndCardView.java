/*
 * Extends BaseAdView so that, when the main ad playback stops, ends, fails or is interrupted, a
 * second video and an overlay layer are revealed on the activity's decor view in place of the base
 * handling. start() builds both views up front but hidden, so showEndCard only removes the
 * floating ad view and makes them visible. After that, endCardShown sends pause, resume and mute
 * to videoView instead of the base class. webPageOpen, set by the web callback, keeps the end card
 * from appearing over an open landing page. dialogShowing, set by the dialog and action listeners,
 * stops onResume from restarting the video while a dialog is up.
 */
package app.video.endcard;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import sdk.ads.core.ui.dialog.AdDialogBuilder;
import sdk.ads.core.model.AdData;
import sdk.ads.core.view.AdEventListener;
import sdk.ads.common.model.AdParams;
import sdk.ads.common.model.event.AdLoadState;
import sdk.ads.common.util.AdClickUtils;
import sdk.ads.common.util.AdEventReporter;
import sdk.ads.common.util.AdUtils;
import sdk.ads.common.util.DensityUtils;
import sdk.ads.common.util.ExposureReporter;
import sdk.ads.common.util.ResourceUtils;

import com.vivo.mobilead.unified.component.listener.DownloadListener;
import com.vivo.mobilead.unified.component.listener.VideoActionListener;
import com.vivo.mobilead.unified.component.view.web.DownloadIcon;
import com.vivo.mobilead.unified.component.view.web.WebCallback;
import com.vivo.mobilead.unified.component.view.web.WebVideoView;

public class VideoEndCardView extends BaseAdView {
    private WebVideoView videoView;
    private EndCardLayer endCardLayer;
    private DownloadIcon downloadIcon;
    /**
     * True between the web callback's onPageOpen and onPageClose; while true, the stop, error,
     * interrupt and page-finish hooks fall back to base handling.
     */
    private boolean webPageOpen = false;
    /**
     * Set only by showEndCard and never cleared here; from then on pause, resume and mute act on
     * videoView.
     */
    private boolean endCardShown = false;
    /**
     * Only the value 1 enables the end card (endCardMode) or the download icon (downloadMode);
     * both stay 0 when the ad has no switch config.
     */
    private int endCardMode;
    private int downloadMode;
    /**
     * Tracks mute for the end card only, separately from the base class; showEndCard applies it to
     * both videoView and the overlay.
     */
    private boolean muted = false;
    private boolean dialogShowing = false;
    /**
     * With no switch config both modes stay 0, so onPlayStop, onError, onVideoInterrupt and
     * onPlayEnd keep their base behaviour and no download icon is created.
     */
    public VideoEndCardView(@NonNull Activity activity, @NonNull AdData adData, @NonNull AdEventListener adListener, String posId, String uuid, AdParams adParams, int playMode) {
        super(activity, adData, adListener, posId, uuid, adParams, playMode);
        if (adData.getSwitchConfig() != null) {
            int pageSwitch = adData.getSwitchConfig().getSwitchValue();
            downloadMode = AdUtils.getFlag(pageSwitch, 2);
            endCardMode = AdUtils.getFlag(pageSwitch, 1);
        }
    }


    /**
     * Passed to endCardLayer.bind. The pause and resume callbacks update dialogShowing before
     * delegating to this view's onPause and onResume, which act on videoView once the end card is
     * shown.
     */
    private VideoActionListener actionListener = new VideoActionListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onReady() {

        }

        @Override
        public void onProgress(int current, int total) {

        }

        @Override
        public void onResumeVideo() {
            dialogShowing = false;
            onResume();
        }

        @Override
        public void onPauseVideo() {
            dialogShowing = true;
            onPause();
        }

        @Override
        public void onShowDialog() {
            // A new dialog is built on each call; its show and dismiss listeners pause and resume
            // playback through the same dialogShowing flag.
            new AdDialogBuilder(activity)
                    .setPosId(posId)
                    .setAdData(adData)
                    .setOnDismissListener(dismissListener)
                    .setOnShowListener(showListener)
                    .show();
        }

        @Override
        public void onClose() {
            // Finishes the activity, then notifies the listener and reports the close.
            finishAndReport();
        }

        // The mute flag is flipped and pushed to videoView and to the overlay's mute UI.
        @Override
        public void onMuteToggle(){
            muted = !muted;
            videoView.setMute(muted);
            endCardLayer.setMuteUi(muted);
        }
    };

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // The flag is cleared before onResume so that its dialogShowing check lets videoView
            // resume.
            dialogShowing = false;
            onResume();
        }
    };

    private DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialogInterface) {
            // The flag is set before pausing, so any onResume that arrives while the dialog is
            // visible skips videoView.resume.
            dialogShowing = true;
            onPause();
        }
    };


    /**
     * Runs after initVideoView, so the overlay is added to the decor view later and draws above
     * the video. It starts GONE until showEndCard reveals it.
     */
    private void initOverlay() {
        endCardLayer = new EndCardLayer(activity);
        endCardLayer.init();
        endCardLayer.setVisibility(View.GONE);
        // The icon is a 52dp square at the bottom right, with its bottom margin set to 86dp when
        // the style is 2 and 126dp otherwise.
        if (downloadMode == 1) {
            downloadIcon = new DownloadIcon(activity);
            downloadIcon.setImageBitmap(ResourceUtils.getAssetBitmap(activity, "vivo_module_web_download.png"));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtils.dp2px(activity, 52.0F), DensityUtils.dp2px(activity, 52.0F));
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (adData != null && adData.getStyleConfig() != null && adData.getStyleConfig().getStyle() == 2){
                lp.bottomMargin = DensityUtils.dp2px(activity, 86.0F);
            } else {
                lp.bottomMargin = DensityUtils.dp2px(activity, 126.0F);
            }
            downloadIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            endCardLayer.addView(downloadIcon, lp);
            downloadIcon.setDownloadListener(new DownloadListener() {
                @Override
                public void onTouch(View child, float x1, float y1, float x2, float y2) {
                    boolean clickable = AdClickUtils.isClickable(adData);
                    // Touch coordinates are truncated to int, and the click is forwarded with
                    // clickability taken from AdClickUtils.
                    handleClick((int) x1, (int) y1, (int) x2, (int) y2, clickable, 5, 2, "");
                }
            });
        }

        // Bound after the optional icon is added, so the layer is complete before it is attached.
        endCardLayer.bind(adData, actionListener);
        // Without a window or decor view, the layer is created and later made visible, but it is
        // never attached.
        if (activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(endCardLayer);
        }
    }

    /**
     * Loads videoUrl at position 0 with the inherited volume right away, then keeps the view
     * INVISIBLE so it is ready when the end card appears.
     */
    private void initVideoView() {
        videoView = new WebVideoView(activity);
        videoView.setWebCallback(new WebCallback() {
            @Override
            public void onPageOpen() {
                // 打开网页
                webPageOpen = true;
            }

            @Override
            public void onPageClick(int type) {
                // Page clicks carry no touch position, so fixed coordinate values are passed in
                // its place.
                handleAction(-999, -999, -999, -999, 6, 1, false, "");
            }

            @Override
            public void onPageClose(String url) {
                // 关闭落地页
                webPageOpen = false;
            }

            @Override
            public void onPageLoaded() {

            }
        });
        videoView.load(adData, posId, videoUrl, 0, volume);

        videoView.setVisibility(View.INVISIBLE);
        if (activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(videoView);
        }
    }

    private void closeActivity() {
        if (activity != null) {
            activity.finish();
        }
    }


    private void showEndCard() {
        // Set first so that the pause, resume and mute calls that follow go to videoView.
        this.endCardShown = true;
        if (activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            // The floating ad view is released before it is removed from the decor view.
            if (adFloatView != null) {
                adFloatView.release();
                decorView.removeView(adFloatView);
            }
        }
        videoView.setVisibility(View.VISIBLE);
        videoView.setMute(muted);
        endCardLayer.setVisibility(View.VISIBLE);
        endCardLayer.setMuteUi(muted);
    }

    private void finishAndReport() {
        closeActivity();
        // Notifies the listener with code 0, then reports the close.
        if (adListener != null) {
            adListener.onAdClose(0);
        }
        ExposureReporter.reportClose(adData, posId, adData.getReportSource(), 5, 0, 6);
    }

    @Override
    public void start(){
        // Returns without building any views once the base view is destroyed or stopped.
        if (destroyed || stopped) {
            return;
        }
        super.start();
        initVideoView();
        initOverlay();
    }

    @Override
    public void destroy() {
        // videoView is preloaded at start, so it is destroyed whether or not the end card has
        // been shown.
        super.destroy();
        if (videoView != null) {
            videoView.destroy();
        }
    }

    @Override
    public void toggleMute() {
        // After the end card is shown, this flips the muted flag shared with onMuteToggle and
        // applies it to videoView. Before that, mute is left to the base class.
        if (endCardShown) {
            muted = !muted;
            videoView.setMute(muted);
        } else {
            super.toggleMute();
        }
    }

    @Override
    public void onPlayStop(int code) {
        // For example, with endCardMode 1 and a landing page open, the base onPlayStop runs and no
        // end card is shown.
        if (!webPageOpen && endCardMode == 1) {
            showEndCard();
        } else {
            super.onPlayStop(code);
        }
    }

    @Override
    public void onError(String message) {
        if (!webPageOpen && endCardMode == 1) {
            showEndCard();
        } else {
            super.onError(message);
        }
    }

    @Override
    public void onPause() {
        // Once the end card is up, only videoView is paused; the base pause logic no longer runs.
        if (endCardShown) {
            videoView.pause();
        } else {
            super.onPause();
        }

    }

    @Override
    public void onResume() {
        if (endCardShown) {
            // 弹窗出现的情况不执行播放的操作
            if (!dialogShowing) {
                videoView.resume();
            }
        } else {
            super.onResume();
        }
    }

    @Override
    public void onPageFinish() {
        // Unlike the stop, error, interrupt and end hooks, this one does not check endCardMode; it
        // shows the end card whenever no landing page is open.
        if (!webPageOpen) {
            showEndCard();
        } else {
            super.onPageFinish();
        }
    }

    @Override
    public void onVideoInterrupt() {
        if (!webPageOpen && endCardMode == 1) {
            showEndCard();
        } else {
            super.onVideoInterrupt();
        }
    }

    @Override
    public void onPlayEnd(int position) {
        // When the end card is enabled, this replaces the base end handling. It fires the
        // completion callback and reports the exposure on every call, reports the PLAYEND event
        // only once through playEndReported, and then shows the end card.
        if (endCardMode == 1) {
            if (adListener != null) {
                adListener.onVideoCompletion();
            }
            ExposureReporter.reportPlayEnd(this.adData, position, -1, 1, posId, adData.getReportSource());
            if (!playEndReported) {
                playEndReported = true;
                AdEventReporter.reportEvent(this.adData, AdLoadState.PLAYEND, posId);
            }
            showEndCard();
        } else {
            super.onPlayEnd(position);
        }
    }
}
