// A plain stand-in for Play Billing's ProductDetailsResponseListener (not the real library).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
  void onProductDetailsResponse(BillingResult result, List<ProductDetails> details);
}
