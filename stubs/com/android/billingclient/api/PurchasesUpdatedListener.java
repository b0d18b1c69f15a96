// A plain stand-in for Play Billing's PurchasesUpdatedListener (not the real library).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
  void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
