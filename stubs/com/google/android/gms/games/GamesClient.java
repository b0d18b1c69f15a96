// A plain stand-in for Play Games' GamesClient (not the real SDK).
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
  GamesClient() {}

  public void setViewForPopups(View view) {}
}
