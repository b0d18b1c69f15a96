// A plain stand-in for Qt's native side (not Qt itself, which no registry here serves). Under
// Robolectric its shadows answer every native method of the program; each call, and what the
// QtActivity stand-in does, is recorded in calls and printed. The start (QtStart) and the tests
// read the same record.
package org.qtproject.qt5.android;

import java.util.ArrayList;
import java.util.List;

import org.qtproject.qt5.android.bindings.MyAnalytics;
import org.qtproject.qt5.android.bindings.MyGoogleInApp;
import org.qtproject.qt5.android.bindings.MyGooglePlayGameServices;
import org.qtproject.qt5.android.bindings.MyQtActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

public final class QtNative {
  /** Every call into the native side, in order, e.g. "setAppProperty_Bool InternetOn=true". */
  public static final List<String> calls = new ArrayList<>();

  private QtNative() {}

  public static void record(String call) {
    calls.add(call);
    System.out.println(call);
  }

  private static void call(String name, Object... args) {
    StringBuilder s = new StringBuilder(name).append('(');
    for (int i = 0; i < args.length; i++) s.append(i > 0 ? ", " : "").append(args[i]);
    record(s.append(')').toString());
  }

  @Implements(MyQtActivity.class)
  public static class ShadowMyQtActivity extends ShadowActivity {
    @Implementation
    protected static void setAppProperty_Bool(String name, boolean value) { record("setAppProperty_Bool " + name + "=" + value); }

    @Implementation
    protected static void setAppProperty_Float(String name, float value) { record("setAppProperty_Float " + name + "=" + value); }

    @Implementation
    protected static void setAppProperty_Int(String name, int value) { record("setAppProperty_Int " + name + "=" + value); }

    @Implementation
    protected static void setAdRewardedCompleted() { call("setAdRewardedCompleted"); }

    @Implementation
    protected static void setAdBannerClicked() { call("setAdBannerClicked"); }

    @Implementation
    protected static void setShowOkDialogFor(String reason, String title, String text) { call("setShowOkDialogFor", reason, title, text); }
  }

  @Implements(MyAnalytics.class)
  public static class ShadowMyAnalytics {
    @Implementation
    protected static void setFetchRemoteConfigReady(String values) { call("setFetchRemoteConfigReady", values); }
  }

  @Implements(MyGoogleInApp.class)
  public static class ShadowMyGoogleInApp {
    @Implementation
    protected static void setSendRestoreInfo(String restoreInfo) { call("setSendRestoreInfo", restoreInfo); }

    @Implementation
    protected static void setSendPrices(String prices) { call("setSendPrices", prices); }

    @Implementation
    protected static void setSendPurchaseResult(String purchaseResult) { call("setSendPurchaseResult", purchaseResult); }
  }

  @Implements(MyGooglePlayGameServices.class)
  public static class ShadowMyGooglePlayGameServices {
    @Implementation
    protected static void setPushSaveReady(String key, boolean done) { call("setPushSaveReady", key, done); }

    @Implementation
    protected static void setFetchSaveReady(String key, String value) { call("setFetchSaveReady", key, value); }
  }
}
