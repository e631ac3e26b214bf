package de.zenvebex.billigste_tankstellen_sparfuchs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.station.Station;

import de.zenvebex.billigste_tankstellen_sparfuchs.common.BaseActivity;

/**
 * Reports wrong data of the station in pendingStation by mail.
 */
public class ComplainActivity extends BaseActivity implements View.OnClickListener {
    public static Station pendingStation;
    private Station station;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        super.initToolbar(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        station = pendingStation;
        TextView text = (TextView) findViewById(R.id.complainText);
        text.setText(getString(R.string.complainText, station.getName(), station.getAddress().formatMultiLine()));
        sendButton = (Button) findViewById(R.id.complainSend);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == sendButton) {
            String body = station.getName() + "\n" + station.getAddress().formatMultiLine() + "\n"
                    + station.getFuelPrices().formatPrices(this) + "\n\n";
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "android@app.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.complainSubject, station.getId()));
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            try {
                startActivity(emailIntent);
                finish();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.noMailAppFound, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
