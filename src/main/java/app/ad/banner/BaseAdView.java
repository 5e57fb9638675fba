/*
 * Gives each banner view the shared steps between fetching and display. fetchAd runs AdFetcher on
 * the ThreadUtils worker and hands the list back on the main thread to the subclass's
 * onFetchSuccess or onFetchFailure; fetchMaterial and downloadLogo preload images the same way.
 * The subclass then reports through reportSuccess, reportFailure, setResult and the load callback,
 * and calls onAdReady, which tells the listener and calls showAd. fetchAd shares loadState with
 * setResult and setLoadState, while exposedAd and reportedLastAd keep exposure and replacement
 * reports to one per ad in a row. Clicks, widget clicks and closes each report an event and then
 * notify the BannerAdListener.
 */
package app.ad.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONException;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import app.ad.base.callback.FetchCallback;
import app.ad.base.callback.LogoDownloadCallback;
import app.ad.base.image.ImageLoader;
import app.ad.base.report.AdReportConstants;
import app.ad.base.request.AdFetcher;
import app.ad.base.request.AdRequest;
import app.ad.base.state.AdStates.AdLoadState;
import app.ad.base.util.AdLoadResult;
import app.ad.base.util.AdReporter;
import app.ad.base.util.Log;
import app.ad.base.util.ThreadUtils;
import app.ad.biz.model.AdAppInfo;
import app.ad.biz.model.AdData;
import app.ad.biz.model.AdError;
import app.ad.biz.model.AdInteraction;

/**
 * Base of a banner: fetches a slot's ads and their images off the main thread, and does the
 * reports, exposure, click and close steps that a banner shares.
 */
public abstract class BaseAdView {

    /**
     * Receives a load outcome; the constructor installs a default that reports it and passes
     * failures on to the listener.
     */
    protected interface LoadCallback {
        void onResult(AdLoadResult result);
    }

    protected final Activity activity;
    protected final Context context;
    protected final String slotId;
    /**
     * Returned by getAdType; reportSuccess and reportFailure take their own slotType argument
     * instead of reading this field.
     */
    protected final int slotType = 3;
    protected final String dislikeParam;
    /**
     * Setting this to null stops new fetches and makes fetchAd drop any result that arrives
     * afterwards.
     */
    protected AdFetcher fetcher = new AdFetcher();
    protected LoadCallback callback;
    /**
     * Kept current by the focus listener the constructor adds to the activity's decor view,
     * starting from the activity's focus at construction.
     */
    protected boolean windowFocused;

    private final BannerAdListener listener;
    /**
     * Starts null; fetchAd sets LOADING, and only setResult or setLoadState move it on, so until
     * one of them runs every later fetchAd returns without fetching.
     */
    private AdLoadState loadState;
    /**
     * Last ad reported as exposed, compared by identity, so one AdData object is reported once in
     * a row.
     */
    private AdData exposedAd;
    /**
     * Last ad reported as replaced, compared by identity in the same way.
     */
    private AdData reportedLastAd;

    protected BaseAdView(Activity activity, AdRequest request, BannerAdListener listener) {
        this.activity = activity;
        // The activity also serves as the Context used for the package lookup when an ad is
        // opened.
        this.context = activity;
        this.slotId = request.getSlotId();
        this.dislikeParam = slotId;
        this.listener = listener;
        windowFocused = activity.hasWindowFocus();
        activity.getWindow().getDecorView().getViewTreeObserver()
                .addOnWindowFocusChangeListener(hasFocus -> windowFocused = hasFocus);
        // Default callback: every result is reported as a load event, and only a failure reaches
        // the listener, as an AdError carrying the result's code, message, source id, request id
        // and extras.
        callback = result -> {
            AdReporter.report("load", "type", result.getType(), "adId", result.getAdId(),
                    "success", result.isSuccess(), "code", result.getErrorCode());
            if (!result.isSuccess()) {
                listener.onAdError(new AdError(result.getErrorCode(), result.getErrorMsg(),
                        result.getSourceId(), result.getRequestId(), result.getExtras()));
            }
        };
    }

    public abstract View getView();

    public abstract void showAd();

    public abstract void setRefreshInterval(int refreshInterval);

    public abstract void destroy();

    protected abstract void onFetchSuccess(List<AdData> dataList);

    protected abstract void onFetchFailure(AdError error);

    protected void onReset() {
    }

    protected int getAdType() {
        return slotType;
    }

