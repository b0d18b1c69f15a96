/*
 * Robolectric tests of MyNotifier: each test schedules through notify, takes the alarm that call
 * left in the shadow AlarmManager, fires it with fire and checks what was posted. The second test
 * also checks that a repeated id replaces its alarm and that cancelNotification removes one.
 */
package org.qtproject.qt5.android.bindings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final AlarmManager alarms = context.getSystemService(AlarmManager.class);
  private final NotificationManager notifications = context.getSystemService(NotificationManager.class);

  /**
   * Idles the main looper so whatever the fired alarm posted runs before the read;
   * getNotification(0) takes the notification posted with id 0 and no tag, whatever id notify was
   * given.
   */
  private Notification fire(ScheduledAlarm alarm) throws Exception {
    shadowOf(alarms).fireAlarm(alarm);
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(notifications).getNotification(0);
  }

  @Test
  public void aScheduledAlarmPostsTheNotificationThatOpensTheGame() throws Exception {
    // The app's package is instrumented, so its System.currentTimeMillis is Robolectric's clock.
    long before = ShadowSystem.currentTimeMillis();
    MyNotifier.notify(context, 7, "Daily bonus", "Come back", "Your bonus is ready", true, 3600000);

    ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
    assertEquals(AlarmManager.RTC, alarm.getType());
    // Checked only from below: 3600000 ms is one hour after the clock read before notify.
    assertTrue(alarm.getTriggerAtMs() >= before + 3600000);

    Notification n = fire(alarm);
    assertEquals("Come back", n.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Your bonus is ready", n.extras.getString(Notification.EXTRA_TEXT));
    // The id 7 becomes the channel id as text, and the first title argument names the channel.
    assertEquals("7", n.getChannelId());
    assertEquals("Daily bonus", notifications.getNotificationChannel("7").getName());
    // A sound is set because notify got true; the second test checks that false gives none.
    assertNotNull(n.sound);

    Intent tap = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals("org.qtproject.qt5.android.bindings.MyQtActivity", tap.getComponent().getClassName());
    assertTrue(tap.hasCategory(Intent.CATEGORY_LAUNCHER));
  }

  @Test
  public void theSameIdReplacesItsAlarmAndCancelRemovesIt() throws Exception {
    MyNotifier.notify(context, 3, "Daily", "First", "one", true, 1000);
    MyNotifier.notify(context, 3, "Daily", "Second", "two", false, 2000);
    MyNotifier.notify(context, 4, "Daily", "Other", "three", true, 3000);
    // Three calls over two ids leave two alarms, so id 3's second call replaced its first.
    assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

    MyNotifier.cancelNotification(context, 4);
    ScheduledAlarm left = shadowOf(alarms).peekNextScheduledAlarm();
    assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

    Notification n = fire(left);
    assertEquals("Second", n.extras.getString(Notification.EXTRA_TITLE));
    assertNull(n.sound);
  }
}
