// A plain stand-in for Google sign-in's GoogleSignInClient (not the real SDK).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * silentSignIn only returns the stored account or fails with SIGN_IN_REQUIRED, unlike Google's
 * client, which can also sign in silently.
 */
public class GoogleSignInClient {
  static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
  private final Context context;
  private final GoogleSignInOptions options;

  GoogleSignInClient(Context context, GoogleSignInOptions options) {
    this.context = context;
    this.options = options;
  }

  public Intent getSignInIntent() {
    StringBuilder scopes = new StringBuilder();
    for (Scope s : options.scopes) scopes.append(scopes.length() > 0 ? " " : "").append(s.getScopeUri());
    return new Intent(ACTION_SIGN_IN).putExtra("scopes", scopes.toString());
  }

  public Task<GoogleSignInAccount> silentSignIn() {
    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
    if (account != null) return Tasks.forResult(account);
    return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
  }

  public Task<Void> signOut() {
    GoogleSignIn.prefs(context).edit().remove(GoogleSignIn.EMAIL).apply();
    System.out.println("[SignIn] signed out");
    return Tasks.forResult(null);
  }
}
