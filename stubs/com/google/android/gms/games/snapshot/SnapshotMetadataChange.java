// A plain stand-in for Play Games' SnapshotMetadataChange (not the real SDK).
package com.google.android.gms.games.snapshot;

/**
 * Unset values stay 0 or null here, while Play Games treats an unset field as unchanged.
 */
public class SnapshotMetadataChange {
  public final long progressValue;
  public final long playedTimeMillis;
  public final String description;

  private SnapshotMetadataChange(Builder b) {
    progressValue = b.progressValue;
    playedTimeMillis = b.playedTimeMillis;
    description = b.description;
  }

  public static class Builder {
    private long progressValue;
    private long playedTimeMillis;
    private String description;

    public Builder setProgressValue(long value) {
      progressValue = value;
      return this;
    }

    public Builder setPlayedTimeMillis(long millis) {
      playedTimeMillis = millis;
      return this;
    }

    public Builder setDescription(String text) {
      description = text;
      return this;
    }

    public SnapshotMetadataChange build() { return new SnapshotMetadataChange(this); }
  }
}
