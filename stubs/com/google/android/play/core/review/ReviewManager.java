// A plain stand-in for Play In-App Review's ReviewManager (not the real library): the review flow
// is a plain dialog, and its task completes when the dialog closes.
package com.google.android.play.core.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManager {
  private final Context context;

  ReviewManager(Context context) { this.context = context; }

  public Task<ReviewInfo> requestReviewFlow() {
    System.out.println("[Review] requestReviewFlow " + context.getPackageName());
    return Tasks.forResult(new ReviewInfo(context.getPackageName()));
  }

  public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
    TaskCompletionSource<Void> done = new TaskCompletionSource<>();
    new AlertDialog.Builder(activity)
        .setTitle("Rate this app")
        .setMessage("Enjoying " + info.packageName + "? Rate it on Google Play.")
        .setPositiveButton("Submit", null)
        .setNegativeButton("Not now", null)
        .setOnDismissListener(d -> {
          System.out.println("[Review] review dialog closed");
          done.trySetResult(null);
        })
        .show();
    System.out.println("[Review] launchReviewFlow: review dialog shown");
    return done.getTask();
  }
}
