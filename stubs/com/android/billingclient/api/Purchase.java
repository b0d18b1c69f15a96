// A plain stand-in for Play Billing's Purchase (not the real library): a product bought in the
// stand-in's paid mode, its token, its state and whether it was acknowledged.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
  private final String product;
  private final String token;
  boolean acknowledged;

  public interface PurchaseState {
    int PURCHASED = 1;
  }

  Purchase(String product, String token) {
    this.product = product;
    this.token = token;
  }

  public List<String> getProducts() { return Collections.singletonList(product); }
  public String getPurchaseToken() { return token; }
  public int getPurchaseState() { return PurchaseState.PURCHASED; }
  public boolean isAcknowledged() { return acknowledged; }
}
