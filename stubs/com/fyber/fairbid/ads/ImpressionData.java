// A plain stand-in for the FairBid ad SDK's ImpressionData (not the real SDK): one impression of
// the stand-in network, paid at a flat rate per thousand impressions.
package com.fyber.fairbid.ads;

public final class ImpressionData {
  /** US dollars per thousand impressions. */
  private static final double ECPM = 2.0;
  private final PlacementType placementType;
  private final String placementId;

  ImpressionData(PlacementType placementType, String placementId) {
    this.placementType = placementType;
    this.placementId = placementId;
  }

  public PlacementType getPlacementType() { return placementType; }

  public String getDemandSource() { return "stand-in"; }

  public String getRenderingSdk() { return "stand-in"; }

  public String getNetworkInstanceId() { return placementId; }

  public double getNetPayout() { return ECPM / 1000; }

  public String getCurrency() { return "USD"; }

  public String getJsonString() {
    return String.format(java.util.Locale.ROOT, "{\"placement_type\":\"%s\",\"network_instance_id\":\"%s\",\"net_payout\":%s,\"currency\":\"%s\"}",
        placementType, placementId, getNetPayout(), getCurrency());
  }

  @Override
  public String toString() { return getJsonString(); }
}
