// A plain stand-in for the FairBid ad SDK's BannerError (not the real SDK).
package com.fyber.fairbid.ads.banner;

public final class BannerError {
  private final String errorMessage;

  public BannerError(String errorMessage) { this.errorMessage = errorMessage; }

  public String getErrorMessage() { return errorMessage; }
}
