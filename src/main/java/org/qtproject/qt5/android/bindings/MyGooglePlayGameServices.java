/*
 * Bridges the Qt side of the game to Google Play Games Services through static methods:
 * interactive and silent sign-in, sign-out, leaderboards, achievements and snapshot-based cloud
 * saves. Each sign-in path ends in onConnected or onDisconnected. Both post to the UI thread,
 * where they build or clear the shared static API clients and set the isLoggedToGS app property.
 * Leaderboard and achievement calls build their clients from the last signed-in account. pushSave,
 * fetchSave and deleteSave use the shared mSnapshotsClient, so they depend on onConnected having
 * run. Save outcomes return to native code through setPushSaveReady and setFetchSaveReady, posted
 * on the UI thread.
 */
package org.qtproject.qt5.android.bindings;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.renvivia.tripeakssolitairemobile.R;

import java.io.IOException;
import java.util.Calendar;

public class MyGooglePlayGameServices
{
	// guard for initialization
	public static MyGooglePlayGameServices m_instance = null;

    // Client used to sign in with Google APIs
    public static GoogleSignInClient mGoogleSignInClient;

    // Clients used to access the APIs
    public static SnapshotsClient mSnapshotsClient;
    /**
     * These clients and mSnapshotsClient above are assigned together on the UI thread in
     * onConnected and set back to null together in onDisconnected; within this class, only
     * mSnapshotsClient is read, by the save methods.
     */
    public static AchievementsClient mAchievementsClient;
    public static LeaderboardsClient mLeaderboardsClient;
    public static EventsClient mEventsClient;
    public static PlayersClient mPlayersClient;

    /**
     * When true, the next onConnected fetches the snapshot named by fetchKeyAtConnect and then
     * resets this flag to false, so one setting triggers one fetch.
     */
    public static boolean doFetchSaveAtConnect = false;
    public static String fetchKeyAtConnect = "globalJSON";

    // Request code (can be anything as long as < 65535)
    private static final int RC_SIGN_IN = 9001;
    /**
     * onActivityResult acts only on RC_SIGN_IN, so results coming back under this code
     * (achievements screen) or RC_LEADERBOARD_UI are ignored.
     */
    private static final int RC_UNUSED = 5001;
    private static final int RC_LEADERBOARD_UI = 9004;

    /**
     * When true, sign-in also requests the Drive app-folder scope and the three save methods do
     * their work; when false, pushSave, fetchSave and deleteSave return at once without any native
     * callback.
     */
    public static boolean doCloudSave = true;

    /**
     * Creates the guard instance the first time it is called; later calls do nothing.
     */
    public static void initGooglePlayGameServices()
    {
        if (m_instance == null)
            m_instance = new MyGooglePlayGameServices();
    }

    /**
     * Starts interactive sign-in and returns before it finishes: a fresh client is built, then its
     * sign-in screen is launched under RC_SIGN_IN, and onActivityResult later turns the outcome
     * into onConnected or onDisconnected.
     */
    public static void logIn()
    {
        Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "logIn(): connecting");

        if (m_instance == null)
            initGooglePlayGameServices();

        // The client options are built the same way as in signInSilently, so both sign-in paths
        // ask for the same scopes.
        if (doCloudSave)
        {
            mGoogleSignInClient = GoogleSignIn.getClient(MyQtActivity.m_instance,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                            .requestScopes(Drive.SCOPE_APPFOLDER)
                            .build());
        }
        else {
                mGoogleSignInClient = GoogleSignIn.getClient(MyQtActivity.m_instance,
                        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        }

        // ask User to log in to specific account if there are any else just request to sign in
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                // The request code tags the result so that onActivityResult recognises it as the
                // sign-in outcome.
                MyQtActivity.m_instance.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
    }

    /**
     * Signs the current client out; once sign-out completes, whether it succeeded or not,
     * onDisconnected clears the clients and the logged-in property.
     */
    public static void logOut()
    {
        Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "logOut()");

