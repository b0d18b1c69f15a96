// Part of the plain FairBid stand-in (not the real SDK): what Interstitial and Rewarded share.
// Once the SDK has started, a request fills at once; show plays no ad but runs the SDK's
// callbacks, a rewarded ad as if watched to the end. All callbacks are posted on the main looper.
package com.fyber.fairbid.ads;

import android.os.Handler;
import android.os.Looper;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;

import java.util.HashSet;
import java.util.Set;

final class FullScreenPlacements {
  private final Set<String> available = new HashSet<>();
  private final PlacementType type;
  InterstitialListener listener;

  FullScreenPlacements(PlacementType type) { this.type = type; }

  void request(String placementId) {
    new Handler(Looper.getMainLooper()).post(() -> {
      listener.onRequestStart(placementId);
      if (!FairBid.hasStarted()) {
        listener.onUnavailable(placementId);
        return;
      }
      available.add(placementId);
      listener.onAvailable(placementId);
    });
  }

  boolean isAvailable(String placementId) { return available.contains(placementId); }

  void show(String placementId) {
    ImpressionData impression = new ImpressionData(type, placementId);
    boolean shown = available.remove(placementId);
    System.out.println("[FairBid] " + type + " " + placementId + (shown ? " shown" : " not available"));
    new Handler(Looper.getMainLooper()).post(() -> {
      if (!shown) {
        listener.onShowFailure(placementId, impression);
        return;
      }
      listener.onShow(placementId, impression);
      if (listener instanceof RewardedListener) ((RewardedListener) listener).onCompletion(placementId, true);
      listener.onHide(placementId);
    });
  }
}
