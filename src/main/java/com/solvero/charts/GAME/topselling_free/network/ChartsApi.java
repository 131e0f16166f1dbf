/*
 * Builds chart listings by requesting HTML pages through ChartsRestClient and scraping each app
 * card with Jsoup into a JSON row, and fetches sponsored apps from a JSON endpoint. getChartsData
 * drives paging, and processParsedAppsData appends rows into the array that getChartsData owns and
 * reports whether the page had any cards. The paging loop sleeps between requests, so callers
 * should run it off the main thread. getInstance keeps one shared instance built on the
 * application context.
 */
package com.solvero.charts.GAME.topselling_free.network;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.solvero.charts.GAME.topselling_free.BuildConfig;
import com.solvero.charts.GAME.topselling_free.Config;
import com.solvero.charts.GAME.topselling_free.dao.ChartInfo;
import com.solvero.charts.GAME.topselling_free.dao.GooglePlayInfo;
import com.solvero.charts.GAME.topselling_free.util.Misc;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import timber.log.Timber;

public class ChartsApi {

  private Context mContext;

  private ChartsRestClient mRestClient;

  private static ChartsApi mInstance;

  /**
   * Page size asked for on every request after the first; the first request sends no start or num.
   */
  private final int DEFAULT_CHUNK_SIZE = 60;

  public ChartsApi(Context context) {
    mContext = context;
    mRestClient = ChartsRestClient.instance(mContext);
  }

  public static synchronized ChartsApi getInstance(Context context) {
    if (mInstance == null) {
      // Uses the application context so the singleton does not hold on to an activity.
      mInstance = new ChartsApi(context.getApplicationContext());
    }

    return mInstance;
  }

  /**
   * Pages until a page has no app cards or the row count reaches getTotalApps(). Because each page
   * is appended whole, the result can hold more rows than that total. For example, if the first
   * page yields 60 rows, the next request sends start=60 and num=60.
   */
  public JSONArray getChartsData(ChartInfo chartInfo, GooglePlayInfo googlePlayInfo) {
    JSONArray chartJson = new JSONArray();

    boolean firstCall = true;
    boolean foundApps = true;
    while (foundApps && chartJson.length() < chartInfo.getTotalApps()) {
      int chartSize = chartJson.length();

      Map<String, String> params = new HashMap<>();

      if (!firstCall) {
        params.put("start", String.valueOf(chartSize));
        params.put("num", String.valueOf(DEFAULT_CHUNK_SIZE));

        Timber.i("Sleeping...");
        // Waits a random number of seconds, from Misc.randomInt(5), before each follow-up page.
        SystemClock.sleep(TimeUnit.SECONDS.toMillis(Misc.randomInt(5)));
      }

      params.put("numChildren", "0");
      params.put("ipf", "1");
      params.put("xhr", "1");

      String html = mRestClient.fetchData(
          chartInfo,
          params,
          googlePlayInfo.getCookie()
      );

      foundApps = processParsedAppsData(html, chartJson);

      firstCall = false;
    }

    return chartJson;
  }

  /**
   * Posts the chart key, today's date, the country, the device locale and the version code as a
   * form. It returns the "data" array only when the HTTP status is OK and "success" is true. It
   * returns null otherwise, including on any exception.
   */
  public JSONArray getSponsoredChartsApps(ChartInfo chartInfo, GooglePlayInfo googlePlayInfo) {
    Map<String, String> params = new HashMap<>();

    params.put("chart_key", chartInfo.getChartKey());
    params.put("date", Misc.getTodayDate());
    params.put("country", googlePlayInfo.getCountry());
    params.put("locale", Locale.getDefault().toString());
    params.put("app_ver", String.valueOf(BuildConfig.VERSION_CODE));

    try {
      final HttpRequest request = HttpRequest.post("https://charts.example/api/topchartapps/applist");
      Config.proxyIfConfigured(request);

      request.form(params);

      if (request.ok()) {
        final String data = request.body();

        Timber.d("Sponsored apps response " + data + request.code());

        JSONObject jsonObject = new JSONObject(data);
        if (jsonObject.getBoolean("success")) {
          return jsonObject.getJSONArray("data");
        }
      }

    } catch (Exception e) {
      Timber.e(e, "Sponsored apps call failed");
    }

    return null;
  }

  /**
   * Each row is a positional array: package name, icon URL, title, developer, rating, then the
   * marker "chart_app". The method returns false only when the page has no div.card.apps elements,
   * and that ends the paging loop.
   */
  private boolean processParsedAppsData(String html, JSONArray chartJson) {
    boolean foundApps = true;

    Document doc = Jsoup.parse(html);

    Elements appElements = doc.select("div.card.apps");

    String packageName, title, developer, iconUrl;
    double rating;

    if (appElements.size() == 0) {
      foundApps = false;
    } else {
      for (Element appElement : appElements) {
        packageName = appElement.attr("data-docid");

        Element titleTag = appElement.select("img.cover-image").get(0);

        title = titleTag.attr("alt");
        iconUrl = titleTag.attr("src");
        // Drops a trailing "-rw" from the icon URL.
        if (!TextUtils.isEmpty(iconUrl) && iconUrl.endsWith("-rw")) {
          iconUrl = iconUrl.replaceFirst("-rw$", "");
        }

        Element developerElement = appElement.select("a.subtitle").get(0);

        developer = developerElement.attr("title");

        Element ratingElement = appElement.select("div.current-rating").get(0);

        String ratingString = ratingElement.attr("style");

        try {
          // The style attribute holds the rating as a percentage; scale it down to stars
          rating = Double.valueOf(ratingString.replaceAll("[^0-9\\.]", ""));

          // Strips everything but digits and dots, then divides by 20 and rounds to two places;
          // "width: 90%" gives 90, then 4.5.
          rating = rating / 20;
          rating = Double.valueOf(String.format(Locale.US, "%.2f", rating));
        } catch (NumberFormatException e) {
          Timber.e(e, "Failed to parse rating for " + packageName);
          // If the rating text cannot be parsed, this fixed value is stored instead.
          rating = 90.0;
        }

        JSONArray appJson = new JSONArray();
        appJson.put(packageName);
        appJson.put(iconUrl);
        appJson.put(title);
        appJson.put(developer);

        try {
          appJson.put(rating);
        } catch (JSONException e) {
          try {
            appJson.put(90.0);
          } catch (JSONException e1) {
          }
        }

        appJson.put("chart_app");

        chartJson.put(appJson);
      }
    }

    return foundApps;
  }
}
