// A plain stand-in for Google sign-in's GoogleSignIn (not the real SDK): the signed-in account is
// kept in the app's shared preferences.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
  static final String EMAIL = "email";
  static final String STATUS = "status";

  public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
    return new GoogleSignInClient(activity, options);
  }

  public static GoogleSignInAccount getLastSignedInAccount(Context context) {
    String email = prefs(context).getString(EMAIL, null);
    return email == null ? null : new GoogleSignInAccount(email);
  }

  public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
    // Only an email extra counts as success here, while the real call reads the sign-in result
    // that Google Play services put in the intent.
    String email = data == null ? null : data.getStringExtra(EMAIL);
    if (email != null) return Tasks.forResult(new GoogleSignInAccount(email));
    int status = data == null ? CommonStatusCodes.INTERNAL_ERROR : data.getIntExtra(STATUS, CommonStatusCodes.INTERNAL_ERROR);
    return Tasks.forException(new ApiException(new Status(status)));
  }

  static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
  }
}
