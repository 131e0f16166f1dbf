package com.solvero.charts.GAME.topselling_free.util;

import android.util.Log;

import com.bugsnag.android.Bugsnag;

import timber.log.Timber;

/**
 * Every log line becomes a Bugsnag breadcrumb; an error with a throwable is sent to Bugsnag.
 */
public class CrashReporterTree extends Timber.Tree {
  @Override
  protected void log(int priority, String tag, String message, Throwable t) {
    Bugsnag.leaveBreadcrumb(message);

    if (priority == Log.ERROR && t != null) {
      Bugsnag.notify(t);
    }
  }
}
