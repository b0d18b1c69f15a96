// A plain stand-in for the FairBid ad SDK's Banner (not the real SDK): show puts a placeholder
// view (one solid colour, the word "Ad") into the given container and loads it once; a click on
// it is the banner's click. All callbacks are posted on the main looper.
package com.fyber.fairbid.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;

import java.util.HashMap;
import java.util.Map;

public final class Banner {
  private static final Map<String, TextView> ads = new HashMap<>();
  private static BannerListener listener;

  public static void setBannerListener(BannerListener bannerListener) { listener = bannerListener; }

  /** Loads the banner the first time; later calls only show it again if it was hidden. */
  public static void show(String placementId, BannerOptions options, Activity activity) {
    TextView ad = ads.get(placementId);
    Handler main = new Handler(Looper.getMainLooper());
    ImpressionData impression = new ImpressionData(PlacementType.BANNER, placementId);
    if (ad == null) {
      float density = activity.getResources().getDisplayMetrics().density;
      ad = new TextView(activity);
      ad.setText("Ad");
      ad.setTextColor(Color.WHITE);
      ad.setBackgroundColor(Color.rgb(63, 81, 181));
      ad.setGravity(Gravity.CENTER);
      ad.setOnClickListener(v -> listener.onClick(placementId));
      options.getContainer().addView(ad, new FrameLayout.LayoutParams(
          options.isAdaptive() ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (320 * density), (int) (50 * density)));
      ads.put(placementId, ad);
      System.out.println("[FairBid] banner " + placementId + " added to its container");
      main.post(() -> {
        listener.onRequestStart(placementId);
        listener.onLoad(placementId);
        listener.onShow(placementId, impression);
      });
    } else if (ad.getVisibility() != View.VISIBLE) {
      ad.setVisibility(View.VISIBLE);
      main.post(() -> listener.onShow(placementId, impression));
    }
  }

  public static void hide(String placementId) {
    TextView ad = ads.get(placementId);
    if (ad != null) ad.setVisibility(View.INVISIBLE);
  }

  public static void destroy(String placementId) {
    TextView ad = ads.remove(placementId);
    if (ad != null && ad.getParent() != null) ((ViewGroup) ad.getParent()).removeView(ad);
  }
}
