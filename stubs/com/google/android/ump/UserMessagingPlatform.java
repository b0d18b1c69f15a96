// A plain stand-in for the User Messaging Platform (not the real library): the consent form is a
// plain dialog, and either answer in it obtains consent, as the real form's choice does.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
  private UserMessagingPlatform() {}

  public static ConsentInformation getConsentInformation(Context context) {
    return new ConsentInformation(context.getApplicationContext());
  }

  public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
    ConsentInformation information = getConsentInformation(activity);
    if (information.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
      new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
      return;
    }
    System.out.println("[UMP] consent form shown");
    new AlertDialog.Builder(activity)
        .setTitle("Your privacy")
        .setMessage("May this app and its ad partners use your data to show personalised ads?")
        .setCancelable(false)
        .setPositiveButton("Consent", (dialog, which) -> choose(information, true, listener))
        .setNegativeButton("Do not consent", (dialog, which) -> choose(information, false, listener))
        .show();
  }

  private static void choose(ConsentInformation information, boolean personalised,
      ConsentForm.OnConsentFormDismissedListener listener) {
    System.out.println("[UMP] consent " + (personalised ? "given" : "refused"));
    information.obtain(personalised);
    listener.onConsentFormDismissed(null);
  }
}
