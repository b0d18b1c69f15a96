/*
 * Robolectric tests of the Google calls Qt makes: the review dialog, Firebase events and user
 * properties, remote config, Play Games sign-in, achievements, leaderboards and saved games.
 * Results are read from QtNative.calls, from the events FirebaseAnalytics records and from the
 * activities started. SignInScreen.answer completes a pending sign-in screen, and
 * SignInScreen.cancels makes it cancel instead. start resets these and the static Play Games
 * clients so each test begins signed out.
 */
package org.qtproject.qt5.android.bindings;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.SignInScreen;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.QtNative;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Google jobs: review, analytics, remote config, Play Games sign-in, scores and cloud save. */
@RunWith(RobolectricTestRunner.class)
public class GoogleTest {
  private static final String SIGNED_OUT = "setAppProperty_Bool isLoggedToGS=false";
  private static final String SIGNED_IN = "setAppProperty_Bool isLoggedToGS=true";
  private MyQtActivity activity;

  @Before
  public void start() {
    activity = Robolectric.buildActivity(MyQtActivity.class).setup().get();
    // A new process for Qt's side: no analytics, no Play Games clients.
    MyAnalytics.m_instance = null;
    FirebaseAnalytics.events.clear();
    MyGooglePlayGameServices.m_instance = null;
    MyGooglePlayGameServices.mSnapshotsClient = null;
    MyGooglePlayGameServices.mAchievementsClient = null;
    SignInScreen.cancels = false;
    QtNative.calls.clear();
  }

  private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

  /**
   * Pops the next started activity and gives its action, or null when nothing was started.
   */
  private String nextStarted() {
    Intent intent = shadowOf(activity).getNextStartedActivity();
    return intent == null ? null : intent.getAction();
  }

  /**
   * Starts the sign-in screen, answers it and drops the started activities so later checks see
   * only what follows.
   */
  private void logIn() {
    MyGooglePlayGameServices.logIn();
    SignInScreen.answer(activity);
    idle();
    shadowOf(activity).clearNextStartedActivities();
  }

  @Test
  public void askReviewLaunchesTheRequestedReviewFlow() {
    MyQtActivity.askReview();
    idle();
    AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
    // The review flow shows up as a showing dialog titled Rate this app.
    assertTrue(review.isShowing());
    assertEquals("Rate this app", shadowOf(review).getTitle());
  }

  @Test
  public void eventsReachFirebaseWithTheirParametersOnlyAfterInitAnalytics() {
    MyAnalytics.postScore(5);
    // Before initAnalytics events are dropped and not queued, so the later list starts at score
    // 100.
    assertTrue(FirebaseAnalytics.events.isEmpty());

    MyAnalytics.initAnalytics();
    MyAnalytics.postScore(100);
    // postScoreLevel logs two events, post_score with level and score and then level_up with the
    // level.
    MyAnalytics.postScoreLevel(200, 3);
    MyAnalytics.spendCurrency("hint", 5, "coins");
    MyAnalytics.postEvent("level_won");
    MyAnalytics.setUserData("tier", "gold");
    assertEquals(asList("post_score {score=100}", "post_score {level=3, score=200}", "level_up {level=3}",
        "spend_virtual_currency {item_name=hint, value=5, virtual_currency_name=coins}", "level_won {}"),
        FirebaseAnalytics.events);
    assertEquals("gold", FirebaseAnalytics.userProperties.get("tier"));

    // Resetting clears both the events and the user properties.
    MyAnalytics.resetAnalyticsData();
    assertTrue(FirebaseAnalytics.events.isEmpty());
    assertTrue(FirebaseAnalytics.userProperties.isEmpty());
  }

  @Test
  public void collectionStopsWhenDisabledAndInitAnalyticsTurnsItBackOn() {
    MyAnalytics.initAnalytics();
    // Events posted while collection is disabled are dropped; once it is turned back on, events
    // are kept.
    MyAnalytics.setAnalyticsCollectionEnabled(false);
    MyAnalytics.postEvent("dropped");
    MyAnalytics.setAnalyticsCollectionEnabled(true);
    MyAnalytics.postEvent("kept");
    assertEquals(asList("kept {}"), FirebaseAnalytics.events);

    // disableDataCollection also clears what was logged, and collection stays off after it.
    MyAnalytics.disableDataCollection();
    assertTrue(FirebaseAnalytics.events.isEmpty());
    MyAnalytics.postEvent("dropped");
    assertTrue(FirebaseAnalytics.events.isEmpty());

    // Only a fresh initAnalytics, after dropping the instance, turns collection back on.
    MyAnalytics.m_instance = null;
    MyAnalytics.initAnalytics();
    MyAnalytics.postEvent("kept");
    assertEquals(asList("kept {}"), FirebaseAnalytics.events);
  }

  @Test
  public void remoteConfigIsSentFlattenedAfterInitAnalyticsAndNotWhenTheFetchFails() throws Exception {
    File config = File.createTempFile("remote-config", ".properties");
    config.deleteOnExit();
    Files.writeString(config.toPath(), "b=x\na=1\n");
    // The config is read from the file named by the remoteconfig.file property, with key b written
    // before key a.
    System.setProperty("remoteconfig.file", config.getPath());
    MyAnalytics.fetchRemoteConfig();
    idle();
    // Before initAnalytics nothing is fetched or sent.
    assertTrue(QtNative.calls.isEmpty());

    MyAnalytics.initAnalytics();
    MyAnalytics.fetchRemoteConfig();
    idle();
    // Values come sorted by key and flattened as key;;;value;;; pairs, so b=x and a=1 become
    // a;;;1;;;b;;;x;;;.
    assertEquals(asList("setFetchRemoteConfigReady(a;;;1;;;b;;;x;;;)"), QtNative.calls);

    // A missing file makes the fetch fail and nothing more is sent; the property is cleared so
    // other tests do not read it.
    System.setProperty("remoteconfig.file", config.getPath() + ".missing");
    MyAnalytics.fetchRemoteConfig();
    idle();
    System.clearProperty("remoteconfig.file");
    assertEquals(1, QtNative.calls.size());
  }

