// A plain stand-in for Google sign-in's GoogleSignInOptions (not the real SDK).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Only scopes are held; unlike the SDK's builder, this one cannot request email, profile or an ID
 * token.
 */
public class GoogleSignInOptions {
  public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
      new GoogleSignInOptions(List.of(new Scope("https://www.googleapis.com/auth/games_lite")));
  final List<Scope> scopes;

  private GoogleSignInOptions(List<Scope> scopes) { this.scopes = scopes; }

  public static class Builder {
    private final List<Scope> scopes;

    public Builder(GoogleSignInOptions base) { scopes = new ArrayList<>(base.scopes); }

    public Builder requestScopes(Scope... more) {
      scopes.addAll(Arrays.asList(more));
      return this;
    }

    public GoogleSignInOptions build() { return new GoogleSignInOptions(scopes); }
  }
}
