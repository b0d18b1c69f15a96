// The start: a plain stand-in for Qt's side of the running game (not Qt itself, which no registry
// here serves). It launches MyQtActivity under Robolectric as Android does, then reads lines from
// standard input, each a call that Qt's native side would make, and prints what follows:
//   Class.method args...    a public static method of org.qtproject.qt5.android.bindings, its
//                           arguments split at spaces (the last takes the rest of the line);
//                           <context> stands for the activity
//   Class.FIELD=value       sets a public static field of that package, as JNI can
//   tap X Y                 a finger's click on the activity's window at that point
//   key N                   presses the key with that key code
//   rotate                  turns the device (a configuration change)
//   result ok|cancel        answers the sign-in screen the app started
//   network on|off          connects or drops the device's network (it starts online)
//   dialog N                presses button N (1 positive, 2 negative) of the dialog shown last
//   quit                    ends the activity (pause, stop, destroy)
// Each line runs on the main thread; then the main looper is idled, its clock advanced by five
// minutes for the code's timers, and the alarms that are due are delivered. Native calls, started
// intents, notifications (with what a tap opens), vibrations, views added or moved, dialogs shown
// and changes of the requested orientation are printed. An empty or unknown line prints an error.
package org.qtproject.qt5.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.google.android.gms.auth.api.signin.SignInScreen;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.Result;
import org.qtproject.qt5.android.bindings.MyQtActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystem;

public final class QtStart {
  private static final String BINDINGS = "org.qtproject.qt5.android.bindings.";

