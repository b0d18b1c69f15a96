// A plain stand-in for the FairBid ad SDK's MediationStartedListener (not the real SDK).
package com.fyber.fairbid.ads.mediation;

public interface MediationStartedListener {
  void onNetworkStarted(MediatedNetwork network);

  void onNetworkFailedToStart(MediatedNetwork network, String errorMessage);
}
