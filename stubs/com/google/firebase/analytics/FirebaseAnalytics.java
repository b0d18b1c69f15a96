// A plain stand-in for Firebase Analytics (not the real SDK): it keeps and prints what it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The collection switch is a static field that lasts only for this process, whereas Firebase
 * persists that setting across app launches.
 */
public final class FirebaseAnalytics {
  /** Events logged while collection is on, as "name {key=value, ...}". */
  public static final List<String> events = new ArrayList<>();
  public static final Map<String, String> userProperties = new TreeMap<>();
  public static boolean collectionEnabled = true;
  private static FirebaseAnalytics instance;

  public static synchronized FirebaseAnalytics getInstance(Context context) {
    if (instance == null) instance = new FirebaseAnalytics();
    return instance;
  }

  public void logEvent(String name, Bundle params) {
    Map<String, Object> p = new TreeMap<>();
    if (params != null) for (String k : params.keySet()) p.put(k, params.get(k));
    String e = name + " " + p;
    if (!collectionEnabled) {
      System.out.println("[Firebase] dropped (collection off) " + e);
      return;
    }
    events.add(e);
    System.out.println("[Firebase] logEvent " + e);
  }

  public void setUserProperty(String name, String value) {
    if (value == null) userProperties.remove(name); else userProperties.put(name, value);
    System.out.println("[Firebase] setUserProperty " + name + "=" + value);
  }

  public void resetAnalyticsData() {
    events.clear();
    userProperties.clear();
    System.out.println("[Firebase] resetAnalyticsData");
  }

  public void setAnalyticsCollectionEnabled(boolean enabled) {
    collectionEnabled = enabled;
    System.out.println("[Firebase] setAnalyticsCollectionEnabled " + enabled);
  }
}
