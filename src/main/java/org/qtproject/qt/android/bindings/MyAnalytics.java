/*
 * Wraps Firebase Analytics and Remote Config behind static methods for the Qt side to call.
 * initAnalytics must run first: it creates the single instance, and the constructor binds
 * mFirebaseAnalytics to MyQtActivity.m_instance. Until both m_instance and mFirebaseAnalytics are
 * set, the reporting methods log nothing and return silently. They build Bundles of named values
 * and post them as events. fetchRemoteConfig returns its result later, from a UI-thread callback,
 * as one key;;;value;;; string passed to the native setFetchRemoteConfigReady.
 */
package org.qtproject.qt.android.bindings;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.EnumMap;
import java.util.Map;

public class MyAnalytics
{
    /**
     * Set once by initAnalytics; a null value is the gate that makes most methods return without
     * doing anything.
     */
    public static MyAnalytics m_instance = null;
    /**
     * Static so every static method shares the one instance written by the constructor.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created lazily by the first fetchRemoteConfig and reused after that; the completion callback
     * also reads it.
     */
    private static FirebaseRemoteConfig mFirebaseRemoteConfig = null;

    public MyAnalytics()
    {
        // Needs MyQtActivity.m_instance to exist already, because it is passed as the context.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyQtActivity.m_instance);
    }

    /**
     * Calling this again does nothing, so collection is switched on only at the first
     * initialization.
     */
    public static void initAnalytics()
    {
        if(m_instance == null)
        {
            m_instance = new MyAnalytics();
            // Must follow the assignment above, because setAnalyticsCollectionEnabled returns
            // early while m_instance is null.
            setAnalyticsCollectionEnabled(true);
        }
    }

    /**
     * Unlike the other methods, it checks neither m_instance nor mFirebaseAnalytics; it fetches
     * the instance from the activity directly, so it can run before initAnalytics. Any exception
     * is logged and swallowed.
     */
    public static void disableDataCollection()
    {
        try {
            FirebaseAnalytics.getInstance(MyQtActivity.m_instance).resetAnalyticsData();
            FirebaseAnalytics.getInstance(MyQtActivity.m_instance).setAnalyticsCollectionEnabled(false);
            Log.d("TriPeaks Solitaire Mobile: Android","FIREBASE=>Data Collection Disabled! Waiting for Consent from the User!");
        } catch(Exception e){
            Log.d("TriPeaks Solitaire Mobile: Android","FIREBASE=>MyAnalytics disableDataCollection FAILED ");
        }
    }

    /**
     * Returns silently before initAnalytics has run, so a call made too early is lost rather than
     * queued.
     */
    public static void setAnalyticsCollectionEnabled(final boolean enabled)
    {
        if(m_instance == null)
            return;
        if(mFirebaseAnalytics == null)
            return;

        mFirebaseAnalytics.setAnalyticsCollectionEnabled(enabled);

        // Consent for analytics and ad storage follows the collection flag
        EnumMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        // All four consent types get the same status: enabled=true puts GRANTED in all four
        // entries, and false puts DENIED in all four.
        consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, enabled ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, enabled ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, enabled ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, enabled ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        mFirebaseAnalytics.setConsent(consentMap);


        Log.d("TriPeaks Solitaire Mobile: Android",String.format("FIREBASE=>setAnalyticsCollectionEnabled (%b)",enabled));
    }

