// A plain stand-in for Play Games' SnapshotsClient (not the real SDK): saved games are kept in a
// static in-memory store keyed by name. There is one writer, so no conflicts arise and the
// resolution policy is not used.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.IOException;
import java.util.HashMap;

/**
 * commitAndClose writes fields that the change leaves unset as 0 or null, whereas Play Games keeps
 * their earlier values.
 */
public class SnapshotsClient {
  public static final int RESOLUTION_POLICY_LONGEST_PLAYTIME = 1;
  public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
  public static final int RESOLUTION_POLICY_HIGHEST_PROGRESS = 4;

  private record Kept(SnapshotMetadata meta, byte[] bytes) {}

  private static final HashMap<String, Kept> store = new HashMap<>();

  SnapshotsClient() {}

  public static class DataOrConflict<T> {
    private final T data;

    DataOrConflict(T data) { this.data = data; }

    public T getData() { return data; }
  }

  public Task<DataOrConflict<Snapshot>> open(String name, boolean create, int policy) {
    Kept kept = store.get(name);
    if (kept == null && !create)
      return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "No snapshot " + name)));
    if (kept == null) store.put(name, kept = new Kept(new SnapshotMetadata(name, 0, 0, ""), new byte[0]));
    return Tasks.forResult(new DataOrConflict<>(new Snapshot(kept.meta, kept.bytes)));
  }

  public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
    SnapshotMetadata meta = new SnapshotMetadata(snapshot.getMetadata().name,
        change.progressValue, change.playedTimeMillis, change.description);
    try {
      store.put(meta.name, new Kept(meta, snapshot.getSnapshotContents().readFully()));
    } catch (IOException e) {
      return Tasks.forException(e);
    }
    System.out.println("[PlayGames] commit " + meta.name + " progress=" + meta.progressValue + " played=" + meta.playedTimeMillis);
    return Tasks.forResult(meta);
  }

  // Snapshots are not held open here, so there is nothing to close.
  public Task<Void> discardAndClose(Snapshot snapshot) { return Tasks.forResult(null); }

  public Task<String> delete(SnapshotMetadata meta) {
    if (store.remove(meta.name) == null)
      return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "No snapshot " + meta.name)));
    System.out.println("[PlayGames] delete " + meta.name);
    return Tasks.forResult(meta.name);
  }
}
