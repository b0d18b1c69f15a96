// A plain stand-in for Firebase Remote Config (not the real SDK). The "server" is a key=value file
// named by the system property remoteconfig.file (default stubs/remote-config.properties).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public final class FirebaseRemoteConfig {
  private static FirebaseRemoteConfig instance;
  private final Map<String, FirebaseRemoteConfigValue> active = new TreeMap<>();
  private FirebaseRemoteConfigSettings settings;

  public static synchronized FirebaseRemoteConfig getInstance() {
    if (instance == null) instance = new FirebaseRemoteConfig();
    return instance;
  }

  public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings s) {
    settings = s;
    return Tasks.forResult(null);
  }

  /** Reads the file and activates its values; the result tells whether they changed. */
  public Task<Boolean> fetchAndActivate() {
    String path = System.getProperty("remoteconfig.file", "stubs/remote-config.properties");
    Properties p = new Properties();
    try (Reader r = new FileReader(path)) {
      p.load(r);
    } catch (IOException e) {
      System.out.println("[RemoteConfig] fetch failed: " + e);
      return Tasks.forException(e);
    }
    boolean updated = active.size() != p.size();
    for (String k : p.stringPropertyNames()) {
      FirebaseRemoteConfigValue was = active.get(k);
      updated |= was == null || !was.asString().equals(p.getProperty(k));
    }
    active.clear();
    for (String k : p.stringPropertyNames()) active.put(k, new FirebaseRemoteConfigValue(p.getProperty(k)));
    System.out.println("[RemoteConfig] fetchAndActivate " + path + " " + p.size() + " values, updated=" + updated);
    return Tasks.forResult(updated);
  }

  public Map<String, FirebaseRemoteConfigValue> getAll() { return new TreeMap<>(active); }
}
