/*
 * Hosts the price alarm settings fragment inside a location-aware activity that has a toolbar and
 * up navigation. onCreate inflates the layout and looks up the fragment declared in it. Place
 * picker results with request code 432 arrive here and are forwarded to that fragment. Each time
 * the activity pauses, it starts the registration service.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.common.LocationActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.gcm.RegistrationIntentService;

import app.station.GeoLocation;

import java.util.ArrayList;

public class PriceAlarmActivity extends LocationActivity {

    /**
     * Found in the layout during onCreate and needed later by onActivityResult, so it must be set
     * before any place picker result can arrive.
     */
    PriceAlarmSettingsFragment settingsFragment;

    @Override
    public void onLocationUnavailable() { }

    @Override
    public void onLocationUpdated(GeoLocation oldLocation, GeoLocation newLocation) { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_price_alarm);
        super.initToolbar(savedInstanceState);

        settingsFragment = (PriceAlarmSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.mainSettingsFragment);
        settingsFragment.onApiConnected(new com.google.android.gms.common.api.GoogleApiClient());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected ArrayList<com.google.android.gms.common.api.Api<? extends com.google.android.gms.common.api.Api.ApiOptions.NotRequiredOptions>> getApiList() {
        ArrayList<com.google.android.gms.common.api.Api<? extends com.google.android.gms.common.api.Api.ApiOptions.NotRequiredOptions>> list = new ArrayList<>();

        list.add(com.google.android.gms.location.LocationServices.API);

        return list;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just finishes this screen, and the onPause that follows starts
        // the registration service.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // onPause runs whenever the screen leaves the foreground, including after finish(), so
        // changes made here reach the service when the user leaves.
        super.onPause();
        // The registration service also sends changed alarm settings to the server.
        startService(new Intent(this, RegistrationIntentService.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The place picker is started on this activity, so its result is handed to the fragment.
        if (requestCode == 432) {
            settingsFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Only delegates to the base class.
     */
    @Override
    public void refreshLocation() {
        super.refreshLocation();
    }


}
