/*
 * Drives one ad video from start() to a close: start() adds a SurfaceView and then the float view
 * to the activity's decor view, and prepares a MediaPlayer asynchronously from the ad's video URL.
 * Player events feed the public hooks: completion reaches onPlayEnd(), an error reaches onError(),
 * and a buffering stall reaches onVideoInterrupt(); a skip goes to onPlayStop(1). Each of the
 * three close hooks finishes the activity and then passes a code to AdEventListener.onAdClose().
 * The player field is shared by all these paths and is nulled on release, so every later guarded
 * player call is skipped; onPause() and onResume() pair up through the paused flag.
 */
package app.video.endcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.IOException;

import app.ad.base.util.AdReporter;
import app.ad.base.util.Log;
import sdk.ads.common.model.AdParams;
import sdk.ads.common.model.event.AdLoadState;
import sdk.ads.common.util.AdClickUtils;
import sdk.ads.common.util.AdEventReporter;
import sdk.ads.core.model.AdData;
import sdk.ads.core.view.AdEventListener;

/**
 * Base of a full-screen video ad: plays the ad's video on a SurfaceView in the host's activity,
 * under a float view with mute and skip buttons, and turns the player's events into the hooks
 * below. A tap on the video opens the ad's click URL; coming back from it calls onPageFinish().
 */
public class BaseAdView {

    protected final Activity activity;
    protected final AdData adData;
    protected final AdEventListener adListener;
    protected final String posId;
    protected final String videoUrl;
    /**
     * Only ever 0 or 1 here: set from AdParams, flipped by toggleMute(), and applied to both
     * stereo channels.
     */
    protected float volume;
    protected FloatView adFloatView;
    protected boolean destroyed;
    protected boolean stopped;
    protected boolean playEndReported;

    private MediaPlayer player;
    /**
     * True only after onPause() paused a playing player; resumePlayer() starts playback only then,
     * so a resume never starts a player that was never paused.
     */
    private boolean paused;
    /**
     * Set when the click URL is opened and cleared by the next onResume(), which then goes through
     * onPageFinish() instead of resumePlayer().
     */
    private boolean landingOpened;

    public BaseAdView(Activity activity, AdData adData, AdEventListener adListener, String posId, String uuid,
                      AdParams adParams, int playMode) {
        this.activity = activity;
        this.adData = adData;
        this.adListener = adListener;
        this.posId = posId;
        this.videoUrl = adData.getVideoUrl();
        // A null AdParams counts as not muted, giving volume 1.
        this.volume = adParams != null && adParams.isMuted() ? 0 : 1;
    }

    public void start() {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        SurfaceView surface = new SurfaceView(activity);
        player = new MediaPlayer();
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The surface can be created after the player was released, so a null player is
                // skipped.
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
        // A click listener gets no touch points, so the constant -999 fills all four coordinates;
        // clickable is false when the ad has no click URL, and handleClick() then drops the tap.
        surface.setOnClickListener(v -> handleClick(-999, -999, -999, -999, AdClickUtils.isClickable(adData), 1, 1, ""));
        decorView.addView(surface);
        player.setOnPreparedListener(MediaPlayer::start);
        player.setOnCompletionListener(mp -> onPlayEnd(mp.getCurrentPosition()));
        player.setOnErrorListener((mp, what, extra) -> {
            onError("player error " + what + "/" + extra);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        player.setOnInfoListener((mp, what, extra) -> {
            // A stall stops the ad's video.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                // The player is released before onVideoInterrupt() closes the ad with code 3.
                stopPlayer();
                onVideoInterrupt();
            }
            return true;
        });
        player.setVolume(volume, volume);
        try {
            player.setDataSource(videoUrl);
            player.prepareAsync();
        } catch (IOException e) {
            // Posted, so that a subclass's start() has finished before its onError() runs.
            surface.post(() -> onError(e.getMessage()));
        }
        adFloatView = new FloatView(activity);
        decorView.addView(adFloatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    private void stopPlayer() {
        stopped = true;
        releasePlayer();
    }

    /**
     * Nulling the field makes a second call, and every later null-guarded player call, do nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * The activity is finished before the listener hears the code: 1 for a skip, 2 for an error, 3
     * for a stall.
     */
    private void close(int code) {
        activity.finish();
        adListener.onAdClose(code);
    }

    /**
     * The video played to its end: PLAYEND is reported once, and the listener told.
     */
    public void onPlayEnd(int position) {
        if (!playEndReported) {
            playEndReported = true;
            AdEventReporter.reportEvent(adData, AdLoadState.PLAYEND, posId);
        }
        // Unlike the report, the listener is told on every completion.
        adListener.onVideoCompletion();
    }

    public void onPlayStop(int code) {
        close(code);
    }

    public void onError(String message) {
        Log.e("BaseAdView", "video error: " + message);
        close(2);
    }

    public void onVideoInterrupt() {
        close(3);
    }

    /**
     * Here it only resumes playback that onPause() paused; a subclass can override it to act on
     * the return from the click URL.
     */
    public void onPageFinish() {
        resumePlayer();
    }

    public void toggleMute() {
        // Flips 1 to 0 and 0 to 1; with the player released, the new value is only stored.
        volume = volume > 0 ? 0 : 1;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public void onPause() {
        // isPlaying() is false while the player is still preparing, so a pause then leaves paused
        // unset and the prepared listener still starts playback.
        if (player != null && player.isPlaying()) {
            player.pause();
            paused = true;
        }
    }

    public void onResume() {
        if (landingOpened) {
            landingOpened = false;
            onPageFinish();
        } else {
            resumePlayer();
        }
    }

    private void resumePlayer() {
        if (paused && player != null) {
            paused = false;
            player.start();
        }
    }

    public void destroy() {
        destroyed = true;
        releasePlayer();
        if (adFloatView != null) {
            adFloatView.release();
        }
    }

    /**
     * A tap that is not clickable is neither reported nor passed to the listener.
     */
    protected void handleClick(int x1, int y1, int x2, int y2, boolean clickable, int scene, int area, String extra) {
        if (clickable) {
            handleAction(x1, y1, x2, y2, scene, area, true, extra);
        }
    }

    /**
     * Reports the click and tells the listener; with openUrl, opens the ad's click URL.
     */
    protected void handleAction(int x1, int y1, int x2, int y2, int scene, int area, boolean openUrl, String extra) {
        AdReporter.report("click", "posId", posId, "x1", x1, "y1", y1, "x2", x2, "y2", y2, "scene", scene,
                "area", area, "extra", extra);
        adListener.onAdClick();
        if (openUrl) {
            // Set before the activity starts, so the onResume() that follows the return sees it.
            landingOpened = true;
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adData.getClickUrl())));
        }
    }

    protected class FloatView extends LinearLayout {

        private final Button muteButton;
        private final Button skipButton;

        FloatView(Context context) {
            super(context);
            muteButton = new Button(context);
            muteButton.setText("静音");
            muteButton.setOnClickListener(v -> toggleMute());
            skipButton = new Button(context);
            skipButton.setText("跳过");
            // The player is released before onPlayStop(1) closes the activity.
            skipButton.setOnClickListener(v -> {
                stopPlayer();
                onPlayStop(1);
            });
            addView(muteButton);
            addView(skipButton);
        }

        public void release() {
            // Dropping the listeners keeps a tap after destroy() from reaching toggleMute() or the
            // skip path.
            muteButton.setOnClickListener(null);
            skipButton.setOnClickListener(null);
        }
    }
}
