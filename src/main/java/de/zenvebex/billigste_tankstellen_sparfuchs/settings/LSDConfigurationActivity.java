/*
 * Lets the user choose a driving habit, which is stored as 10 for less, 20 for normal and 30 for
 * more. onCreate checks the radio button for the stored value. The save menu item writes the
 * checked value back and closes the screen.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioButton;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.common.BaseActivity;

public class LSDConfigurationActivity extends BaseActivity {

    private RadioButton lessRadio;
    private RadioButton normalRadio;
    private RadioButton moreRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lsd_explaination);

        initToolbar(savedInstanceState);
        // The up button shows a close icon and, in onOptionsItemSelected, leaves without saving.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lessRadio = (RadioButton) findViewById(R.id.lsdConfigurationRatherLess);
        normalRadio = (RadioButton) findViewById(R.id.lsdConfigurationRatherNormal);
        moreRadio = (RadioButton) findViewById(R.id.lsdConfigurationRatherMore);

        // Any stored value other than 10 or 30 checks the normal button.
        int habitude = getSettings().getDrivingHabitude();
        if (habitude == 10) {
            lessRadio.setChecked(true);
        } else if (habitude == 30) {
            moreRadio.setChecked(true);
        } else {
            normalRadio.setChecked(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.lsd_configuration, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.lsdConfigurationSave) {
            // Starts at normal, so with neither less nor more checked, 20 is saved.
            int habitude = 20;
            if (lessRadio.isChecked()) {
                habitude = 10;
            } else if (moreRadio.isChecked()) {
                habitude = 30;
            }

            getSettings().setDrivingHabitude(habitude);

            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
