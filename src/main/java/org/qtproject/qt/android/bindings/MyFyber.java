/*
 * Drives banner, interstitial and rewarded ads through the FairBid SDK for a Qt-hosted Android
 * activity, and reports each format's readiness to the Qt side through
 * MyQtActivity.updateQtAdStatus (1 banner, 2 interstitial, 3 rewarded) plus app properties.
 * initAds constructs the single instance, whose constructor sets consent, starts the SDK,
 * registers the interstitial listener and builds the banner if one was already requested; rewarded
 * ads are set up on the first requestFyberRewarded. All state is static and shared between SDK
 * callbacks and Qt-facing calls, and view work is posted to the UI thread. The banner lives in a
 * FrameLayout added to the window's root view after its first load, then scaled and translated
 * into the rectangle last passed to showFyberBannerAd.
 */
package org.qtproject.qt.android.bindings;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.Banner;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.mediation.MediatedNetwork;
import com.fyber.fairbid.ads.mediation.MediationStartedListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.user.UserInfo;

public class MyFyber {

    /**
     * Set as the last step of the constructor; requestFyberBanner tests it so a banner is only
     * built once SDK startup has been issued.
     */
    public static boolean wasFyberInitialized = false;
    /**
     * Values below 0.01 count as muted, both at construction and in setFyberAdVolume.
     */
    public static float myVolume = 0.5f;
    /**
     * Non-null once createInterstitial has run; showFyberInterstitial uses that as its test for
     * whether the interstitial setup exists.
     */
    private static InterstitialListener fyberInterstitialListener = null;
    /**
     * Readiness flags for the three formats, each cleared before a request and set by the matching
     * onLoad/onAvailable callback; every change is followed by an updateQtAdStatus call with the
     * format's code.
     */
    public static boolean wasFyberInterstitialReceived = false;
    public static boolean wasFyberRewardedReceived = false;
    /**
     * Container the SDK places the banner into; null until createAdBanner runs and again after
     * aboutToQuit, so every view routine checks it first.
     */
    public static FrameLayout bannerView = null;
    /**
     * Window root view, assigned in createAdBanner only when that root is a ViewGroup; if it stays
     * null the container is never attached.
     */
    private static ViewGroup viewGroup = null;
    public static boolean wasFyberBannerReceived = false;
    /**
     * Keeps the container from being added to the root more than once, since onLoad can fire on
     * every refresh.
     */
    private static boolean wasAdBannerAddedToLayout = false;
    private static ViewTreeObserver.OnGlobalLayoutListener bannerLayoutListener = null;

    /**
     * Caps interstitial retries: with 3, failures one to three schedule reloads after 1, 2 and 3
     * minutes and the fourth consecutive failure schedules nothing.
     */
    private static int allowedRetries = 3;
    private static int mBannerViewRetries = 0;

    /**
     * Set by setUpMetrics when the long/short side ratio exceeds 16:9; a 1080x2400 screen gives
     * 2.22 > 1.78, so true.
     */
    public static boolean isDeviceWithRoundedCorners = false;
    public static MyFyber m_instance = null;
    /**
     * Both replaced by setUpMetrics, which isPortrait calls each time, so they reflect the current
     * rotation.
     */
    public static DisplayMetrics outMetrics;
    public static Display display;
    public static String bannerRenderingSdk = "";

    /**
     * Last visibility requested through showFyberBannerAd; positionFyberBannerAd shows and lays
     * out the banner when true and hides it when false.
     */
    private static boolean doShowBannerAd = false;

    /**
     * Target rectangle from the last showFyberBannerAd call; the defaults translate the container
     * fully left of and above its origin until a real position arrives.
     */
    private static float bannerX = -320.0f, bannerY = -50.0f, bannerWidth = 320.0f, bannerHeight = 50.0f;
    /**
     * Recomputed by setUpMetrics from the screen's short side; they feed the height/width ratio
     * sent to Qt and cap the width used for scaling.
     */
    public static int finalAdWidth = 320, finalAdHeight = 50;


