package com.solvero.charts.GAME.topselling_free.ui;

import android.support.v7.app.AppCompatActivity;

import com.solvero.charts.GAME.topselling_free.analytics.Event;

/**
 * Counts a screen view each time a screen comes to the front.
 */
public class BaseActivity extends AppCompatActivity {
  @Override
  protected void onResume() {
    super.onResume();

    Event.sendScreenView(this);
  }
}
