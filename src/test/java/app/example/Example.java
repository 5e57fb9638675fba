/*
 * Prints, as a runnable walkthrough, what a banner ad and a video end-card ad report to their
 * listeners. A local AdServer serves stubs/ads, or the folder named by the ads property. The
 * banner loads the slot named by the slot property, banner-app by default, with refresh 30; it
 * gets about 2 s, and then each child of its view is printed with its class, visibility and text.
 * The video ad is fetched straight from the server as one JSON object and given a 15 s shadow
 * media entry. It is then started, paused, resumed, run for 16 s of looper time, checked through
 * its last decor child, and destroyed.
 */
package app.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import adserver.AdServer;
import app.ad.banner.BannerAdListener;
import app.ad.banner.BannerAdView;
import app.ad.base.request.AdRequest;
import app.ad.base.util.HttpUtils;
import app.ad.biz.model.AdError;
import app.video.endcard.VideoEndCardView;
import sdk.ads.common.model.AdParams;
import sdk.ads.core.model.AdData;
import sdk.ads.core.view.AdEventListener;

@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer(0, System.getProperty("ads", "stubs/ads"));
        System.setProperty("ad.server", server.url());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(host);
        host.setContentView(container);
        BannerAdView banner = new BannerAdView(host, new AdRequest(System.getProperty("slot", "banner-app"), 30),
                new BannerAdListener() {
                    public void onADReceive() { say("banner: onADReceive"); }
                    public void onADExposure() { say("banner: onADExposure"); }
                    public void onADClicked() { say("banner: onADClicked"); }
                    public void onADClosed() { say("banner: onADClosed"); }
                    public void onAdError(AdError error) { say("banner: onAdError " + error.getCode() + " " + error.getMessage()); }
                });
        container.addView(banner.getView());
        // Each round sleeps 20 ms of real time for the worker and runs 20 ms of looper time; 100
        // rounds give about 2 s of each.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        ViewGroup root = (ViewGroup) banner.getView();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // isShown() is also false when an ancestor is hidden.
            say("banner shows: " + child.getClass().getSimpleName() + (child.isShown() ? " visible " : " hidden ")
                    + (child instanceof TextView ? ((TextView) child).getText() : ""));
        }

        Activity videoHost = Robolectric.buildActivity(Activity.class).setup().get();
        // HttpUtils.get returns bytes, which are decoded here as UTF-8 and parsed as one JSON
        // object.
        AdData ad = new AdData(new JSONObject(new String(HttpUtils.get(server.url() + "/ads?slot=video"), StandardCharsets.UTF_8)));
        // The shadow player needs media info for this exact data source; 15000 ms is the length
        // and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ad.getVideoUrl()), new ShadowMediaPlayer.MediaInfo(15000, 0));
        VideoEndCardView video = new VideoEndCardView(videoHost, ad, new AdEventListener() {
            public void onAdClick() { say("video: onAdClick"); }
            public void onVideoCompletion() { say("video: onVideoCompletion"); }
            public void onAdClose(int code) { say("video: onAdClose " + code); }
        }, "example", "example-uuid", new AdParams(false), 0);
        video.start();
        video.onPause();
        // Pause and resume are called back to back, before any looper time has passed.
        video.onResume();
        // 16 s of looper time outlasts the 15 s video, so completion can fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        ViewGroup decor = (ViewGroup) videoHost.getWindow().getDecorView();
        say("video: end card " + (decor.getChildAt(decor.getChildCount() - 1).isShown() ? "shown" : "hidden"));
        video.destroy();
        // Gives background threads 300 ms of real time before the test returns.
        Thread.sleep(300);
    }

    static void say(String line) {
        System.out.println(line);
    }
}
