// A plain stand-in for Play Games' Games (not the real SDK): hands out the clients for an account.
package com.google.android.gms.games;

import android.app.Activity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Each method ignores the activity and account here, whereas Play Games binds every client to
 * them.
 */
public final class Games {
  public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) { return new GamesClient(); }

  public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) { return new AchievementsClient(); }

  public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) { return new LeaderboardsClient(); }

  public static EventsClient getEventsClient(Activity activity, GoogleSignInAccount account) { return new EventsClient(); }

  public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) { return new PlayersClient(); }

  public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account) { return new SnapshotsClient(); }
}
