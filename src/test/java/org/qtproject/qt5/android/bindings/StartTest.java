/*
 * Robolectric test that drives MyQtActivity through its whole lifecycle and checks, by the log
 * QtNative.calls records, the order in which the activity forwards work: splash hiding after a
 * configuration change, key handling and teardown.
 */
package org.qtproject.qt5.android.bindings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.QtNative;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void androidRunsTheLifecycleAndTheActivityHidesTheSplashAndPassesSystemKeys() {
    // calls is static, so it is cleared first to drop entries left by earlier tests.
    QtNative.calls.clear();
    ActivityController<MyQtActivity> controller = Robolectric.buildActivity(MyQtActivity.class).setup();
    MyQtActivity activity = controller.get();
    assertSame(activity, MyQtActivity.m_instance);

    RuntimeEnvironment.setQualifiers("+land");
    controller.configurationChange();
    // Idling 100 ms lets work posted or delayed by the configuration change run before the check.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertTrue(QtNative.calls.contains("[Qt] hideSplashScreen 0"));

    for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_ZOOM_OUT, KeyEvent.KEYCODE_A}) {
      activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }
    controller.pause().stop().destroy();

    // Volume up (24) and zoom out (169) go to super_onKeyDown, while A (29) goes to the game.
    assertEquals(Arrays.asList("[Qt] onCreate", "[Qt] onStart", "[Qt] onResume", "[Qt] hideSplashScreen 0",
        "[Qt] super_onKeyDown 24", "[Qt] super_onKeyDown 169", "[Qt] key 29 to the game",
        "[Qt] onPause", "[Qt] onStop", "[Qt] onDestroy"), QtNative.calls);
    assertTrue(activity.isDestroyed());
  }
}
