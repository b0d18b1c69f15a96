// A plain stand-in for the FairBid ad SDK's Rewarded (not the real SDK): see
// FullScreenPlacements.
package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.rewarded.RewardedListener;

public final class Rewarded {
  private static final FullScreenPlacements placements = new FullScreenPlacements(PlacementType.REWARDED);

  public static void setRewardedListener(RewardedListener listener) { placements.listener = listener; }

  public static void request(String placementId) { placements.request(placementId); }

  public static boolean isAvailable(String placementId) { return placements.isAvailable(placementId); }

  public static void show(String placementId, Activity activity) { placements.show(placementId); }
}
