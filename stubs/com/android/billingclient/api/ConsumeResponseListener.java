// A plain stand-in for Play Billing's ConsumeResponseListener (not the real library).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
  void onConsumeResponse(BillingResult result, String purchaseToken);
}