    /**
     * Fetches the slot's ads on the worker unless a fetch is running; the result reaches
     * onFetchSuccess or onFetchFailure on the main thread, unless fetcher was dropped meanwhile.
     */
    protected void fetchAd(int type) {
        // Captured so the worker keeps using this fetcher even if the field is set to null while
        // the request runs.
        AdFetcher current = fetcher;
        if (current == null || loadState == AdLoadState.LOADING) {
            return;
        }
        // Set before the worker starts, so a second call during the request returns at the guard
        // above.
        loadState = AdLoadState.LOADING;
        ThreadUtils.getInstance().execute(() -> {
            List<AdData> ads = null;
            AdError error = null;
            try {
                ads = current.fetch(slotId, type);
            } catch (IOException | JSONException e) {
                // Network and JSON parse failures both become an AdError with code 40214 and the
                // exception's message appended; request id and extras stay null.
                error = new AdError(40214, "广告请求失败：" + e.getMessage(), null, null);
            }
            // Copied into effectively final locals, which the main-thread lambda needs.
            List<AdData> fetched = ads;
            AdError failure = error;
            ThreadUtils.getInstance().getMainHandler().post(() -> {
                // Checked again on the main thread because the fetcher may have been dropped while
                // the request ran; then neither callback runs and loadState stays LOADING.
                if (fetcher == null) {
                    return;
                }
                if (failure == null) {
                    // fetched is an empty list when the server returns an empty array.
                    onFetchSuccess(fetched);
                } else {
                    onFetchFailure(failure);
                }
            });
        });
    }

    protected void fetchMaterial(AdData ad, FetchCallback fetchCallback) {
        // Start time for the cost passed on failure, in milliseconds from this call to the failure
        // callback.
        long start = System.currentTimeMillis();
        // The ad must have a material; all its image URLs load in order on the worker and the
        // outcome comes back on the main thread.
        loadImages(ad.getMaterial().getImageUrls(), new LogoDownloadCallback() {
            @Override
            public void onSuccess() {
                // Success hands back the ad itself, so the caller gets the object it asked about.
                fetchCallback.onSuccess(ad);
            }

            @Override
            public void onFailure(AdError error) {
                fetchCallback.onFailure(error, System.currentTimeMillis() - start);
            }
        });
    }

    protected void downloadLogo(AdData ad, LogoDownloadCallback logoCallback) {
        // The logo goes through the same path as material images, as a one-element list.
        loadImages(Collections.singletonList(ad.getLogoUrl()), logoCallback);
    }

    /**
     * Loads each URL into ImageLoader's cache on the worker; the first failing URL ends the loop,
     * so later images are not tried. An empty list succeeds. Either callback runs on the main
     * thread.
     */
    private void loadImages(List<String> urls, LogoDownloadCallback done) {
        ThreadUtils.getInstance().execute(() -> {
            AdError error = null;
            try {
                for (String url : urls) {
                    ImageLoader.getInstance().load(url);
                }
            } catch (IOException e) {
                // Code 40220 covers every image failure, including ImageLoader's undecodable-image
                // case, which it throws as an IOException.
                error = new AdError(40220, "广告图片加载失败：" + e.getMessage(), null, null);
            }
            AdError failure = error;
            ThreadUtils.getInstance().getMainHandler().post(() -> {
                if (failure == null) {
                    done.onSuccess();
                } else {
                    done.onFailure(failure);
                }
            });
        });
    }

    protected void onAdReady() {
        // The listener hears about the ad before showAd runs.
        listener.onADReceive();
        showAd();
    }

    protected void setLoadState(AdData ad, AdLoadState state) {
        // Lets a subclass set the state directly, for example away from LOADING so fetchAd can run
        // again.
        loadState = state;
    }

    protected void setResult(AdLoadResult result) {
        Log.d("BaseAdView", "load result: " + result.isSuccess() + " " + result.getErrorCode() + " " + result.getErrorMsg());
        // Any success gives LOADED and any failure FAILED; either one releases fetchAd's guard.
        loadState = result.isSuccess() ? AdLoadState.LOADED : AdLoadState.FAILED;
    }

    /**
     * Always builds a failed result of the default type; error must not be null, while a null ad
     * just leaves adId null.
     */
    protected AdLoadResult toResult(AdData ad, AdError error) {
        return new AdLoadResult()
                .setType(AdReportConstants.Type.DEFAULT)
                .setSuccess(false)
                .setAdId(ad == null ? null : ad.getAdId())
                .setErrorCode(error.getCode())
                .setErrorMsg(error.getMessage());
    }

