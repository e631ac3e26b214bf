/*
 * Base for screens with the navigation drawer. initToolbar finds the drawer fragment and hands it
 * the database helper, settings and billing manager. On each start the car profiles are loaded
 * from the local database, and the callback stores them, picks the active one and passes them to
 * the drawer. A new profile from AddCarProfileActivity comes back through onActivityResult and is
 * added to the drawer. initToolbar has to run before the other methods use navigationDrawer.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.common;

import android.content.Intent;
import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;

import app.station.MapStation;
import app.station.MapStationList;
import de.zenvebex.billigste_tankstellen_sparfuchs.AddCarProfileActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.LocalDatabaseHelper;

public abstract class NavigationDrawerActivity extends LocationActivity implements LocalDatabaseHelper.CarProfileListCallback {

    private NavigationDrawerFragment navigationDrawer;
    /**
     * Latest loaded profile list; null until the first onCarProfilesLoaded call.
     */
    private MapStationList carProfile;

    @Override
    public void refreshPremiumState() {
        // After a premium change the stored list is applied again, so the active profile is chosen
        // with the new value from getAdState.
        super.refreshPremiumState();
        navigationDrawer.onPremiumStatusChanged();
        if(carProfile != null) {
            onCarProfilesLoaded(carProfile);
        }
    }

    public abstract int getNavigationItemId();

    public void openAddCarProfile() {
    	
    	// getAdState serves as the profile limit here; zero or less allows any number. Example:
    	// with a limit of 2 and 2 profiles loaded, nothing opens.
    	int maxCarProfiles = getBillingManager().getAdState();
    	if(maxCarProfiles <= 0 || carProfile.size() < maxCarProfiles) {
            Intent i = new Intent(this, AddCarProfileActivity.class);
            // Request code 213 routes the result to onActivityResult below, which adds the
            // returned profile to the drawer.
            i.putExtra("save_type", 1);
            startActivityForResult(i, 213);
    	}
    }

    @Override
	public void initToolbar(Bundle savedInstanceState) {
		super.initToolbar(savedInstanceState);

        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawer.selectNavItemById(getNavigationItemId());
        navigationDrawer.setImageLoader(getDatabaseHelper());
		navigationDrawer.setPrefs(getSettings());
		navigationDrawer.setBillingManager(getBillingManager());

		// Set up the drawer.
        DrawerLayout dl = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationDrawer.setUp(R.id.navigation_drawer, dl, getToolbar());
	}
	
    @Override
    public void onCarProfilesLoaded(MapStationList carProfile) {
    	this.carProfile = carProfile;

        // select the last used profile
        long selectedProfileId = getSettings().getSelectedCarProfile();
        // The stored profile id and the limit from getAdState go to selectStation, and its result
        // becomes the active profile.
        setCarProfile(this.carProfile.selectStation(
        		getBillingManager().getAdState(), 
        		selectedProfileId));

        navigationDrawer.setCars(this.carProfile);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
        
        if (requestCode == 213) {
            // Cancelled or empty results are ignored; a new profile goes straight into the drawer
            // without reloading the list.
            if(resultCode == RESULT_OK && data != null) {
                // new car profile
                MapStation car = (MapStation)data.getSerializableExtra("car_profile");
                navigationDrawer.addCar(car);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // No load before initToolbar has found the drawer, because the callback passes the list to
        // it.
        if (navigationDrawer != null) {
            getDatabaseHelper().loadCarProfiles(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back on this screen: its item is checked again and the drawer closed. Not on the first
        // start, which may have opened the drawer to introduce it.
        if (navigationDrawer != null) {
            navigationDrawer.restoreNavSelection();
        }
    }
}
