// A plain stand-in for the FairBid ad SDK's BannerListener (not the real SDK).
package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.ImpressionData;

public interface BannerListener {
  void onRequestStart(String placementId);

  void onLoad(String placementId);

  void onError(String placementId, BannerError error);

  void onShow(String placementId, ImpressionData impressionData);

  void onClick(String placementId);
}
