/*
 * Wraps Firebase Analytics and Remote Config in static methods so they can be called without
 * holding a Java object. initAnalytics must run first. It creates the single MyAnalytics, whose
 * constructor gets the FirebaseAnalytics instance, and before that every logging method and
 * fetchRemoteConfig returns without doing anything. The logging methods put their arguments into a
 * Bundle and log an event or set a user property. fetchRemoteConfig fetches remote values,
 * flattens them into one string and passes it to the native setFetchRemoteConfigReady on the UI
 * thread.
 */
package org.qtproject.qt5.android.bindings;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Map;
import java.util.Set;

public class MyAnalytics {
	
	/**
	 * Native callback with no Java body; it receives the flattened "key;;;value;;;" string, and
	 * only when a fetch succeeds.
	 */
	public native static void setFetchRemoteConfigReady(String allRemoteConfigValues);
	
	public static MyAnalytics m_instance=null;
	public static FirebaseAnalytics mFirebaseAnalytics = null;
	private static FirebaseRemoteConfig mFirebaseRemoteConfig = null;
	
	public static void initAnalytics() {
		// Only the first call creates the instance and turns collection on; later calls change
		// nothing.
		if(m_instance == null) {
			m_instance = new MyAnalytics();
			// This runs after m_instance is assigned on the line above, because the method's own
			// guard would otherwise return early.
			setAnalyticsCollectionEnabled(true);
		}
	}
	
	public MyAnalytics() {
		
		// MyQtActivity.m_instance must be set before initAnalytics, since Firebase takes it as the
		// context.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyQtActivity.m_instance);
	
	}
	
	public static void postScore(final long myScore) {
		if(m_instance == null) return;
		if(mFirebaseAnalytics == null) return;
		
		Bundle params = new Bundle();
		params.putLong("score", myScore);
		mFirebaseAnalytics.logEvent("post_score", params);
		
		Log.d(MyConstants.LOG_TAG, String.format("FIREBASE=>postScore (%d)", myScore));
	}
	
	/**
	 * Each call logs two events: a post_score carrying score and level, and a level_up carrying
	 * only the level.
	 */
	public static void  postScoreLevel(final long myScore, final long myLevel) {
		if(m_instance == null) return;
		if(mFirebaseAnalytics == null) return;
		
		Bundle params1 = new Bundle();
		params1.putLong("score", myScore);
		params1.putLong("level", myLevel);
		mFirebaseAnalytics.logEvent("post_score", params1);
		
		Bundle params2 = new Bundle();
		params2.putLong("level", myLevel);
		mFirebaseAnalytics.logEvent("level_up", params2);
		
		Log.d(MyConstants.LOG_TAG, String.format("FIREBASE=>postScoreLevel (%d,%d)", myScore,  myLevel));
	}
	
	public static void spendCurrency(final String myItem_name, final long myValue, final String myVirtual_currency_name) {
		if(m_instance == null) return;
		if(mFirebaseAnalytics == null) return;
		
		Bundle params = new Bundle();
		params.putString("item_name", myItem_name);
		params.putLong("value", myValue);
		params.putString("virtual_currency_name", myVirtual_currency_name);
		mFirebaseAnalytics.logEvent("spend_virtual_currency", params);
		
		Log.d(MyConstants.LOG_TAG, String.format("FIREBASE=>spendCurrency (%s,%d,%s)", myItem_name, myValue, myVirtual_currency_name));
	}
	
	public static void postEvent(final String myEvent) {
		if(m_instance == null) return;
		if(mFirebaseAnalytics == null) return;
		
		// The event is sent with an empty parameter Bundle, so only the name varies.
		Bundle params = new Bundle(); 
		mFirebaseAnalytics.logEvent(myEvent, params);
		
		Log.d(MyConstants.LOG_TAG, String.format("FIREBASE=>postEvent (%s)", myEvent));
	}
	
