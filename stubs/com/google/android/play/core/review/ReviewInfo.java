// A plain stand-in for Play In-App Review's ReviewInfo (not the real library).
package com.google.android.play.core.review;

public final class ReviewInfo {
  final String packageName;

  ReviewInfo(String packageName) { this.packageName = packageName; }
}
