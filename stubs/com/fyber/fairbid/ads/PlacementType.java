// A plain stand-in for the FairBid ad SDK's placement type (not the real SDK).
package com.fyber.fairbid.ads;

public enum PlacementType {
  BANNER, INTERSTITIAL, REWARDED;

  public int getInternalCode() { return ordinal(); }
}
