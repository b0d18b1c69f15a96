/*
 * Bridges the native side to Play Games Services for sign-in state, achievements, leaderboards and
 * cloud saves stored as snapshots named by key. initGooglePlayGameServices must run first: it
 * creates the shared clients, and its asynchronous authentication check calls onConnected or
 * onDisconnected, which set isLoggedIn and copy it into the app property isLoggedToGS. Achievement
 * and leaderboard calls do their work only while isLoggedIn is true, while the save calls are
 * gated by doCloudSave instead. Save results reach the native side through setFetchSaveReady and
 * setPushSaveReady, each call posted to the activity's UI thread. All state is static and bound to
 * MyQtActivity.m_instance.
 */
package org.qtproject.qt.android.bindings;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.Calendar;

public class MyGooglePlayGameServices
{
    /**
     * Created in initGooglePlayGameServices; onConnected and each save method fetch the snapshots
     * client again and overwrite this field before using it.
     */
    public static GamesSignInClient mGamesSignInClient;
    public static SnapshotsClient mSnapshotsClient;

    private static final int RC_SIGN_IN = 9001;
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;

    private static final int RC_UNUSED = 5001;
    /**
     * Set true only in onConnected and false only in onDisconnected; read through isLoggedIn() to
     * gate achievements and leaderboards.
     */
    public static boolean isLoggedIn = false;
    /**
     * When false, deleteSave, fetchSave and pushSave return at once, so no native save callback
     * fires.
     */
    public static boolean doCloudSave = true;
    /**
     * One-shot flag: the first onConnected fetches fetchKeyAtConnect and clears it, so later
     * connections in the same process do not fetch again.
     */
    public static boolean doFetchSaveAtConnect = true;
    public static String fetchKeyAtConnect = "globalJSON";

    /**
     * Only tested for null: a non-null value tells logIn that initialization already ran, so it
     * calls signIn instead of initializing again.
     */
    public static MyGooglePlayGameServices m_instance;

    /**
     * Native callback; data is the snapshot bytes turned into a String, or an empty string when
     * opening or reading fails.
     */
    public native static void setFetchSaveReady(String name, String data);
    /**
     * Native callback; status is true when the snapshot commit succeeded and false when it failed.
     */
    public native static void setPushSaveReady(String name, boolean status);

    /**
     * Needs MyQtActivity.m_instance, because the SDK and both clients are bound to that activity.
     * The authentication check runs asynchronously, so isLoggedIn stays false until its listener
     * runs. A failed task counts as not authenticated, the same as a successful task that reports
     * false.
     */
    public static void initGooglePlayGameServices()
    {
        if(m_instance == null) {m_instance = new MyGooglePlayGameServices();}
        PlayGamesSdk.initialize(MyQtActivity.m_instance);

        mGamesSignInClient = PlayGames.getGamesSignInClient(MyQtActivity.m_instance);
        mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);

        mGamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
            // The && short-circuits, so getResult is never called on a failed task, where it would
            // throw.
            boolean isAuthenticated =
                    (isAuthenticatedTask.isSuccessful() &&
                            isAuthenticatedTask.getResult().isAuthenticated());

