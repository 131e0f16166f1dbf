package com.solvero.charts.GAME.topselling_free.network;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.solvero.charts.GAME.topselling_free.Config;
import com.solvero.charts.GAME.topselling_free.dao.ChartInfo;

import java.io.IOException;
import java.util.Map;

public class ChartsRestClient {

  private static ChartsRestClient mInstance;

  public static synchronized ChartsRestClient instance(Context context) {
    if (mInstance == null) {
      mInstance = new ChartsRestClient();
    }

    return mInstance;
  }

  /**
   * The cookie that Google Play sets on a first visit of the chart's page.
   */
  public String fetchCookie(ChartInfo chartInfo) {
    HttpRequest request = HttpRequest.get(chartInfo.getUrl());
    Config.proxyIfConfigured(request);

    return request.header("Set-Cookie");
  }

  /**
   * POSTs the params as a form and returns the page. An error answer throws.
   */
  public String fetchData(ChartInfo chartInfo, Map<String, String> params, String cookie) {
    HttpRequest request = HttpRequest.post(chartInfo.getUrl());
    Config.proxyIfConfigured(request);

    request.header("Cookie", cookie);
    request.form(params);

    if (!request.ok()) {
      throw new HttpRequest.HttpRequestException(new IOException("Chart answered " + request.code()));
    }

    return request.body();
  }
}
