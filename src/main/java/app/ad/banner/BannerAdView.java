/*
 * Builds and drives one banner ad: initViews lays out a fixed-ratio card of main image, icon,
 * title, description, action button, close area and corner label, and keeps it hidden until an ad
 * is shown. Attaching the root to a window starts a fetch and a main-thread refresh loop, and
 * detaching releases the ad and stops the loop. A successful fetch and material download stores
 * the ad, keeps the previous one in lastAd and reports a result to callback. showAd fills the
 * views for image-only or icon-and-text layouts and reschedules the loop. Closing through the
 * close area or destroy sets isClosed, which silences later results and ends refreshing.
 */
package app.ad.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ad.biz.dislike.Dislike.AdDislikeDialog;
import app.ad.biz.dislike.Dislike.AdDislikeListener;
import app.ad.biz.model.AdBidInfo;
import app.ad.biz.model.AdData;
import app.ad.biz.model.AdAppInfo;
import app.ad.biz.model.AdError;
import app.ad.biz.model.AdInteraction;
import app.ad.biz.model.AdMaterial;
import app.ad.biz.widget.AdButton;
import app.ad.biz.widget.AdIconView;
import app.ad.biz.widget.AdMainImageView;
import app.ad.biz.widget.BannerRootLayout;
import app.ad.biz.widget.RoundedCornerView;
import app.ad.biz.widget.WidgetClickListener;
import app.ad.base.request.AdRequest;
import app.ad.base.click.SafeClickListener;
import app.ad.base.config.AdConfig;
import app.ad.base.image.ImageLoader;
import app.ad.base.state.AdStates.AdLoadState;
import app.ad.base.callback.FetchCallback;
import app.ad.base.callback.LogoDownloadCallback;
import app.ad.base.report.AdReportConstants;
import app.ad.base.util.AdLoadResult;
import app.ad.base.util.AdReporter;
import app.ad.base.util.AdUtils;
import app.ad.base.util.ButtonUtils;
import app.ad.base.util.ClickUtils;
import app.ad.base.util.DensityUtils;
import app.ad.base.util.ExposureReporter;
import app.ad.base.util.Log;
import app.ad.base.util.ResourceUtils;
import app.ad.base.util.ThreadUtils;
import app.ad.base.util.ViewUtils;
import app.ad.base.util.task.SafeRunnable;

import java.util.List;

public class BannerAdView extends BaseAdView implements WidgetClickListener {

    private AdMainImageView mainImageView;
    private AdIconView iconView;
    private TextView titleView;
    private TextView descView;
    private AdButton ctaButton;
    protected LinearLayout closeContainer;
    protected ImageView closeImage;

    private RoundedCornerView cornerLabel;
    private RelativeLayout.LayoutParams closeParams;
    private RelativeLayout.LayoutParams cornerParams;
    /**
     * Generated once per process and shared by every banner instance; the ids only need to be
     * distinct among the children of one root layout, where the title and description rules look
     * them up.
     */
    private static final int ICON_VIEW_ID = View.generateViewId();

    private static final int BUTTON_VIEW_ID = View.generateViewId();

    protected BannerRootLayout rootLayout;

    /**
     * The ad currently shown. It is replaced only in the material success callback and is read by
     * showAd, clicks, exposure and closing.
     */
    protected AdData ad;
    /**
     * The ad that was current before the latest replacement; checkVisibleAndExpose passes it to
     * reportLastAd on each pre-draw pass.
     */
    protected AdData lastAd;

    private int bannerWidth = 0;
    private int bannerHeight = 0;

    /**
     * Set by the close area or by destroy and never cleared here. Once it is true, the refresh
     * loop stops at its next tick, failures are not reported and fetched material is dropped.
     */
    protected boolean isClosed = false;
    /**
     * Delay in seconds before the next refresh tick: the normal interval after a real fetch, or 5
     * while the banner is not shown or its window lacks focus.
     */
    private int refreshInterval = AdConfig.getInstance().getRefreshInterval();

    /**
     * Bid price of the latest ad; stays 0 until an ad with bid info arrives, and keeps the old
     * price if a later ad has none.
     */
    private int price = 0;
    /**
     * Set only through setLoaded and cleared by onReset at the start of every refresh tick.
     */
    private boolean loaded = false;

