/*
 * Robolectric tests that drive the ad code through the static calls on MyQtActivity and MyFyber
 * and check what reaches Qt in QtNative.calls, the list of strings recorded for calls into Qt.
 * Each test builds a fresh activity, and start resets the static ad, consent and analytics state,
 * which would otherwise carry over from one test to the next. Work posted to the main looper only
 * runs at idle(), so each assertion on callbacks comes after an idle.
 */
package org.qtproject.qt5.android.bindings;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.user.UserInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.QtNative;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The ad jobs: the SDK's start behind consent, the interstitial, the rewarded ad and the banner. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
  private MyQtActivity activity;

  @Before
  public void start() {
    // setup takes the activity through create, start and resume before any static entry point is
    // called.
    activity = Robolectric.buildActivity(MyQtActivity.class).setup().get();
    // A new process for Qt's side: nothing started, no consent asked, no analytics.
    MyFyber.m_instance = null;
    MyCMP.doInitAds_ConsentGiven = false;
    // With the consent check off, initAds starts the SDK directly; only the consent test turns the
    // check on.
    MyConstants.DO_CHECK_FOR_CONSENT = false;
    MyAnalytics.m_instance = null;
    FirebaseAnalytics.events.clear();
    QtNative.calls.clear();
  }

  /**
   * Runs the tasks queued on the main looper so posted callbacks and their Qt calls happen before
   * the next assertion.
   */
  private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

  @Test
  public void initAdsStartsTheSdkOnceAndTheInterstitialIsThenAvailable() {
    MyFyber.initAds();
    MyFyber first = MyFyber.m_instance;
    // A second initAds must keep the same MyFyber, so the SDK is started once.
    MyFyber.initAds();
    idle();

    assertSame(first, MyFyber.m_instance);
    assertTrue(FairBid.hasStarted());
    // Without the consent check, consent is reported to the SDK as granted.
    assertEquals(Boolean.TRUE, UserInfo.getGdprConsent());
    assertTrue(QtNative.calls.contains("setAppProperty_Bool adInterstitialAvailable=true"));
  }

  @Test
  public void withTheConsentCheckTheSdkStartsOnlyOnceConsentIsGivenAndRevokingAsksAgain() {
    // With the check on, initAds only asks for consent, and m_instance stays null until the form
    // is accepted.
    MyConstants.DO_CHECK_FOR_CONSENT = true;
    MyFyber.initAds();
    idle();
    assertNull(MyFyber.m_instance);

    AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
    // Accepting the form is what lets the SDK start.
    form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertTrue(MyCMP.doInitAds_ConsentGiven);
    assertNotNull(MyFyber.m_instance);

    // Revoking clears the consent flag and sends false for both GDPR and LGPD; asking again sends
    // true and shows a new form.
    MyQtActivity.revokePersonalizedAdsPermission();
    assertFalse(MyCMP.doInitAds_ConsentGiven);
    assertEquals(Boolean.FALSE, UserInfo.getGdprConsent());
    assertEquals(Boolean.FALSE, UserInfo.getLgpdConsent());
    MyQtActivity.requestPersonalizedAdsPermission();
    idle();
    assertEquals(Boolean.TRUE, UserInfo.getGdprConsent());
    assertEquals(Boolean.TRUE, UserInfo.getLgpdConsent());
    assertNotSame(form, ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void aVolumeBelowOneHundredthMutesTheAds() {
    // A volume of 0 is below the one-hundredth threshold in the test's name, and 0.5 is above it.
    MyQtActivity.setAdVolume(0);
    assertTrue(FairBid.Settings.isMuted());
    MyQtActivity.setAdVolume(0.5f);
    assertFalse(FairBid.Settings.isMuted());
  }

  @Test
  public void theAdStatusReportsAllThreeFlagsForTypeZeroAndOneForEachOtherTypeOnlyOnceStarted() {
    // Before the SDK has started, no status is sent at all.
    MyQtActivity.updateQtAdStatus(0);
    assertTrue(QtNative.calls.isEmpty());

    MyFyber.initAds();
    idle();
    QtNative.calls.clear();
    // Types 0 to 4: type 0 sends banner, interstitial and rewarded, types 1 to 3 send one flag
    // each in that order, and type 4 sends nothing, giving the six expected calls.
    for (int type = 0; type <= 4; type++) MyQtActivity.updateQtAdStatus(type);

    // The banner and rewarded flags depend on what the SDK had received, so the expected strings
    // read them instead of assuming true.
    String banner = "setAppProperty_Bool adBannerAvailable=" + MyFyber.wasFyberBannerReceived;
    String interstitial = "setAppProperty_Bool adInterstitialAvailable=true";
    String rewarded = "setAppProperty_Bool adRewardedAvailable=" + MyFyber.wasFyberRewardedReceived;
    assertEquals(asList(banner, interstitial, rewarded, banner, interstitial, rewarded), QtNative.calls);
  }

  @Test
  public void anInterstitialIsShownRequestedAgainAfterItsHideAndItsRevenueLoggedOnlyWithAnalytics() {
    MyFyber.initAds();
    idle();
    QtNative.calls.clear();
    MyQtActivity.showInterstitial();
    idle();
    // With no analytics instance yet, no revenue event is logged.
    assertTrue(FirebaseAnalytics.events.isEmpty());
    // Showing takes the app's focus and gives it back, then the interstitial is unavailable until
    // its new request loads.
    assertEquals(asList("setAppProperty_Bool appHasFocus=false", "setAppProperty_Bool appHasFocus=true",
        "setAppProperty_Bool adInterstitialAvailable=false", "setAppProperty_Bool adInterstitialAvailable=true"),
        QtNative.calls);

    MyAnalytics.initAnalytics();
    MyQtActivity.showInterstitial();
    idle();
    // The impression carries the placement id as ad_unit_name and the revenue as value.
    assertEquals(asList("ad_impression {ad_format=INTERSTITIAL, ad_platform=Fyber_FairBid, ad_source=stand-in, "
        + "ad_unit_name=560925, currency=USD, value=0.002}"), FirebaseAnalytics.events);
  }

  @Test
  public void aRewardedAdCompletesOnlyOnceLoadedAndAFailedShowGivesTheFocusBack() {
    MyFyber.initAds();
    idle();
    // With the flag forced false, showRewarded has nothing loaded and no completion reaches Qt.
    MyFyber.wasFyberRewardedReceived = false;
    MyQtActivity.showRewarded();
    idle();
    assertFalse(QtNative.calls.contains("setAdRewardedCompleted()"));

    // After a request loads, the flag is true and showing the ad completes it.
    MyQtActivity.requestRewarded();
    idle();
    assertTrue(QtNative.calls.contains("setAppProperty_Bool adRewardedAvailable=true"));
    QtNative.calls.clear();
    MyQtActivity.showRewarded();
    idle();
    assertTrue(QtNative.calls.contains("setAdRewardedCompleted()"));

    QtNative.calls.clear();
    // This direct show is the failed one in the test's name; the first Qt call after it must give
    // the focus back.
    Rewarded.show("560926", activity);
    idle();
    assertEquals("setAppProperty_Bool appHasFocus=true", QtNative.calls.get(0));
  }

  @Test
  public void theBannerIsPlacedOnTheWindowHiddenAndTellsQtOfAClick() {
    MyFyber.initAds();
    idle();
    MyQtActivity.requestBanner();
    idle();
    // Going by the asserts, 1800 and 168 are the slot's top and height, so the scaled banner must
    // fit between y 1800 and 1968.
    MyQtActivity.showBannerAd(true, 0, 1800, 1080, 168);
    idle();

    ViewGroup banner = MyFyber.bannerView;
    assertSame(activity.getWindow().getDecorView(), banner.getParent());
    assertEquals(View.VISIBLE, banner.getVisibility());
    assertTrue(banner.getTranslationY() >= 1800);
    assertTrue(banner.getTranslationY() + banner.getHeight() * banner.getScaleY() <= 1800 + 168);
    assertTrue(QtNative.calls.contains("setAppProperty_Bool adBannerAvailable=true"));

    // A click on the banner's first child is reported to Qt as setAdBannerClicked().
    banner.getChildAt(0).performClick();
    assertTrue(QtNative.calls.contains("setAdBannerClicked()"));
    // Hiding leaves the view attached but INVISIBLE.
    MyQtActivity.showBannerAd(false, 0, 1800, 1080, 168);
    idle();
    assertEquals(View.INVISIBLE, banner.getVisibility());
  }
}
