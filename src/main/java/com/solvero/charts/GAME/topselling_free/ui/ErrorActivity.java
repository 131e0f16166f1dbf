package com.solvero.charts.GAME.topselling_free.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvero.charts.GAME.topselling_free.R;

/**
 * Tells why the chart could not be shown, from the TYPE in the extra "extra", and offers a retry.
 */
public class ErrorActivity extends BaseActivity {

  public enum TYPE {NO_NETWORK, GENERAL_FAILURE}

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_error);

    TYPE type = (TYPE) getIntent().getSerializableExtra("extra");
    ((TextView) findViewById(R.id.error_text)).setText(
        type == TYPE.NO_NETWORK ? R.string.error_no_network : R.string.error_general);

    findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(ErrorActivity.this, MainActivity.class));

        finish();
      }
    });
  }
}
