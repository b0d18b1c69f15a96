// A plain stand-in for Play Games' SnapshotMetadata (not the real SDK).
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
  public final String name;
  public final long progressValue;
  public final long playedTimeMillis;
  public final String description;

  public SnapshotMetadata(String name, long progressValue, long playedTimeMillis, String description) {
    this.name = name;
    this.progressValue = progressValue;
    this.playedTimeMillis = playedTimeMillis;
    this.description = description;
  }
}