    /**
     * Normal refresh interval in seconds. It starts from config and can only be raised, so
     * requested values at or below the configured one are ignored.
     */
    private int defaultInterval = AdConfig.getInstance().getRefreshInterval();
    /**
     * Read whenever the views are shown to decide whether the close image appears.
     */
    private boolean showClose = true;

    /**
     * bindListeners needs rootLayout and closeContainer from initViews, so the order matters;
     * initViews leaves the root hidden, so nothing shows until an ad is displayed.
     */
    public BannerAdView(Activity activity, AdRequest request, BannerAdListener listener) {
        super(activity, request, listener);
        initViews();
        bindListeners();
        setRefreshIntervalDefault(request.getRefresh());
    }

    private void initViews() {
        // Uses the shorter screen side so the banner has the same size in portrait and landscape.
        bannerWidth = Math.min(ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight());
        // Height keeps a 108:17 ratio to width; for a 1080 px side, 1f * 1080 * 17 / 108 = 170 px.
        bannerHeight = (int) (1f * bannerWidth * 17 / 108);
        rootLayout = new BannerRootLayout(context);
        rootLayout.setOnADWidgetClickListener(this);
        rootLayout.setTag(8);
        closeImage = new ImageView(context);
        iconView = new AdIconView(context, DensityUtils.dp2px(context, 7.67f));
        titleView = new TextView(context);
        descView = new TextView(context);
        ctaButton = new AdButton(context);
        ctaButton.setOnADWidgetClickListener(this);
        ctaButton.setTag(9);
        mainImageView = new AdMainImageView(context);
        mainImageView.setOnADWidgetClickListener(this);
        mainImageView.setTag(8);
        // Fixed pixel size centred horizontally; fillRootLayout can later replace it with
        // match-parent.
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(this.bannerWidth, this.bannerHeight);
        rootLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.setLayoutParams(rootLayoutParams);
        rootLayout.setBackgroundColor(Color.WHITE);
        mainImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams mainImageLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mainImageView.setLayoutParams(mainImageLayoutParams);



        // The close bitmap is read by name from a bundled resource.
        closeImage.setImageBitmap(
                ResourceUtils.loadBitmap(
                        context,
                        "vivo_module_biz_ui_banner_close_bg_normal.png"
                )
        );
        int closeImageWh = DensityUtils.dp2px(context, 20);
        RelativeLayout.LayoutParams imageClose = new RelativeLayout.LayoutParams(closeImageWh, closeImageWh);
        closeImage.setLayoutParams(imageClose);



        closeContainer = new LinearLayout(context);
        int closeContainerWidth = DensityUtils.dp2px(context, 40);
        int closeContainerHeight = DensityUtils.dp2px(context, 30);
        // The close tap target is 40 by 30 dp, larger than the 20 dp image, and sits in the
        // top-left corner; layoutTopRight and layoutBottomRight rebuild these params.
        closeParams = new RelativeLayout.LayoutParams(closeContainerWidth, closeContainerHeight);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeContainer.setLayoutParams(closeParams);
        closeContainer.setGravity(Gravity.TOP);
        closeContainer.addView(closeImage);

        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int iconWidth = DensityUtils.dp2px(context, 42.67f);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParams.leftMargin = DensityUtils.dp2px(context, 20f);
        iconView.setLayoutParams(iconParams);
        // Title and description are placed RIGHT_OF this id.
        iconView.setId(ICON_VIEW_ID);

        RelativeLayout.LayoutParams ctaParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ctaParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ctaParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        ctaParams.rightMargin = DensityUtils.dp2px(context, 23.33f);
        // Title and description use LEFT_OF on this id, so they stop at the button's left edge.
        ctaButton.setId(BUTTON_VIEW_ID);

        cornerLabel = new RoundedCornerView(context);
        // Zero radii on all eight values give the label square corners over a translucent
        // background.
        cornerLabel.setBackgroundStyle(Color.parseColor("#26000000"), new float[]{
                0, 0, 0, 0,
                0, 0, 0, 0});
        cornerLabel.setTextStyle(10, Color.WHITE);
        cornerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cornerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cornerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cornerLabel.setLayoutParams(cornerParams);

        titleView.setIncludeFontPadding(false);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.67f);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Title sits between icon and button on one line and is cut with an ellipsis.
        titleParams.addRule(RelativeLayout.RIGHT_OF, ICON_VIEW_ID);
        titleParams.addRule(RelativeLayout.LEFT_OF, BUTTON_VIEW_ID);
        titleParams.leftMargin = DensityUtils.dp2px(context, 6.67f);
        titleParams.topMargin = DensityUtils.dp2px(context, 11.67f);
        titleView.setLayoutParams(titleParams);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        descView.setIncludeFontPadding(false);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.67f);
        descView.setTextColor(Color.parseColor("#666666"));

        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        descParams.addRule(RelativeLayout.RIGHT_OF, ICON_VIEW_ID);
        descParams.addRule(RelativeLayout.LEFT_OF, BUTTON_VIEW_ID);
        descParams.leftMargin = DensityUtils.dp2px(context, 6.67f);
        // Both text views measure their top margin from the root's top rather than from each
        // other, so 11.67 dp and 34.33 dp fix the positions of the two lines.
        descParams.topMargin = DensityUtils.dp2px(context, 34.33f);
        descView.setLayoutParams(descParams);
        descView.setMaxLines(1);
        descView.setEllipsize(TextUtils.TruncateAt.END);

        //布局顺序
        rootLayout.addView(mainImageView);
        // Children added later draw on top. The main image, added first, stays behind the close
        // area, icon, button and texts, and the corner label, added last, sits above all.
        rootLayout.addView(closeContainer);
        rootLayout.addView(iconView);
        // The button's params are passed here because they were never set on the view itself.
        rootLayout.addView(ctaButton, ctaParams);
        rootLayout.addView(titleView);
        rootLayout.addView(descView);
        rootLayout.addView(cornerLabel);

        // The root stays GONE until showAdViews or showImageOnly makes it visible.
        hideRootLayout();
    }

    private void hideRootLayout() {
        rootLayout.setVisibility(View.GONE);
    }

    /**
     * Layout type 20 shows icon, title and description and hides the main image; any other layout
     * shows only the main image behind the shared controls. Ad style 6 hides the action button. ad
     * must already be set.
     */
    private void showAdViews() {
        rootLayout.setVisibility(View.VISIBLE);
        if (ad.getLayoutType() == 20) {
            iconView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.VISIBLE);
            mainImageView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            descView.setVisibility(View.GONE);
            mainImageView.setVisibility(View.VISIBLE);
        }
        if (6 == ad.getAdStyle()) {
            ctaButton.setVisibility(View.GONE);
        } else {
            ctaButton.setVisibility(View.VISIBLE);
        }
        if (showClose) {
            closeImage.setVisibility(View.VISIBLE);
        } else {
            closeImage.setVisibility(View.GONE);
        }
    }

    /**
     * 展示按钮文案
     */
    private void updateButtons() {
        // Picks the button label from install state and interaction type; the last argument tells
        // ButtonUtils whether the layout type is 20. Without app info no label is chosen in this
        // block, and the button keeps its earlier text unless the detail check below applies.
        int adLayoutType = ad.getLayoutType();
        AdAppInfo app = ad.getAppInfo();
        if (app != null) {
            if (ad.isAppDownload()) {
                // For downloadable apps the label depends only on whether the package is
                // installed.
                if (!AdUtils.isInstalled(context, app.getPackageName())) {
                    ButtonUtils.setButton(ctaButton, context, "立即预约", (20 == adLayoutType));
                } else {
                    ButtonUtils.setButton(ctaButton, context, "立即打开", (20 == adLayoutType));
                }
            } else {
                if (!AdUtils.isInstalled(context, app.getPackageName())) {
                    ButtonUtils.setButton(ctaButton, context, "点击安装", (20 == adLayoutType));
                } else {
                    // An installed non-download app gets the details label only for interaction
                    // type 1; every other case, including a missing interaction, gets the open
                    // label.
                    AdInteraction interaction = ad.getInteraction();
                    if (interaction != null) {
                        if (1 == interaction.getType()) {
                            ButtonUtils.setButton(ctaButton, context, "查看详情", (20 == adLayoutType));
                        } else {
                            ButtonUtils.setButton(ctaButton, context, "立即打开", (20 == adLayoutType));
                        }
                    } else {
                        ButtonUtils.setButton(ctaButton, context, "立即打开", (20 == adLayoutType));
                    }
                }
            }
        }

        // Checked last, so when details are enabled and the detail interaction is type 1, this
        // label overrides whatever was chosen above.
        AdInteraction detailInteraction = ad.getDetailInteraction();
        boolean hasDetailLink = (detailInteraction != null) && (1 == detailInteraction.getType());
        if (ad.isDetailEnabled() && hasDetailLink) {
            ButtonUtils.setButton(ctaButton, context, "查看详情", (20 == adLayoutType));
        }
    }

    /**
     * Used for image-only ads: only the main image and, if allowed, the close image show.
     */
    private void showImageOnly() {
        // Unlike showAdViews, this ignores layout type and ad style and always hides the button,
        // icon and texts.
        rootLayout.setVisibility(View.VISIBLE);
        mainImageView.setVisibility(View.VISIBLE);
        if (showClose) {
            closeImage.setVisibility(View.VISIBLE);
        } else {
            closeImage.setVisibility(View.GONE);
        }
        ctaButton.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);
    }

    private void showBitmap(Bitmap bitmap) {
        mainImageView.setImageBitmap(bitmap);
        showImageOnly();
    }

    private void showAdContent(Bitmap bitmap, String title, String desc) {
        // For layout type 20 the bitmap becomes the icon and the texts are limited by truncate
        // with 8 and 15; other layouts put the bitmap in the main image and leave the texts unset.
        if (ad.getLayoutType() == 20) {
            iconView.setImageBitmap(bitmap);
            titleView.setText(truncate(title, 8));
            descView.setText(truncate(desc, 15));
        } else {
            mainImageView.setImageBitmap(bitmap);
        }
        showAdViews();
        updateButtons();
    }


    /**
     * Sends a load report for the given ad after a material failure; each string field falls back
     * to an empty string when the ad or context is null.
     */
    private void reportLoad(AdData ad) {
        String adStyle = ad == null ? "" : "" + ad.getAdStyle();
        String adId = ad == null ? "" : ad.getAdId();
        String requestId = ad == null ? "" : ad.getRequestId();
        String appPkgName = "";
        if (context != null) {
            appPkgName = context.getPackageName();
        }
        AdInteraction adInteraction = ad == null ? null : ad.getInteraction();
        int interaction = 0;
        // Interaction is reported as 1 only for interaction type 1, and as 0 otherwise, including
        // when the interaction is missing.
        if (adInteraction != null && 1 == adInteraction.getType()) {
            interaction = 1;
        }
        AdReporter.reportRequest(requestId, activity, appPkgName, adStyle, String.valueOf(interaction), slotId, String.valueOf(getAdType()), adId, "3001000", "1", "0", String.valueOf(getSourceType()));
    }

    private void notifyFailure(AdError error) {
        // Failures after close are dropped, so the host hears nothing once the banner is closed.
        if (isClosed) return;
        // The result is recorded through setResult even when no callback is set.
        setResult(toResult(ad, error));
        if (callback != null) {
            // These defaults apply only when error is null; a non-null error supplies all five
            // fields, and any of them may itself be null.
            int errorCode = 40215;
            String errorMessage = "未知情况下导致的错误，请联系广告SDK对接人员处理";
            String sourceId = null;
            int[] extras = null;
            String requestId = null;
            if (error != null) {
                errorMessage = error.getMessage();
                errorCode = error.getCode();
                requestId = error.getRequestId();
                extras = error.getExtras();
                sourceId = error.getSourceId();
            }
            AdLoadResult result = new AdLoadResult()
                    .setType(AdReportConstants.Type.DEFAULT)
                    .setRequestId(requestId)
                    .setSourceId(sourceId)
                    .setExtras(extras)
                    .setSuccess(false)
                    .setErrorCode(errorCode)
                    .setErrorMsg(errorMessage);
            callback.onResult(result);
        }
    }

    /**
     * One tick of the refresh loop on the main handler. Each tick resets the load flag and
     * schedules the next tick before it fetches, so the loop continues whether or not the fetch
     * succeeds; only isClosed ends it.
     */
    protected Runnable refreshRunnable = new SafeRunnable() {
        @Override
        public void doRun() {
            Log.d("SafeRunnable", "banner loop mIsClosed : " + isClosed + " mWindowFocus: " + windowFocused);
            if (isClosed) {
                Log.d("SafeRunnable", "ad is closed, stop looper!");
                return;
            }
            // Clears loaded through the override below before anything else is decided.
            onReset();
            // 正在展示时再请求
            if (AdUtils.isViewShown(context, rootLayout) && windowFocused) {
                // A real fetch restores the normal interval, undoing a 5 second poll interval set
                // earlier. The next check is set first, so a failed fetch is retried.
                refreshInterval = defaultInterval;
                scheduleRefresh();
                fetchAd(3);
            } else {
                // While the banner is hidden or unfocused, the loop polls every 5 seconds (a 5000
                // ms delay) instead of using, for example, a 30 second default, until the banner
                // is shown again.
                refreshInterval = 5;
                scheduleRefresh();
            }
        }
    };

    private void scheduleRefresh() {
        // Removing first keeps at most one pending tick, so calls from showAd and from the tick
        // itself never stack.
        ThreadUtils.getInstance().getMainHandler().removeCallbacks(refreshRunnable);
        // The interval is in seconds, so 30 gives a 30000 ms delay.
        ThreadUtils.getInstance().getMainHandler().postDelayed(refreshRunnable, refreshInterval * 1000);
    }

    private void setRefreshIntervalDefault(int interval) {
        // Only raises the interval: with a configured 30, a requested 20 keeps 30 and a requested
        // 60 gives 60; zero or negative requests never change it.
        if (interval > defaultInterval) {
            defaultInterval = interval;
        }
    }

    private void showCornerLabel(AdData ad) {
        // Takes the logo bitmap from ImageLoader by the ad's logo URL, together with brand and
        // description; a null ad leaves the label as it was.
        if (ad != null) {
            cornerLabel.setLogo(ImageLoader.getInstance().getBitmap(ad.getLogoUrl()), ad.getBrand(), ad.getDescription());
        }
    }

    protected void bindListeners() {
        // Ties loading to the window: each attach fetches and restarts the loop, and each detach
        // releases the current ad and stops the loop.
        rootLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
                Log.d("BannerAdImp", "onViewAttachedToWindow");
                if (isClosed) {
                    Log.d("BannerAdImp", "ad is closed, stop fetchAd!");
                    return;
                }
                // Registered here and removed on detach, so exposure checks run only while
                // attached.
                rootLayout.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                fetchAd(3);
                // The first tick fires a fixed 5000 ms after attach, independent of
                // refreshInterval; removing first avoids a second pending tick.
                ThreadUtils.getInstance().getMainHandler().removeCallbacks(refreshRunnable);
                ThreadUtils.getInstance().getMainHandler().postDelayed(refreshRunnable, 5000);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Log.d("BannerAdImp", "onViewDetachedFromWindow");
                // isClosed stays false here, so a later attach fetches again.
                releaseAd(ad);
                rootLayout.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                ThreadUtils.getInstance().getMainHandler().removeCallbacks(refreshRunnable);
            }
        });

        closeContainer.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // With no dislike reasons the banner closes at once; otherwise it closes only in
                // onSelected, after a reason is picked in the dialog.
                if (ad.getDislikeReasons() == null || ad.getDislikeReasons().size() <= 0) {
                    isClosed = true;
                    releaseAd(ad);
                } else {
                    AdDislikeDialog dialog = new AdDislikeDialog(context);
                    dialog .setParam(dislikeParam)
                            .setAd(ad)
                            .setListener(new AdDislikeListener() {
                                @Override
                                public void onSelected(String reason) {
                                    isClosed = true;
                                    releaseAd(ad);
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Runs before each draw of the root's view tree while attached, and returning true lets the
     * draw go ahead. Exposure is checked only while the root and its ancestors are visible.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            Log.e("BannerAdImp", "onPreDraw");
            if (rootLayout != null) {
                if (rootLayout.isShown()) {
                    Log.e("BannerAdImp", "banner root layout view is visible!!");
                    checkVisibleAndExpose();
                }
            }
            return true;
        }
    };

    /**
     * 检测view是否可见并进行曝光
     */
    public void checkVisibleAndExpose() {
        // Needs at least two location and two size entries, read as x, y, width and height;
        // otherwise exposure of the current ad is skipped.
        int[] location = ViewUtils.getLocation(rootLayout);
        int[] size = ViewUtils.getSize(rootLayout);
        if (location != null && location.length > 1 && size != null && size.length > 1) {
            handleExposure(ad, location[0], location[1], size[0], size[1]);
        }
        // Called with 5 on every pass, even when exposure was skipped.
        reportLastAd(lastAd, 5);
    }

    /**
     * 布局按钮右上角
     */
    public void layoutTopRight() {
        // New params are built instead of adding rules to the old ones, because a RelativeLayout
        // rule stays set once added and a leftover bottom rule would conflict with the top rule.
        // The corner label goes to the top right and the close area to the top left.
        cornerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cornerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cornerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int closeContainerWidth = DensityUtils.dp2px(context, 40);
        int closeContainerHeight = DensityUtils.dp2px(context, 30);
        closeParams = new RelativeLayout.LayoutParams(closeContainerWidth, closeContainerHeight);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeContainer.setGravity(Gravity.TOP);
        cornerLabel.setLayoutParams(cornerParams);
        closeContainer.setLayoutParams(closeParams);
    }


    /**
     * 布局按钮右下角
     */
    public void layoutBottomRight() {
        // Mirrors layoutTopRight: corner label at the bottom right, and close area at the bottom
        // left with its image pushed to the bottom.
        cornerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cornerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cornerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int closeContainerWidth = DensityUtils.dp2px(context, 40);
        int closeContainerHeight = DensityUtils.dp2px(context, 30);
        closeParams = new RelativeLayout.LayoutParams(closeContainerWidth, closeContainerHeight);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        closeContainer.setGravity(Gravity.BOTTOM);
        cornerLabel.setLayoutParams(cornerParams);
        closeContainer.setLayoutParams(closeParams);
    }


    /**
     * Replaces the fixed 108:17 size with match-parent, which also drops the horizontal centring
     * rule.
     */
    public void fillRootLayout() {
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLayoutParams);
    }

    @Override
    public void setRefreshInterval(int refreshInterval) {
        // Same raise-only rule as setRefreshIntervalDefault; the new value is used after the next
        // tick that finds the banner shown.
        if (refreshInterval > defaultInterval) {
            defaultInterval = refreshInterval;
        }
    }

    // 销毁广告
    @Override
    public void destroy() {
        // With isClosed set, pending ticks stop and later material success or failure notices are
        // dropped.
        fetcher = null;
        isClosed = true;
        ViewParent parent = rootLayout.getParent();
        // Removes only this banner's root from the host's container.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(rootLayout);
        }
        ThreadUtils.getInstance().getMainHandler().removeCallbacks(refreshRunnable);
    }

    @Override
    public void showAd() {
        // ad must already be set. A missing material, or a null bitmap for the first image URL,
        // both fail with 40219 and nothing is shown.
        AdMaterial material = ad.getMaterial();
        if (material == null) {
            notifyFailure(new AdError(40219, "没有广告素材，建议重试", ad.getSourceId(), ad.getRequestId(), ad.getExtras()));
            return;
        }
        Bitmap bitmap = ImageLoader.getInstance().getBitmap(material.getImageUrls().get(0));
        Log.d("BannerAdImp", "decode file url: " + material.getImageUrls().get(0));
        if (bitmap == null) {
            notifyFailure(new AdError(40219, "没有广告素材，建议重试", ad.getSourceId(), ad.getRequestId(), ad.getExtras()));
            return;
        }
        String title = material.getTitle();
        String desc = material.getDesc();
        // Image-only ads skip the title, description and button.
        if (!ad.isImageOnly()) {
            showAdContent(bitmap, title, desc);
        } else {
            showBitmap(bitmap);
        }
        showCornerLabel(ad);
        // Starts the next tick after refreshInterval, replacing any pending one.
        scheduleRefresh();
    }

    @Override
    public View getView() {
        Log.e("BannerAdImp", "getView, prepare add mRootLayout to banner view");
        return rootLayout;
    }

    @Override
    protected void onReset() {
        // The parent reset runs first, then the load flag is cleared.
        super.onReset();
        loaded = false;
    }

    @Override
    public void onAdClick(View adView, int downX, int downY, int upX, int upY, boolean onButton) {
        Log.d("BannerAdImp", "ad click:" + upX + " " + upY + " " + downX + " " + downY);
        // Clicks that ClickUtils rejects for this ad go nowhere. Whether a click counts as a
        // button click is taken from the view's type, not from the onButton argument.
        if (ClickUtils.isIgnoredClick(adView, ad)) return;
        handleClick(ad, downX, downY, upX, upY, adView instanceof AdButton, adView);
    }

    public void notifyWidgetClick(int viewId) {
        handleWidgetClick(ad, viewId);
    }

    @Override
    protected void onFetchFailure(AdError error) {
        Log.e("BannerAdImp", "===fetchADFailure===");
        // The failure is reported with the slot type before the host is told.
        reportFailure(error, slotType);
        notifyFailure(error);
    }

    public int getPrice() {
        // 0 until an ad with bid info has loaded.
        return price;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    protected void onFetchSuccess(List<AdData> dataList) {
        Log.e("BannerAdImp", "===fetchADSuccess===");
        // An empty or null list, or a null first entry, fails with 40218; only the first ad is
        // used.
        if (dataList == null || dataList.size() == 0 || dataList.get(0) == null) {
            onFetchFailure(new AdError(40218, "没有广告，建议过一会儿重试", null, null));
            return;
        }
        AdData ad = dataList.get(0);
        // Missing material fails with 40219 before anything is reported as a success.
        if (ad.getMaterial() == null) {
            onFetchFailure(new AdError(40219, "没有广告素材，建议重试", ad.getRequestId(), ad.getExtras()));
            return;
        }
        reportSuccess(ad, slotType);
        fetchMaterial(ad, new FetchCallback() {
            @Override
            public void onSuccess(AdData data) {
                if (isClosed) return;
                // The replaced ad is kept as lastAd before the swap so checkVisibleAndExpose can
                // report it.
                lastAd = BannerAdView.this.ad;
                // 使用列表中的广告数据，而非回调参数
                BannerAdView.this.ad = ad;
                AdBidInfo bidInfo = BannerAdView.this.ad.getBidInfo();
                // Missing bid info keeps the previous price.
                if (bidInfo != null) {
                    price = bidInfo.getPrice();
                }
                setLoadState(BannerAdView.this.ad, AdLoadState.LOADED);
                //加载素材完成上报
                ExposureReporter.report("2", ad, 1);
                onAdReady();
                // The host's callback hears of success only after state, price and the material
                // report are updated.
                if (callback != null) {
                    AdLoadResult result = new AdLoadResult()
                            .setType(AdReportConstants.Type.DEFAULT)
                            .setSuccess(true)
                            .setAdId(BannerAdView.this.ad.getAdId())
                            .setRequestId(BannerAdView.this.ad.getRequestId())
                            .setExtras(BannerAdView.this.ad.getExtras())
                            .setSourceId(BannerAdView.this.ad.getSourceId());
                    callback.onResult(result);
                }
            }

            @Override
            public void onFailure(AdError error, long cost) {
                //加载素材出错上报
                ExposureReporter.report("2", ad, 0);
                // notifyFailure drops this notice if the banner is closed; reportLoad runs either
                // way.
                notifyFailure(toFailure(ad, error));
                reportLoad(ad);
            }
        });
        Log.e("BannerAdImp", "is need fetch ad mark logo " + !TextUtils.isEmpty(ad.getLogoUrl()));
        // The logo is downloaded only when a logo URL is present, and its outcome is only logged;
        // showCornerLabel later reads the logo from ImageLoader.
        if (!TextUtils.isEmpty(ad.getLogoUrl())) {
            downloadLogo(ad, new LogoDownloadCallback() {
                @Override
                public void onFailure(AdError error) {
                    Log.e("BannerAdImp", "banner ad download ad mark logo failed error code : " + error.getCode());
                    Log.e("BannerAdImp", "banner ad download ad mark logo failed error msg : " + error.getMessage());
                }

                @Override
                public void onSuccess() {
                    Log.e("BannerAdImp", "banner ad download ad mark logo success");
                }
            });
        }
    }

    protected int getSourceType() {
        // Passed as the source type in reportLoad; it is protected, so a subclass can return
        // another value.
        return 3;
    }
}
