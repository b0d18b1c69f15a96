/*
 * Holds compile-time settings shared by the Android bindings: ad-kind codes, ad network
 * identifiers, app naming, and the LOG_TAG that the analytics and billing classes pass to each of
 * their log calls. The class is never instantiated; its members are read statically.
 */
package org.qtproject.qt5.android.bindings;

/**
 * Hold all constants for ad units, consent settings, etc.
 */
public final class MyConstants {

	/**
	 * Integer codes that select an ad kind: 0 means all kinds, and 1 to 3 mean banner,
	 * interstitial and rewarded.
	 */
	public final static int ADS_ALL=0;
	public final static int ADS_BANNER=1;
	public final static int ADS_INTERSTITIAL=2;
	public final static int ADS_REWARDED=3;
	
	/**
	 * Not final, so code can switch the consent check at runtime; it starts as false.
	 */
	public static boolean DO_CHECK_FOR_CONSENT = false;

	//ADMOB
	public static final String ADMOB_ID = "YOUR_ADMOB_APP_ID";
	public static final String ADMOB_AD_BANNER_ID_TEST = "ca-app-pub-3940256099942544/6300978111";
	public static final String ADMOB_AD_INTERSTITIAL_ID_TEST = "ca-app-pub-3940256099942544/1033173712";
	public static final String ADMOB_AD_REWARDED_ID_TEST = "ca-app-pub-3940256099942544/5224354917";
	public static final String ADMOB_AD_BANNER_ID = "";
	public static final String ADMOB_AD_INTERSTITIAL_ID = "";
	public static final String ADMOB_AD_REWARDED_ID = "";
	//ADMOB AMAZON
	public static final String AMAZON_ADS_APP_KEY = "YOUR_AMAZON_ADS_APP_KEY";
	//FYBER
	public static final String FYBER_APP_ID = "YOUR_FYBER_APP_ID";
	public static final String FYBER_AD_BANNER_ID = "YOUR_FYBER_BANNER_ID";
	public static final String FYBER_AD_INTERSTITIAL_ID = "YOUR_FYBER_INTERSTITIAL_ID";
	public static final String FYBER_AD_REWARDED_ID = "YOUR_FYBER_REWARDED_ID";
	//APPLOVIN MAX
	public static final String APPLOVINMAX_AD_BANNER_ID = "";
	public static final String APPLOVINMAX_AD_INTERSTITIAL_ID = "";
	public static final String APPLOVINMAX_AD_REWARDED_ID = "";
	//AMAZON ADS 
	public static final String AMAZON_ADCOLONY_ID = "";
	public static final String AMAZON_ADCOLONY_BANNER_ID = "";
	public static final String AMAZON_ADCOLONY_INTERSTITIAL_ID = "";
	public static final String AMAZON_ADCOLONY_REWARDED_ID = "";
	//GENERAL
	public static final int BANNER_REFRESH_RATE = 120000;
	public static final String APP_NAME = "TriPeaks Solitaire Mobile";
	public static final String LOG_TAG = "TriPeaks Solitaire Mobile: Android";
	/**
	 * Same value as APPLICATION_ID in BuildConfig.
	 */
	public static final String PACKAGE_NAME = "com.renvivia.tripeakssolitairemobile";
	
	/**
	 * Private and throwing AssertionError, so no instance can be created, even through reflection.
	 */
	private MyConstants() {
		throw new AssertionError();
	}
}
