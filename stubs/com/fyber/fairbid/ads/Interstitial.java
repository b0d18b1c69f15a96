// A plain stand-in for the FairBid ad SDK's Interstitial (not the real SDK): see
// FullScreenPlacements.
package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.interstitial.InterstitialListener;

public final class Interstitial {
  private static final FullScreenPlacements placements = new FullScreenPlacements(PlacementType.INTERSTITIAL);

  public static void setInterstitialListener(InterstitialListener listener) { placements.listener = listener; }

  public static void request(String placementId) { placements.request(placementId); }

  public static boolean isAvailable(String placementId) { return placements.isAvailable(placementId); }

  public static void show(String placementId, Activity activity) { placements.show(placementId); }
}