  @Test
  public void signInByTheScreenOrSilentlyWithAKeptAccountAndSignOut() {
    // With no kept account, a silent sign-in reports signed out.
    MyGooglePlayGameServices.signInSilently();
    idle();
    assertEquals(asList(SIGNED_OUT), QtNative.calls);

    MyGooglePlayGameServices.logIn();
    // logIn starts the sign-in intent, and answering it signs the user in.
    assertEquals("com.google.android.gms.auth.api.signin.SIGN_IN", shadowOf(activity).peekNextStartedActivity().getAction());
    SignInScreen.answer(activity);
    idle();
    assertTrue(MyGooglePlayGameServices.isLoggedIn());
    assertEquals(SIGNED_IN, QtNative.calls.get(1));

    // Once an account is kept, a silent sign-in reports signed in.
    MyGooglePlayGameServices.signInSilently();
    idle();
    assertEquals(SIGNED_IN, QtNative.calls.get(2));

    MyGooglePlayGameServices.logOut();
    idle();
    assertFalse(MyGooglePlayGameServices.isLoggedIn());
    assertEquals(asList(SIGNED_OUT, SIGNED_IN, SIGNED_IN, SIGNED_OUT), QtNative.calls);
  }

  @Test
  public void aCancelledSignInShowsTheSignInErrorDialog() {
    // A cancelled screen leaves the user signed out and shows the dialog built from the
    // signin_other_error string.
    SignInScreen.cancels = true;
    logIn();
    assertFalse(MyGooglePlayGameServices.isLoggedIn());
    assertEquals(asList(SIGNED_OUT, "setShowOkDialogFor(TriPeaks Solitaire Mobile, "
        + activity.getString(com.renvivia.tripeakssolitairemobile.R.string.signin_other_error) + ", OK)"), QtNative.calls);
  }

  @Test
  public void achievementsAndLeaderboardsOpenWhenSignedInAndShowTheirErrorWhenNot() {
    // Signed out, the unlock shows nothing, and each list opens no activity but sends its own
    // error dialog.
    MyGooglePlayGameServices.unLockAchivement("ach1");
    MyGooglePlayGameServices.showAchievements();
    MyGooglePlayGameServices.showLeaderboard("board1");
    assertNull(nextStarted());
    assertEquals(asList("setShowOkDialogFor(TriPeaks Solitaire Mobile, Achievements not available, OK)",
        "setShowOkDialogFor(TriPeaks Solitaire Mobile, Leaderboards not available, OK)"), QtNative.calls);

    logIn();
    MyGooglePlayGameServices.unLockAchivement("ach1");
    MyGooglePlayGameServices.submitScore("board1", 420);
    MyGooglePlayGameServices.showAchievements();
    idle();
    Intent achievements = shadowOf(activity).getNextStartedActivity();
    // The unlock made while signed in is carried in the achievements intent.
    assertEquals(asList("ach1"), achievements.getStringArrayListExtra("unlocked"));
    MyGooglePlayGameServices.mAchievementsClient = null; // the account is kept, onConnected not yet run
    MyGooglePlayGameServices.showAchievements();
    idle();
    assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", nextStarted());
    MyGooglePlayGameServices.showLeaderboard("board1");
    idle();
    // The board1 screen carries the 420 submitted earlier.
    assertEquals(420L, shadowOf(activity).getNextStartedActivity().getLongExtra("score", 0));
    // An empty id opens the screen of all leaderboards.
    MyGooglePlayGameServices.showLeaderboard("");
    idle();
    assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", nextStarted());
  }

  @Test
  public void aSaveIsPushedFetchedAndDeletedAndAPushWhileSignedOutStartsTheSignIn() {
    // Signed out, pushSave starts the sign-in, and no setPushSaveReady follows it.
    MyGooglePlayGameServices.pushSave("globalJSON", "{\"level\":3}", 10, 5000);
    assertEquals("com.google.android.gms.auth.api.signin.SIGN_IN", shadowOf(activity).peekNextStartedActivity().getAction());
    SignInScreen.answer(activity);
    idle();
    assertFalse(QtNative.calls.stream().anyMatch(c -> c.startsWith("setPushSaveReady")));

    MyGooglePlayGameServices.pushSave("globalJSON", "{\"level\":3}", 10, 5000);
    idle();
    MyGooglePlayGameServices.fetchSave("globalJSON");
    idle();
    // Deleting sends nothing to Qt, even when run twice.
    MyGooglePlayGameServices.deleteSave("globalJSON");
    MyGooglePlayGameServices.deleteSave("globalJSON"); // finds it already deleted
    idle();
    // After the delete, a fetch sends an empty payload and not nothing.
    MyGooglePlayGameServices.fetchSave("globalJSON");
    idle();
    assertEquals(asList(SIGNED_IN, "setPushSaveReady(globalJSON, true)", "setFetchSaveReady(globalJSON, {\"level\":3})",
        "setFetchSaveReady(globalJSON, )"), QtNative.calls);
  }
}
