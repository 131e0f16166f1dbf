/*
 * Fetches the chart and the sponsored apps on a worker thread and answers the screens with a
 * status and, on success, one JSON list. buildChart starts it; onReceive holds the broadcast open
 * while buildChartData fills the data intent, which is then sent locally.
 */
package com.solvero.charts.GAME.topselling_free.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.solvero.charts.GAME.topselling_free.dao.ChartInfo;
import com.solvero.charts.GAME.topselling_free.dao.GooglePlayInfo;
import com.solvero.charts.GAME.topselling_free.network.ChartsApi;
import com.solvero.charts.GAME.topselling_free.store.Constants;

import org.json.JSONArray;

import timber.log.Timber;

/**
 * Builds the chart off the main thread and answers with one local "chart-data-event" broadcast.
 */
public class ChartBuildReceiver extends BroadcastReceiver {

  /**
   * An explicit intent names this class, so onReceive runs without any intent filter.
   */
  public static void buildChart(Context context) {
    context.sendBroadcast(new Intent(context, ChartBuildReceiver.class));
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The application context, because the worker thread outlives this call.
    final Context appContext = context.getApplicationContext();
    // goAsync keeps the broadcast alive after onReceive returns, until finish is called on the
    // thread.
    final PendingResult pendingResult = goAsync();

    new Thread(new Runnable() {
      @Override
      public void run() {
        Intent dataIntent = new Intent("chart-data-event");
        buildChartData(appContext, dataIntent);

        // The data intent always carries a status, so every listener gets an answer, even on
        // failure.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(dataIntent);
        pendingResult.finish();
      }
    }).start();
  }

  /**
   * Sponsored apps first, then the chart's. No chart apps, or an exception, is a FAILURE.
   */
  private void buildChartData(Context context, Intent dataIntent) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    // No network: the intent gets NETWORK_UNAVAILABLE and no JSON, and nothing is fetched.
    if (networkInfo == null || !networkInfo.isConnected()) {
      dataIntent.putExtra("chart-data-status", Constants.CHART_DATA_STATUS.NETWORK_UNAVAILABLE);
      return;
    }

    Constants.CHART_DATA_STATUS status = Constants.CHART_DATA_STATUS.FAILURE;
    try {
      ChartInfo chartInfo = new ChartInfo();
      GooglePlayInfo googlePlayInfo = new GooglePlayInfo(context, chartInfo);
      ChartsApi chartsApi = ChartsApi.getInstance(context);

      JSONArray chartApps = chartsApi.getChartsData(chartInfo, googlePlayInfo);
      // An empty chart leaves the status FAILURE and skips the sponsored request.
      if (chartApps.length() > 0) {
        JSONArray apps = chartsApi.getSponsoredChartsApps(chartInfo, googlePlayInfo);
        // No sponsored list means the chart's apps alone.
        if (apps == null) {
          apps = new JSONArray();
        }
        // Appending to the sponsored array puts those apps first: with 2 sponsored and 8 chart
        // apps, indexes 0 and 1 are sponsored.
        for (int i = 0; i < chartApps.length(); i++) {
          apps.put(chartApps.get(i));
        }

        dataIntent.putExtra("chart-data-json", apps.toString());
        status = Constants.CHART_DATA_STATUS.SUCCESS;
      }
    } catch (Exception e) {
      // Any exception leaves the status FAILURE, with no JSON extra.
      Timber.e(e, "Chart build failed");
    }

    dataIntent.putExtra("chart-data-status", status);
  }
}
