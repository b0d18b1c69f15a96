// A plain stand-in for Google sign-in's GoogleSignInAccount (not the real SDK).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
  final String email;

  GoogleSignInAccount(String email) { this.email = email; }
}
