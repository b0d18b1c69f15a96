// A plain stand-in for Play Billing's BillingFlowParams (not the real library).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
  final List<ProductDetails> details = new ArrayList<>();

  public static Builder newBuilder() { return new Builder(); }

  public static final class Builder {
    private final BillingFlowParams params = new BillingFlowParams();

    public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
      // Only each entry's ProductDetails is kept; this stub has no offer token setter, which Play
      // Billing's builder has.
      for (ProductDetailsParams p : list) params.details.add(p.details);
      return this;
    }

    public BillingFlowParams build() { return params; }
  }

  public static final class ProductDetailsParams {
    final ProductDetails details;

    private ProductDetailsParams(ProductDetails details) { this.details = details; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
      private ProductDetails details;

      public Builder setProductDetails(ProductDetails d) { details = d; return this; }
      public ProductDetailsParams build() { return new ProductDetailsParams(details); }
    }
  }
}
