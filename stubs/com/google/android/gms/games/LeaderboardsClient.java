// A plain stand-in for Play Games' LeaderboardsClient (not the real SDK): the best score per
// leaderboard id is kept in memory and the leaderboard screens' intents carry it.
package com.google.android.gms.games;

import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;

public class LeaderboardsClient {
  private static final HashMap<String, Long> best = new HashMap<>();

  LeaderboardsClient() {}

  public void submitScore(String id, long score) {
    best.merge(id, score, Math::max);
    System.out.println("[PlayGames] submitScore " + id + " " + score);
  }

  public Task<Intent> getLeaderboardIntent(String id) {
    Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboard", id);
    if (best.containsKey(id)) intent.putExtra("score", (long) best.get(id));
    return Tasks.forResult(intent);
  }

  public Task<Intent> getAllLeaderboardsIntent() {
    return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS").putExtra("scores", new HashMap<>(best)));
  }
}
