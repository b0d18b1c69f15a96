// A plain stand-in for the FairBid ad SDK's UserInfo (not the real SDK): it keeps the consent
// flags it is given, so they can be read back.
package com.fyber.fairbid.user;

import android.content.Context;

public final class UserInfo {
  private static Boolean gdprConsent;
  private static Boolean lgpdConsent;

  public static void setGdprConsent(boolean consent, Context context) {
    gdprConsent = consent;
    System.out.println("[FairBid] GDPR consent " + consent);
  }

  public static void setLgpdConsent(boolean consent, Context context) {
    lgpdConsent = consent;
    System.out.println("[FairBid] LGPD consent " + consent);
  }

  /** null until it is set. */
  public static Boolean getGdprConsent() { return gdprConsent; }

  public static Boolean getLgpdConsent() { return lgpdConsent; }
}
