// A plain stand-in for the FairBid ad SDK's entry point (not the real SDK, which needs its ad
// networks): start marks the SDK started once and reports its one mediated network, the stand-in.
package com.fyber;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fyber.fairbid.ads.mediation.MediatedNetwork;
import com.fyber.fairbid.ads.mediation.MediationStartedListener;

public final class FairBid {
  private static boolean started;
  private final String appId;
  private MediationStartedListener mediationListener;

  private FairBid(String appId) { this.appId = appId; }

  public static FairBid configureForAppId(String appId) { return new FairBid(appId); }

  /** Logs go to standard output anyway. */
  public FairBid enableLogs() { return this; }

  /** The stand-in never requests on its own: ads come only from explicit requests. */
  public FairBid disableAutoRequesting() { return this; }

  public FairBid withMediationStartedListener(MediationStartedListener listener) {
    mediationListener = listener;
    return this;
  }

  public void start(Activity activity) {
    if (started) return;
    started = true;
    System.out.println("[FairBid] started for app " + appId);
    if (mediationListener != null) {
      new Handler(Looper.getMainLooper()).post(() -> mediationListener.onNetworkStarted(MediatedNetwork.STAND_IN));
    }
  }

  public static boolean hasStarted() { return started; }

  public static final class Settings {
    private static boolean muted;

    public static void setMuted(boolean mute) {
      muted = mute;
      System.out.println("[FairBid] muted " + mute);
    }

    public static boolean isMuted() { return muted; }
  }
}
