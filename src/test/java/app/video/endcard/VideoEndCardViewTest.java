/*
 * Robolectric tests drive VideoEndCardView against a local AdServer that serves the stubs/ads
 * folder. A class-wide setup starts the server and puts its URL in the ad.server system property.
 * Each test then calls start, which fetches the video ad JSON, overwrites its switchValue bits,
 * registers fake media with ShadowMediaPlayer, builds an Activity and starts the view. The helpers
 * advance the paused main looper to drive playback, call the page bridge by reflection and count
 * the report queries the server kept, while assertions check the listener calls, the shadow player
 * and web view state, and started activities.
 */
package app.video.endcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.mobilead.unified.component.view.web.WebVideoView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;
import app.ad.base.util.HttpUtils;
import sdk.ads.common.model.AdParams;
import sdk.ads.core.model.AdData;
import sdk.ads.core.view.AdEventListener;

@RunWith(RobolectricTestRunner.class)
public class VideoEndCardViewTest {

    /**
     * Static, so one server on one port serves every test; its reports list is never cleared here
     * and so holds queries from all tests of the class.
     */
    static AdServer server;
    /**
     * Listener events in arrival order, such as "close 1". A test that calls start twice keeps
     * appending to the same list.
     */
    final List<String> calls = new ArrayList<>();
    ActivityController<Activity> controller;
    VideoEndCardView view;
    /**
     * Set by the ShadowMediaPlayer create listener when the view builds its player. This field and
     * the three below are replaced on each start call.
     */
    MediaPlayer player;
    WebVideoView web;
    EndCardLayer layer;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; url() then reports the bound one.
        server = new AdServer(0, "stubs/ads");
        System.setProperty("ad.server", server.url());
    }

    /** Starts the video ad of stubs/ads with these switch bits; ShadowMediaPlayer plays it. */
    void start(int switchValue, MediaInfo media) throws Exception {
        // Slot "video" makes the server return video.json, with each {server} replaced by its own
        // URL.
        JSONObject json = new JSONObject(new String(HttpUtils.get(server.url() + "/ads?slot=video"), StandardCharsets.UTF_8));
        // The tests expect bit 1 to enable the end card and bit 2 to add a fifth layer child, so 3
        // gives 5 children and 1 gives 4.
        json.getJSONObject("switchConfig").put("switchValue", switchValue);
        // Keyed by the ad's videoUrl, so the shadow player knows the duration and any scheduled
        // events once the view sets that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(json.getString("videoUrl")), media);
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        // setup() takes the Activity through create, start and resume, so its window and decor
        // view exist before the view attaches to them.
        controller = Robolectric.buildActivity(Activity.class).setup();
        view = new VideoEndCardView(controller.get(), new AdData(json), new AdEventListener() {
            public void onAdClick() { calls.add("click"); }
            public void onVideoCompletion() { calls.add("completion"); }
            public void onAdClose(int code) { calls.add("close " + code); }
        }, "pos-1", "uuid-1", new AdParams(false), 0);
        view.start();
        ViewGroup decor = (ViewGroup) controller.get().getWindow().getDecorView();
        // Relies on the view adding the web view and then the layer as the last two decor
        // children; any other order makes these casts throw ClassCastException.
        web = (WebVideoView) decor.getChildAt(decor.getChildCount() - 2);
        layer = (EndCardLayer) decor.getChildAt(decor.getChildCount() - 1);
        // Runs 100 ms of posted main-looper work so that playback has begun before the test
        // asserts anything.
        advance(100);
    }

    void start(int switchValue) throws Exception {
        // 10000 ms of media with no preparation delay.
        start(switchValue, new MediaInfo(10000, 0));
    }

    static void advance(long ms) {
        // idleFor moves the looper clock forward and runs the tasks that fall due, which also
        // fires ShadowMediaPlayer's completion, error and info events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    boolean endCardShown() {
        // Both views must be VISIBLE; the web view loads while INVISIBLE.
        return layer.getVisibility() == View.VISIBLE && web.getVisibility() == View.VISIBLE;
    }

    /** Calls the bridge as the end-card page's script would. */
    void callPage(String method, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("adBridge");
        // Matches by name only, so each public method with that name is invoked and args must fit
        // every such overload.
        for (Method call : bridge.getClass().getMethods()) {
            if (call.getName().equals(method)) {
                // Needed when the bridge's class is not public, because even its public methods
                // then cannot be invoked from this package.
                call.setAccessible(true);
                call.invoke(bridge, args);
            }
        }
        advance(10);
    }

    long reports(String part) throws InterruptedException {
        // Waits a real second, not looper time, because the server records reports on its own
        // threads.
        Thread.sleep(1000);
        return server.reports.stream().filter(report -> report.contains(part)).count();
    }

    @Test
    public void startPlaysAndLoadsTheEndCardHidden() throws Exception {
        start(3);
        assertTrue(player.isPlaying());
        assertTrue(shadowOf(web).getLastLoadedUrl().matches(".*/endcard.html\\?posId=pos-1&video=.*video.mp4&position=0&volume=1.0"));
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertEquals(5, layer.getChildCount());
        start(1);
        assertEquals(4, layer.getChildCount());
    }

    @Test
    public void playEndShowsTheEndCardWhenItsFlagIsSet() throws Exception {
        start(1);
        // 10000 ms of looper time plays the 10-second media to its end.
        advance(10000);
        assertTrue(endCardShown());
        view.onPlayEnd(10000);
        assertEquals(List.of("completion", "completion"), calls);
        // The view reports completion twice, yet only one PLAYEND report is expected.
        assertEquals(1, reports("state=PLAYEND"));
        start(0);
        advance(10000);
        assertFalse(endCardShown());
        // Two completions from the first ad plus one from this ad with bit 1 cleared.
        assertEquals(3, calls.size());
    }

    @Test
    public void skipErrorStallAndReturnFromTheLandingPageShowTheEndCard() throws Exception {
        start(1);
        // Float child 1 acts as skip.
        view.adFloatView.getChildAt(1).performClick();
        assertTrue(endCardShown());
        MediaInfo error = new MediaInfo(10000, 0);
        // Error with what 1 and extra 0 at 1000 ms, so advancing 2000 ms passes it.
        error.scheduleErrorAtOffset(1000, 1, 0);
        start(1, error);
        advance(2000);
        assertTrue(endCardShown());
        MediaInfo stall = new MediaInfo(10000, 0);
        // Buffering starts at 1000 ms and never ends, which counts as a stall.
        stall.scheduleInfoAtOffset(1000, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        start(1, stall);
        advance(2000);
        assertTrue(endCardShown());
        start(1);
        ((ViewGroup) controller.get().getWindow().getDecorView()).getChildAt(1).performClick();
        assertTrue(shadowOf(controller.get()).getNextStartedActivity().getDataString().endsWith("/landing.html"));
        // Pause then resume stands for the return from the landing page and shows the end card.
        view.onPause();
        view.onResume();
        assertTrue(endCardShown());
        assertEquals(List.of("click"), calls);
    }

    @Test
    public void withoutTheFlagOrWithAPageOpenTheyCloseTheAd() throws Exception {
        start(0);
        // With bit 1 cleared, skip finishes the Activity and reports close code 1.
        view.adFloatView.getChildAt(1).performClick();
        assertTrue(controller.get().isFinishing());
        start(1);
        // Once the page reports "open", skip closes the ad instead of showing the end card.
        callPage("open");
        view.adFloatView.getChildAt(1).performClick();
        assertFalse(endCardShown());
        assertTrue(controller.get().isFinishing());
        assertEquals(List.of("close 1", "close 1"), calls);
    }

    @Test
    public void muteActsOnThePlayerThenOnTheEndCard() throws Exception {
        start(1);
        // Float child 0 mutes the player while it plays; after onPlayStop, layer child 2 mutes the
        // page through script.
        view.adFloatView.getChildAt(0).performClick();
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        view.onPlayStop(1);
        layer.getChildAt(2).performClick();
        assertEquals("setMute(true)", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals("取消静音", ((TextView) layer.getChildAt(2)).getText());
        view.toggleMute();
        assertEquals("setMute(false)", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void pauseAndResumeActOnThePlayerThenOnTheEndCard() throws Exception {
        start(1);
        // Before onPlayStop, pause and resume act on the player; after it they act on the web
        // view.
        view.onPause();
        assertFalse(player.isPlaying());
        view.onResume();
        assertTrue(player.isPlaying());
        view.onPlayStop(1);
        view.onPause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        view.onResume();
        assertTrue(shadowOf(web).wasOnResumeCalled());
    }

    @Test
    public void infoDialogHoldsTheEndCardUntilDismissed() throws Exception {
        start(1);
        view.onPlayStop(1);
        // Layer child 3 opens the info dialog, which pauses the web view and stops onResume from
        // resuming it until the positive button dismisses the dialog.
        layer.getChildAt(3).performClick();
        advance(10);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("星际探险家", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(web).wasOnPauseCalled());
        view.onResume();
        assertFalse(shadowOf(web).wasOnResumeCalled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(10);
        assertTrue(shadowOf(web).wasOnResumeCalled());
    }

    @Test
    public void closeFinishesTheActivityAndReports() throws Exception {
        start(1);
        view.onPlayStop(1);
        // Layer child 1 closes with code 0 and is reported with source=1.
        layer.getChildAt(1).performClick();
        assertTrue(controller.get().isFinishing());
        assertEquals(List.of("close 0"), calls);
        assertEquals(1, reports("event=close&posId=pos-1&source=1"));
    }

    @Test
    public void downloadIconOpensTheAdAndAPageClickIsOnlyReported() throws Exception {
        start(3);
        view.onPlayStop(1);
        // Down at (5.7, 6) and up at (7, 8) must be reported as x1=5&y1=6&x2=7&y2=8, so 5.7 is
        // truncated to 5, not rounded to 6.
        layer.getChildAt(4).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5.7f, 6, 0));
        layer.getChildAt(4).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 7, 8, 0));
        assertTrue(shadowOf(controller.get()).getNextStartedActivity().getDataString().endsWith("/landing.html"));
        // A click from the page is passed to the listener and reported, but starts no activity.
        callPage("click", 1);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(List.of("click", "click"), calls);
        assertEquals(1, reports("x1=5&y1=6&x2=7&y2=8&scene=5&area=2"));
    }

    @Test
    public void destroyReleasesThePlayerAndTheEndCard() throws Exception {
        start(1);
        view.destroy();
        // After destroy the player is released into its END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }
}
