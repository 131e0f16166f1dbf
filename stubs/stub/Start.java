/*
 * Runs the app against StubServer and prints or saves what it shows. awaitChart is also the tests'
 * wait, and it gives up with null after 600 rounds of 50 ms, about 30 seconds.
 */
package stub;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvero.charts.GAME.topselling_free.R;
import com.solvero.charts.GAME.topselling_free.dao.ChartItem;
import com.solvero.charts.GAME.topselling_free.ui.ErrorActivity;
import com.solvero.charts.GAME.topselling_free.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app in Robolectric, its host here, against StubServer with the data files
 * -Dchart and -Dsponsored, prints what the screen shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

  /** Runs the main looper until the list fills or another screen opens; returns that screen's intent. */
  public static Intent awaitChart(Activity activity) throws InterruptedException {
    for (int i = 0; i < 600; i++, Thread.sleep(50)) {
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
      Intent next = shadowOf(activity).getNextStartedActivity();
      if (next != null || ((ListView) activity.findViewById(R.id.list_view)).getAdapter() != null) {
        return next;
      }
    }
    return null;
  }

  @Test
  public void start() throws Exception {
    StubServer server = new StubServer(System.getProperty("chart", "stubs/chart.tsv"),
        System.getProperty("sponsored", "stubs/sponsored.tsv"));
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

    Intent error = awaitChart(activity);
    if (error != null) {
      activity = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
      System.out.println(((TextView) activity.findViewById(R.id.error_text)).getText());
    } else {
      ListAdapter adapter = ((ListView) activity.findViewById(R.id.list_view)).getAdapter();
      for (int i = 0; i < adapter.getCount(); i++) {
        ChartItem item = (ChartItem) adapter.getItem(i);
        System.out.printf("%3d  %-28s %-20s %.2f  %s%n", item.rank, item.title, item.developer, item.rating, item.type);
      }
      // Time for Picasso's icons
      shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
      Thread.sleep(2000);
      shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    View root = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
    System.out.println("Screen saved to target/screen.png");
    server.stop();
  }
}
