// A plain stand-in for the FairBid ad SDK's MediatedNetwork (not the real SDK): the one network
// here is the stand-in itself.
package com.fyber.fairbid.ads.mediation;

public enum MediatedNetwork {
  STAND_IN;

  public String getName() { return "stand-in"; }

  public String getVersion() { return "1.0"; }
}
