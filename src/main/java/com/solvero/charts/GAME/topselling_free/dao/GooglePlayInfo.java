package com.solvero.charts.GAME.topselling_free.dao;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solvero.charts.GAME.topselling_free.network.ChartsRestClient;

import java.util.Locale;

/**
 * What the chart requests send along: Google Play's cookie and the user's country.
 */
public class GooglePlayInfo {

  private String mCookie;
  private String mCountry;

  public GooglePlayInfo(Context context, ChartInfo chartInfo) {
    mCookie = ChartsRestClient.instance(context).fetchCookie(chartInfo);

    // The SIM's country, else the locale's
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    mCountry = telephonyManager.getSimCountryIso();
    if (TextUtils.isEmpty(mCountry)) {
      mCountry = Locale.getDefault().getCountry();
    }
  }

  public String getCookie() {
    return mCookie;
  }

  public String getCountry() {
    return mCountry;
  }
}
