// A plain stand-in for Play Billing's ProductDetails (not the real library): one in-app product of
// the stand-in's catalogue, with its one-time purchase offer.
package com.android.billingclient.api;

public final class ProductDetails {
  private final String id;
  private final String title;
  private final OneTimePurchaseOfferDetails offer;

  public static final class OneTimePurchaseOfferDetails {
    private final String price;

    OneTimePurchaseOfferDetails(String price) { this.price = price; }

    public String getFormattedPrice() { return price; }
  }

  ProductDetails(String id, String title, String price) {
    this.id = id;
    this.title = title;
    offer = new OneTimePurchaseOfferDetails(price);
  }

  public String getProductId() { return id; }
  public String getTitle() { return title; }
  public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return offer; }
}
