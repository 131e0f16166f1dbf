package com.solvero.charts.GAME.topselling_free.dao;

/**
 * This app's one chart: the GAME category's topselling_free collection.
 */
public class ChartInfo {

  private static final String CATEGORY = "GAME";
  private static final String COLLECTION = "topselling_free";

  public String getUrl() {
    return "https://play.google.com/store/apps/category/" + CATEGORY + "/collection/" + COLLECTION;
  }

  // The chart's name in the sponsored apps API
  public String getChartKey() {
    return CATEGORY + "_" + COLLECTION;
  }

  public int getTotalApps() {
    return 100;
  }
}
