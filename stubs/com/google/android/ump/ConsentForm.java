// A plain stand-in for the User Messaging Platform's ConsentForm (not the real library): the form
// is the plain dialog that UserMessagingPlatform shows.
package com.google.android.ump;

public interface ConsentForm {
  interface OnConsentFormDismissedListener {
    void onConsentFormDismissed(FormError formError);
  }
}
