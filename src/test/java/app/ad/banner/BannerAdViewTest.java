/*
 * Runs BannerAdView under Robolectric against one local AdServer, which serves the JSON slot files
 * copied or written into a temporary folder and records the reports it receives. Each test
 * attaches a banner to a fresh activity, then alternates fake main-looper time with short real
 * sleeps, so that answers from the worker's HTTP calls get posted and run. Checks read the
 * listener calls kept in calls, the banner's child views by index, the activities the host was
 * asked to start, and the server's reports. The server is shared by all tests, while JUnit gives
 * each test a fresh calls list, controller and container.
 */
package app.ad.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import app.ad.base.util.ThreadUtils;
import app.ad.biz.model.AdError;

@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    /**
     * Started once for the class and shared by every test.
     */
    static AdServer server;
    /**
     * Listener calls in arrival order, as short strings such as receive or error 40214.
     */
    final List<String> calls = new ArrayList<>();
    ActivityController<Activity> controller;
    RelativeLayout container;

    /** Serves stubs/ads and the slots that the error paths and an installed app need. */
    @BeforeClass
    public static void startServer() throws Exception {
        Path root = folder.getRoot().toPath();
        // listFiles() returns null when stubs/ads is missing, so the tests need that folder under
        // the working directory.
        for (File file : new File("stubs/ads").listFiles()) {
            Files.copy(file.toPath(), root.resolve(file.getName()));
        }
        // Slots for the error paths: an empty list, a list with one empty ad, and an ad whose only
        // image URL names none.png.
        Files.writeString(root.resolve("empty.json"), "[]");
        Files.writeString(root.resolve("no-material.json"), "[{}]");
        Files.writeString(root.resolve("no-image.json"), "[{\"material\": {\"imageUrls\": [\"{server}/none.png\"]}}]");
        // An app ad with layoutType 20 for package app.game, which anInstalledAppIsOfferedToOpen
        // installs.
        Files.writeString(root.resolve("installed.json"), "[{\"layoutType\": 20, \"appInfo\": {\"packageName\": \"app.game\"},"
                + " \"material\": {\"imageUrls\": [\"{server}/icon.png\"]}}]");
        server = new AdServer(0, root.toString());
        // Set before any banner is built, so it holds for every test.
        System.setProperty("ad.server", server.url());
    }

    /**
     * Builds and adds the banner without waiting; refresh goes into the AdRequest along with the
     * slot.
     */
    BannerAdView attach(String slot, int refresh) {
        controller = Robolectric.buildActivity(Activity.class).setup();
        // The window starts focused; the refetch test turns focus off and back on through this
        // controller.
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
        // Counting first lets a second show() in one test wait for its own receive: after one
        // banner, shown is 1 and the wait ends at 2.
        int shown = count("receive");
        BannerAdView banner = attach(slot, 0);
        waitFor(() -> count("receive") > shown);
        return banner;
    }

    /** Runs the main looper's clock, then lets the worker's HTTP answers land. */
    static void advance(long ms) {
        // Runs every main-looper task that falls due within ms of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            // A real pause, 300 ms for jumps over a second and 10 ms otherwise, gives the worker
            // time to post its results; the final idle() runs what it posted.
            Thread.sleep(ms > 1000 ? 300 : 10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) {
        // Fails after 500 rounds of advance(10), which is about 5 s of fake time and at least 5 s
        // of real sleep.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            advance(10);
        }
    }

    int count(String call) {
        return Collections.frequency(calls, call);
    }

    static String text(BannerAdView banner, int child) {
        // Child indices follow the order of the banner's root layout, so a change to that order
        // shifts them.
        return ((TextView) banner.rootLayout.getChildAt(child)).getText().toString();
    }

    static int visibility(BannerAdView banner, int child) {
        return banner.rootLayout.getChildAt(child).getVisibility();
    }

    static void tap(View view) {
        // Down at (10, 20) and up at (12, 22); the click test expects these four numbers in its
        // report.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 22, 0));
    }

    String opened() {
        // Pops the next started intent, so each call checks one more startActivity() and throws on
        // null if none is left.
        return shadowOf(controller.get()).getNextStartedActivity().getDataString();
    }

    boolean reported(String prefix) {
        return server.reports.stream().anyMatch(report -> report.startsWith(prefix));
    }

    @Test
    public void showsAnImageOnlyAdAloneAndAnAppAdWithItsButton() {
        BannerAdView banner = show("banner-image");
        // An image-only ad shows child 0 and hides child 3; an app ad hides child 0, shows child 2
        // and fills the texts of children 3 to 5.
        assertEquals(View.VISIBLE, visibility(banner, 0));
        assertEquals(View.GONE, visibility(banner, 3));
        banner = show("banner-app");
        assertEquals(View.GONE, visibility(banner, 0));
        assertEquals(View.VISIBLE, visibility(banner, 2));
        assertEquals("立即预约", text(banner, 3));
        assertEquals("星际探险家游戏下", text(banner, 4));
        assertEquals("一起来探索无尽的星空世界吧，现", text(banner, 5));
    }

    @Test
    public void anInstalledAppIsOfferedToOpen() {
        PackageInfo game = new PackageInfo();
        game.packageName = "app.game";
        // With app.game installed, child 3 of the installed slot carries a label that differs from
        // the one the uninstalled banner-app shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        assertEquals("立即打开", text(show("installed"), 3));
    }

    @Test
    public void failedLoadsReachOnAdError() {
        // The four loads run together, so the calls are sorted before comparing, and only the set
        // of codes is checked, not which slot gave which.
        for (String slot : new String[]{"none", "empty", "no-material", "no-image"}) {
            attach(slot, 0);
        }
        // Waits for four calls of any kind.
        waitFor(() -> calls.size() == 4);
        Collections.sort(calls);
        assertEquals(List.of("error 40214", "error 40218", "error 40219", "error 40220"), calls);
    }

    @Test
    public void exposesEachAdOnceAndReportsTheReplacedOne() {
        show("banner-image");
        waitFor(() -> calls.contains("exposure"));
        // A further second brings no second exposure.
        advance(1000);
        assertEquals(1, count("exposure"));
        // Thirty more seconds bring a new ad, its own exposure, and a report that img-1 was
        // replaced.
        advance(30000);
        waitFor(() -> count("exposure") == 2 && reported("event=replaced&adId=img-1"));
    }

    @Test
    public void tapsOpenTheAd() {
        BannerAdView banner = attach("banner-image", 0);
        // This tap comes before any ad is received and adds no click; the final count of 3 is the
        // image tap, notifyWidgetClick(7) and the app button tap.
        tap(banner.rootLayout);
        waitFor(() -> calls.contains("receive"));
        tap(banner.rootLayout.getChildAt(0));
        assertTrue(opened().endsWith("/landing.html"));
        banner.notifyWidgetClick(7);
        assertTrue(opened().endsWith("/landing.html"));
        // Child 3 of the app ad is its button; the tap opens the package URL, and its report
        // carries button=true, area=9 and the tap points.
        tap(show("banner-app").rootLayout.getChildAt(3));
        assertTrue(opened().endsWith("/game.apk"));
        assertEquals(3, count("clicked"));
        waitFor(() -> reported("event=click&adId=app-1&downX=10&downY=20&upX=12&upY=22&button=true&area=9"));
    }

    @Test
    public void closeHidesTheBannerForGoodAtOnceOrAfterADislikeReason() {
        BannerAdView banner = show("banner-image");
        banner.closeContainer.performClick();
        // The image ad closes at once.
        assertEquals(View.GONE, banner.rootLayout.getVisibility());
        assertEquals(1, count("closed"));
        banner = show("banner-app");
        banner.closeContainer.performClick();
        // The app ad's close first shows a dialog, so nothing is closed until item 1 is chosen;
        // that item's text becomes the reported reason.
        assertEquals(1, count("closed"));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(2, count("closed"));
        // Two minutes bring no new receive, so neither closed banner fetches again.
        advance(120000);
        assertEquals(2, count("receive"));
        assertTrue(reported("event=dislike&slot=banner-app&adId=app-1&reason=看过了"));
    }

    @Test
    public void refetchesWhileShownAndFocusedElseOnlyPollsAndRetriesAFailure() throws Exception {
        Path slot = folder.getRoot().toPath().resolve("flaky.json");
        // A copy of banner-image, so the slot can be deleted and restored during the test.
        Files.copy(slot.resolveSibling("banner-image.json"), slot);
        show("flaky");
        // Shown and focused, the banner fetches again within 31 s.
        advance(31000);
        waitFor(() -> count("receive") == 2);
        controller.windowFocusChanged(false);
        // Without focus, a minute passes with no new receive.
        advance(60000);
        assertEquals(2, count("receive"));
        controller.windowFocusChanged(true);
        // With focus back and the slot gone, a later fetch fails with error 40214.
        Files.delete(slot);
        advance(6000);
        waitFor(() -> calls.contains("error 40214"));
        Files.copy(slot.resolveSibling("banner-image.json"), slot);
        // Once the slot is restored, a later fetch succeeds and a third receive arrives.
        advance(31000);
        waitFor(() -> count("receive") == 3);
    }

    @Test
    public void refreshIntervalOnlyGrows() {
        BannerAdView banner = attach("banner-image", 60);
        waitFor(() -> calls.contains("receive"));
        // Trace: the first refetch comes within 31 s, and the next does not come within a further
        // 50 s but does within 61 s, so the 10 set here does not shorten the gap.
        banner.setRefreshInterval(10);
        advance(31000);
        waitFor(() -> count("receive") == 2);
        advance(50000);
        assertEquals(2, count("receive"));
        advance(11000);
        waitFor(() -> count("receive") == 3);
    }

    @Test
    public void cornerLabelAndCloseButtonMoveToTheBottomAndBack() {
        BannerAdView banner = attach("banner-image", 0);
        // After layoutBottomRight(), child 6 is anchored to the parent's bottom.
        banner.layoutBottomRight();
        RelativeLayout.LayoutParams corner = (RelativeLayout.LayoutParams) banner.rootLayout.getChildAt(6).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, corner.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        banner.layoutTopRight();
        RelativeLayout.LayoutParams close = (RelativeLayout.LayoutParams) banner.closeContainer.getLayoutParams();
        // getRule() returns 0 for an unset rule, so after layoutTopRight() the close container has
        // no bottom anchor.
        assertEquals(0, close.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        banner.fillRootLayout();
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, banner.rootLayout.getLayoutParams().height);
    }

    @Test
    public void destroyRemovesOnlyTheBannerAndStopsFetching() {
        BannerAdView banner = show("banner-image");
        // Detaching the view alone removes refreshRunnable from the main handler.
        container.removeView(banner.getView());
        assertFalse(ThreadUtils.getInstance().getMainHandler().hasCallbacks(banner.refreshRunnable));
        container.addView(banner.getView());
        View other = new View(controller.get());
        container.addView(other);
        // destroy() takes only the banner out of the container; the other view stays as the sole
        // child.
        banner.destroy();
        assertEquals(1, container.getChildCount());
        assertEquals(other, container.getChildAt(0));
        // A banner destroyed right after attach never delivers its ad, so after two minutes the
        // count is still the 1 from the first show.
        attach("banner-app", 0).destroy();
        advance(120000);
        assertEquals(1, count("receive"));
    }

    @Test
    public void priceComesFromTheBidAndARefreshClearsLoaded() {
        BannerAdView banner = show("banner-image");
        // The banner-image slot yields a price of 120.
        assertEquals(120, banner.getPrice());
        banner.setLoaded(true);
        assertTrue(banner.isLoaded());
        // A refresh within 31 s clears the loaded flag set just before.
        advance(31000);
        assertFalse(banner.isLoaded());
    }
}
