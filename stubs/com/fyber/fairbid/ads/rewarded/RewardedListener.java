// A plain stand-in for the FairBid ad SDK's RewardedListener (not the real SDK): the callbacks of
// an interstitial, and the completion.
package com.fyber.fairbid.ads.rewarded;

import com.fyber.fairbid.ads.interstitial.InterstitialListener;

public interface RewardedListener extends InterstitialListener {
  void onCompletion(String placementId, boolean userRewarded);
}
