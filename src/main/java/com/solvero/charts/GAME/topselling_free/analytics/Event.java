/*
 * Sends Google Analytics hits for screen views and app clicks through one tracker that is built
 * lazily and shared by all callers. Each send method gets the tracker from getTracker, sends one
 * hit and then asks Google Analytics to dispatch queued hits right away instead of waiting for the
 * next period. The tracker reports UUID.id as its client ID and the version code as the app
 * version, so every hit carries both.
 */
package com.solvero.charts.GAME.topselling_free.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solvero.charts.GAME.topselling_free.BuildConfig;
import com.solvero.charts.GAME.topselling_free.R;
import com.solvero.charts.GAME.topselling_free.util.UUID;

public class Event {

  /**
   * Created on the first getTracker call and reused for the life of the process.
   */
  private static Tracker mTracker;
  public static final String CATEGORY_CLICKS = "AppClicks";
  public static final String CATEGORY_SPONSORED_CLICKS = "SponsoredAppClicks";

  /**
   * The label is the rank as text, so rank 3 is sent as "3"; custom dimension 1 carries this app's
   * package name.
   */
  public static void trackAppClick(Context context, String action, int rank) {
    Tracker tracker = getTracker(context);

    HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
        .setCustomDimension(1, context.getPackageName())
        .setCategory(CATEGORY_CLICKS)
        .setAction(action)
        .setLabel(String.valueOf(rank));

    tracker.send(eventBuilder.build());

    GoogleAnalytics.getInstance(context).dispatchLocalHits();
  }

  /**
   * Synchronized so that two threads making the first call at once still create only one tracker.
   */
  public synchronized static Tracker getTracker(Context context) {
    if (mTracker == null) {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
      // Sets the automatic dispatch period to one second, in addition to the explicit dispatch
      // after each send.
      analytics.setLocalDispatchPeriod(1);

      mTracker = analytics.newTracker(R.xml.global_tracker);
      mTracker.setClientId(UUID.id(context));
      mTracker.setAppVersion(String.valueOf(BuildConfig.VERSION_CODE));
    }

    return mTracker;
  }

  public static void sendScreenView(Context context) {
    Tracker tracker = getTracker(context);

    tracker.send(
        new HitBuilders.ScreenViewBuilder()
            .build()
    );

    GoogleAnalytics.getInstance(context).dispatchLocalHits();
  }

  /**
   * Same hit as trackAppClick, but in the sponsored category and with sponsorType as custom
   * dimension 2.
   */
  public static void trackSponsoredAppClick(Context context, String action, int rank, String sponsorType) {
    Tracker tracker = getTracker(context);

    HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
        .setCustomDimension(1, context.getPackageName())
        .setCustomDimension(2, sponsorType)
        .setCategory(CATEGORY_SPONSORED_CLICKS)
        .setAction(action)
        .setLabel(String.valueOf(rank));

    tracker.send(eventBuilder.build());

    GoogleAnalytics.getInstance(context).dispatchLocalHits();
  }
}
