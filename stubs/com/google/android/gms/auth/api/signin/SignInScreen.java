// A plain stand-in for Google's sign-in screen (not part of the real SDK): a hook for the host and
// tests that answers the sign-in intents an activity started for a result, as the user would.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

public final class SignInScreen {
  /** When true the user backs out of the screen. */
  public static boolean cancels;
  private static final String ACCOUNT = "player@example.com";
  private static final int SIGN_IN_CANCELLED = 12501;

  public static void answer(Activity activity) {
    ShadowActivity shadow = Shadows.shadowOf(activity);
    ShadowActivity.IntentForResult started;
    while ((started = shadow.getNextStartedActivityForResult()) != null) {
      if (!GoogleSignInClient.ACTION_SIGN_IN.equals(started.intent.getAction())) continue;
      Intent data = new Intent();
      if (cancels) {
        System.out.println("[SignIn] cancelled");
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, data.putExtra(GoogleSignIn.STATUS, SIGN_IN_CANCELLED));
      } else {
        GoogleSignIn.prefs(activity).edit().putString(GoogleSignIn.EMAIL, ACCOUNT).apply();
        System.out.println("[SignIn] signed in " + ACCOUNT);
        shadow.receiveResult(started.intent, Activity.RESULT_OK, data.putExtra(GoogleSignIn.EMAIL, ACCOUNT));
      }
    }
  }
}
