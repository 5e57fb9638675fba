package app.ad.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import app.ad.base.request.AdRequest;
import app.ad.biz.model.AdError;

@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {

    private static AdServer server;
    private final List<String> calls = new ArrayList<>();
    private ActivityController<Activity> controller;
    private RelativeLayout container;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AdServer(0, "stubs/ads");
        System.setProperty("ad.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private BannerAdView show(String slot, int refresh) {
        controller = Robolectric.buildActivity(Activity.class).setup();
        controller.windowFocusChanged(true);
        container = new RelativeLayout(controller.get());
        controller.get().setContentView(container);
        BannerAdView banner = new BannerAdView(controller.get(), new AdRequest(slot, refresh), new BannerAdListener() {
            public void onADReceive() { calls.add("receive"); }
            public void onADExposure() { calls.add("exposure"); }
            public void onADClicked() { calls.add("clicked"); }
            public void onADClosed() { calls.add("closed"); }
            public void onAdError(AdError error) { calls.add("error " + error.getCode()); }
        });
        container.addView(banner.getView());
        waitFor(() -> !calls.isEmpty());
        return banner;
    }

    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fetchesAndShowsAnAppAd() {
        BannerAdView banner = show("banner-app", 0);
        assertEquals("receive", calls.get(0));
        assertEquals(View.VISIBLE, banner.rootLayout.getVisibility());
        assertEquals("星际探险家游戏下", ((TextView) banner.rootLayout.getChildAt(4)).getText().toString());
        assertEquals("立即预约", ((TextView) banner.rootLayout.getChildAt(3)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println(calls + " " + server.reports);
    }
}
