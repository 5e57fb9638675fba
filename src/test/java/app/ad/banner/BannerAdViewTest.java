package app.ad.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import app.ad.base.request.AdRequest;
import app.ad.biz.model.AdError;

@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    static AdServer server;
    final List<String> calls = new ArrayList<>();
    ActivityController<Activity> controller;
    RelativeLayout container;

    @BeforeClass
    public static void startServer() throws Exception {
        Path root = folder.getRoot().toPath();
        for (File file : new File("stubs/ads").listFiles()) {
            Files.copy(file.toPath(), root.resolve(file.getName()));
        }
        Files.writeString(root.resolve("empty.json"), "[]");
        Files.writeString(root.resolve("no-material.json"), "[{}]");
        Files.writeString(root.resolve("no-image.json"), "[{\"material\": {\"imageUrls\": [\"{server}/none.png\"]}}]");
        Files.writeString(root.resolve("installed.json"), "[{\"layoutType\": 20, \"appInfo\": {\"packageName\": \"app.game\"},"
                + " \"material\": {\"imageUrls\": [\"{server}/icon.png\"]}}]");
        server = new AdServer(0, root.toString());
        System.setProperty("ad.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    BannerAdView attach(String slot, int refresh) {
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
        return banner;
    }

    BannerAdView show(String slot) {
        int shown = count("receive");
        BannerAdView banner = attach(slot, 0);
        waitFor(() -> count("receive") > shown);
        return banner;
    }

    /** Runs the main looper, a few ms of clock at a time, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            advance(Duration.ofMillis(10));
        }
    }

    static void advance(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        try {
            Thread.sleep(time.getSeconds() > 0 ? 300 : 10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    int count(String call) {
        return Collections.frequency(calls, call);
    }

    static String text(BannerAdView banner, int child) {
        return ((TextView) banner.rootLayout.getChildAt(child)).getText().toString();
    }

    static int rule(View view, int verb) {
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRule(verb);
    }

    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 22, 0));
    }

    String opened() {
        return shadowOf(controller.get()).getNextStartedActivity().getDataString();
    }

    boolean reported(String prefix) {
        return server.reports.stream().anyMatch(report -> report.startsWith(prefix));
    }

    @Test
    public void showsAnImageOnlyAdAlone() {
        BannerAdView banner = show("banner-image");
        assertEquals(View.VISIBLE, banner.rootLayout.getVisibility());
        assertEquals(View.VISIBLE, banner.rootLayout.getChildAt(0).getVisibility());
        assertEquals(View.GONE, banner.rootLayout.getChildAt(3).getVisibility());
        assertEquals(View.GONE, banner.rootLayout.getChildAt(4).getVisibility());
    }

    @Test
    public void showsAnAppAdWithIconTitleAndButton() {
        BannerAdView banner = show("banner-app");
        assertEquals(View.GONE, banner.rootLayout.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, banner.rootLayout.getChildAt(2).getVisibility());
        assertEquals("立即预约", text(banner, 3));
        assertEquals("星际探险家游戏下", text(banner, 4));
        assertEquals("一起来探索无尽的星空世界吧，现", text(banner, 5));
    }

    @Test
    public void anInstalledAppIsOfferedToOpen() {
        PackageInfo game = new PackageInfo();
        game.packageName = "app.game";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        assertEquals("立即打开", text(show("installed"), 3));
    }

    @Test
    public void failedLoadsReachOnAdError() {
        for (String slot : new String[]{"none", "empty", "no-material", "no-image"}) {
            attach(slot, 0);
        }
        waitFor(() -> calls.size() == 4);
        Collections.sort(calls);
        assertEquals(List.of("error 40214", "error 40218", "error 40219", "error 40220"), calls);
    }

    @Test
    public void exposesEachAdOnceAndReportsTheReplacedOne() {
        show("banner-image");
        waitFor(() -> calls.contains("exposure"));
        advance(Duration.ofSeconds(1));
        assertEquals(1, count("exposure"));
        advance(Duration.ofSeconds(30));
        waitFor(() -> count("exposure") == 2);
        waitFor(() -> reported("event=replaced&adId=img-1"));
    }

    @Test
    public void tapsOpenTheAd() {
        BannerAdView banner = attach("banner-image", 0);
        tap(banner.rootLayout);
        waitFor(() -> calls.contains("receive"));
        tap(banner.rootLayout.getChildAt(0));
        assertTrue(opened().endsWith("/landing.html"));
        banner.notifyWidgetClick(7);
        assertTrue(opened().endsWith("/landing.html"));
        tap(show("banner-app").rootLayout.getChildAt(3));
        assertTrue(opened().endsWith("/game.apk"));
        assertEquals(3, count("clicked"));
        waitFor(() -> reported("event=click&adId=app-1&downX=10&downY=20&upX=12&upY=22&button=true&area=9"));
    }

    @Test
    public void closeWithNoDislikeReasonsHidesTheBannerForGood() {
        BannerAdView banner = show("banner-image");
        banner.closeContainer.performClick();
        assertEquals(View.GONE, banner.rootLayout.getVisibility());
        assertTrue(calls.contains("closed"));
        advance(Duration.ofSeconds(120));
        assertEquals(1, count("receive"));
    }

    @Test
    public void closeWaitsForADislikeReason() {
        BannerAdView banner = show("banner-app");
        banner.closeContainer.performClick();
        assertFalse(calls.contains("closed"));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(View.GONE, banner.rootLayout.getVisibility());
        assertTrue(calls.contains("closed"));
        waitFor(() -> reported("event=dislike&slot=banner-app&adId=app-1&reason=看过了"));
    }

    @Test
    public void refetchesWhileShownAndFocusedElseOnlyPolls() {
        show("banner-image");
        advance(Duration.ofSeconds(31));
        waitFor(() -> count("receive") == 2);
        controller.windowFocusChanged(false);
        advance(Duration.ofSeconds(60));
        assertEquals(2, count("receive"));
        controller.windowFocusChanged(true);
        advance(Duration.ofSeconds(6));
        waitFor(() -> count("receive") == 3);
    }

    @Test
    public void refreshIntervalOnlyGrows() {
        BannerAdView banner = attach("banner-image", 60);
        waitFor(() -> calls.contains("receive"));
        banner.setRefreshInterval(10);
        advance(Duration.ofSeconds(31));
        waitFor(() -> count("receive") == 2);
        advance(Duration.ofSeconds(50));
        assertEquals(2, count("receive"));
        advance(Duration.ofSeconds(11));
        waitFor(() -> count("receive") == 3);
    }

    @Test
    public void placesCornerLabelAndCloseButton() {
        BannerAdView banner = attach("banner-image", 0);
        View corner = banner.rootLayout.getChildAt(6);
        banner.layoutBottomRight();
        assertEquals(RelativeLayout.TRUE, rule(banner.rootLayout.getChildAt(6), RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(0, rule(corner, RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(RelativeLayout.TRUE, rule(banner.closeContainer, RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(Gravity.BOTTOM, banner.closeContainer.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        banner.layoutTopRight();
        assertEquals(RelativeLayout.TRUE, rule(corner, RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(RelativeLayout.TRUE, rule(corner, RelativeLayout.ALIGN_PARENT_RIGHT));
        assertEquals(0, rule(banner.closeContainer, RelativeLayout.ALIGN_PARENT_BOTTOM));
        banner.fillRootLayout();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, banner.rootLayout.getLayoutParams().height);
    }

    @Test
    public void destroyRemovesOnlyTheBannerAndStopsFetching() {
        BannerAdView banner = show("banner-image");
        View other = new View(controller.get());
        container.addView(other);
        banner.destroy();
        assertEquals(List.of(other), List.of(container.getChildAt(0)));
        assertEquals(1, container.getChildCount());
        attach("banner-app", 0).destroy();
        advance(Duration.ofSeconds(120));
        assertEquals(1, count("receive"));
    }

    @Test
    public void priceComesFromTheBidAndARefreshClearsLoaded() {
        BannerAdView banner = show("banner-image");
        assertEquals(120, banner.getPrice());
        banner.setLoaded(true);
        assertTrue(banner.isLoaded());
        advance(Duration.ofSeconds(31));
        assertFalse(banner.isLoaded());
    }
}
