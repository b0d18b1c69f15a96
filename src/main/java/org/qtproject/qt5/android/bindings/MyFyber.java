/*
 * Runs FairBid mediated ads for the Qt activity: consent, SDK start, and the interstitial,
 * rewarded and banner placements, reporting each one's readiness back to Qt. initAds creates the
 * single instance once consent allows it. Its constructor starts the SDK with automatic requesting
 * disabled, requests an interstitial and, if Qt already asked for one, builds a banner. Nearly
 * every method posts its work to the UI thread through MyQtActivity.m_instance, and listener
 * callbacks change the wasFyber*Received flags and then call updateQtAdStatus for the matching ad
 * type. The banner's requested rectangle and visibility live in static fields so that layout
 * passes, refreshes and later show calls can reapply them. While a full-screen ad is up, the Qt
 * property appHasFocus is cleared, and it is set again when the ad hides or fails to show.
 */
package org.qtproject.qt5.android.bindings;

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
	 * Singleton created by initAds; its presence stops a second SDK start, and the interstitial
	 * onShow callback uses it for revenue logging.
	 */
	public static MyFyber m_instance = null;
	/**
	 * Refreshed by every setUpMetrics call, and so by every isPortrait call; read when sizing the
	 * banner.
	 */
	public static Display display;
	public static DisplayMetrics outMetrics;
	/**
	 * True when the long screen side exceeds 16:9 of the short side; a 1080x2340 screen gives 2.17
	 * and sets it.
	 */
	public static boolean isDeviceWithRoundedCorners = false;
	
	/**
	 * Pixel ad size used until setUpMetrics derives one from the screen; its height/width ratio is
	 * published to Qt on each banner load.
	 */
	public static int finalAdWidth = 320;
	public static int finalAdHeight = 50;

	/**
	 * Set at the end of the constructor's UI-thread work; requestFyberBanner builds nothing before
	 * that.
	 */
	public static boolean wasFyberInitialized = false;
	public static boolean wasFyberInterstitialReceived = false;
	public static boolean wasFyberRewardedReceived = false;
	public static boolean wasFyberBannerReceived = false;
	/**
	 * Separates the first banner load, which attaches the view, from later loads, which hide and
	 * re-show it through timers.
	 */
	private static boolean wasAdBannerAddedToLayout = false;
	/**
	 * Values below 0.01 mute the SDK; kept so the constructor applies a volume set before the SDK
	 * started.
	 */
	public static float myVolume = 0.5f;
	/**
	 * Non-null once createInterstitial has run; showFyberInterstitial uses it to tell whether the
	 * interstitial path exists.
	 */
	private static InterstitialListener	fyberInterstitialListener = null;
	private static RewardedListener	fyberRewardedAdListener = null;
	public static FrameLayout bannerView = null;
	public static String bannerRenderingSdk = "";
	/**
	 * Root decor view the banner is attached to; it stays null if the root is not a ViewGroup, and
	 * then this code never attaches the banner.
	 */
	private static ViewGroup viewGroup = null;
	/**
	 * Kept so aboutToQuit can remove exactly the listener added in createAdBanner.
	 */
	private static ViewTreeObserver.OnGlobalLayoutListener bannerLayoutListener = null;
	/**
	 * Counts consecutive interstitial request failures for the backoff in onUnavailable; reset on
	 * each successful load.
	 */
	private static int mInterstitialAdRetries = 0;
	private static int mRewardedAdRetries = 0;
	private static int mBannerViewRetries = 0;
	private static int allowedRetries = 3;
	/**
	 * Last banner request from Qt, saved by showFyberBannerAd and reapplied by
	 * positionFyberBannerAd on every layout pass; the defaults describe a hidden 320x50 slot
	 * placed fully off-screen above and left.
	 */
	private static boolean doShowBannerAd = false;
	private static float bannerX = -320;
	private static float bannerY = -50;
	private static float bannerWidth = 320;
	private static float bannerHeight = 50;


   /**
    * The consent flag is read again after getConsent, so if that call grants consent at once, the
    * instance is created in the same call; otherwise a later initAds call is needed. Repeated
    * calls never create a second instance.
    */
   public static void initAds() {
	   if( MyConstants.DO_CHECK_FOR_CONSENT && !MyCMP.doInitAds_ConsentGiven ) {
		   MyCMP.getConsent();
	   }
	   if( !MyConstants.DO_CHECK_FOR_CONSENT || MyCMP.doInitAds_ConsentGiven ) {
			if (MyFyber.m_instance == null) {
				MyFyber.m_instance = new MyFyber();
			}
	   }
   }
   

   /**
    * Derives the banner pixel size from the short screen side: width is at least 320, height is
    * width/8 on tablets and width/6.4 otherwise, and never below 50. For 1080x2340 that is 1080
    * wide and 1080/6.4 = 168.75, truncated to 168; a 1600x2560 tablet gives 1600x200.
    */
   public static void setUpMetrics() {
	    display = MyQtActivity.m_instance.getWindowManager().getDefaultDisplay();
	    outMetrics = new DisplayMetrics();
	    display.getMetrics(outMetrics);
	    int minWidth = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
		float maxAspectRatio = ((1.0f * Math.max(outMetrics.widthPixels, outMetrics.heightPixels)) / (1.0f * Math.min(outMetrics.heightPixels, outMetrics.widthPixels)));
		isDeviceWithRoundedCorners = (maxAspectRatio > (16.0f/9.0f));
	    float requiredAdWidth = Math.max(320,minWidth);
	    float requiredAdHeight = ((1.0f * requiredAdWidth) * (MyQtActivity.isTablet() ? (1.0f/8.0f) : (1.0f/6.4f)));
	    finalAdWidth = (int)requiredAdWidth;
	    finalAdHeight = Math.max(50,(int)requiredAdHeight);
   }
	
	/**
	 * Re-reads the display each time, so it follows rotation, but as a side effect it also
	 * overwrites the shared metrics and ad size.
	 */
	public static boolean isPortrait() {
		setUpMetrics();
		return (outMetrics.heightPixels > outMetrics.widthPixels);
	}

   public static void revokePersonalizedAdsPermission() {
      setConsent(false);
   }

    /**
     * All start-up runs on the UI thread. runOnUiThread executes inline when already on that
     * thread, so setConsent's work completes before FairBid starts and consent is in place at
     * start.
     */
    public MyFyber()
    {
      MyQtActivity.m_instance.runOnUiThread(new Runnable()
      {
        public void run()
        {
			setUpMetrics();
			setConsent(true);

			MediationStartedListener mediationStartedListener = new MediationStartedListener() {
				@Override
				public void onNetworkStarted(MediatedNetwork mediatedNetwork) {
					Log.d("TriPeaks Solitaire Mobile: Android", String.format("onNetworkStarted (%s,%s)", mediatedNetwork.getName(), mediatedNetwork.getVersion()));
				}

				@Override
				public void onNetworkFailedToStart(MediatedNetwork mediatedNetwork, String errorMessage) {
					Log.d("TriPeaks Solitaire Mobile: Android", String.format("onNetworkFailedToStart (%s,%s,%s)", mediatedNetwork.getName(), mediatedNetwork.getVersion(), errorMessage));
				}
			};

			// Mute state is applied before start from the volume last passed to setFyberAdVolume.
			FairBid.Settings.setMuted(myVolume < 0.01f);

			// With auto requesting disabled, ads are fetched only by the explicit request and show
			// calls in this class.
			FairBid.configureForAppId("YOUR_FYBER_APP_ID")
					.enableLogs()
					.disableAutoRequesting()
					.withMediationStartedListener(mediationStartedListener)
					.start(MyQtActivity.m_instance);
			
			// The interstitial is requested right away, while rewarded waits for
			// requestFyberRewarded.
			createInterstitial();

			// A banner Qt asked for before initialisation is built here; later banners come
			// through requestFyberBanner.
			if(MyQtActivity.wasBannerRequested)
				createAdBanner();

			wasFyberInitialized = true;
        }
      });
    }


	/**
	 * GDPR and LGPD consent are always set together to the same value; any throwable from the SDK
	 * is swallowed, so a consent change cannot crash the caller.
	 */
	public static void setConsent( final boolean allowConsent ) {
      MyQtActivity.m_instance.runOnUiThread(new Runnable()
      {
        public void run()
        {
			try {
				if(allowConsent) {
					UserInfo.setGdprConsent(true, MyQtActivity.m_instance);
					UserInfo.setLgpdConsent(true, MyQtActivity.m_instance);
				} else {
					UserInfo.setGdprConsent(false, MyQtActivity.m_instance);
					UserInfo.setLgpdConsent(false, MyQtActivity.m_instance);
				}
			} catch (Throwable e) {
			}
		}
	  });
	}
	
	public static void requestPersonalizedAdsPermission() {
		setConsent(true);
	}
	
   /**
    * Turns an impression into an analytics ad_impression event, only when the analytics object
    * exists. The ad format uses the placement type's internal code as an index: 0 banner, 1
    * interstitial, 2 rewarded.
    */
   public void adRevenuePaid(ImpressionData paidEvent) {
      Log.d("TriPeaks Solitaire Mobile: Android", "adRevenuePaid " + paidEvent.toString());
    	
      if(MyAnalytics.m_instance != null && MyAnalytics.mFirebaseAnalytics != null ) {
	      Bundle params = new Bundle();
	      params.putString("ad_platform", "Fyber_FairBid");
	      params.putString("ad_source", paidEvent.getDemandSource());
	  	  String adFormat = (new String[]{"BANNER", "INTERSTITIAL", "REWARDED"})[paidEvent.getPlacementType().getInternalCode()];
	      params.putString("ad_format", adFormat);
	      params.putString("ad_unit_name", paidEvent.getNetworkInstanceId() );
	      params.putDouble("value", paidEvent.getNetPayout() );
	      params.putString("currency", paidEvent.getCurrency());
	      MyAnalytics.mFirebaseAnalytics.logEvent("ad_impression", params);
      }
		
   }
	
	
   /**
    * Every change of wasFyberInterstitialReceived is followed by updateQtAdStatus(ADS_INTERSTITIAL).
    */
   public static void createInterstitial() {
	  MyQtActivity.m_instance.runOnUiThread(new Runnable()
      {
        public void run() 
        {
			// The listener is stored before the first request so a later showFyberInterstitial
			// sees that the path exists.
			fyberInterstitialListener = new InterstitialListener() {
				@Override
				public void onRequestStart(String placementId) {
					Log.d("TriPeaks Solitaire Mobile: Android", String.format("onRequestStart -> Fyber  Interstitial"));
				}

				@Override
				public void onAvailable(String placementId) {
					Log.d("TriPeaks Solitaire Mobile: Android", "onAvailable -> Fyber Interstitial");
					mInterstitialAdRetries = 0;
					wasFyberInterstitialReceived = true;
					MyQtActivity.updateQtAdStatus(MyConstants.ADS_INTERSTITIAL);
				}

				@Override
				public void onUnavailable(String placementId) {
					Log.d("TriPeaks Solitaire Mobile: Android", String.format("onUnavailable -> Fyber  Interstitial"));
					wasFyberInterstitialReceived = false;
					MyQtActivity.updateQtAdStatus(MyConstants.ADS_INTERSTITIAL);
					// Backoff: the delay grows by a minute per consecutive failure, giving 60 s,
					// 120 s and 180 s. On the fourth failure the count is 4, above allowedRetries,
					// and no further request is scheduled here until another load succeeds.
					mInterstitialAdRetries++;
		            if( mInterstitialAdRetries > allowedRetries) return;
		            // The tick interval is the duration minus 5 s and onTick does nothing; only
		            // onFinish matters.
		            new CountDownTimer(mInterstitialAdRetries*60000, (mInterstitialAdRetries*60000)-5000) {
		            	@Override
		            	public void onTick(long l) {}
		            	@Override
		            	public void onFinish() {
		                  	loadInterstitial();
		            	}
		            }.start();
				}

				@Override
				public void onShow(String placementId, ImpressionData impressionData) {
					Log.d("TriPeaks Solitaire Mobile: Android", "onShow -> Fyber  Interstitial");
					m_instance.adRevenuePaid(impressionData);
				}
				
				@Override
				public void onShowFailure(String placementId, ImpressionData impressionData) {
					Log.d("TriPeaks Solitaire Mobile: Android", String.format("onShowFailure (%s) -> Fyber  Interstitial", impressionData.getJsonString()));
					// Focus was cleared before show, so it is returned here, and a fresh ad is
					// requested.
					MyQtActivity.setAppProperty_Bool("appHasFocus", true);
					loadInterstitial();
				}

				@Override
                public void onClick(String placementId) {
                    Log.d("TriPeaks Solitaire Mobile: Android", "onAdClicked -> Fyber  Interstitial");
                }

                @Override
                public void onHide(String placementId) {
                  	// Returns focus and requests the next interstitial so one is ready for the
                  	// following show.
                  	MyQtActivity.m_instance.runOnUiThread(new Runnable() {
              			public void run() {
							Log.d("TriPeaks Solitaire Mobile: Android", "onHide -> Fyber  Interstitial");
							MyQtActivity.setAppProperty_Bool("appHasFocus", true);
							loadInterstitial();
        				}
        			});
                }
			};
			Interstitial.setInterstitialListener(fyberInterstitialListener);
		  	loadInterstitial();
        }
      });
   }

   public static void loadInterstitial() {
      MyQtActivity.m_instance.runOnUiThread(new Runnable() {
			public void run() {
                // The flag is cleared before the request so Qt sees not-ready until onAvailable
                // fires.
                wasFyberInterstitialReceived = false;
				Interstitial.request("560925");
				MyQtActivity.updateQtAdStatus(MyConstants.ADS_INTERSTITIAL);
        }
      });
	}

   /**
    * With a listener, shows only when the SDK reports the placement available, otherwise it just
    * logs. Without one, it starts initialisation if needed and creates the interstitial, which
    * only requests an ad; nothing is shown in this call.
    */
   public static void showFyberInterstitial() {
		if(fyberInterstitialListener != null) {	  
				MyQtActivity.m_instance.runOnUiThread(new Runnable()
				{
				   public void run()
				   {
						Log.d("TriPeaks Solitaire Mobile: Android", "showFyberInterstitialAd");
							if ((Interstitial.isAvailable("560925"))) {
								MyQtActivity.setAppProperty_Bool("appHasFocus", false);
								Interstitial.show("560925", MyQtActivity.m_instance);
							} else {
								Log.d("TriPeaks Solitaire Mobile: Android", "Interstitial ad was not ready to be shown. -> Fyber Interstitial");
							}
					}
				});
				
		}else{
			if (MyFyber.m_instance == null)
				initAds();
			
			// if ad was not initialized
			createInterstitial();
		}
	}

   public static void requestFyberRewarded() {
		Log.d("TriPeaks Solitaire Mobile: Android", "requestFyberRewarded -> Fyber Rewarded");

		// The first call registers the listener and requests; later calls only request again.
		if(fyberRewardedAdListener != null) {
			loadRewarded();
		}else {
			// if ad was not initialized
			createRewarded();
		}
	}

	public static void createRewarded() {
		Log.d("TriPeaks Solitaire Mobile: Android", "createRewarded -> Fyber Rewarded");
		MyQtActivity.m_instance.runOnUiThread(new Runnable()
		{
			public void run()
			{
				fyberRewardedAdListener = new RewardedListener() {
					@Override
					public void onRequestStart(String placementId) {
						Log.d("TriPeaks Solitaire Mobile: Android", "onRequestStart -> Fyber Rewarded");
					}

					@Override
					public void onAvailable(String placementId) {

						Log.d("TriPeaks Solitaire Mobile: Android", "onAvailable -> Fyber Rewarded");
						mRewardedAdRetries = 0;
						wasFyberRewardedReceived = true;
						MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);
					}

					// Unlike the interstitial, there is no retry timer; the next request comes
					// only through requestFyberRewarded.
					@Override
					public void onUnavailable(String placementId) {
						Log.d("TriPeaks Solitaire Mobile: Android", String.format("onUnavailable -> Fyber  Rewarded"));
						wasFyberRewardedReceived = false;
						MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);
					}
					
					@Override
					public void onShowFailure(String placementId, ImpressionData impressionData) {
						Log.d("TriPeaks Solitaire Mobile: Android", String.format("onShowFailure (%s) -> Fyber  Rewarded", impressionData.toString()));
						// Focus was taken away in showFyberRewarded, so it is handed back here too.
						MyQtActivity.setAppProperty_Bool("appHasFocus", true);
						wasFyberRewardedReceived = false;
						MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);
					}

					@Override
					public void onShow(String placementId, ImpressionData impressionData) {
						Log.d("TriPeaks Solitaire Mobile: Android", "onShow -> Fyber Rewarded");
					}

					@Override
					public void onClick(String placementId) {
						MyQtActivity.m_instance.runOnUiThread(new Runnable() {
							public void run() {
								Log.d("TriPeaks Solitaire Mobile: Android", "onAdClicked -> Fyber Rewarded");
								// Focus is taken from Qt on click.
								MyQtActivity.setAppProperty_Bool("appHasFocus", false);
							}
						});
					}

					// There is no reload here; the flag is cleared, so Qt must call
					// requestFyberRewarded before the next show.
					@Override
					public void onHide(String placementId) {
						MyQtActivity.m_instance.runOnUiThread(new Runnable() {
							public void run() {
								Log.d("TriPeaks Solitaire Mobile: Android", "onAdHidden -> Fyber Rewarded");
								MyQtActivity.setAppProperty_Bool("appHasFocus", true);
								wasFyberRewardedReceived = false;
								MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);
							}
						});
					}
					
					// The reward is reported only when userRewarded is true, so an ad closed early
					// grants nothing.
					@Override
					public void onCompletion(String placementId, boolean userRewarded) {
						MyQtActivity.m_instance.runOnUiThread(new Runnable() {
							public void run() {
								Log.d("TriPeaks Solitaire Mobile: Android", String.format("onCompletion (%s) -> Fyber  Rewarded", userRewarded));
								if(userRewarded) MyQtActivity.setAdRewardedCompleted();
							}
						});
					}
				};
				Rewarded.setRewardedListener(fyberRewardedAdListener);
				loadRewarded();
			}
		});
	}

	public static void loadRewarded() {
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
			public void run() {
				wasFyberRewardedReceived = false;
				Rewarded.request("560926");
				MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);
			}
		});
	}

	/**
	 * Does not check the listener and relies only on the availability check; focus is cleared just
	 * before the show.
	 */
	public static void showFyberRewarded() {
		MyQtActivity.m_instance.runOnUiThread(new Runnable()
		{
			public void run()
			{
				Log.d("TriPeaks Solitaire Mobile: Android", "showFyberRewarded");

				if ((Rewarded.isAvailable("560926"))) {
					MyQtActivity.setAppProperty_Bool("appHasFocus", false);
					Rewarded.show("560926", MyQtActivity.m_instance);
				} else {
					Log.d("TriPeaks Solitaire Mobile: Android", "Rewarded ad was not ready to be shown. -> Fyber Rewarded");
				}
			}
		});
	}

   public static void setFyberAdVolume(float volume) {
      // Stored before posting, so the value survives even if applying it to the SDK throws; such
      // failures are only logged.
      myVolume = volume;
	  MyQtActivity.m_instance.runOnUiThread(new Runnable()
      {

        public void run()
        {
	      	 try {
				FairBid.Settings.setMuted(myVolume < 0.01f);
				Log.d("TriPeaks Solitaire Mobile: Android", "Fyber-> setAppVolume: " + myVolume);
	      	 } catch (Throwable e) {
	      		Log.d("TriPeaks Solitaire Mobile: Android", "Fyber-> Failed to setFyberAdVolume ", e);
	      	}
	   }
      });
   }
   
   public static void aboutToQuit() {
	  MyQtActivity.m_instance.runOnUiThread(new Runnable()
      {
        public void run()
        {
				// Teardown order: layout callbacks stop first so no reposition runs on a detached
				// view, then the view is hidden and detached, the placement is destroyed, and the
				// field is nulled so requestFyberBanner can build a new banner.
				if (bannerView != null) {
					// The window keeps the banner's layout listener once it was attached.
					bannerView.getViewTreeObserver().removeOnGlobalLayoutListener(bannerLayoutListener);
					bannerView.setVisibility(View.INVISIBLE);
					bannerView.invalidate();
					if (viewGroup != null && viewGroup.indexOfChild(bannerView) >= 0) {
						viewGroup.removeView(bannerView);
						viewGroup.invalidate();
					}
					Banner.destroy("560924");
					bannerView = null;
					Log.d("TriPeaks Solitaire Mobile: Android", "MyFyber.bannerView.destroy() - DONE ");
				}
       	}
	  });
   }

    public static void requestFyberBanner() {
    	// Builds a banner only when none exists and the SDK has started; earlier requests are
    	// served by the constructor through wasBannerRequested.
    	if(bannerView == null && wasFyberInitialized)
			createAdBanner();
	}

	/**
	 * Builds the container, starts the placement, registers the listener and the layout listener,
	 * then resets the load state; the view joins the root only on the first onLoad.
	 */
	public static void createAdBanner() {
        MyQtActivity.m_instance.runOnUiThread(new Runnable()
        {
				public void run() {
					//create the banner
					bannerView = new FrameLayout(MyQtActivity.m_instance);
					// Disabling clipping leaves scaled ad content undrawn-cut, and blocking
					// descendant focus keeps the ad's views from taking input focus.
					bannerView.setClipChildren(false);
					bannerView.setClipToPadding(false);
					bannerView.setPaddingRelative(0, 0, 0, 0);
					bannerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

					// Portrait tablets get the requested slot enlarged by max(1.1, density/1.75):
					// density 2.0 turns 320x50 into 365x57, density 1.5 gives factor 1.1 and
					// 352x55.
					if( isPortrait() && MyQtActivity.isTablet() ) {
						bannerView.setLayoutParams( new ViewGroup.LayoutParams((int) (bannerWidth * Math.max(1.1f,(outMetrics.density/1.75f))),
								(int) (bannerHeight * Math.max(1.1f,(outMetrics.density/1.75f)))));		
					} else {
						bannerView.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					}
					
					// Adaptive sizing is asked for only on portrait tablets, the same case that
					// gets fixed layout sizes.
					Banner.show("560924", new BannerOptions().placeInContainer(bannerView).setAdaptive( (isPortrait() && MyQtActivity.isTablet()) ), MyQtActivity.m_instance);
					
					final BannerListener bannerListener = new BannerListener() {
						@Override
						public void onRequestStart(String placementId) {
							
						}

						@Override
						public void onLoad(String placementId) {
                            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                public void run() {
										// Ratio from the derived ad size, for example 168/1080 =
										// 0.156 on a 1080-wide phone.
										float bannerHoW = (1.0f*finalAdHeight)/(1.0f*finalAdWidth);
										MyQtActivity.setAppProperty_Float("onlineBanner_HtoW_Ratio", bannerHoW);
										Log.d("TriPeaks Solitaire Mobile: Android", String.format(
														"Screen Size { Width: %d, Height: %d, Density: %f}" +
														" AdSize { finalAdWidth: %d, finalAdHeight: %d, Width: %d, Height: %d, H/W:%f}"
														, outMetrics.widthPixels, outMetrics.heightPixels, outMetrics.density
														, finalAdWidth, finalAdHeight, finalAdWidth, finalAdHeight, bannerHoW));
										Log.d("TriPeaks Solitaire Mobile: Android", "onAdLoaded -> Fyber Banner");
                                        mBannerViewRetries = 0;
                                        wasFyberBannerReceived = true;
		                                MyQtActivity.updateQtAdStatus(MyConstants.ADS_BANNER);
										// On a refresh the view is already attached: a timer hides
										// it at 10 ms and another restores it at 105 ms. The
										// locals capture the request first because the hide call
										// overwrites the static fields.
										if (wasAdBannerAddedToLayout) {
											boolean savedDoShowBannerAd = doShowBannerAd;
											float savedBannerX = bannerX;
											float savedBannerY = bannerY;
											float savedBannerWidth = bannerWidth;
											float savedBannerHeight = bannerHeight;
											new CountDownTimer(10, 5) {
												@Override
												public void onTick(long l) {
												}

												@Override
												public void onFinish() {
													showFyberBannerAd(false, -320, -50, 320, 50);
												}
											}.start();
											new CountDownTimer(105, 95) {
												@Override
												public void onTick(long l) {
												}

												@Override
												public void onFinish() {
													showFyberBannerAd(savedDoShowBannerAd, savedBannerX, savedBannerY, savedBannerWidth, savedBannerHeight);
												}
											}.start();
											return;
										}
										// First load: attach the view and apply the last request
										// Qt made.
										wasAdBannerAddedToLayout = true;
										if(viewGroup != null) viewGroup.addView(bannerView);
										showFyberBannerAd(doShowBannerAd, bannerX, bannerY, bannerWidth, bannerHeight);
                                    }
                                });
						}

						@Override
						public void onError(String placementId, BannerError bannerError) {
							// There is no retry on error; the status update tells Qt the banner is
							// not ready.
							wasFyberBannerReceived = false;
							MyQtActivity.updateQtAdStatus(MyConstants.ADS_BANNER);
                            Log.d("TriPeaks Solitaire Mobile: Android", String.format("onAdDisplayFailed (%s) -> Fyber  Banner", bannerError.getErrorMessage()));
						}

						@Override
						public void onShow(String placementId, ImpressionData impressionData) {
							bannerRenderingSdk = impressionData.getRenderingSdk();
							Log.d("TriPeaks Solitaire Mobile: Android", "onAdDisplayed -> Fyber Banner " + impressionData.getRenderingSdk());
							// Repositions once content is shown, since its measured size may have
							// changed.
							positionFyberBannerAd();
						}

						@Override
						public void onClick(String placementId) {
							Log.d("TriPeaks Solitaire Mobile: Android", "onAdClicked -> Fyber Banner");
							MyQtActivity.setAdBannerClicked();
						}
					};

					Banner.setBannerListener(bannerListener);

					//getting the root view
					View rootView = MyQtActivity.m_instance	.getWindow().getDecorView().getRootView();
					// If the root is not a ViewGroup, no layout listener is added and nothing
					// attaches the banner.
					if(rootView instanceof ViewGroup) {
						viewGroup = (ViewGroup) rootView;

						// Repositions on every global layout pass, keeping the banner aligned with
						// Qt's slot after size or rotation changes.
						bannerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								if (bannerView != null) {
									Log.d("TriPeaks Solitaire Mobile: Android", "-- Fyber -- BANNER SIZE ----- Height: " + finalAdHeight + " Width:" + finalAdWidth);
									positionFyberBannerAd();
								}
							}

						};
						bannerView.getViewTreeObserver().addOnGlobalLayoutListener(bannerLayoutListener);
					}
					// Marks the banner not ready until onLoad reports it.
					loadAdBanner();
			}
		});
	}

	/**
	 * Only resets the received flag and the banner status. Nothing happens if no banner view exists.
	 */
	public static void loadAdBanner() {
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
			public void run() {
				if(bannerView==null) return;
				wasFyberBannerReceived = false;
				MyQtActivity.updateQtAdStatus(MyConstants.ADS_BANNER);
			}
		});
	}

	/**
	 * Returns before saving anything when no banner exists, so a request made then is lost.
	 * Otherwise it stores the request for later layout passes and refreshes.
	 */
	public static void showFyberBannerAd(boolean auxDoShowBannerAd, float auxBannerX, float auxBannerY, float auxBannerWidth, float auxBannerHeight){
		Log.d("TriPeaks Solitaire Mobile: Android", "Fyber - Positioning Ad( " + auxBannerX + "," + auxBannerY + ")" + " - (" + auxBannerWidth + "," + auxBannerHeight +")");
		if(bannerView==null) return;
		
		doShowBannerAd = auxDoShowBannerAd;
		bannerX = auxBannerX;
		bannerY = auxBannerY;
		bannerWidth = auxBannerWidth;
		bannerHeight = auxBannerHeight;
		
		if (auxDoShowBannerAd) {
			// Removing and re-adding appends the banner as the root's last child, drawn above the
			// other children; when called on the UI thread both steps run inline in order.
			MyQtActivity.m_instance.runOnUiThread(new Runnable() {
				public void run() {
					if (bannerView != null) {
						if (viewGroup != null) {
							if (viewGroup.indexOfChild(bannerView) >= 0) {
								viewGroup.removeView(bannerView);
							}
						}
					}
				}
			});
			MyQtActivity.m_instance.runOnUiThread(new Runnable() {
				public void run() {
					if (bannerView != null) {
						if (viewGroup != null) {
							if( viewGroup.indexOfChild(bannerView) < 0) {
								viewGroup.addView(bannerView);
							}
						}
						positionFyberBannerAd();
					}
				}
			});
		} else {
			// With auxDoShowBannerAd false, positionFyberBannerAd takes its hide branch.
			positionFyberBannerAd();
		}
	}

	private static void positionFyberBannerAd() {
			MyQtActivity.m_instance.runOnUiThread(new Runnable() {
			public void run() {

				if (bannerView != null) {
					// A zero pivot keeps the scaled view's top-left corner at the translation
					// point.
					bannerView.setPivotX(0);
					bannerView.setPivotY(0);
				}
				
				if (bannerView != null) {

					// Layout parameter changes take effect on the next layout, so the sizes read
					// below come from the current layout.
					if (doShowBannerAd) {

						if( isPortrait() && MyQtActivity.isTablet() ) {
							bannerView.getLayoutParams().width = (int) (bannerWidth * Math.max(1.1f,(outMetrics.density/1.75f)));
							bannerView.getLayoutParams().height = (int) (bannerHeight * Math.max(1.1f,(outMetrics.density/1.75f)));
						} else {
							bannerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
							bannerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
						}

						// refreshes the display metrics
						isPortrait();
						// Never enlarges. Example: a Qt slot of 640x100 and a view of 1080x168
						// with finalAdWidth 1080 give 640/1080 = 0.593 and 100/168 = 0.595, so the
						// scale is 0.593. Before the first layout the width is 0, the float
						// division gives infinity, and the scale clamps to 1.
						float myScale = Math.min(1.0f, Math.min(Math.min(bannerWidth, finalAdWidth) / bannerView.getWidth(), bannerHeight / bannerView.getHeight()));

						Log.d("TriPeaks Solitaire Mobile: Android", "bannerView.getWidth():" + bannerView.getWidth() + " bannerView.getHeight():" + bannerView.getHeight());
						Log.d("TriPeaks Solitaire Mobile: Android", "MyFyber.bannerWidth:" + bannerWidth + " MyFyber.bannerHeight:" + bannerHeight);
						
						Log.d("TriPeaks Solitaire Mobile: Android", "myScale:" + myScale);
					   	// Fraction of the slot covered: 0.593*1080/640 = 1.0 wide and
					   	// 0.593*168/100 = 0.996 high in the example.
					   	MyQtActivity.setAppProperty_Float("onlineBanner_W_Scale", (1.0f*myScale*bannerView.getWidth())/bannerWidth);
						MyQtActivity.setAppProperty_Float("onlineBanner_H_Scale", (1.0f*myScale*bannerView.getHeight())/bannerHeight);
						
						bannerView.setScaleX(myScale);
						bannerView.setScaleY(myScale);
	
						// Centres the scaled ad in the slot: X offset (640-640)/2 = 0 and Y offset
						// (100-99.6)/2 ≈ 0.2; the offset is never negative.
						bannerView.setTranslationX(bannerX + Math.max(0,(bannerWidth-(bannerView.getWidth()*myScale))/2.0f));
						bannerView.setTranslationY(bannerY + Math.max(0,(bannerHeight-(bannerView.getHeight()*myScale))/2.0f));
	
						bannerView.setVisibility(View.VISIBLE);
						bannerView.invalidate();
						// The placement is shown again into the container after it is positioned.
						Banner.show("560924", new BannerOptions().placeInContainer(bannerView).setAdaptive( (isPortrait() && MyQtActivity.isTablet()) ), MyQtActivity.m_instance);
						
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
    * Lifecycle hooks with no behaviour; the banner and placements are left as they are on resume,
    * pause and stop.
    */
   public static void onResume() {
	}

  	public static void onPause() {
	}

  	public static void onStop() {
	}

}
