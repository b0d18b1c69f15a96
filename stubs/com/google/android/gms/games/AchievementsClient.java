// A plain stand-in for Play Games' AchievementsClient (not the real SDK): unlocked ids are kept in
// memory and the achievements screen's intent lists them.
package com.google.android.gms.games;

import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;

public class AchievementsClient {
  private static final ArrayList<String> unlocked = new ArrayList<>();

  AchievementsClient() {}

  public void unlock(String id) {
    if (!unlocked.contains(id)) unlocked.add(id);
    System.out.println("[PlayGames] unlock " + id);
  }

  public Task<Intent> getAchievementsIntent() {
    return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
        .putStringArrayListExtra("unlocked", new ArrayList<>(unlocked)));
  }
}