    protected AdError toFailure(AdData ad, AdError error) {
        // Unlike toResult this needs a non-null ad, since the source id, request id and extras
        // come from it.
        return new AdError(error.getCode(), error.getMessage(), ad.getSourceId(), ad.getRequestId(), ad.getExtras());
    }

    /**
     * Uses the slotType argument, not the field of the same name.
     */
    protected void reportSuccess(AdData ad, int slotType) {
        AdReporter.report("fetch", "slot", slotId, "slotType", slotType, "adId", ad.getAdId(),
                "requestId", ad.getRequestId(), "success", true);
    }

    /**
     * The failure report carries only the error code, not the message or the ad.
     */
    protected void reportFailure(AdError error, int slotType) {
        AdReporter.report("fetch", "slot", slotId, "slotType", slotType, "code", error.getCode(), "success", false);
    }

    /**
     * Reports an ad's exposure once, when it has a size on screen, and tells the listener.
     */
    protected void handleExposure(AdData ad, int x, int y, int width, int height) {
        // Nothing is reported for a null ad, for the same ad as the last exposure, or while either
        // size is zero or negative, so a view not yet laid out is skipped. Example: exposing A, A,
        // B, then A reports A, B and A again.
        if (ad == null || ad == exposedAd || width <= 0 || height <= 0) {
            return;
        }
        exposedAd = ad;
        AdReporter.report("show", "adId", ad.getAdId(), "x", x, "y", y, "w", width, "h", height);
        listener.onADExposure();
    }

    /**
     * Reports, once, the ad that a newer one replaced.
     */
    protected void reportLastAd(AdData lastAd, int reason) {
        // Example: reporting A, A, then B reports A once and B once; A again after B is reported
        // again.
        if (lastAd == null || lastAd == reportedLastAd) {
            return;
        }
        reportedLastAd = lastAd;
        AdReporter.report("replaced", "adId", lastAd.getAdId(), "reason", reason);
    }

    protected void handleClick(AdData ad, int downX, int downY, int upX, int upY, boolean onButton, View view) {
        // Both ad and view must be non-null; view.getTag() is sent as the click area, and a
        // missing tag goes out as the text null through String.valueOf in AdReporter.
        AdReporter.report("click", "adId", ad.getAdId(), "downX", downX, "downY", downY, "upX", upX, "upY", upY,
                "button", onButton, "area", view.getTag());
        openAd(ad);
    }

    protected void handleWidgetClick(AdData ad, int viewId) {
        // Unlike handleClick, a null ad is simply ignored here.
        if (ad == null) {
            return;
        }
        AdReporter.report("click", "adId", ad.getAdId(), "widget", viewId);
        openAd(ad);
    }

    /**
     * Launches the ad's app when installed, else opens its download or interaction URL.
     */
    private void openAd(AdData ad) {
        AdAppInfo app = ad.getAppInfo();
        AdInteraction interaction = ad.getInteraction();
        // getLaunchIntentForPackage gives null when the package is not installed or has no
        // launcher activity, which sends the code to the URL branch.
        Intent intent = app == null ? null : context.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The app's download URL wins when it is non-empty; otherwise the interaction URL is used.
        // Example: an app not installed, with download URL D and interaction URL I, opens D.
        String url = app != null && !TextUtils.isEmpty(app.getDownloadUrl()) ? app.getDownloadUrl()
                : interaction == null ? null : interaction.getUrl();
        if (intent == null && !TextUtils.isEmpty(url)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // When neither an installed app nor a non-empty URL is found, nothing starts, yet the
        // listener is still told of the click.
        if (intent != null) {
            activity.startActivity(intent);
        }
        listener.onADClicked();
    }

    protected void releaseAd(AdData ad) {
        // The view is hidden first; the close event is reported only with an ad, but the listener
        // is always notified.
        getView().setVisibility(View.GONE);
        if (ad != null) {
            AdReporter.report("close", "adId", ad.getAdId());
        }
        listener.onADClosed();
    }

    protected String truncate(String text, int max) {
        // Cuts to the first max characters; shorter text and null come back unchanged. Example:
        // ("abcdef", 3) gives "abc".
        return text != null && text.length() > max ? text.substring(0, max) : text;
    }
}