    /**
     * Only logs if initAnalytics has not run. The settings are rebuilt and applied on every call,
     * before the fetch starts.
     */
    public static void fetchRemoteConfig() {
        Log.d("TriPeaks Solitaire Mobile: Android","FIREBASE=>MyAnalytics fetchRemoteConfig");

        if (m_instance != null) {
            if(mFirebaseRemoteConfig == null)
                mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600L)  // 1 hour in seconds
                    .build();

            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

            // The listener is registered against the activity, and its work is posted to the UI
            // thread before any result is read.
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(MyQtActivity.m_instance, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the method only logs, so the native side receives no
                            // callback at all for that fetch.
                            if (task.isSuccessful()) {
                                // Serialized as key;;;value;;; pairs for the native side
                                String text = "";
                                // Each key is followed by the asString() of its value, and each is
                                // closed by ";;;"; for example, {a→1, b→x} becomes
                                // "a;;;1;;;b;;;x;;;", with a separator after the last value too.
                                for(Map.Entry<String, FirebaseRemoteConfigValue> entry : mFirebaseRemoteConfig.getAll().entrySet()) {
                                    text += entry.getKey() + ";;;" + entry.getValue().asString() + ";;;";
                                }
                                Log.d("TriPeaks Solitaire Mobile: Android",String.format("FIREBASE(RemoteConfig)=>Fetch and activate succeeded: (%s)", text));
                                // The whole serialized string is handed to native code in a single
                                // call.
                                setFetchRemoteConfigReady(text);


                            } else {
                                Log.d("TriPeaks Solitaire Mobile: Android","FIREBASE(RemoteConfig)=>Fetch failed");
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * One call produces two events: post_score with both score and level, then level_up with the
     * level alone.
     */
    public static void postScoreLevel(final long score, final long level)
    {
        //parameter score
        //level number
        if(m_instance == null)
            return;
        if(mFirebaseAnalytics == null)
            return;

        Bundle params1 = new Bundle();
        params1.putLong("score", score);  // User's score as an integer
        params1.putLong("level", level); // Current level as an integer
        mFirebaseAnalytics.logEvent("post_score", params1);

        Bundle params2 = new Bundle();
        params2.putLong("level", level); // New level reached as an integer
        mFirebaseAnalytics.logEvent("level_up", params2);
        Log.d("TriPeaks Solitaire Mobile: Android",String.format("FIREBASE=>postScoreLevel (%d,%d)",score,level));
    }

    /**
     * Same guard as the other reporting methods; sends post_score with only the score.
     */
    public static void postScore(final long score)
    {
        //parameter score  Int64
        if(m_instance == null)
            return;
        if(mFirebaseAnalytics == null)
            return;
        Bundle params = new Bundle();
        params.putLong("score", score);
        mFirebaseAnalytics.logEvent("post_score", params);
        Log.d("TriPeaks Solitaire Mobile: Android",String.format("FIREBASE=>postScore (%d)",score));
    }
    /**
     * Passes param and value to setUserProperty unchanged, then logs both.
     */
    public static void setUserData(String param, String value)
    {
        if(m_instance == null)
            return;
        if(mFirebaseAnalytics == null)
            return;
        mFirebaseAnalytics.setUserProperty(param, value);
        Log.d("TriPeaks Solitaire Mobile: Android",String.format("FIREBASE=>setUserData (%s,%s)",param,value));
    }
    public static void spendCurrency(final String item_name,final long value,final String virtual_currency_name)
    {
        //item_name of type String
        //value of type Int64
        //virtual_currency_name of type String
        //virtual currency spent amount (value)
        if(m_instance == null)
            return;
        if(mFirebaseAnalytics == null)
            return;

        Bundle purchaseParams = new Bundle();
        purchaseParams.putString("item_name", item_name);  // Name of the virtual item purchased
        purchaseParams.putLong("value", value);        // Amount spent
        purchaseParams.putString("virtual_currency_name", virtual_currency_name);
        // Posted under the fixed event name spend_virtual_currency with the three parameters
        // above.
        mFirebaseAnalytics.logEvent("spend_virtual_currency", purchaseParams);

        Log.d("TriPeaks Solitaire Mobile: Android",String.format("FIREBASE=>spendCurrency (%s,%d,%s)",item_name,value,virtual_currency_name));

    }

    /**
     * The caller's string becomes the event name, and the event is sent with an empty parameter
     * Bundle.
     */
    public static void postEvent(final String event)
    {
        //parameter event
        if(m_instance == null)
            return;
        if(mFirebaseAnalytics == null)
            return;
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent(event, params);

        Log.d("TriPeaks Solitaire Mobile: Android",String.format("FIREBASE=>postEvent (%s)",event));
    }

    /**
     * Guarded like the reporting methods, so it has no effect before initAnalytics.
     */
    public static void resetAnalyticsData() {
        //resets the analytics data
        if(m_instance == null)
            return;
        if(mFirebaseAnalytics == null)
            return;
        mFirebaseAnalytics.resetAnalyticsData();

        Log.d("TriPeaks Solitaire Mobile: Android",String.format("FIREBASE=>resetAnalyticsData ()"));
    }

    /**
     * Implemented in native code; it receives the serialized key;;;value;;; text.
     */
    public static native void setFetchRemoteConfigReady(String allRemoteConfigValues);
}
