/*
 * Small helpers: a shared random source and today's date as text.
 */
package com.solvero.charts.GAME.topselling_free.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Misc {

  private static final Random mRandom = new Random();

  /**
   * Gives 0 to n-1; n must be positive, or nextInt throws.
   */
  public static int randomInt(int n) {
    return mRandom.nextInt(n);
  }

  public static String getTodayDate() {
    // Locale.US keeps the digits ASCII whatever the device's locale.
    return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
  }
}
