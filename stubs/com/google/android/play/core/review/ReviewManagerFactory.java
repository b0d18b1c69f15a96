// A plain stand-in for Play In-App Review's ReviewManagerFactory (not the real library).
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {
  public static ReviewManager create(Context context) { return new ReviewManager(context); }
}