            if (isAuthenticated) {
                Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "isAuthenticated(): success");
                onConnected();
            } else {
                Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "isAuthenticated(): failure", isAuthenticatedTask.getException());
                onDisconnected();
            }
        });
    }
    public static boolean isLoggedIn()
    {
        return isLoggedIn;
    }

    /**
     * The first call only initializes, and the authentication check decides the state. Later calls
     * invoke signIn, and a sign-in that ends authenticated calls onConnected. Any exception thrown
     * at once by signIn is logged and swallowed.
     */
    public static void logIn()
    {
        Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "logIn(): connecting");
        if(m_instance == null) {initGooglePlayGameServices();}
        else
        {
            try
            {
                mGamesSignInClient.signIn().addOnCompleteListener(signInTask -> {
                    if (signInTask.isSuccessful() && signInTask.getResult().isAuthenticated()) {onConnected();}
                });
            }
            catch(Exception e)
            {
                Log.d("TriPeaks Solitaire Mobile: Android", "MyGooglePlayGameServices - MAJOR FAILURE to logIn");
            }
        }
    }

    /**
     * isLoggedIn is set and the fetch is started directly in the callback, but the isLoggedToGS
     * property is posted to the UI thread, so the property can trail the field for a moment.
     */
    private static void onConnected() {
        Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "onConnected(): connected to Google APIs");
        isLoggedIn = true;

        mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);

        // Example: with the defaults, the first connection calls fetchSave("globalJSON"), whose
        // data arrives later through setFetchSaveReady. The flag is cleared as soon as the fetch
        // starts, not when it completes.
        if(doFetchSaveAtConnect) {MyGooglePlayGameServices.fetchSave(fetchKeyAtConnect); doFetchSaveAtConnect = false;}
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {public void run()
        {MyQtActivity.setAppProperty_Bool("isLoggedToGS", true);}});
    }

    /**
     * Unlike onConnected, the write to isLoggedIn also runs inside the posted Runnable, so the
     * field keeps its old value until the UI thread runs it.
     */
    private static void onDisconnected() {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {public void run()
        {
            Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "onDisconnected()");
            isLoggedIn = false;
            MyQtActivity.setAppProperty_Bool("isLoggedToGS", false);
        }});
    }

    /**
     * Only logs; no client is released or signed out here.
     */
    public static void onStop()
    {
        Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "onStop(): disconnecting");
    }

    /**
     * Formats details, the status code and the exception into an error text, then shows it in an
     * OK dialog on the UI thread. status stays 0 for any exception that is not an ApiException.
     */
    private static void handleException(Exception exception, String details)
    {
        int status = 0;
        if (exception instanceof ApiException) {ApiException apiException = (ApiException) exception; status = apiException.getStatusCode();}
        String error = MyQtActivity.m_instance.getString(l3.b_2.d, details, status, exception);
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {@Override public void run() {MyQtActivity.setShowOkDialogFor("TriPeaks Solitaire Mobile", error, MyQtActivity.m_instance.getResources().getString(l3.b_2.c));}});
    }

    /**
     * Does nothing when not logged in. The unlock result is not observed, so failures are not
     * reported back.
     */
    public static void unLockAchivement(String achievementKey)
    {
        if(isLoggedIn())
        {
            PlayGames.getAchievementsClient(MyQtActivity.m_instance).unlock(achievementKey);
        }
    }

    /**
     * Gated the same way as unLockAchivement. The int score is widened to the client's long score,
     * and the result is not observed.
     */
    public static void submitScore(String key, int score)
    {
        if(isLoggedIn())
        {
            PlayGames.getLeaderboardsClient(MyQtActivity.m_instance).submitScore(key, score);
        }
    }

    /**
     * When logged in, the intent is fetched asynchronously and the activity is started on the UI
     * thread, with failures going to handleException. When not logged in, a dialog is shown
     * instead.
     */
    public static void showAchievements()
    {
        if(isLoggedIn())
        {
            PlayGames.getAchievementsClient(MyQtActivity.m_instance)
                    .getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {@Override public void onSuccess(Intent intent) {MyQtActivity.m_instance.runOnUiThread(new Runnable() {@Override public void run() {MyQtActivity.m_instance.startActivityForResult(intent, RC_ACHIEVEMENT_UI);}});}})
                    .addOnFailureListener(new OnFailureListener() {public void onFailure(Exception exception) {handleException(exception, MyQtActivity.m_instance.getString(l3.b_2.a));}});
        }
        else
        {
            MyQtActivity.m_instance.runOnUiThread(new Runnable() {public void run() {MyQtActivity.setShowOkDialogFor("TriPeaks Solitaire Mobile", MyQtActivity.m_instance.getResources().getString(l3.b_2.a), MyQtActivity.m_instance.getResources().getString(l3.b_2.c));}});
        }
    }

    /**
     * An empty leaderboardId opens the list of all leaderboards, and a non-empty one opens that
     * single leaderboard. A null leaderboardId throws in length(), and the outer catch only logs it.
     */
    public static void showLeaderboard(String leaderboardId)
    {
        if(isLoggedIn())
        {
            try {
                if(leaderboardId.length() > 0)
                {
                    PlayGames.getLeaderboardsClient(MyQtActivity.m_instance)
                            .getLeaderboardIntent(leaderboardId)
                            .addOnSuccessListener(new OnSuccessListener<Intent>() {@Override public void onSuccess(Intent intent) {MyQtActivity.m_instance.runOnUiThread(new Runnable() {@Override public void run() {try {MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);} catch(Exception e){Log.d("TriPeaks Solitaire Mobile: Android", "MyGooglePlayGameServices - FAILURE to showLeaderboard - onSuccess()");}}});}})
                            .addOnFailureListener(new OnFailureListener() {public void onFailure(Exception exception) {handleException(exception, MyQtActivity.m_instance.getString(l3.b_2.b));}});
                }
                else
                {
                    PlayGames.getLeaderboardsClient(MyQtActivity.m_instance)
                            .getAllLeaderboardsIntent()
                            .addOnSuccessListener(new OnSuccessListener<Intent>() {@Override public void onSuccess(Intent intent) {MyQtActivity.m_instance.runOnUiThread(new Runnable() {@Override public void run() {try {MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);} catch(Exception e){Log.d("TriPeaks Solitaire Mobile: Android", "MyGooglePlayGameServices - FAILURE to showLeaderboard - onSuccess()");}}});}})
                            .addOnFailureListener(new OnFailureListener() {public void onFailure(Exception exception) {handleException(exception, MyQtActivity.m_instance.getString(l3.b_2.b));}});
                }
            }
            catch(Exception e)
            {
                Log.d("TriPeaks Solitaire Mobile: Android", "MyGooglePlayGameServices - MAJOR FAILURE to showLeaderboard");
            }
        }
        else
        {
            MyQtActivity.m_instance.runOnUiThread(new Runnable() {public void run() {MyQtActivity.setShowOkDialogFor("TriPeaks Solitaire Mobile", MyQtActivity.m_instance.getResources().getString(l3.b_2.b), MyQtActivity.m_instance.getResources().getString(l3.b_2.c));}});
        }
    }

    /**
     * Opens the snapshot with createIfNotFound true, then deletes it by its metadata, so an absent
     * key is created and then removed instead of failing. Conflicts at open are resolved in favour
     * of the longest playtime. Nothing is sent to the native side; the outcome only appears in
     * logs.
     */
    public static void deleteSave(final String key)
    {
        if(doCloudSave == false) {return;}
        try
        {
            mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);
            if(mSnapshotsClient == null) {logIn(); Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices","mSnapshotsClient is null before deleteSave.");}

            Task<SnapshotsClient.DataOrConflict<Snapshot>> opening = mSnapshotsClient
                    .open(key, true, SnapshotsClient.RESOLUTION_POLICY_LONGEST_PLAYTIME);

            opening.addOnFailureListener(new OnFailureListener() {
                @Override public void onFailure(Exception e) {Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "Error while opening for deletion { Snapshot: "+key+", error: "+e+" }");}});

            opening.continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<String>>()
            {
                @Override
                public Task<String> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    // getResult throws if opening failed, which fails the continuation's own task.
                    // The open failure has already been logged by the listener above.
                    Snapshot snapshot = task.getResult().getData();
                    SnapshotMetadata snapshotMeta = snapshot.getMetadata();

                    try
                    {
                        return mSnapshotsClient
                                .delete(snapshotMeta)
                                .addOnCompleteListener(new OnCompleteListener<String>() { @Override public void onComplete(Task<String> task) {Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "deleteSave "+key+" "+(task.isSuccessful() ? task.getResult() : task.getException())+" - Done");}});
                    }
                    catch (Exception e)
                    {
                        Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "Error while reading Snapshot for deletion.", e);
                    }
                    return null;
                }
            });
        }
        catch(Throwable e)
        {
            Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "Failed to deleteSave.", e);
        }
    }

    /**
     * Opens the snapshot named key, creating it if absent and resolving conflicts by highest
     * progress. It reads all its bytes and passes them as a String to setFetchSaveReady on the UI
     * thread.
     */
    public static void fetchSave(final String key)
    {
        if(doCloudSave == false) {return;}
        try
        {
            mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);
            if(mSnapshotsClient == null) {logIn(); Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices","mSnapshotsClient is null before fetchSave.");
            MyQtActivity.m_instance.runOnUiThread(new Runnable() {public void run() {setFetchSaveReady(key, "");}});
            Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices","fetchSave-Completed_FAIL()");
            }

            Task<SnapshotsClient.DataOrConflict<Snapshot>> opening = mSnapshotsClient
                    .open(key, true, SnapshotsClient.RESOLUTION_POLICY_HIGHEST_PROGRESS);

            opening.addOnFailureListener(new OnFailureListener() {
                @Override public void onFailure(Exception e) {Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "Error while opening { Snapshot: "+key+", error: "+e+" }");
                    MyQtActivity.m_instance.runOnUiThread(new Runnable() {public void run() {setFetchSaveReady(key, "");}});}});

            opening.continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>()
            {
                @Override
                public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    Snapshot snapshot = task.getResult().getData();
                    try
                    {
                        return snapshot.getSnapshotContents().readFully();
                    }
                    catch (IOException e)
                    {
                        Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "Error while reading Snapshot.", e);
                        // After this empty-string callback the continuation returns null. new
                        // String(null) in the completion listener then throws, and that catch only
                        // logs, so the native side gets a single empty result.
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {public void run() {setFetchSaveReady(key, "");}});
                        Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices","fetchSave-Completed_FAIL()");
                    }
                    finally
                    {
                        // Only read, so the snapshot is discarded to close it.
                        mSnapshotsClient.discardAndClose(snapshot);
                    }
                    return null;
                }
            }).addOnCompleteListener(new OnCompleteListener<byte[]>()
            {
                // If opening failed, task.getResult() here throws; the catch only logs, as the
                // open's failure listener has already sent the empty result.
                @Override public void onComplete(Task<byte[]> task) {
                    try
                    {
                        // new String uses the default charset, the same one val.getBytes() uses in
                        // pushSave, so the text round-trips between push and fetch.
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {public void run() {setFetchSaveReady(key, new String(task.getResult()));}});
                        Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices","fetchSave-Completed_SUCCESS()"+new String(task.getResult()));
                    }
                    catch(Exception e)
                    {
                        Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices","fetchSave-Completed_FAIL()", e);
                    }
                }});
        }
        catch(Throwable e)
        {
            Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "Failed to fetchSave.", e);
        }
    }

    /**
     * Writes val as the snapshot contents for key and commits it, with progress as the progress
     * value and playedTimeMillis as the played time. setPushSaveReady reports the commit outcome
     * once it finishes. Conflicts at open go to the most recently modified copy, and a failed open
     * reports false.
     */
    public static void pushSave(final String key, final String val, final long progress, final long playedTimeMillis)
    {
        if(doCloudSave == false) {return;}
        try
        {
            mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);
            if(mSnapshotsClient == null) {logIn();}
            Task<SnapshotsClient.DataOrConflict<Snapshot>> opening = mSnapshotsClient
                    .open(key, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);

            opening.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>()
            {
                @Override public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    if (task.isSuccessful())
                    {
                        Snapshot snapshot = task.getResult().getData();
                        snapshot.getSnapshotContents().writeBytes(val.getBytes());

                        // Example: pushSave("globalJSON", data, 40, 1200) stores progress 40 and
                        // played time 1200 ms. fetchSave's highest-progress policy resolves
                        // conflicts by that 40, and deleteSave's longest-playtime policy uses the
                        // 1200. The description records the local time of the write.
                        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                .setProgressValue(progress)
                                .setPlayedTimeMillis(playedTimeMillis)
                                .setDescription("Modified data at: " + Calendar.getInstance().getTime())
                                .build();
                        Task<SnapshotMetadata> commitTask;
                        // When no client is available, failure is reported to the native side at
                        // once and commitTask stays null, so no commit listener is attached.
                        if(mSnapshotsClient != null) {commitTask = mSnapshotsClient.commitAndClose(snapshot, metadataChange);}
                        else{Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices","pushSave-Completed_FAIL()"); MyQtActivity.m_instance.runOnUiThread(new Runnable() {public void run() {setPushSaveReady(key, false);}}); commitTask = null;}

                        if(commitTask != null)
                        {
                            commitTask.addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                @Override public void onComplete(Task<SnapshotMetadata> task) {
                                    if (task.isSuccessful())
                                    {
                                        Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices","pushSave-Completed_SUCCESS()");
                                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {public void run() {setPushSaveReady(key, true);}});
                                    }
                                    else
                                    {
                                        Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices","pushSave-Completed_FAIL()");
                                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {public void run() {setPushSaveReady(key, false);}});
                                    }
                                }
                            });
                        }
                    }
                    else
                    {
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {public void run() {setPushSaveReady(key, false);}});
                    }
                }});
        }
        catch(Throwable e)
        {
            Log.d("TriPeaks Solitaire Mobile: Android-MyGooglePlayGameServices", "Failed to pushSave.", e);
        }
    }
}
