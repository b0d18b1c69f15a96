// A plain stand-in for Play Billing's QueryProductDetailsParams (not the real library).
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
  final List<Product> products;

  private QueryProductDetailsParams(List<Product> products) { this.products = products; }

  public static Builder newBuilder() { return new Builder(); }

  public static final class Builder {
    private List<Product> products;

    public Builder setProductList(List<Product> list) { products = list; return this; }
    /**
     * build accepts products of mixed types here; Play Billing's build rejects a list mixing
     * in-app and subscription products.
     */
    public QueryProductDetailsParams build() { return new QueryProductDetailsParams(products); }
  }

  public static final class Product {
    final String id;
    final String type;

    private Product(String id, String type) {
      this.id = id;
      this.type = type;
    }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
      private String id;
      private String type;

      public Builder setProductId(String s) { id = s; return this; }
      public Builder setProductType(String s) { type = s; return this; }
      public Product build() { return new Product(id, type); }
    }
  }
}
