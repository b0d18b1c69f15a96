// A plain stand-in for Play Billing's BillingResult (not the real library): a response code and a
// debug message.
package com.android.billingclient.api;

public final class BillingResult {
  private final int code;
  private final String message;

  private BillingResult(int code, String message) {
    this.code = code;
    this.message = message;
  }

  static BillingResult of(int code, String message) { return new BillingResult(code, message); }

  public int getResponseCode() { return code; }
  public String getDebugMessage() { return message; }
}
