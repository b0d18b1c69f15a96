// A plain stand-in for the User Messaging Platform's ConsentInformation (not the real library,
// which asks Google's servers): consent is required here, and the status, kept in the app's
// shared preferences, stays until reset. An update needs a network connection.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {
  private static final String STATUS = "consent_status";
  private final SharedPreferences preferences;
  private final Context context;

  ConsentInformation(Context context) {
    this.context = context;
    preferences = context.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE);
  }

  public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
      OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
    new Handler(Looper.getMainLooper()).post(() -> {
      if (context.getSystemService(ConnectivityManager.class).getActiveNetwork() == null) {
        onFailure.onConsentInfoUpdateFailure(new FormError(FormError.ErrorCode.INTERNET_ERROR, "No network connection"));
        return;
      }
      if (getConsentStatus() == ConsentStatus.UNKNOWN) preferences.edit().putInt(STATUS, ConsentStatus.REQUIRED).apply();
      onSuccess.onConsentInfoUpdateSuccess();
    });
  }

  public int getConsentStatus() { return preferences.getInt(STATUS, ConsentStatus.UNKNOWN); }

  /** The form's answer obtains consent either way; the answer is kept with the status. */
  void obtain(boolean personalisedAds) {
    preferences.edit().putInt(STATUS, ConsentStatus.OBTAINED).putBoolean("personalised_ads", personalisedAds).apply();
  }

  public boolean canRequestAds() {
    int status = getConsentStatus();
    return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
  }

  public boolean isConsentFormAvailable() { return getConsentStatus() != ConsentStatus.UNKNOWN; }

  /** Forgets the status, so that the next update asks for consent again. */
  public void reset() { preferences.edit().clear().apply(); }

  public static final class ConsentStatus {
    public static final int UNKNOWN = 0;
    public static final int NOT_REQUIRED = 1;
    public static final int REQUIRED = 2;
    public static final int OBTAINED = 3;
  }

  public interface OnConsentInfoUpdateSuccessListener {
    void onConsentInfoUpdateSuccess();
  }

  public interface OnConsentInfoUpdateFailureListener {
    void onConsentInfoUpdateFailure(FormError formError);
  }
}
