// A plain stand-in for the FairBid ad SDK's BannerOptions (not the real SDK).
package com.fyber.fairbid.ads.banner;

import android.view.ViewGroup;

public final class BannerOptions {
  private ViewGroup container;
  private boolean adaptive;

  public BannerOptions placeInContainer(ViewGroup container) {
    this.container = container;
    return this;
  }

  public BannerOptions setAdaptive(boolean adaptive) {
    this.adaptive = adaptive;
    return this;
  }

  public ViewGroup getContainer() { return container; }

  public boolean isAdaptive() { return adaptive; }
}
