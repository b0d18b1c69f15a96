// A plain stand-in for Firebase Remote Config's settings (not the real SDK).
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
  final long minimumFetchIntervalInSeconds;

  private FirebaseRemoteConfigSettings(Builder b) { minimumFetchIntervalInSeconds = b.interval; }

  public static final class Builder {
    private long interval = 12 * 3600;

    public Builder setMinimumFetchIntervalInSeconds(long seconds) { interval = seconds; return this; }

    public FirebaseRemoteConfigSettings build() { return new FirebaseRemoteConfigSettings(this); }
  }
}
