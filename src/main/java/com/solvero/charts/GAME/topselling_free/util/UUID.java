/*
 * One random id per install, kept in private preferences so that later calls return the same
 * value.
 */
package com.solvero.charts.GAME.topselling_free.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UUID {

  /**
   * A random id, made once and kept.
   */
  public static synchronized String id(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
    String id = prefs.getString("id", null);
    // The synchronized method keeps two first calls in this process from making different ids.
    if (id == null) {
      id = java.util.UUID.randomUUID().toString();
      prefs.edit().putString("id", id).apply();
    }

    return id;
  }
}
