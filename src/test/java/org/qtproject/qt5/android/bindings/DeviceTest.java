/*
 * Robolectric tests of MyQtActivity's static device calls, checking either the Qt calls recorded
 * in QtNative.calls or what the activity started or set. Each test builds a fresh activity and
 * clears the recorded calls, and Robolectric's shadows set the network, vibrator and screen
 * states.
 */
package org.qtproject.qt5.android.bindings;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Vibrator;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.QtNative;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The device jobs Qt calls on the running activity: network, capabilities, vibration, screen, intents. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
  private MyQtActivity activity;

  @Before
  public void start() {
    activity = Robolectric.buildActivity(MyQtActivity.class).setup().get();
    QtNative.calls.clear();
  }

  @Test
  public void theInternetIsOnOnlyWhenTheActiveNetworkHasItAndOnWhenItCannotBeTold() {
    ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
    // Robolectric's default network has no internet capability.
    MyQtActivity.checkInternetConnection();
    // A network with the internet capability added counts as online.
    NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
    shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
    MyQtActivity.checkInternetConnection();
    // Null capabilities mean the state cannot be told, and that counts as online.
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), null);
    MyQtActivity.checkInternetConnection();
    // An inactive default network counts as offline.
    shadowOf(cm).setDefaultNetworkActive(false);
    MyQtActivity.checkInternetConnection();

    // Every check ends by clearing checkIC_Pending, whatever the result.
    String done = "setAppProperty_Bool checkIC_Pending=false";
    assertEquals(asList("setAppProperty_Bool InternetOn=false", done, "setAppProperty_Bool InternetOn=true", done,
        "setAppProperty_Bool InternetOn=true", done, "setAppProperty_Bool InternetOn=false", done), QtNative.calls);
  }

  @Test
  public void capabilitiesTellTheSdkAndHapticsOnlyWithAVibrator() {
    MyQtActivity.checkCapabilities();
    shadowOf(activity.getSystemService(Vibrator.class)).setHasVibrator(false);
    // Without a vibrator hasHaptic is not sent at all rather than sent false; the SDK level is
    // that of the Robolectric run, 35 here.
    MyQtActivity.checkCapabilities();

    assertEquals(asList("setAppProperty_Int Android_SDK_INT=35", "setAppProperty_Bool hasHaptic=true",
        "setAppProperty_Int Android_SDK_INT=35"), QtNative.calls);
  }

  @Test
  public void eachKnownVibrationPlaysItsWaveformAndAnythingElseNothing() {
    Vibrator vibrator = activity.getSystemService(Vibrator.class);
    MyQtActivity.prepareForVibrate();
    // Each row is a style, an intensity and the expected timing pattern; basic grows with
    // intensity from 40 through 70 to 150, and the other styles are played with intensity 0.
    String[][] played = {{"basic", "1", "[40]"}, {"basic", "2", "[70]"}, {"basic", "3", "[150]"}, {"select", "0", "[50]"},
        {"success", "0", "[50, 100, 150]"}, {"error", "0", "[150, 100, 50]"}, {"warning", "0", "[100, 100, 100]"}};
    for (String[] p : played) {
      MyQtActivity.vibrate(p[0], Integer.parseInt(p[1]));
      assertEquals(p[0] + " " + p[1], p[2], Arrays.toString(shadowOf(vibrator).getPattern()));
    }

    // An unknown style, an intensity of 4 and a null style must not vibrate, so the last
    // vibration's attributes stay the same object.
    Object last = shadowOf(vibrator).getVibrationAttributesFromLastVibration();
    MyQtActivity.vibrate("buzz", 1);
    MyQtActivity.vibrate("basic", 4);
    MyQtActivity.vibrate(null, 1);
    assertSame(last, shadowOf(vibrator).getVibrationAttributesFromLastVibration());
  }

  @Test
  public void aPhoneIsNoTabletAndWithoutNotchOrBarsHasNoInsets() {
    assertFalse(MyQtActivity.isTablet());
    MyQtActivity.computeInsets();

    // With no cutout or bars, only the left and top insets are sent, both 0.
    assertEquals(asList("setAppProperty_Int insetLeft=0", "setAppProperty_Int insetTop=0"), QtNative.calls);
  }

  @Test
  @Config(qualifiers = "w800dp-h1280dp-xhdpi")
  public void aTenInchScreenIsATablet() {
    assertTrue(MyQtActivity.isTablet());
  }

  @Test
  public void theRequestedOrientationReachesTheActivity() {
    MyQtActivity.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
  }

  @Test
  public void sharingStartsAChooserForAPlainTextSend() {
    MyQtActivity.shareApp("com.renvivia.tripeakssolitairemobile", "TriPeaks", "https://example.com/app");

    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The SEND intent travels inside the chooser as EXTRA_INTENT, so it is read from there.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("text/plain", send.getType());
    assertEquals("TriPeaks", send.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("https://example.com/app", send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void theSpeechSettingsOpenInTheirOwnTask() {
    MyQtActivity.openSettingsForTTS();

    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.android.settings.TTS_SETTINGS", intent.getAction());
    // The flags must be exactly NEW_TASK and nothing else.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
  }
}
