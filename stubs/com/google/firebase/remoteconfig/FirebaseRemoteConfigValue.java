// A plain stand-in for Firebase Remote Config's value (not the real SDK).
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigValue {
  private final String value;

  FirebaseRemoteConfigValue(String value) { this.value = value; }

  public String asString() { return value; }
}
