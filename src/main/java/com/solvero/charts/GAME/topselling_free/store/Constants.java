/*
 * Statuses that the chart build puts in its data event.
 */
package com.solvero.charts.GAME.topselling_free.store;

public class Constants {

  public enum CHART_DATA_STATUS {SUCCESS, NETWORK_UNAVAILABLE, FAILURE}
}
