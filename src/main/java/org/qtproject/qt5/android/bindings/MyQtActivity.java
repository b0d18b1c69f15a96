package org.qtproject.qt5.android.bindings;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

public class MyQtActivity extends QtActivity {

  public MyQtActivity() {
    // Every static helper dereferences m_instance, so none may run before an activity has been
    // constructed. A later activity replaces the earlier reference.
    m_instance = this;
  }
  
  public static Bundle mySavedInstanceState;
  
  /**
   * These are implemented in native code, so the native library must be loaded before any of them
   * is called.
   */
  public static native void setAppProperty_Bool(String name, boolean value);
  public static native void setAppProperty_Float(String name, float value);
  public static native void setAppProperty_Int(String name, int value);
  public static native void setAdRewardedCompleted();
  public static native void setAdBannerClicked();
  public static native void setShowOkDialogFor(String reason, String title, String text);

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Sets the appProperty "InternetOn" to either true or false depending on the actual          //
  // state of the Internet connection as reported by Android.                                   //
  ////////////////////////////////////////////////////////////////////////////////////////////////
  public static void checkInternetConnection() {
    // runOnUiThread runs the action at once on the UI thread and posts it otherwise.
    // "checkIC_Pending" is cleared only after "InternetOn" has been set, so it marks the result as
    // ready.
    m_instance.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          ConnectivityManager cm = (ConnectivityManager)m_instance.getSystemService(Context.CONNECTIVITY_SERVICE);
          Network activeNetwork = cm.getActiveNetwork();
          // A null active network means there is no default network, which is reported as offline.
          if (activeNetwork == null) {
            setAppProperty_Bool("InternetOn", false);
          } else {
            // Any exception here, including one from a null capabilities object, goes to the catch
            // below, which reports the connection as on.
            NetworkCapabilities cap = cm.getNetworkCapabilities(activeNetwork);
            setAppProperty_Bool("InternetOn", cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
          }
        } catch(Throwable e) {
          Log.d("TriPeaks Solitaire Mobile: Android", "- Failed to checkInternetConnection ", e);
          // Report no problems with Internet
          setAppProperty_Bool("InternetOn", true);
        }
        
        // Mark that the processing is done
        setAppProperty_Bool("checkIC_Pending",false);
      }
    });
  }
  
  ///////////////////////////////////////////////////////////////////////
  // If we have permission for targeted ads and for using ad_id        //
  // then everything is OK.                                            //
  // Android is notified that it can start downloading ads from Fyber. //
  ///////////////////////////////////////////////////////////////////////
  public static void requestPersonalizedAdsPermission() {
    // The permission is forwarded before the consent check and regardless of its outcome.
    MyFyber.requestPersonalizedAdsPermission();
    
    // Only ask for consent if it was not already given
    if( MyConstants.DO_CHECK_FOR_CONSENT && !MyCMP.doInitAds_ConsentGiven ) {
      MyCMP.getConsent();
    }
  }
  
  ////////////////////////////////////////////////////////////////////////
  // Reset the consent and mark doInitAds_ConsentGiven as false so that //
  // on the next "requestPersonalizedAdsPermission" getConsent will be  //
  // called again and then possibly the request for ads will proceed.   //
  ////////////////////////////////////////////////////////////////////////
  public static void revokePersonalizedAdsPermission() {
    MyFyber.revokePersonalizedAdsPermission();
    
    if( MyConstants.DO_CHECK_FOR_CONSENT ) {
      // Clearing the stored consent together with the flag lets the next
      // requestPersonalizedAdsPermission ask again.
      MyCMP.consentInformation.reset();
      MyCMP.doInitAds_ConsentGiven = false;
    }
  }

  ////////////////////////////////////////////////////////////////////////
  // Set/unset the flags 'adBannerAvailable', 'adInterstitialAvailable' //
  // and 'adRewardedAvailable'.                                         //
  ////////////////////////////////////////////////////////////////////////
  public static void updateQtAdStatus(int type) {
    // ADS_ALL updates all three flags, the others the flag of their format. Any other value changes
    // nothing.
    m_instance.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Nothing is reported until both MyFyber and this activity exist.
        if( MyFyber.m_instance != null && MyQtActivity.m_instance != null ) {
          // banner
          if( type == MyConstants.ADS_ALL || type == MyConstants.ADS_BANNER )
            setAppProperty_Bool("adBannerAvailable",MyFyber.wasFyberBannerReceived);
          // interstitial
          if( type == MyConstants.ADS_ALL || type == MyConstants.ADS_INTERSTITIAL ) {
            setAppProperty_Bool("adInterstitialAvailable",MyFyber.wasFyberInterstitialReceived);
          }
          // rewarded
          if( type == MyConstants.ADS_ALL || type == MyConstants.ADS_REWARDED ) {
            if( MyFyber.wasFyberRewardedReceived )
              setAppProperty_Bool("adRewardedAvailable",true);
            else
              setAppProperty_Bool("adRewardedAvailable",false);
          }
        }
      }
    });
  }
  
  ///////////////////////////////////////////////////////////
  // Set the volume for the Fyber ad sounds               //
  ///////////////////////////////////////////////////////////
  public static float myVolume = 0.5f;
  public static void setAdVolume(float volume) {
    // The value is stored before the runnable is posted, so a queued runnable applies the latest
    // volume.
    myVolume = volume;
    
    m_instance.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        MyFyber.setFyberAdVolume(myVolume);
      }
    });
  }
  
  ///////////////////////////////////////////////////////////
  // Request the Banner Ad.                                //
  ///////////////////////////////////////////////////////////
  public static boolean wasBannerRequested = false;
  public static void requestBanner() {
    // Request only once
    if( !wasBannerRequested )
      MyFyber.requestFyberBanner();
    // The flag is never cleared here, so the banner is requested at most once per process.
    wasBannerRequested = true;
  }
  
  ///////////////////////////////////////////////////////////
  // Show the interstitial ad if it was previously loaded. //
  ///////////////////////////////////////////////////////////
  public static void showInterstitial() {
    // If the interstitial has not been received yet, the call does nothing.
    if( MyFyber.wasFyberInterstitialReceived )
      MyFyber.showFyberInterstitial();
  }

  ///////////////////////////////////////////////////////////
  // Request a Rewarded Ad                                 //
  ///////////////////////////////////////////////////////////
  public static void requestRewarded() {
    // No new request is made while a rewarded ad is already loaded.
    if( !MyFyber.wasFyberRewardedReceived ) {
      MyFyber.requestFyberRewarded();
    }
  }

  ///////////////////////////////////////////////////////////
  // Show the rewarded ad if it was previously loaded.     //
  ///////////////////////////////////////////////////////////
  public static void showRewarded() {
    if( MyFyber.wasFyberRewardedReceived )
      MyFyber.showFyberRewarded();
  }
  
  ///////////////////////////////////////////////////////////
  // Show the Banner Ad on the bottom of the app.          //
  ///////////////////////////////////////////////////////////
  public static void showBannerAd(boolean visible, float x, float y, float w, float h)  {
    MyFyber.showFyberBannerAd(visible, x, y, w, h);
  }
  
  ///////////////////////////////////////////////////////////////
  // Determine if we are currently running on a tablet or not. //
  ///////////////////////////////////////////////////////////////
  public static boolean isTablet() {
    boolean tablet = false;
    try {
      DisplayMetrics dm = m_instance.getResources().getDisplayMetrics();
      // Pixels divided by dots per inch gives inches. For example, 1080 px at 420 dpi is about
      // 2.57 in and 2340 px at 420 dpi is about 5.57 in, so the diagonal is about 6.14 in and the
      // device is not a tablet.
      float x = dm.widthPixels / dm.xdpi;
      float y = dm.heightPixels / dm.ydpi;
      double screenSize = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
      Log.d("TriPeaks Solitaire Mobile: Android", "{ screenSize:" + screenSize + " }");
      // A diagonal of 6.8 inches or more counts as a tablet.
      if( screenSize >= 6.8 )
        tablet = true;
    } catch(Throwable e) {
      Log.d("TriPeaks Solitaire Mobile: Android", "- Failed to compute screen size ", e);
    }
    // This returns false when the metrics cannot be read.
    return tablet;
  }
  
  //////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Compute the left and top insets caused by a notch (display cutout) and, on API 30+, the navigation   //
  // bars, and pass them on as the app properties "insetLeft" and "insetTop".                             //
  //////////////////////////////////////////////////////////////////////////////////////////////////////////
  public static void computeInsets() {
    int computedInsetLeft = 0;
    int computedInsetTop = 0;
    android.view.WindowManager windowManager = m_instance.getWindowManager();
    // Below API 28 both insets stay 0. API 28 and 29 read the display cutout, and API 30 and above
    // read the window metrics.
    if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
      if( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R ) {
        try {
          android.view.DisplayCutout cutout =
              windowManager.getDefaultDisplay().getCutout();
          // getCutout returns null on displays without a notch. Insets are taken only when at
          // least one cutout rectangle exists.
          if( cutout != null && cutout.getBoundingRects().size() > 0 ) {
            computedInsetLeft = cutout.getSafeInsetLeft();
            computedInsetTop = cutout.getSafeInsetTop();
          }
        } catch (Throwable e) {
          Log.d("TriPeaks Solitaire Mobile: Android", "- Failed to getCutout");
        }
      } else {
        m_instance.getDisplay();
        // Ignoring visibility keeps the values the same while the navigation bars are hidden. The
        // mask covers both navigation bars and the cutout.
        android.graphics.Insets insets = windowManager.getCurrentWindowMetrics().getWindowInsets()
          .getInsetsIgnoringVisibility(android.view.WindowInsets.Type.navigationBars()
                | android.view.WindowInsets.Type.displayCutout());
        computedInsetLeft = insets.left;
        computedInsetTop = insets.top;
      }
    }
    // Both properties are always sent, and they are 0 when nothing could be measured.
    setAppProperty_Int("insetLeft", computedInsetLeft);
    setAppProperty_Int("insetTop", computedInsetTop);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
    // Volume and zoom keys bypass the Qt key handling so the system handles them as normal.
    if( event.getKeyCode() == android.view.KeyEvent.KEYCODE_VOLUME_UP
    || event.getKeyCode() == android.view.KeyEvent.KEYCODE_VOLUME_DOWN
    || event.getKeyCode() == android.view.KeyEvent.KEYCODE_VOLUME_MUTE
    || event.getKeyCode() == android.view.KeyEvent.KEYCODE_ZOOM_IN
    || event.getKeyCode() == android.view.KeyEvent.KEYCODE_ZOOM_OUT ) {
        return super.super_onKeyDown(keyCode, event);
    }
    
    return super.onKeyDown(keyCode, event);
  }
  
  /////////////////////////////////////////////////////////////////////////////
  // Set the screen rotation for this activity at the Android OS level       //
  /////////////////////////////////////////////////////////////////////////////
  public static void setScreenOrientation(int requestedOrientation) {
          Log.d("TriPeaks Solitaire Mobile: Android", "............................ setScreenOrientation");
    m_instance.runOnUiThread(new Runnable() {
      @Override public void run() {
        // Changing the orientation may lead to onConfigurationChanged below.
        m_instance.setRequestedOrientation(requestedOrientation);
      }
    });
  }
  
  public static MyQtActivity m_instance;
  
  @Override
  public View onCreateView (String name, Context context, AttributeSet attrs) {
    return super.onCreateView(name, context, attrs);
  }
  
  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    Log.d("TriPeaks Solitaire Mobile: Android", "............................ ActivityResult");
    // onActivityResult is called on the UI thread, so this runnable runs at once and the result
    // reaches MyGooglePlayGameServices before super.onActivityResult.
    m_instance.runOnUiThread(new Runnable() {
       @Override
       public void run() {
         if( MyGooglePlayGameServices.m_instance != null ) {
           MyGooglePlayGameServices.onActivityResult(requestCode, resultCode, data);
         }
       }
    });
    
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void onConfigurationChanged(android.content.res.Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    
    Log.d("TriPeaks Solitaire Mobile: Android", "............................ onConfigurationChanged");
    
    // Launch timed function so that we can reset the screen
    new CountDownTimer(45, 50) {
      public void onTick(long millisUntilFinished) { }
      public void onFinish() {
        m_instance.runOnUiThread(new Runnable() {
          @Override public void run() {
            // Transition out of the Android splashscreen
            m_instance.hideSplashScreen(0);
          }
        });
      }
    }.start();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    Log.d("TriPeaks Solitaire Mobile: Android", "............................ onCreate");
    
    // This is null on a fresh start and holds the saved state when the activity is recreated.
    mySavedInstanceState = savedInstanceState;
  }
  
  
  @Override
  public void onResume() {
    super.onResume();
        Log.d("TriPeaks Solitaire Mobile: Android", "............................ Resume");
  
    // onResume runs on the UI thread, so this block executes immediately. The billing data source
    // is refreshed before it is resumed, and MyFyber.onResume runs even without an in-app
    // instance.
    m_instance.runOnUiThread(new Runnable() {
       @Override public void run() {
         if( MyGoogleInApp.m_instance != null ) {
           MyGoogleInApp.refreshBillingDataSource();
           MyGoogleInApp.billingDataSource.resume();
         }
         MyFyber.onResume();
       }
    });
  }
  
  @Override
  public void onPause() {
    Log.d("TriPeaks Solitaire Mobile: Android", "............................ Pause");
    super.onPause();
    MyFyber.onPause();
  }
  
  @Override
  public void onStop() {
    Log.d("TriPeaks Solitaire Mobile: Android", "............................ Stop");
    super.onStop();
    MyFyber.onStop();
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
          Log.d("TriPeaks Solitaire Mobile: Android", "............................ OnSaveInstanceState");
  }
  
  @Override
  public void onDestroy() {
          Log.d("TriPeaks Solitaire Mobile: Android", "............................ Destroy" + " " + android.os.Build.VERSION.SDK_INT);

    // Tell the GooglePlayGames lib that Android wants to exit
    if( MyGooglePlayGameServices.m_instance != null ) {
      // Both shutdown notifications must run before the kill below, which ends the process.
      MyGooglePlayGameServices.onStop();
    }
    
    // Tell the Fyber SDK stop and destroy the SDK
    if( MyFyber.m_instance != null ) {
      MyFyber.aboutToQuit();
    }

    // Kill the process once the UI thread gets to it
    m_instance.runOnUiThread(new Runnable() {
      public void run() {
        Log.d("TriPeaks Solitaire Mobile: Android", "MyQtActivity.onDestroy() - DONE ");
        android.os.Process.killProcess(android.os.Process.myPid());
      }
    });
    
    super.onDestroy();
  }
  
  private static Vibrator mVibrator;
  private static boolean isPreparedForVibrate = false;

  // Fetches the vibrator service and marks vibration as available if the device has a vibrator.
  public static void prepareForVibrate() {
    // The vibrator service is fetched again on every vibrate call. Once isPreparedForVibrate is
    // true, it is never set back to false here.
    mVibrator = (Vibrator) m_instance.getSystemService(Context.VIBRATOR_SERVICE);
    if( !mVibrator.hasVibrator() )
      return;
    isPreparedForVibrate = true;
  }
  
  public static void vibrate(String vt, int level) {
    // WARNING: This function simply returns if prepareForVibrate is not called first!
    prepareForVibrate();

    if( !isPreparedForVibrate )
      return;
    
    try {
      if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
        // Unknown vt values do nothing. For "basic", only levels 1 to 3 vibrate. A null vt throws,
        // and the catch below handles it.
        if( vt.compareTo("basic") == 0 ) {
          if( level == 1 )
            mVibrator.vibrate(VibrationEffect.createWaveform(new long[] { 40 }, new int[] { 6 }, -1));
          if( level == 2 )
            mVibrator.vibrate(VibrationEffect.createWaveform(new long[] { 70 }, new int[] { 8 }, -1));
          if( level == 3 )
            mVibrator.vibrate(VibrationEffect.createWaveform(new long[] { 150}, new int[] { 10 }, -1));
        }
        if( vt.compareTo("select") == 0 )
          mVibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        if( vt.compareTo("success") == 0 )
          mVibrator.vibrate(VibrationEffect.createWaveform(new long[] { 50,  100, 150 }, new int[] { 10, 0, 6 }, -1));
        if( vt.compareTo("error") == 0 )
          mVibrator.vibrate(VibrationEffect.createWaveform(new long[] { 150, 100, 50 }, new int[] { 6, 0, 10 }, -1));
        if( vt.compareTo("warning") == 0 )
          mVibrator.vibrate(VibrationEffect.createWaveform(new long[] { 100, 100, 100 }, new int[] { 10, 0, 6 }, -1));
      } else {
        if( vt.compareTo("basic") == 0 ) {
          if( level == 1 )
            mVibrator.vibrate(35);
          if( level == 2 )
            mVibrator.vibrate(70);
          if( level == 3 )
            mVibrator.vibrate(150);
        }
        if( vt.compareTo("select") == 0 )
          mVibrator.vibrate(50);
        if( vt.compareTo("success") == 0 ) {
          mVibrator.vibrate(50);
          // Before API 26 there is no amplitude control, so two pulses are built from a timer: the
          // second starts about 70 ms after the first.
          new CountDownTimer(70, 100) {
            public void onTick(long millisUntilFinished) { }
            public void onFinish() { mVibrator.vibrate(150); }
          }.start();
        }
        if( vt.compareTo("error") == 0 ) {
          mVibrator.vibrate(150);
          new CountDownTimer(70, 100) {
            public void onTick(long millisUntilFinished) { }
            public void onFinish() { mVibrator.vibrate(50); }
          }.start();
        }
        if( vt.compareTo("warning") == 0 ) {
          mVibrator.vibrate(100);
          new CountDownTimer(70, 100) {
            public void onTick(long millisUntilFinished) { }
            public void onFinish() { mVibrator.vibrate(100); }
          }.start();
        }
      }
    } catch(Exception e) {
      Log.d("TriPeaks Solitaire Mobile: Android", "............................ vibrate FAILED ");
    }
  }
  
  ///////////////////////////////////////////////////////////
  // Checks some Hardware Info and Version of Android      //
  ///////////////////////////////////////////////////////////
  public static void checkCapabilities() {
    // hasHaptic is only ever set to true, so it stays at its previous value when no vibrator
    // exists.
    m_instance.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        MyQtActivity.setAppProperty_Int("Android_SDK_INT", android.os.Build.VERSION.SDK_INT);
        mVibrator = (Vibrator) m_instance.getSystemService(Context.VIBRATOR_SERVICE);
        if( mVibrator != null ) {
          if( mVibrator.hasVibrator() ) {
            MyQtActivity.setAppProperty_Bool("hasHaptic", true);
          }
        }
      }
    });
  }
  
  ///////////////////////////////////////////////////////////
  // Ask the user to provide a review for the Google Play  //
  // Store.                                                //
  ///////////////////////////////////////////////////////////
  public static void askReview() {
    // Create the ReviewManager instance
    com.google.android.play.core.review.ReviewManager manager =
      com.google.android.play.core.review.ReviewManagerFactory.create(m_instance);
    // Start the review flow
    com.google.android.gms.tasks.Task<com.google.android.play.core.review.ReviewInfo>
      request = manager.requestReviewFlow();
    // If the request fails, the review dialog is skipped without notice. launchReviewFlow needs
    // the ReviewInfo from this request.
    request.addOnCompleteListener(task -> {
      m_instance.runOnUiThread(new Runnable() {
        @Override public void run() {
          // Only launch the review flow if the request succeeded
          if (task.isSuccessful()) {
            com.google.android.play.core.review.ReviewInfo reviewInfo = task.getResult();
            // Launch the Review dialog popup
            com.google.android.gms.tasks.Task<Void> flow =
              manager.launchReviewFlow(m_instance, reviewInfo);
            // Completion is reported whether or not the user actually left a review.
            flow.addOnCompleteListener(tmp -> {
              // This code gets called when the user closes the Google review Window
            });
          }
        }
      });
    });
  }
  
  ///////////////////////////////////////////////////////////////////////
  // Share our app through the system share chooser.                   //
  ///////////////////////////////////////////////////////////////////////
  public static void shareApp(String package_id, String desc, String target_link) {
    m_instance.runOnUiThread(new Runnable() {
      @Override public void run() {
        Intent myShareIntent = new Intent();
        myShareIntent.setAction(Intent.ACTION_SEND);
        myShareIntent.putExtra(Intent.EXTRA_SUBJECT,desc);
        myShareIntent.putExtra(Intent.EXTRA_TEXT, target_link);
        myShareIntent.setType("text/plain");
        
        // A null title leaves the chooser with its default heading.
        Intent chooser = android.content.Intent.createChooser(myShareIntent, null);
        m_instance.startActivity(chooser);
    }});
  }
  
  ///////////////////////////////////////////////////////////
  // Jump to Text-to-Speech settings of the native Android //
  // OS.
  ///////////////////////////////////////////////////////////
  public static void openSettingsForTTS() {
    m_instance.runOnUiThread(new Runnable() {
      @Override public void run() {
        try {
          Intent intent = new Intent();
          intent.setAction("com.android.settings.TTS_SETTINGS");
          // NEW_TASK starts the settings screen in its own task. If no activity handles the
          // action, the catch logs the failure.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          m_instance.startActivity(intent);
        } catch(Throwable e) {
          Log.d("TriPeaks Solitaire Mobile: Android", "- Failed to openSettingsForTTS");
        }
    }});
  }
}
