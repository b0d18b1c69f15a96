// A plain stand-in for Play Billing's ConsumeParams (not the real library).
package com.android.billingclient.api;

public final class ConsumeParams {
  final String token;

  private ConsumeParams(String token) { this.token = token; }

  public static Builder newBuilder() { return new Builder(); }

  public static final class Builder {
    private String token;

    public Builder setPurchaseToken(String s) { token = s; return this; }
    public ConsumeParams build() { return new ConsumeParams(token); }
  }
}