    /**
     * Runs the teardown on the UI thread: hides the container, detaches it if attached, destroys
     * the SDK banner, and nulls bannerView so later callbacks skip it and requestFyberBanner can
     * build a new one.
     */
    public static void aboutToQuit() {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerView != null) {
                    // The window keeps the container's layout listener once it was attached.
                    bannerView.getViewTreeObserver().removeOnGlobalLayoutListener(bannerLayoutListener);
                    bannerView.setVisibility(View.INVISIBLE);
                    bannerView.invalidate();
                    // removeView is only attempted when the container is currently a child of the
                    // root.
                    if (viewGroup != null && viewGroup.indexOfChild(bannerView) >= 0) {
                        viewGroup.removeView(bannerView);
                        viewGroup.invalidate();
                    }
                    Banner.destroy("560924");
                    bannerView = null;
                    wasAdBannerAddedToLayout = false;
                    Log.d("TriPeaks Solitaire Mobile: Android", "MyFyber.bannerView.destroy() - DONE ");
                }
            }
        });
    }

    /**
     * Builds the container on the UI thread, starts the banner, installs the listener, hooks
     * layout changes and resets the ready flag; the container is attached to the window only
     * later, in onLoad.
     */
    public static void createAdBanner() {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                bannerView = new FrameLayout(MyQtActivity.m_instance);
                // Clipping is disabled so the SDK's child stays visible after scaling, and
                // descendant focus is blocked so the banner does not take key focus.
                bannerView.setClipChildren(false);
                bannerView.setClipToPadding(false);
                bannerView.setPaddingRelative(0, 0, 0, 0);
                bannerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                // Tablets in portrait get a fixed size of the target rectangle times max(1.1,
                // density/1.75): density 2.625 gives 1.5, so 320x50 becomes 480x75; density 1.5
                // gives 0.857, so the 1.1 floor yields 352x55. Other cases wrap the content.
                if (isPortrait() && MyQtActivity.isTablet()) {
                    bannerView.setLayoutParams(new ViewGroup.LayoutParams(
                            (int) (bannerWidth * (Math.max(1.1f, outMetrics.density / 1.75f))),
                            (int) (bannerHeight * (Math.max(1.1f, outMetrics.density / 1.75f)))));
                } else {
                    bannerView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                // Adaptive sizing is requested in exactly the tablet-portrait case that got the
                // fixed-size container above.
                Banner.show("560924", new BannerOptions().placeInContainer(bannerView).setAdaptive(isPortrait() && MyQtActivity.isTablet()), MyQtActivity.m_instance);
                Banner.setBannerListener(new BannerListener() {
                    @Override
                    public void onLoad(String placementId) {
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Ratio reported to Qt so it can reserve matching space; a
                                // 1080-wide phone gets finalAdHeight 168, giving about 0.156.
                                float HtoW = (finalAdHeight * 1.0f) / (finalAdWidth * 1.0f);

                                MyQtActivity.setAppProperty_Float("onlineBanner_HtoW_Ratio", HtoW);

                                Log.d("TriPeaks Solitaire Mobile: Android", String.format("Screen Size { Width: %d, Height: %d, Density: %f} AdSize { finalAdWidth: %d, finalAdHeight: %d, H/W:%f}", outMetrics.widthPixels, outMetrics.heightPixels, outMetrics.density, finalAdWidth, finalAdHeight, HtoW));

                                Log.d("TriPeaks Solitaire Mobile: Android", "onAdLoaded -> Fyber Banner");

                                mBannerViewRetries = 0;
                                wasFyberBannerReceived = true;

                                MyQtActivity.updateQtAdStatus(1);

                                // Attaches on the first successful load, appended last (index -1)
                                // so it is drawn above the root's existing children.
                                if (!wasAdBannerAddedToLayout && viewGroup != null && bannerView != null) {
                                    viewGroup.addView(bannerView, -1);
                                    wasAdBannerAddedToLayout = true;
                                }

                                // Re-applies the last requested position and visibility now that
                                // ad content exists.
                                showFyberBannerAd(doShowBannerAd, bannerX, bannerY, bannerWidth, bannerHeight);
                            }
                        });
                    }

                    @Override
                    public void onError(String placementId, BannerError error) {
                        // Failure only clears the flag and notifies Qt; no retry is scheduled
                        // here.
                        wasFyberBannerReceived = false;

                        MyQtActivity.updateQtAdStatus(1);
                        Log.d("TriPeaks Solitaire Mobile: Android", String.format("onAdDisplayFailed (%s) -> Fyber  Banner", error.getErrorMessage()));
                    }

                    @Override
                    public void onShow(String placementId, ImpressionData impressionData) {
                        // Content views exist once shown, so positioning can now measure them.
                        bannerRenderingSdk = impressionData.getRenderingSdk();
                        Log.d("TriPeaks Solitaire Mobile: Android", "onAdDisplayed -> Fyber Banner " + impressionData.getRenderingSdk());
                        positionFyberBannerAd();
                    }

                    @Override
                    public void onClick(String placementId) {
                        Log.d("TriPeaks Solitaire Mobile: Android", "onAdClicked -> Fyber Banner");
                    }

                    @Override
                    public void onRequestStart(String placementId, String requestId) {
                        Log.d("TriPeaks Solitaire Mobile: Android", String.format("onRequestStart (%s,%s)-> Fyber Banner", placementId, requestId));
                    }
                });

                // The container is attached to the decor view's root so it can overlay the Qt
                // view.
                View decorView = MyQtActivity.m_instance.getWindow().getDecorView();
                View rootView = decorView.getRootView();

                if (rootView instanceof ViewGroup) {
                    viewGroup = (ViewGroup) rootView;
                    // Any layout change, such as rotation or the ad resizing, re-runs positioning
                    // while the container exists.
                    bannerView.getViewTreeObserver().addOnGlobalLayoutListener(bannerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            if (bannerView != null) {

                                Log.d("TriPeaks Solitaire Mobile: Android", "-- Fyber -- BANNER SIZE ----- Height: " + finalAdHeight + " Width:" + finalAdWidth);

                                positionFyberBannerAd();
                            }
                        }
                    });
                }

                // Marks the banner as not yet received and notifies Qt before any onLoad arrives.
                loadAdBanner();
            }
        });
    }

    /**
     * Registers the listener, keeping it in a field that showFyberInterstitial checks, then issues
     * the first request; callbacks reload after each hide or failed show.
     */
    public static void createInterstitial() {

        Interstitial.setInterstitialListener(fyberInterstitialListener = new InterstitialListener() {
            @Override
            public void onShow(String placementId, ImpressionData impressionData) {
                Log.d("TriPeaks Solitaire Mobile: Android", "onShow -> Fyber  Interstitial");
            }

            @Override
            public void onShowFailure(String placementId, ImpressionData impressionData) {
                // A failed show hands focus back to the Qt side, as a hidden ad does, then
                // requests a new interstitial.
                Log.d("TriPeaks Solitaire Mobile: Android", String.format("onShowFailure (%s) -> Fyber  Interstitial", impressionData.getJsonString()));

                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                    }
                });

                loadInterstitial();
            }

            @Override
            public void onAvailable(String placementId) {
                Log.d("TriPeaks Solitaire Mobile: Android", "onAvailable -> Fyber Interstitial");

                // A success resets the backoff so the next failure starts at one minute again.
                mInterstitialAdRetries = 0;

                wasFyberInterstitialReceived = true;
                MyQtActivity.updateQtAdStatus(2);
            }

            @Override
            public void onUnavailable(String placementId) {
                Log.d("TriPeaks Solitaire Mobile: Android", String.format("onUnavailable -> Fyber  Interstitial"));

                wasFyberInterstitialReceived = false;

                MyQtActivity.updateQtAdStatus(2);

                // The counter only resets on onAvailable, so consecutive failures lengthen the
                // wait: 60 s, 120 s, 180 s, then stop.
                mInterstitialAdRetries++;

                if (mInterstitialAdRetries > allowedRetries) return;

                // Retry after a delay that grows by one minute per failed attempt
                new CountDownTimer(60000 * mInterstitialAdRetries, (60000 * mInterstitialAdRetries) - 5000) {
                    // Ticks are unused; the interval is 5 s less than the total, so the timer
                    // gives at most one tick before onFinish reloads.
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        loadInterstitial();
                    }
                }.start();
            }

            @Override
            public void onClick(String placementId) {
                Log.d("TriPeaks Solitaire Mobile: Android", "onAdClicked -> Fyber  Interstitial");
            }

            @Override
            public void onHide(String placementId) {
                // Closing the ad returns focus to Qt and immediately requests the next
                // interstitial.
                Log.d("TriPeaks Solitaire Mobile: Android", "onHide -> Fyber  Interstitial");

                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                    }
                });

                loadInterstitial();
            }

            @Override
            public void onRequestStart(String placementId, String requestId) {
                Log.d("TriPeaks Solitaire Mobile: Android", String.format("onRequestStart (%s,%s)-> Fyber  Interstitial", placementId, requestId));
            }
        });

        loadInterstitial();
    }

    /**
     * Same pattern as createInterstitial for rewarded ads, but callbacks only update flags and
     * focus; no reload is scheduled after a failure or hide.
     */
    public static void createRewarded() {
        Log.d("TriPeaks Solitaire Mobile: Android", "createRewarded -> Fyber Rewarded");

        Rewarded.setRewardedListener(fyberRewardedAdListener = new RewardedListener() {
            @Override
            public void onShow(String placementId, ImpressionData impressionData) {
                Log.d("TriPeaks Solitaire Mobile: Android", "onShow -> Fyber Rewarded");
            }

            @Override
            public void onAvailable(String placementId) {
                Log.d("TriPeaks Solitaire Mobile: Android", "onAvailable -> Fyber Rewarded");

                // Reset on success; no rewarded retry logic reads this counter.
                mRewardedAdRetries = 0;

                wasFyberRewardedReceived = true;
                MyQtActivity.updateQtAdStatus(3);
            }

            @Override
            public void onUnavailable(String placementId) {
                Log.d("TriPeaks Solitaire Mobile: Android", String.format("onUnavailable -> Fyber  Rewarded"));

                wasFyberRewardedReceived = false;

                // No retry here; the next load happens only when Qt calls requestFyberRewarded
                // again.
                MyQtActivity.updateQtAdStatus(3);
            }

            @Override
            public void onClick(String placementId) {
                // A click is treated as leaving the app, so Qt is told it lost focus.
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("TriPeaks Solitaire Mobile: Android", "onAdClicked -> Fyber Rewarded");

                        MyQtActivity.setAppProperty_Bool("appHasFocus", false);
                    }
                });
            }

            @Override
            public void onHide(String placementId) {
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("TriPeaks Solitaire Mobile: Android", "onAdHidden -> Fyber Rewarded");

                        MyQtActivity.setAppProperty_Bool("appHasFocus", true);

                        // A shown ad is consumed, so the flag is cleared and Qt is told none is
                        // ready until the next request.
                        wasFyberRewardedReceived = false;

                        MyQtActivity.updateQtAdStatus(3);
                    }
                });
            }

            @Override
            public void onRequestStart(String placementId, String requestId) {
                Log.d("TriPeaks Solitaire Mobile: Android", String.format("onRequestStart (%s,%s)-> Fyber Rewarded", placementId, requestId));
            }

            @Override
            public void onShowFailure(String placementId, ImpressionData impressionData) {
                Log.d("TriPeaks Solitaire Mobile: Android", String.format("onShowFailure (%s) -> Fyber  Rewarded", impressionData.toString()));

                wasFyberRewardedReceived = false;

                MyQtActivity.updateQtAdStatus(3);
            }

            @Override
            public void onCompletion(String placementId, boolean userRewarded) {
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("TriPeaks Solitaire Mobile: Android", String.format("onCompletion (%s) -> Fyber  Rewarded", userRewarded));

                        // The reward is forwarded only when the SDK reports the user earned it,
                        // not on every completion.
                        if (userRewarded) MyQtActivity.setAdRewardedCompleted();
                    }
                });
            }
        });

        loadRewarded();
    }

    private static int mInterstitialAdRetries = 0;
    private static int mRewardedAdRetries = 0;
    private static RewardedListener fyberRewardedAdListener = null;

    /**
     * Order matters: metrics and consent are set before SDK startup, and wasFyberInitialized is
     * set last so requestFyberBanner cannot build a banner while construction is still under way.
     */
    public MyFyber() {
        setUpMetrics();

        setConsent(true);

        // Only logs the name, version and reason for each mediated network's start result.
        MediationStartedListener mediationStartedListener = new MediationStartedListener() {
            @Override
            public void onNetworkFailedToStart(MediatedNetwork network, String reason) {
                Log.d("TriPeaks Solitaire Mobile: Android", String.format("onNetworkFailedToStart (%s,%s,%s)", network.getName(), network.getVersion(), reason));
            }

            @Override
            public void onNetworkStarted(MediatedNetwork network) {
                Log.d("TriPeaks Solitaire Mobile: Android", String.format("onNetworkStarted (%s,%s)", network.getName(), network.getVersion()));
            }
        };

        // Receives whether myVolume is below 0.01, the same test setFyberAdVolume applies.
        FairBid.Settings.setMuted(myVolume < 0.01f);

        FairBid.configureForAppId("YOUR_FYBER_APP_ID").enableLogs().disableAutoRequesting().withMediationStartedListener(mediationStartedListener).start(MyQtActivity.m_instance);

        createInterstitial();

        // A banner requested before initialization is built here; later requests go through
        // requestFyberBanner.
        if (MyQtActivity.wasBannerRequested) createAdBanner();

        wasFyberInitialized = true;
    }

    /**
     * Asks for consent when checking is on and it is not yet given, then re-reads the flag, so
     * consent recorded during getConsent lets construction proceed in the same call; m_instance
     * keeps it to one construction.
     */
    public static void initAds() {
        if (MyConstants.DO_CHECK_FOR_CONSENT && !MyCMP.doInitAds_ConsentGiven)
            MyCMP.getConsent();

        if (!MyConstants.DO_CHECK_FOR_CONSENT || MyCMP.doInitAds_ConsentGiven) {
            if (m_instance == null) {
                m_instance = new MyFyber();
            }
        }
    }

    /**
     * Refreshes metrics first, which also recomputes finalAdWidth and finalAdHeight; a square
     * screen counts as landscape.
     */
    public static boolean isPortrait() {
        setUpMetrics();

        return (outMetrics.heightPixels > outMetrics.widthPixels);
    }

    /**
     * Only resets the banner's ready state and notifies Qt; the SDK request itself starts with
     * Banner.show in createAdBanner.
     */
    public static void loadAdBanner() {
        if (bannerView == null) return;

        wasFyberBannerReceived = false;

        MyQtActivity.updateQtAdStatus(1);
    }

    /**
     * The flag is cleared before the request, so Qt sees not-ready until onAvailable sets it
     * again.
     */
    public static void loadInterstitial() {
        wasFyberInterstitialReceived = false;

        Interstitial.request("560925");

        MyQtActivity.updateQtAdStatus(2);
    }

    public static void loadRewarded() {
        wasFyberRewardedReceived = false;

        Rewarded.request("560926");

        MyQtActivity.updateQtAdStatus(3);
    }

    /**
     * Lifecycle hooks with no work.
     */
    public static void onPause() {

    }

    public static void onResume() {

    }

    public static void onStop() {

    }

    /**
     * Posts to the UI thread, then either lays out and shows the banner or hides it, depending on
     * doShowBannerAd.
     */
    private static void positionFyberBannerAd() {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (bannerView != null) {
                    if (doShowBannerAd) {

                        // Same sizing rule as createAdBanner, re-applied because rotation can
                        // change portrait and tablet status.
                        if (isPortrait() && MyQtActivity.isTablet()) {
                            bannerView.getLayoutParams().width = (int) (bannerWidth * (Math.max(1.1f, outMetrics.density / 1.75f)));
                            bannerView.getLayoutParams().height = (int) (bannerHeight * (Math.max(1.1f, outMetrics.density / 1.75f)));
                        } else {
                            bannerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            bannerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }

                        int bannerW = 0, bannerH = 0;

                        // The first child is what the SDK placed in the container; if it is
                        // absent, getChildAt returns null, the call throws, and both sizes fall
                        // back to zero.
                        try {
                            bannerW = bannerView.getChildAt(0).getWidth();
                            bannerH = bannerView.getChildAt(0).getHeight();
                        } catch (Exception e) {
                            bannerW = 0;
                            bannerH = 0;
                            Log.d("TriPeaks Solitaire Mobile: Android", "positionFyberBannerAd-Exception(bW_1)");
                        }

                        int innerParentWidth = 0, innerWidth = 0;

                        // In landscape, reads widths four and five levels down the first-child
                        // chain; a missing level or a non-ViewGroup throws and both fall back to
                        // zero, which disables the special case below.
                        try {
                            if (!isPortrait()) {
                                innerWidth = ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) bannerView.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0).getWidth();
                                innerParentWidth = ((ViewGroup) ((ViewGroup) ((ViewGroup) bannerView.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0).getWidth();

                                Log.d("TriPeaks Solitaire Mobile: Android", "getWidth - 5 " + innerWidth);
                                Log.d("TriPeaks Solitaire Mobile: Android", "getWidth - 4 " + innerParentWidth);
                            }
                        } catch (Exception e) {
                            innerParentWidth = 0;
                            innerWidth = 0;
                            Log.d("TriPeaks Solitaire Mobile: Android", "positionFyberBannerAd-Exception(bW_4,bW_5)");
                        }

                        // Shrink-only fit: min(1, width ratio, height ratio), using the container
                        // size if measured, else the child's, else 1. Target 640x100 with
                        // container 1080x168 and finalAdWidth 1080 gives min(0.593, 0.595) =
                        // 0.593.
                        float myScale = 1.0f;

                        if (bannerView.getWidth() > 0 && bannerView.getHeight() > 0) {
                            if (isPortrait())
                                myScale = Math.min(1.0f, Math.min(Math.min(bannerWidth, finalAdWidth) / bannerView.getWidth(), bannerHeight / bannerView.getHeight()));
                            else
                                myScale = Math.min(1.0f, Math.min(Math.min(bannerWidth, finalAdWidth) / bannerView.getWidth(), bannerHeight / bannerView.getHeight()));
                        } else if (bannerW > 0 && bannerH > 0) {
                            if (isPortrait())
                                myScale = Math.min(1.0f, Math.min(Math.min(bannerWidth, finalAdWidth) / bannerW, bannerHeight / bannerH));
                            else
                                myScale = Math.min(1.0f, Math.min(Math.min(bannerWidth, finalAdWidth) / bannerW, bannerHeight / bannerH));
                        }

                        Log.d("TriPeaks Solitaire Mobile: Android", "bannerView.getWidth():" + bannerView.getWidth() + " bannerView.getHeight():" + bannerView.getHeight() + " bannerView.getScaleX():" + bannerView.getScaleX() + " bannerView.getScaleY():" + bannerView.getScaleY());
                        Log.d("TriPeaks Solitaire Mobile: Android", "MyFyber.bannerWidth:" + MyFyber.bannerWidth + " MyFyber.bannerHeight:" + MyFyber.bannerHeight + " MyFyber.finalAdHeight:" + MyFyber.finalAdHeight + " MyFyber.finalAdWidth:" + MyFyber.finalAdWidth);

                        // A top-left pivot keeps the origin fixed while scaling, so the
                        // translation alone places the banner.
                        bannerView.setPivotX(0);
                        bannerView.setPivotY(0);

                        //Adjust size/position of the layout

                        float measuredWidth = bannerView.getWidth() > 0 ? bannerView.getWidth() : bannerW;
                        // Falls back to the child's measured size when the container has not been
                        // laid out yet.
                        float measuredHeight = bannerView.getHeight() > 0 ? bannerView.getHeight() : bannerH;

                        // Landscape case for a very wide child (over 9.2:1) whose inner view is
                        // narrower than its parent: the scale uses the inner width and
                        // horizontal centring subtracts half the scaled side margin. innerWidth
                        // 600, innerParentWidth 800, height 60 into 640x100 at x 100: scale 1,
                        // sc_W 0.9375, x = 100 + 20 - 100 = 20.
                        if (!isPortrait() && innerParentWidth > 0 && innerWidth > 0 && innerWidth < innerParentWidth && (bannerW * 1.0f) / (bannerH * 1.0f) > 9.2f) {

                            if (isPortrait())
                                myScale = Math.min(1.0f, Math.min(Math.min(bannerWidth, finalAdWidth) / innerWidth, bannerHeight / measuredHeight));
                            else
                                myScale = Math.min(1.0f, Math.min(Math.min(bannerWidth, finalAdWidth) / innerWidth, bannerHeight / measuredHeight));


                            // Fractions of the target rectangle the scaled ad covers, sent to Qt.
                            float sc_W = (myScale * 1.0f * innerWidth) / bannerWidth;
                            float sc_H = (myScale * 1.0f * measuredHeight) / bannerHeight;

                            MyQtActivity.setAppProperty_Float("onlineBanner_W_Scale", sc_W);
                            MyQtActivity.setAppProperty_Float("onlineBanner_H_Scale", sc_H);

                            bannerView.setScaleX(myScale);
                            bannerView.setScaleY(myScale);
                            bannerView.setTranslationX(bannerX + (bannerWidth * (1.0f - sc_W) / 2) - (((innerParentWidth - innerWidth) * myScale) / 2));
                            bannerView.setTranslationY(bannerY + Math.max(0.0f, (bannerHeight - (measuredHeight * myScale)) / 2));
                        } else {
                            // General case: reports covered fractions and centres the scaled
                            // content, with max(0, …) keeping it from moving left or up when it is
                            // larger than the target. 1080x168 at 0.593 into 640x100 gives W 1.0,
                            // H about 0.996, offsets (0, about 0.2).
                            MyQtActivity.setAppProperty_Float("onlineBanner_W_Scale", (myScale * 1.0f * measuredWidth) / bannerWidth);
                            MyQtActivity.setAppProperty_Float("onlineBanner_H_Scale", (myScale * 1.0f * measuredHeight) / bannerHeight);

                            bannerView.setScaleX(myScale);
                            bannerView.setScaleY(myScale);
                            bannerView.setTranslationX(bannerX + Math.max(0.0f, (bannerWidth - (measuredWidth * myScale)) / 2));
                            bannerView.setTranslationY(bannerY + Math.max(0.0f, (bannerHeight - (measuredHeight * myScale)) / 2));
                        }

                        Log.d("TriPeaks Solitaire Mobile: Android", "myScale:" + myScale + " bW_1:" + bannerW + " bH_1:" + bannerH + " bW_4:" + innerParentWidth + " bW_5:" + innerWidth);

                        // The container is revealed, then Banner.show is issued again with the
                        // same options on every positioning pass.
                        bannerView.setVisibility(View.VISIBLE);
                        bannerView.invalidate();

                        Banner.show("560924", new BannerOptions().placeInContainer(bannerView).setAdaptive(isPortrait() && MyQtActivity.isTablet()), MyQtActivity.m_instance);

                    } else if (bannerView.getVisibility() != View.INVISIBLE) {
                        Banner.hide("560924");
                        bannerView.setVisibility(View.INVISIBLE);
                        Log.d("TriPeaks Solitaire Mobile: Android", "Banner.hide -> Fyber Banner");
                    }
                }
            }
        });
    }

    /**
     * Builds the banner once per container lifetime and only after initialization; earlier
     * requests are ignored here, though the constructor honours MyQtActivity.wasBannerRequested.
     */
    public static void requestFyberBanner() {

        if (bannerView == null && wasFyberInitialized) createAdBanner();
    }

    /**
     * The first call registers the listener and requests; later calls only request again.
     */
    public static void requestFyberRewarded() {
        Log.d("TriPeaks Solitaire Mobile: Android", "requestFyberRewarded -> Fyber Rewarded");

        if (fyberRewardedAdListener == null) createRewarded();
        else loadRewarded();
    }

    public static void requestPersonalizedAdsPermission() {
        setConsent(true);
    }

    public static void revokePersonalizedAdsPermission() {
        setConsent(false);
    }

    /**
     * GDPR and LGPD always receive the same flag; any Throwable is swallowed so consent errors do
     * not propagate into construction or callers.
     */
    public static void setConsent(boolean hasConsent) {
        try {
            if (hasConsent) {
                UserInfo.setGdprConsent(true, MyQtActivity.m_instance);
                UserInfo.setLgpdConsent(true, MyQtActivity.m_instance);
            } else {
                UserInfo.setGdprConsent(false, MyQtActivity.m_instance);
                UserInfo.setLgpdConsent(false, MyQtActivity.m_instance);
            }
        } catch (Throwable t) {

        }
    }

    /**
     * A volume of 0.005 becomes muted, 0.5 unmuted; failures are logged and the stored volume is
     * kept.
     */
    public static void setFyberAdVolume(float volume) {
        myVolume = volume;
        boolean adsMuted = (myVolume < 0.01f);

        try {
            FairBid.Settings.setMuted(adsMuted);

            Log.d("TriPeaks Solitaire Mobile: Android", "Fyber-> setAppVolume: "+myVolume);
        } catch (Throwable t) {
            Log.d("TriPeaks Solitaire Mobile: Android", "Fyber-> Failed to setFyberAdVolume ", t);
        }
    }

    /**
     * Uses the short screen side: width is at least 320, height is width times 0.125 on tablets or
     * 0.15625 on phones, at least 50. 1080x2340 phone: 1080x168; 1600x2560 tablet: 1600x200; a
     * 240-wide phone: 320x50.
     */
    public static void setUpMetrics() {
        display = MyQtActivity.m_instance.getWindowManager().getDefaultDisplay();

        outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int minWidth = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
        float aspectRatio = (1.0f * Math.max(outMetrics.widthPixels, outMetrics.heightPixels)) / (1.0f * Math.min(outMetrics.widthPixels, outMetrics.heightPixels));

        isDeviceWithRoundedCorners = (aspectRatio > 16.0f / 9.0f);

        finalAdWidth = Math.max(320, minWidth);
        finalAdHeight = Math.max(50,(int) (finalAdWidth * 1.0f * (MyQtActivity.isTablet() ? 0.125f : 0.15625f)));
    }

    /**
     * Stores the request only while the container exists; calls before creation are dropped and
     * the previous values stay. Showing is posted to the UI thread, while hiding goes straight to
     * positionFyberBannerAd, which posts its own work.
     */
    public static void showFyberBannerAd(boolean visible, float x, float y, float adWidth, float adHeight) {

        Log.d("TriPeaks Solitaire Mobile: Android", "Fyber - Positioning Ad( " + x + "," + y + ") - (" + adWidth + "," + adHeight + ") (wasFyberBannerReceived:" + wasFyberBannerReceived + ")");

        if (bannerView != null) {
            doShowBannerAd = visible;
            bannerX = x;
            bannerY = y;
            bannerWidth = adWidth;
            bannerHeight = adHeight;

            if (visible) {
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerView != null) {
                            if (viewGroup != null && viewGroup.indexOfChild(bannerView) >= 0)
                                viewGroup.bringChildToFront(bannerView);

                            positionFyberBannerAd();
                        }
                    }
                });
            } else {
                positionFyberBannerAd();
            }
        }
    }

    /**
     * With the listener set, shows only when an ad is available, telling Qt it lost focus first;
     * otherwise it only logs and relies on the listener's reloads. Without the listener it
     * initializes if needed and registers it.
     */
    public static void showFyberInterstitial() {

        if (fyberInterstitialListener != null) {
            Log.d("TriPeaks Solitaire Mobile: Android", "showFyberInterstitialAd");

            if (Interstitial.isAvailable("560925")) {
                MyQtActivity.setAppProperty_Bool("appHasFocus", false);

                Interstitial.show("560925", MyQtActivity.m_instance);
            } else Log.d("TriPeaks Solitaire Mobile: Android", "Interstitial ad was not ready to be shown. -> Fyber Interstitial");

        } else {
            if (m_instance == null)
                initAds();

            createInterstitial();
        }
    }

    /**
     * Shows only if available, marking Qt as unfocused first; otherwise logs, and the caller must
     * request again.
     */
    public static void showFyberRewarded() {
        Log.d("TriPeaks Solitaire Mobile: Android", "showFyberRewarded");

        if (Rewarded.isAvailable("560926")) {
            MyQtActivity.setAppProperty_Bool("appHasFocus", false);

            Rewarded.show("560926", MyQtActivity.m_instance);
        } else Log.d("TriPeaks Solitaire Mobile: Android", "Rewarded ad was not ready to be shown. -> Fyber Rewarded");

    }

    /**
     * Builds an impression bundle only when the analytics instance and its field exist; the format
     * name is picked by the placement type's internal code, 0 to 2.
     */
    public void adRevenuePaid(ImpressionData adValue) {
        Log.d("TriPeaks Solitaire Mobile: Android", "adRevenuePaid " + adValue.toString());

        if (MyAnalytics.m_instance != null && MyAnalytics.mFirebaseAnalytics != null) {
            Bundle params = new Bundle();

            params.putString("ad_platform", "Fyber_FairBid");
            params.putString("ad_source", adValue.getDemandSource());
            params.putString("ad_format", new String[]{"BANNER", "INTERSTITIAL", "REWARDED"}[adValue.getPlacementType().getInternalCode()]);
            params.putString("ad_unit_name", adValue.getNetworkInstanceId());
            params.putDouble("value", adValue.getNetPayout());
            params.putString("currency", adValue.getCurrency());

            MyAnalytics.mFirebaseAnalytics.logEvent("ad_impression", params);
        }
    }
}