        // With no cached account, the property is cleared at once, and sign-out is still attempted
        // below.
        if (!isLoggedIn())
        {
            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                public void run() {
                    MyQtActivity.setAppProperty_Bool("isLoggedToGS", false); // signal to update icon(s)
                    Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "isLoggedIn() called, " +
                            "but was not signed in! Setting isLoggedToGS " + "to FALSE.");
                }
            });
        }

        // An exception thrown while starting sign-out is only logged, and in that case
        // onDisconnected does not run.
        try
        {
            mGoogleSignInClient.signOut().addOnCompleteListener(MyQtActivity.m_instance,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task)
                    {
                        boolean successful = task.isSuccessful();
                        Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "signOut(): " + (successful ? "success" : "failed"));
                        onDisconnected();
                    }
            });
        }
        catch (Exception passException)
        {
            Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", " FAILURE to logOut");
        }
    };

    /**
     * Reports only whether an account is cached on the device. It does not check granted scopes or
     * whether onConnected has run, so mSnapshotsClient can still be null while this returns true.
     */
    public static boolean isLoggedIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance);
        return (account != null);
    }

    /**
     * Same client setup as logIn but with no UI: success hands the account to onConnected and
     * failure goes to onDisconnected.
     */
    public static void signInSilently() {
        Log.d("TriPeaks Solitaire Mobile: Android", "MyGooglePlayGameServices - signInSilently()");
        if (m_instance == null)
            initGooglePlayGameServices();

        if (doCloudSave) {
                mGoogleSignInClient = GoogleSignIn.getClient(MyQtActivity.m_instance, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Drive.SCOPE_APPFOLDER).build());
        }
             else {
                mGoogleSignInClient = GoogleSignIn.getClient(MyQtActivity.m_instance, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
                }


        // Passing the activity ties the listener to the activity's lifecycle rather than leaving
        // it registered indefinitely.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(MyQtActivity.m_instance,new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        Log.d("TriPeaks Solitaire Mobile: Android", "MyGooglePlayGameServices - signInSilently(): success");
                        onConnected(task.getResult());
                    } else {
                        Log.d("TriPeaks Solitaire Mobile: Android", "MyGooglePlayGameServices - signInSilently(): failure", task.getException());
                        onDisconnected();
                    }
            }
        });
    }

    /**
     * Only logs; the clients, the cached account and the isLoggedToGS property are left unchanged.
     */
    public static void onStop()
    {
        Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "onStop(): disconnecting");
    };

    /**
     * getResult(ApiException.class) rethrows a failed sign-in as ApiException. That path clears
     * state through onDisconnected and then shows the failure message in an OK dialog on the UI
     * thread.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
       if (requestCode == RC_SIGN_IN)
	   {
           Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

            try
            {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            }
            catch (ApiException apiException)
            {
                onDisconnected();
                // log failure
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                   public void run() {
                               String message = apiException.getMessage();
                               // Messages that are null, empty or shorter than 10 characters give
                               // way to the localized generic sign-in error; a 7-character message
                               // is replaced, while a 40-character one is shown as is.
                               if (message == null || message.isEmpty() || message.length() < 10)
                                   message = MyQtActivity.m_instance.getString(R.string.signin_other_error);

                               MyQtActivity.setShowOkDialogFor("TriPeaks Solitaire Mobile",
                                       message,
                                       MyQtActivity.m_instance.getResources().getString(android.R.string.ok));
                   }});
            }
	   }
    };

    /**
     * The submit task's result is not observed, and with no cached account nothing happens at all.
     */
    public static void submitScore(String leaderboardId, int score)
    {
        if (isLoggedIn()) {
            Games.getLeaderboardsClient(MyQtActivity.m_instance,
                    GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance))
                    .submitScore(leaderboardId, score);
        }
    }

    /**
     * Like submitScore: the client comes from the cached account, the id is passed as given, and
     * the unlock result is ignored.
     */
    public static void unLockAchivement(String id)
    {
        if (isLoggedIn()) {
            Games.getAchievementsClient(MyQtActivity.m_instance,
                    GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance))
                    .unlock(id);
        }
    }

    /**
     * Same pattern as submitScore: the client is built from the cached account, so this does not
     * wait for onConnected. When no account is cached, an error dialog is shown instead.
     */
    public static void showAchievements()
    {
                    if (isLoggedIn())
                    {
                        Games.getAchievementsClient(MyQtActivity.m_instance,
                                GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance))
                                .getAchievementsIntent()
                                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                    @Override
                                    public void onSuccess(Intent intent)
                                    {
                                        MyQtActivity.m_instance.startActivityForResult(intent, RC_UNUSED);
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        // A failed intent request shows a dialog from
                                        // handleException carrying the achievements message and
                                        // the API status code.
                                        handleException(e, MyQtActivity.m_instance.getString(R.string.achievements_exception));
                                    }
                                });
                    } else {
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                            public void run() {
                                MyQtActivity.setShowOkDialogFor("TriPeaks Solitaire Mobile",
                                        MyQtActivity.m_instance.getResources().getString(R.string.achievements_exception),
                                        MyQtActivity.m_instance.getResources().getString(R.string.ok));
                            }});
                    }
    }

    /**
     * Opens one leaderboard for a non-empty id, or the list of all leaderboards for an empty id; a
     * null id throws inside the try and is only logged. With no cached account, an error dialog is
     * shown instead.
     */
    public static void showLeaderboard(String leaderboardId)
    {
        if (isLoggedIn()) {
            try {
            if (leaderboardId.length() > 0) {
                Games.getLeaderboardsClient(MyQtActivity.m_instance,
                        GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance))
                        .getLeaderboardIntent(leaderboardId)
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                try {
                                    // An error starting the returned screen is only logged; no
                                    // dialog appears.
                                    MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
                                } catch (Exception e) {
                                    Log.d("TriPeaks Solitaire Mobile: Android", "MyGooglePlayGameServices - FAILURE to showLeaderboard - onSuccess()");
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                handleException(e, MyQtActivity.m_instance.getString(R.string.leaderboards_exception));
                            }
                        });
            } else {
                // Leaderboards all
                Games.getLeaderboardsClient(MyQtActivity.m_instance,
                        GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance))
                        .getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                try {
                                    MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
                                } catch (Exception e) {
                                    Log.d("TriPeaks Solitaire Mobile: Android", "MyGooglePlayGameServices - FAILURE to showLeaderboard - onSuccess()");
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                handleException(e, MyQtActivity.m_instance.getString(R.string.leaderboards_exception));
                            }
                        });
            }
            }
            catch(Exception e)
            {
                // Catches errors thrown synchronously while building the client or the request;
                // failures of the returned tasks go to the failure listeners above instead.
                Log.d("TriPeaks Solitaire Mobile: Android", "MyGooglePlayGameServices - MAJOR FAILURE to showLeaderboard");
            }

        } else {
            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                public void run() {
                    MyQtActivity.setShowOkDialogFor("TriPeaks Solitaire Mobile",
                            MyQtActivity.m_instance.getResources().getString(R.string.leaderboards_exception),
                            MyQtActivity.m_instance.getResources().getString(R.string.ok));
                }});
        }
    }


    /**
     * Shows an OK dialog on the UI thread whose text is the status_exception_error format resource
     * filled with details, the status code and the exception. The status stays 0 when e is not an
     * ApiException, so a 0 in the dialog means no API status was available.
     */
    private static void handleException(final Exception e, final String details)
    {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
               int status = 0;
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    status = apiException.getStatusCode();
                }

                MyQtActivity.setShowOkDialogFor("TriPeaks Solitaire Mobile",
                        MyQtActivity.m_instance.getString(R.string.status_exception_error,
                                 details, status, e),
                        MyQtActivity.m_instance.getResources().getString(R.string.ok));
            }});
    }

    /**
     * Runs on the UI thread in a fixed order: popup view, then all five clients for the new
     * account, then the optional fetch, then isLoggedToGS. The clients come before fetchSave so
     * that it finds mSnapshotsClient set, and the property comes last so the UI sees a connected
     * state only once the clients exist.
     */
    private static void onConnected(final GoogleSignInAccount googleSignInAccount)
    {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "onConnected(): connected to Google APIs");

                // show popups over the activity's root view
                Games.getGamesClient(MyQtActivity.m_instance, googleSignInAccount)
                        .setViewForPopups(MyQtActivity.m_instance.getWindow().getDecorView().getRootView());

                        // Each client is bound to the account just signed in, replacing any client
                        // from an earlier connection.
                        mAchievementsClient = Games.getAchievementsClient(MyQtActivity.m_instance, googleSignInAccount);
                        mLeaderboardsClient = Games.getLeaderboardsClient(MyQtActivity.m_instance, googleSignInAccount);
                        mEventsClient = Games.getEventsClient(MyQtActivity.m_instance, googleSignInAccount);
                        mPlayersClient = Games.getPlayersClient(MyQtActivity.m_instance, googleSignInAccount);
                        mSnapshotsClient = Games.getSnapshotsClient(MyQtActivity.m_instance, googleSignInAccount);

                // fetchSave only starts its asynchronous work here, so the flag is cleared before
                // the fetched result reaches native code.
                if (doFetchSaveAtConnect) {
                    fetchSave(fetchKeyAtConnect);
                    doFetchSaveAtConnect=false;
                }

                MyQtActivity.setAppProperty_Bool("isLoggedToGS", true); // signal to update icon(s)
            }});
    };

    /**
     * Posted to the UI thread like onConnected, so the two take effect in the order they were
     * posted. Once the clients are null, a later pushSave starts a new logIn instead of saving.
     */
    private static void onDisconnected()
    {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "onDisconnected()");

                MyQtActivity.setAppProperty_Bool("isLoggedToGS", false); // signal to update icon(s)

                mAchievementsClient = null;
                mLeaderboardsClient = null;
                mEventsClient = null;
                mPlayersClient = null;
                mSnapshotsClient = null;
            }});
    };

    // Saving game to cloud storage
    public static void pushSave(final String key, final String value, final long progressValue, final long playedTimeMillis)
    {
        // Opens the snapshot named key (creating it if missing), writes the value's bytes, sets
        // progress, play time and a timestamped description, then commits. The outcome reaches
        // native code as setPushSaveReady(key, true or false) on the UI thread.
        if (doCloudSave==false) return;

        if (mSnapshotsClient == null)
        {
            // sign-in is asynchronous, the client is not available yet
            logIn();
            // Returning here drops this save without calling setPushSaveReady; the value is not
            // kept for after sign-in.
            return;
        }

        // A resolution policy other than manual has conflicts resolved automatically in favour of
        // the most recently modified version, which is why getData() is read without checking for
        // a conflict.
        mSnapshotsClient.open(key, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnCompleteListener( new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>()
                {
                    @Override
                    public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                    {
                        if (task.isSuccessful())
                        {
                            SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                            Snapshot snap = result.getData();
                            // getBytes() encodes with the default charset, which on Android is
                            // UTF-8; fetchSave decodes with the same default, so the text
                            // round-trips.
                            snap.getSnapshotContents().writeBytes(value.getBytes());

                            // The description records the current local time in Date.toString()
                            // form.
                            SnapshotMetadataChange metaChange = new SnapshotMetadataChange.Builder()
                                    .setProgressValue(progressValue)
                                    .setPlayedTimeMillis(playedTimeMillis)
                                    .setDescription("Modified data at: " + Calendar.getInstance().getTime())
                                    .build();

                            // If onDisconnected cleared the client while open was running, the
                            // snapshot is not committed and the save is reported as failed.
                            if (mSnapshotsClient != null)
                            mSnapshotsClient.commitAndClose(snap, metaChange)
                            .addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                @Override
                                public void onComplete(Task<SnapshotMetadata> task)
                                {
                                    if (task.isSuccessful())
                                    {
                                        Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "pushSave-Completed_SUCCESS()");

                                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                            public void run() {
                                                setPushSaveReady(key, true);
                                            }});
                                    }
                                    else
                                    {
                                        Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()");

                                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                            public void run() {
                                                setPushSaveReady(key, false);
                                            }});
                                    }
                                }
                            });
                            else
                            {
                                Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()");

                                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                    public void run() {
                                        setPushSaveReady(key,false);
                                    }});
                            }
                        }
                        else
                        {
                            // A failed open reports the save as failed.
                            // error occurred
                            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                public void run() {
                                    setPushSaveReady(key,false);
                                }});
                        }
                    }
                });
    }

    // Loading saved game from cloud storage
    public static void fetchSave(final String key)
    {
        // Reads the snapshot named key, creating it if missing, with conflicts resolved toward the
        // highest progress value, and passes the text to native code through setFetchSaveReady on
        // the UI thread. Before it is called, mSnapshotsClient has to be set, that is, onConnected
        // must have run.
        if (doCloudSave==false) return;

        mSnapshotsClient.open(key, true, SnapshotsClient.RESOLUTION_POLICY_HIGHEST_PROGRESS)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed open reports an empty string for the key, from this failure
                        // listener.
                        Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "Error while opening " + "{ Snapshot: " + key + ", error: " + e+ " }");

                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                            public void run() {
                                // A failed open reports an empty string for the key.
                                setFetchSaveReady(key,"");
                            }});
                    }
                })
                .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                    @Override
                    public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                        // On a failed open, getResult() rethrows here, so this continuation fails
                        // as well.
                        Snapshot snapshot = task.getResult().getData();
                        byte[] data = null;
                        try {
                            data = snapshot.getSnapshotContents().readFully();
                        } catch (IOException e) {
                            // A read error reports an empty string right away; data stays null and
                            // is still returned after the snapshot is closed.
                            Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices","Error while reading Snapshot.", e);

                            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                public void run() {
                                    setFetchSaveReady(key,"");
                                }});

                            Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()");
                        }

                            // Only read, so the snapshot is discarded to close it.
                            if (mSnapshotsClient != null)
                                mSnapshotsClient.discardAndClose(snapshot);
                            return data;
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<byte[]>() {
                    @Override
                    public void onComplete(Task<byte[]> task) {
                        try
                        {
                            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                public void run() {
                                    setFetchSaveReady(key,new String(task.getResult()));
                                }});

                            Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "fetchSave-Completed_SUCCESS()");
                        }
                        catch(Exception e)
                        {
                            Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()", e);
                        }
                    }
                });
    }

    public static void deleteSave(final String key)
    {
        // Opens the snapshot named key (creating it if missing) only to obtain its metadata, then
        // deletes it through that metadata. Results are only logged and nothing is reported to
        // native code; like fetchSave, it needs mSnapshotsClient to be set.
        if (doCloudSave==false) return;

        mSnapshotsClient.open(key, true, SnapshotsClient.RESOLUTION_POLICY_LONGEST_PLAYTIME)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e)
                    {
                        Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "Error while opening for deletion " + "{ Snapshot: " + key + ", error: " + e+ " }");
                    }
                })
                .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<String>>() {

                    @Override
                    public Task<String> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {

                        // On a failed open, getResult() rethrows here and no delete is attempted.
                        Snapshot snapshot = task.getResult().getData();
                        SnapshotMetadata metadata = snapshot.getMetadata();
                        try {

                            // The continuation's result is the delete task itself rather than its
                            // outcome; the outcome shows only in the log line below.
                            return mSnapshotsClient.delete(metadata)
                                    .addOnCompleteListener(new OnCompleteListener<String>() {
                                        @Override
                                        public void onComplete(Task<String> task) {
                                            // Logs the value returned by the delete task, or its failure.
                                            Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "deleteSave " + key + " " + (task.isSuccessful() ? task.getResult() : task.getException()) + " - Done");
                                        }
                                    });
                        } catch (Exception e)
                        {
                            Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices","Error while reading Snapshot for deletion.", e);
                            return null;
                        }
                    }
                });
    }

    /**
     * Implemented in native code and called on the UI thread; result is true only when
     * commitAndClose succeeded.
     */
    public static native void setPushSaveReady(String key, boolean result);

    /**
     * Implemented in native code. result is the decoded snapshot text, or an empty string after a
     * failed open or read.
     */
    public static native void setFetchSaveReady(String key, String result);

}
