/*
 * End-to-end tests that start the real activities in Robolectric against StubServer's default
 * files and check the list, the store link, analytics hits, crash reports and error screens. Each
 * test makes a fresh StubServer and stops it in tearDown. Hits are checked by polling the
 * analytics database file, and the helpers drive the main looper so that the chart build and
 * posted work can finish.
 */
package com.solvero.charts.GAME.topselling_free;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.bugsnag.android.*;
import com.bugsnag.android.Error;
import com.solvero.charts.GAME.topselling_free.analytics.Event;
import com.solvero.charts.GAME.topselling_free.ui.*;
import com.solvero.charts.GAME.topselling_free.util.UUID;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import stub.Start;
import stub.StubServer;
import timber.log.Timber;

/** The app end to end, against the stub servers' default data. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

  /** Google Analytics keeps the database of the app that first used it. */
  private static String sHitsDb;

  private Application mApp = RuntimeEnvironment.getApplication();
  private StubServer mServer = new StubServer("stubs/chart.tsv", "stubs/sponsored.tsv");

  public AppTest() throws Exception {
    if (sHitsDb == null) {
      // Set only by the first test's instance; later tests query that same file.
      sHitsDb = mApp.getDatabasePath("google_analytics_v4.db").getPath();
      Event.getTracker(mApp);
    }
  }

  @After
  public void tearDown() {
    // Also puts http-request's default connection factory back, so no later test reaches a stopped
    // server.
    mServer.stop();
  }

  private ListView openChart() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Null means no other screen opened, so the list filled.
    assertNull(Start.awaitChart(activity));
    return activity.findViewById(R.id.list_view);
  }

  private String text(int id, ListView list, int row) {
    return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
  }

  /** Waits until Google Analytics keeps a hit that has all the parts. */
  private boolean hitKept(String... parts) throws Exception {
    // Up to 100 tries 50 ms apart, about five seconds, before giving up with false.
    for (int i = 0; i < 100; i++, Thread.sleep(50)) {
      // Runs posted main-looper work, which the analytics dispatch may need.
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
      try (SQLiteDatabase hits = SQLiteDatabase.openDatabase(sHitsDb, null, SQLiteDatabase.OPEN_READONLY)) {
        Cursor cursor = hits.rawQuery("SELECT hit_string FROM hits2", null);
        while (cursor.moveToNext()) {
          // A hit string is a query string: it matches when every given "key=value" part, such as
          // "ec=AppClicks", is among its &-separated parameters.
          if (Arrays.asList(cursor.getString(0).split("&")).containsAll(Arrays.asList(parts))) {
            return true;
          }
        }
      } catch (RuntimeException e) {
        // Not made yet
      }
    }
    return false;
  }

  /** Opens the error screen that the chart leads to, retries and returns its text. */
  private String errorText() throws Exception {
    // The intent of the screen that the chart opened, here the error screen.
    Intent error = Start.awaitChart(Robolectric.buildActivity(MainActivity.class).setup().get());
    ErrorActivity activity = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
    activity.findViewById(R.id.retry_button).performClick();
    // Retry must start MainActivity again.
    assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    return ((TextView) activity.findViewById(R.id.error_text)).getText().toString();
  }

  @Test
  public void crashReachesBugsnagWithUserId() throws Exception {
    // An array, so that the anonymous callback can hand the error out.
    final Error[] sent = new Error[1];
    Bugsnag.beforeNotify(new BeforeNotify() {
      @Override
      public boolean run(Error error) {
        sent[0] = error;
        // False stops the report from being sent.
        return false;
      }
    });
    Timber.e(new IllegalStateException("boom"), "failed");

    // Reflection reads the error's user id, which has no public getter here.
    Field user = Error.class.getDeclaredField("user");
    user.setAccessible(true);
    Field id = user.getType().getDeclaredField("id");
    id.setAccessible(true);
    assertEquals(UUID.id(mApp), id.get(user.get(sent[0])));
  }

  @Test
  public void chartListsSponsoredAppsFirst() throws Exception {
    ListView list = openChart();
    // The default stub data gives 10 rows. Ranks count over the merged list, so row 2 shows rank
    // "3".
    assertEquals(10, list.getAdapter().getCount());
    assertEquals("Castle Clash Heroes", text(R.id.app_title, list, 0));
    assertEquals("3", text(R.id.app_rank, list, 2));
    assertEquals("Hoshi Games", text(R.id.app_developer, list, 2));
  }

  @Test
  public void tapOpensStoreAndSendsSponsoredHit() throws Exception {
    ListView list = openChart();
    // Row 1 has rank 2, hence "el=2" in both hits.
    list.performItemClick(list.getChildAt(1), 1, 1);

    assertEquals("market://details?id=com.example.bubblepop&referrer=utm_source%3DTopFreeAppBySolvero",
        shadowOf(mApp).getNextStartedActivity().getDataString());
    assertTrue(hitKept("ec=AppClicks", "ea=com.example.bubblepop", "el=2"));
    // The tapped app is sponsored, so a second hit with cd2=promoted is kept too.
    assertTrue(hitKept("ec=SponsoredAppClicks", "ea=com.example.bubblepop", "el=2", "cd2=promoted"));
  }

  @Test
  public void errorScreensTellWhyAndRetry() throws Exception {
    // The chart POST answers 500, the build ends in FAILURE and the general text shows.
    mServer.status = 500;
    assertEquals(mApp.getString(R.string.error_general), errorText());

    // No active network gives NETWORK_UNAVAILABLE and the no-network text.
    shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    assertEquals(mApp.getString(R.string.error_no_network), errorText());
  }

  @Test
  public void everyScreenCountsAView() throws Exception {
    // With no extra the type is null, but onResume still counts the view.
    Robolectric.buildActivity(ErrorActivity.class).setup();
    assertTrue(hitKept("t=screenview"));
  }
}
