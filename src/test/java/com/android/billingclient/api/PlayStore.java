package com.android.billingclient.api;

/** Test code only: sets the billing stand-in to paid or unpaid, with nothing owned. */
public final class PlayStore {
  public static void reset(boolean paid) {
    BillingClient.paid = paid;
    BillingClient.owned.clear();
  }
}
