/*
 * Checks ChartsApi's paging and parsing against a StubServer made per test, plus how ChartItem
 * ranks items and how the chart's statuses reach the screen. serve must run before each request,
 * since making a GooglePlayInfo fetches the cookie from that server.
 */
package com.solvero.charts.GAME.topselling_free;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;

import com.solvero.charts.GAME.topselling_free.dao.*;
import com.solvero.charts.GAME.topselling_free.network.ChartsApi;
import com.solvero.charts.GAME.topselling_free.ui.*;

import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.nio.file.*;
import java.util.List;

import stub.Start;
import stub.StubServer;

/** Paging, parsing and the chart's statuses. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

  private Context mContext = RuntimeEnvironment.getApplication();
  private ChartsApi mApi = new ChartsApi(mContext);
  private StubServer mServer;

  /** Serves a chart of that many apps, each of 4.37 stars. */
  private GooglePlayInfo serve(int apps) throws Exception {
    // Each row is package, title, developer and stars, the chart TSV's columns.
    Path chart = Files.createTempFile("chart", ".tsv");
    for (int i = 0; i < apps; i++) {
      Files.writeString(chart, "app" + i + "\tTitle\tDev\t4.37\n", StandardOpenOption.APPEND);
    }
    mServer = new StubServer(chart.toString(), "stubs/sponsored.tsv");
    // Its constructor GETs the chart page, so the cookie comes from this server.
    return new GooglePlayInfo(mContext, new ChartInfo());
  }

  @After
  public void tearDown() {
    if (mServer != null) {
      mServer.stop();
    }
  }

  @Test
  public void chartPagesUntilTotalOrEmptyPage() throws Exception {
    // Pages are 60 apps; with a total of 100, two pages give 120 of the 130 apps, and paging stops
    // once the total is reached.
    assertEquals(120, mApi.getChartsData(new ChartInfo(), serve(130)).length());
    assertEquals(2, mServer.chartRequests.size());
    // The first page's form has no start field.
    assertNull(mServer.chartRequests.get(0).get("start"));
    assertEquals("60", mServer.chartRequests.get(1).get("start"));
    assertEquals("60", mServer.chartRequests.get(1).get("num"));
    mServer.stop();

    // 70 apps: pages of 60 and 10, then a third request gets an empty page and paging stops.
    assertEquals(70, mApi.getChartsData(new ChartInfo(), serve(70)).length());
    assertEquals(3, mServer.chartRequests.size());
  }

  @Test
  public void noChartRequestForTotalOfZero() throws Exception {
    // A total of zero must give an empty result without a single POST.
    ChartInfo empty = new ChartInfo() {
      @Override
      public int getTotalApps() {
        return 0;
      }
    };
    assertEquals(0, mApi.getChartsData(empty, serve(10)).length());
    assertTrue(mServer.chartRequests.isEmpty());
  }

  @Test
  public void ratingInStarsAndIconWithoutRw() throws Exception {
    JSONArray app = mApi.getChartsData(new ChartInfo(), serve(1)).getJSONArray(0);
    // The page gives a width of 87.4%, and the API turns it back into 4.37 stars.
    assertEquals(4.37, app.getDouble(4), 0);
    // The page's icon URL ends in "-rw", which the parsed URL no longer has.
    assertTrue(app.getString(1).endsWith("/icon/app0"));
  }

  @Test
  public void sponsoredNullWhenUnsuccessfulOrAnError() throws Exception {
    GooglePlayInfo info = serve(1);
    // No sponsored row has this key, so the answer's success is false and the result is null.
    assertNull(mApi.getSponsoredChartsApps(new ChartInfo() {
      @Override
      public String getChartKey() {
        return "OTHER";
      }
    }, info));
    // An error status also gives null, not an exception.
    mServer.status = 500;
    assertNull(mApi.getSponsoredChartsApps(new ChartInfo(), info));
  }

  @Test
  public void chartWithNoAppsIsAFailure() throws Exception {
    // An empty chart makes the build's status FAILURE, which the screen shows as GENERAL_FAILURE.
    serve(0);
    Intent error = Start.awaitChart(Robolectric.buildActivity(MainActivity.class).setup().get());
    assertEquals(ErrorActivity.TYPE.GENERAL_FAILURE, error.getSerializableExtra("extra"));
  }

  @Test
  public void itemsRankedInOrderAndSponsoredByType() {
    List<ChartItem> items = ChartItem.parseChartsJson("[[0,0,0,0,4,\"featured\"],[0,0,0,0,3,\"chart_app\"]]");
    // Rank is the position in the list plus one.
    assertEquals(2, items.get(1).rank);
    // Any type other than "chart_app" counts as sponsored.
    assertTrue(items.get(0).isSponsored());
    assertFalse(items.get(1).isSponsored());
  }
}
