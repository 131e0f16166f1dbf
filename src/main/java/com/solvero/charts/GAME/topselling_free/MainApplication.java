/*
 * Sets up crash reporting when the process starts: it plants a CrashReporterTree for Timber
 * logging, initialises Bugsnag, then tags Bugsnag reports with the ID from UUID.id.
 */
package com.solvero.charts.GAME.topselling_free;

import android.app.Application;

import com.bugsnag.android.Bugsnag;
import com.solvero.charts.GAME.topselling_free.util.CrashReporterTree;
import com.solvero.charts.GAME.topselling_free.util.UUID;

import timber.log.Timber;

public class MainApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();

    Timber.plant(new CrashReporterTree());
    Bugsnag.init(this);

    Bugsnag.setUserId(UUID.id(this));
  }
}
