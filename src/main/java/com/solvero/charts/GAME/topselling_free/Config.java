package com.solvero.charts.GAME.topselling_free;

import com.github.kevinsawicki.http.HttpRequest;

public class Config {

  // A debugging proxy for all requests; null for none
  public static final String PROXY_HOST = null;
  public static final int PROXY_PORT = 8888;

  public static void proxyIfConfigured(HttpRequest request) {
    if (PROXY_HOST != null) {
      request.useProxy(PROXY_HOST, PROXY_PORT);
    }
  }
}