  public static void main(String[] args) {
    Result result = new JUnitCore().run(Request.method(Host.class, "run"));
    result.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @RunWith(RobolectricTestRunner.class)
  @Config(sdk = 35, qualifiers = "w411dp-h891dp-port-420dpi",
      shadows = {QtNative.ShadowMyQtActivity.class, QtNative.ShadowMyAnalytics.class,
          QtNative.ShadowMyGoogleInApp.class, QtNative.ShadowMyGooglePlayGameServices.class},
      instrumentedPackages = "org.qtproject.qt5.android.bindings")
  public static class Host {
    private ActivityController<MyQtActivity> controller;
    private Activity activity;
    private final Set<View> startViews = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<View, String> views = new IdentityHashMap<>();
    private final Set<Notification> notifications = new HashSet<>();
    private Object lastVibration;
    private Dialog lastDialog;
    private int orientation;

    @Test
    public void run() throws Exception {
      ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
      NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
      shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
      shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
      controller = Robolectric.buildActivity(MyQtActivity.class).setup();
      activity = controller.get();
      orientation = activity.getRequestedOrientation();
      shadowOf(Looper.getMainLooper()).idle();
      printViews(activity.getWindow().getDecorView(), true);
      idle();
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
        try {
          execute(line.trim());
        } catch (InvocationTargetException e) {
          System.out.println("error: " + line + ": " + e.getCause());
        } catch (Exception e) {
          System.out.println("error: " + line + ": " + e);
        }
        idle();
      }
      controller.pause().stop().destroy();
      idle();
    }

    private void execute(String line) throws Exception {
      String[] word = line.split(" ");
      if (word[0].equals("tap") && word.length == 3) {
        float x = Float.parseFloat(word[1]);
        float y = Float.parseFloat(word[2]);
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
      } else if (word[0].equals("key") && word.length == 2) {
        int code = Integer.parseInt(word[1]);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
      } else if (line.equals("rotate")) {
        boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        RuntimeEnvironment.setQualifiers(portrait ? "+land" : "+port");
        controller.configurationChange();
      } else if (word[0].equals("result") && word.length == 2 && word[1].matches("ok|cancel")) {
        SignInScreen.cancels = word[1].equals("cancel");
        SignInScreen.answer(activity);
      } else if (word[0].equals("network") && word.length == 2 && word[1].matches("on|off")) {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(word[1].equals("on"));
      } else if (word[0].equals("dialog") && word.length == 2 && lastDialog instanceof AlertDialog) {
        ((AlertDialog) lastDialog).getButton(word[1].equals("1") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
      } else if (line.matches("\\w+\\.\\w+=.*")) {
        int dot = line.indexOf('.');
        int eq = line.indexOf('=');
        Field field = Class.forName(BINDINGS + line.substring(0, dot)).getField(line.substring(dot + 1, eq));
        if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) throw new IllegalArgumentException("not a settable static field");
        field.set(null, value(field.getType(), line.substring(eq + 1)));
      } else if (word[0].matches("\\w+\\.\\w+")) {
        invoke(line);
      } else {
        throw new IllegalArgumentException("unknown command");
      }
    }

    private void invoke(String line) throws Exception {
      String name = line.split(" ", 2)[0];
      String rest = line.length() > name.length() ? line.substring(name.length() + 1) : "";
      Class<?> type = Class.forName(BINDINGS + name.substring(0, name.indexOf('.')));
      for (Method m : type.getMethods()) {
        int n = m.getParameterCount();
        String[] args = n == 0 ? new String[0] : rest.split(" ", n);
        if (!m.getName().equals(name.substring(name.indexOf('.') + 1)) || !Modifier.isStatic(m.getModifiers())
            || args.length != n || (n == 0 && !rest.isEmpty())) continue;
        Object[] values = new Object[n];
        for (int i = 0; i < n; i++) values[i] = value(m.getParameterTypes()[i], args[i]);
        Object answer = m.invoke(null, values);
        if (m.getReturnType() != void.class) System.out.println("= " + answer);
        return;
      }
      throw new IllegalArgumentException("no public static method with those arguments");
    }

    private Object value(Class<?> type, String text) {
      if (type == String.class) return text;
      if (type == int.class) return Integer.parseInt(text);
      if (type == long.class) return Long.parseLong(text);
      if (type == float.class) return Float.parseFloat(text);
      if (type == double.class) return Double.parseDouble(text);
      if (type == boolean.class && text.matches("true|false")) return Boolean.parseBoolean(text);
      if (type.isAssignableFrom(MyQtActivity.class) && text.equals("<context>")) return activity;
      throw new IllegalArgumentException("not a " + type.getSimpleName() + ": " + text);
    }

    /** Runs what is due on the main looper, then prints what the app started or showed. */
    private void idle() {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
      // Android's alarm service: delivers each alarm whose time has come, earliest first, then
      // runs what it sent. The app's clock is Robolectric's, not this class's own.
      ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
      for (ScheduledAlarm a; (a = alarms.peekNextScheduledAlarm()) != null && a.getTriggerAtMs() <= ShadowSystem.currentTimeMillis(); ) {
        alarms.fireAlarm(a);
      }
      shadowOf(Looper.getMainLooper()).idle();
      for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
        System.out.println("[Android] started " + i + (i.getExtras() != null ? " " + i.getExtras() : ""));
        Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        if (inner != null) System.out.println("[Android]   holding " + inner + " " + inner.getExtras());
      }
      NotificationManager nm = activity.getSystemService(NotificationManager.class);
      for (Notification n : shadowOf(nm).getAllNotifications()) {
        if (notifications.add(n)) System.out.println("[Android] notification " + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT)
            + (n.contentIntent != null ? ", a tap opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName() : ""));
      }
      Vibrator vibrator = activity.getSystemService(Vibrator.class);
      Object vibration = shadowOf(vibrator).getVibrationAttributesFromLastVibration();
      if (vibration != lastVibration && vibration != null) {
        lastVibration = vibration;
        long[] pattern = shadowOf(vibrator).getPattern();
        System.out.println("[Android] vibration " + (pattern != null ? Arrays.toString(pattern) : shadowOf(vibrator).getMilliseconds() + " ms"));
      }
      printViews(activity.getWindow().getDecorView(), false);
      if (activity.getRequestedOrientation() != orientation) {
        orientation = activity.getRequestedOrientation();
        System.out.println("[Android] requested orientation " + orientation);
      }
      Dialog dialog = ShadowDialog.getLatestDialog();
      if (dialog != lastDialog && dialog != null) {
        lastDialog = dialog;
        System.out.println("[Android] dialog " + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage() : dialog));
      }
    }

    /** Prints the views added since the start, and each change of their place, size or visibility. */
    private void printViews(View view, boolean atStart) {
      if (atStart) {
        startViews.add(view);
      } else if (!startViews.contains(view)) {
        String place = view.getClass().getSimpleName() + " at " + (int) view.getX() + "," + (int) view.getY() + " "
            + view.getWidth() + "x" + view.getHeight() + (view.getVisibility() == View.VISIBLE ? "" : " hidden");
        String before = views.put(view, place);
        if (before == null) System.out.println("[Android] view added: " + place);
        else if (!before.equals(place)) System.out.println("[Android] view now " + place);
      }
      if (view instanceof ViewGroup) {
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printViews(((ViewGroup) view).getChildAt(i), atStart);
      }
    }
  }
}
