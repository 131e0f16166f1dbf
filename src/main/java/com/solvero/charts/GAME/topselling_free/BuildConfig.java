package com.solvero.charts.GAME.topselling_free;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.solvero.charts.GAME.topselling_free";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "top";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "100";
}
