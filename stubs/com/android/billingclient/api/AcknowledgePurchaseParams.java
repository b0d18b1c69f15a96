// A plain stand-in for Play Billing's AcknowledgePurchaseParams (not the real library).
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
  final String token;

  private AcknowledgePurchaseParams(String token) { this.token = token; }

  public static Builder newBuilder() { return new Builder(); }

  public static final class Builder {
    private String token;

    public Builder setPurchaseToken(String s) { token = s; return this; }
    public AcknowledgePurchaseParams build() { return new AcknowledgePurchaseParams(token); }
  }
}
