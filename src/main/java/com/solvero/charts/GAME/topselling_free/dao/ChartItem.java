package com.solvero.charts.GAME.topselling_free.dao;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ChartItem {

  public String packageName;
  public String iconUrl;
  public String title;
  public String developer;
  public double rating;
  public String type;
  public int rank;

  /**
   * Only the chart's own apps have the type "chart_app".
   */
  public boolean isSponsored() {
    return !"chart_app".equals(type);
  }

  /**
   * One item per app array [package, icon, title, developer, rating, type], in order. The rank is
   * the place in the list, from 1.
   */
  public static List<ChartItem> parseChartsJson(String chartsJson) {
    List<ChartItem> chartItems = new ArrayList<>();

    try {
      JSONArray apps = new JSONArray(chartsJson);
      for (int i = 0; i < apps.length(); i++) {
        JSONArray app = apps.getJSONArray(i);

        ChartItem chartItem = new ChartItem();
        chartItem.packageName = app.getString(0);
        chartItem.iconUrl = app.getString(1);
        chartItem.title = app.getString(2);
        chartItem.developer = app.getString(3);
        chartItem.rating = app.getDouble(4);
        chartItem.type = app.getString(5);
        chartItem.rank = i + 1;

        chartItems.add(chartItem);
      }
    } catch (JSONException e) {
      Timber.e(e, "Bad chart json");
    }

    return chartItems;
  }
}
