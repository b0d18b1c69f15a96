// A plain stand-in for Play Games' Snapshot (not the real SDK).
package com.google.android.gms.games.snapshot;

public class Snapshot {
  private final SnapshotMetadata metadata;
  private final SnapshotContents contents;

  public Snapshot(SnapshotMetadata metadata, byte[] bytes) {
    this.metadata = metadata;
    this.contents = new SnapshotContents(bytes);
  }

  public SnapshotContents getSnapshotContents() { return contents; }

  public SnapshotMetadata getMetadata() { return metadata; }
}
