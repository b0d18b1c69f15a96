// A plain stand-in for Play Billing's QueryPurchasesParams (not the real library).
package com.android.billingclient.api;

public final class QueryPurchasesParams {
  final String type;

  private QueryPurchasesParams(String type) { this.type = type; }

  public static Builder newBuilder() { return new Builder(); }

  public static final class Builder {
    private String type;

    public Builder setProductType(String s) { type = s; return this; }
    public QueryPurchasesParams build() { return new QueryPurchasesParams(type); }
  }
}