	public static void setUserData(final String myKey, final String myValue) {
		if(m_instance == null) return;
		if(mFirebaseAnalytics == null) return;
		
		mFirebaseAnalytics.setUserProperty(myKey, myValue);
		
		Log.d(MyConstants.LOG_TAG, String.format("FIREBASE=>setUserData (%s,%s)", myKey, myValue));
	}
	
	public static void resetAnalyticsData() {
		if(m_instance == null) return;
		if(mFirebaseAnalytics == null) return;
		
		mFirebaseAnalytics.resetAnalyticsData();
		
		Log.d(MyConstants.LOG_TAG, String.format("FIREBASE=>resetAnalyticsData ()"));
	}
	
	public static void setAnalyticsCollectionEnabled(final boolean myEnabled) {
		if(m_instance == null) return;
		if(mFirebaseAnalytics == null) return;

		mFirebaseAnalytics.setAnalyticsCollectionEnabled(myEnabled);
		
		Log.d(MyConstants.LOG_TAG, String.format("FIREBASE=>setAnalyticsCollectionEnabled (%b)", myEnabled));
	}
	
	/**
	 * Works even before initAnalytics because it asks Firebase for the instance directly; any
	 * exception is logged instead of thrown.
	 */
	public static void disableDataCollection() {
		try {
			FirebaseAnalytics.getInstance(MyQtActivity.m_instance).resetAnalyticsData();
			FirebaseAnalytics.getInstance(MyQtActivity.m_instance).setAnalyticsCollectionEnabled(false);
			Log.d(MyConstants.LOG_TAG,  "FIREBASE=>Data Collection Disabled! Waiting for Consent from the User!");
		} catch (Exception ex) {
			Log.d(MyConstants.LOG_TAG,  "FIREBASE=>MyAnalytics disableDataCollection FAILED ");
		}
	}
	
	public static void  fetchRemoteConfig() {
		Log.d(MyConstants.LOG_TAG,  "FIREBASE=>MyAnalytics fetchRemoteConfig");
		// Unlike the logging methods, only m_instance is checked here, and the Remote Config
		// instance is created lazily on first use.
		if(m_instance == null) return;
		
		if(mFirebaseRemoteConfig == null) {
			mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		}

		// Remote values are fetched from the server at most once every 3600 seconds (one hour);
		// calls within that window activate the cached values.
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
		    .setMinimumFetchIntervalInSeconds(3600)
		    .build();
		mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);	
		// The listener is registered with the activity, and the result is relayed through
		// runOnUiThread so the native callback runs on the UI thread.
		mFirebaseRemoteConfig.fetchAndActivate()
        .addOnCompleteListener(MyQtActivity.m_instance, new OnCompleteListener<Boolean>() {
		
            @Override
            public void onComplete(final Task<Boolean> task) {
				MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    public void run() {
						if (task.isSuccessful()) {
							// Flatten all values as "key;;;value;;;" pairs for the native side
							String outValue="";
							// Example: entries a=1 and b=x become "a;;;1;;;b;;;x;;;", so every
							// pair, including the last, ends with the separator.
							Set< Map.Entry< String, FirebaseRemoteConfigValue> > entrySet = mFirebaseRemoteConfig.getAll().entrySet();
							for(Map.Entry< String, FirebaseRemoteConfigValue> entry : entrySet) {
								outValue+=entry.getKey();
								outValue+=";;;";
								outValue+=entry.getValue().asString();
								outValue+=";;;";
							}
							
							Log.d(MyConstants.LOG_TAG, String.format("FIREBASE(RemoteConfig)=>Fetch and activate succeeded: (%s)", outValue));
							setFetchRemoteConfigReady(outValue);
						} else {
							// On failure the native side is not called, so it keeps whatever
							// values it already had.
							Log.d(MyConstants.LOG_TAG, "FIREBASE(RemoteConfig)=>Fetch failed");
						}
					}
				});
			}
		});
	}
}
