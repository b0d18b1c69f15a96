// A plain stand-in for Play Billing's AcknowledgePurchaseResponseListener (not the real library).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
  void onAcknowledgePurchaseResponse(BillingResult result);
}
