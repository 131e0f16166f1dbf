/*
 * Shows the chart as a tappable list. onCreate registers a local receiver for "chart-data-event"
 * and then asks ChartBuildReceiver to build the chart. On SUCCESS the receiver parses the JSON
 * into mChartItems and attaches a new adapter; on any other status it opens ErrorActivity and
 * finishes. Tapping a row sends analytics events and opens the app's store page with a referrer.
 * The receiver is unregistered in onDestroy.
 */
package com.solvero.charts.GAME.topselling_free.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solvero.charts.GAME.topselling_free.R;
import com.solvero.charts.GAME.topselling_free.analytics.Event;
import com.solvero.charts.GAME.topselling_free.dao.ChartItem;
import com.solvero.charts.GAME.topselling_free.receiver.ChartBuildReceiver;
import com.solvero.charts.GAME.topselling_free.store.Constants;

import java.util.List;

import timber.log.Timber;

public class MainActivity extends BaseActivity {

  private ListView mListView;

  private List<ChartItem> mChartItems;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before the content view is set, so this comes before
    // super.onCreate and setContentView.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_main);

    getSupportActionBar().setTitle(R.string.app_name);
    getSupportActionBar().setLogo(R.drawable.action_bar_icon);
    getSupportActionBar().setDisplayUseLogoEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    setSupportProgressBarIndeterminateVisibility(true);

    // Registered before loadChart so the result of the build it starts is not missed.
    LocalBroadcastManager.getInstance(this).registerReceiver(
        mChartsDataBroadcastReceiver,
        new IntentFilter("chart-data-event")
    );

    mListView = (ListView) findViewById(R.id.list_view);
    // The progress bar is shown while the list has no adapter or no rows.
    mListView.setEmptyView(findViewById(R.id.emptyProgressBar));

    loadChart();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  private BroadcastReceiver mChartsDataBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // An intent that is null or has no status is only logged, so the progress view stays up.
      if (intent == null || !intent.hasExtra("chart-data-status")) {
        Timber.w("Bad chart data intent");
      } else {
        Constants.CHART_DATA_STATUS chartsStatus = (Constants.CHART_DATA_STATUS) intent.getSerializableExtra("chart-data-status");
        if (chartsStatus == Constants.CHART_DATA_STATUS.SUCCESS) {
          String chartsJson = intent.getStringExtra("chart-data-json");

          mChartItems = ChartItem.parseChartsJson(chartsJson);

          buildListView();
        } else if (chartsStatus == Constants.CHART_DATA_STATUS.NETWORK_UNAVAILABLE) {
          Intent errorActivity = new Intent(context, ErrorActivity.class);
          errorActivity.putExtra("extra", ErrorActivity.TYPE.NO_NETWORK);
          // NO_HISTORY keeps the error screen off the back stack, and finish removes this activity
          // as well.
          errorActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

          startActivity(errorActivity);

          finish();
        } else {
          Intent errorActivity = new Intent(context, ErrorActivity.class);
          errorActivity.putExtra("extra", ErrorActivity.TYPE.GENERAL_FAILURE);
          errorActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

          startActivity(errorActivity);

          finish();
        }
      }
    }
  };

  private void loadChart() {
    setSupportProgressBarIndeterminate(true);

    ChartBuildReceiver.buildChart(this);
  }

  private void buildListView() {
    // A fresh adapter is attached on each successful broadcast; it reads mChartItems, which must
    // be set before this call.
    ListDataAdapter listDataAdapter = new ListDataAdapter(this);

    mListView.setAdapter(listDataAdapter);

    listDataAdapter.notifyDataSetChanged();

    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The holder and its chartItem are set by getView when the row is bound.
        ListHolder holder = (ListHolder) view.getTag();

        ChartItem chartItem = holder.chartItem;

        // Every tap is tracked as a plain click, and a sponsored app also gets a sponsored event,
        // so that tap sends two hits.
        Event.trackAppClick(MainActivity.this, chartItem.packageName, chartItem.rank);

        if (chartItem.isSponsored()) {
          Event.trackSponsoredAppClick(MainActivity.this, chartItem.packageName, chartItem.rank, chartItem.type);
        }

        final String marketUrl = String.format("market://details?id=%s", chartItem.packageName);

        final String referrer = "&referrer=utm_source%3DTopFreeAppBySolvero";

        Intent playIntent = new Intent(Intent.ACTION_VIEW);
        playIntent.setData(Uri.parse(marketUrl + referrer));
        startActivity(playIntent);
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Matches the registration in onCreate so the receiver does not outlive the activity.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mChartsDataBroadcastReceiver);
  }

  /**
   * Reads the activity's mChartItems on every call, so it must only be attached after that list is
   * set.
   */
  private class ListDataAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public ListDataAdapter(Context context) {
      // Uses the application context for the inflater and Picasso, so neither holds the activity.
      mContext = context.getApplicationContext();

      mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
      return mChartItems.size();
    }

    @Override
    public ChartItem getItem(int position) {
      return mChartItems.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Row IDs are simply positions.
      return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
      ListHolder holder;
      // A recycled row keeps its holder in the view tag; only new rows are inflated and have their
      // views looked up.
      if (row == null) {
        row = mLayoutInflater.inflate(R.layout.list_app_item, parent, false);

        holder = new ListHolder();

        holder.developerView = (TextView) row.findViewById(R.id.app_developer);
        holder.titleView = (TextView) row.findViewById(R.id.app_title);
        holder.rankView = (TextView) row.findViewById(R.id.app_rank);
        holder.iconView = (ImageView) row.findViewById(R.id.app_icon);
        holder.ratingView = (RatingBar) row.findViewById(R.id.app_rating);

        row.setTag(holder);
      } else {
        holder = (ListHolder) row.getTag();
      }

      ChartItem data = getItem(position);

      // Only rebind when the recycled row shows a different app
      if (holder.chartItem == null || !data.packageName.equals(holder.chartItem.packageName)) {
        holder.developerView.setText(data.developer);
        holder.titleView.setText(data.title);
        holder.rankView.setText(String.valueOf(data.rank));
        // Ranks are 1-based, so rank 1 maps to index 0.
        holder.rankView.setTextColor(getResources().getColor(getColorForRank(data.rank - 1)));
        holder.ratingView.setRating((float) data.rating);

        // Storing the item lets a later call for the same package on this row skip rebinding and
        // the image load.
        holder.chartItem = data;
        Picasso.with(mContext).load(data.iconUrl)
            .placeholder(R.drawable.gray_square)
            .error(R.drawable.gray_square)
            .into(holder.iconView);
      }

      return row;
    }

    /**
     * Indexes 0 to 4 get their own colour; anything else, such as rank 6 (index 5) or rank 0
     * (index -1), gets rank_other.
     */
    private int getColorForRank(int rankIndex) {
      int colors[] = {R.color.rank_1, R.color.rank_2, R.color.rank_3, R.color.rank_4, R.color.rank_5};

      return (rankIndex >= 0 && rankIndex < 5) ? colors[rankIndex] : R.color.rank_other;
    }
  }

  /**
   * Stored as the row's tag; it caches the row's views and the item they currently show.
   */
  private class ListHolder {
    TextView developerView;
    TextView titleView;
    TextView rankView;
    ImageView iconView;
    RatingBar ratingView;
    ChartItem chartItem;
  }
}
