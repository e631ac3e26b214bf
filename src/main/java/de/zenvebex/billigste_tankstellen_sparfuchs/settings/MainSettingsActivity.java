/*
 * Hosts the settings fragment and keeps the car profile list it shows. onCreate passes settings
 * and billing to the fragment and asks the database for all profiles, which arrive in
 * onCarProfilesLoaded and are handed over as the same list object. Adding and editing start the
 * profile editor with request codes 213 and 214. onActivityResult then changes the shared list and
 * asks the fragment to redraw it. Profiles whose icon must be reloaded come back from the database
 * into onCarProfileLoaded, which inserts them at editIndex.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import app.station.MapStation;
import app.station.MapStationList;

import de.zenvebex.billigste_tankstellen_sparfuchs.AddCarProfileActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.common.BaseActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.LocalDatabaseHelper;

public class MainSettingsActivity
        extends BaseActivity
        implements LocalDatabaseHelper.CarProfileListCallback, LocalDatabaseHelper.CarProfileCallback {

    private MainSettingsFragment fragment;
    private MapStationList carProfiles;
    private MapStation editingProfile;
    /**
     * Insert position for the next reloaded profile; -1 means append.
     */
    private int editIndex;

    @Override
    public void refreshPremiumState()
    {
        super.refreshPremiumState();
        // Also updates the fragment's price alarm entry and premium flag, and redraws its profile
        // list.
        fragment.refreshPremiumState();
    }

    public void addCarProfile()
    {
        Intent intent = new Intent(this, AddCarProfileActivity.class);
        // Save type 1 marks adding; editing sends 2 plus the profile id.
        intent.putExtra("save_type", 1);

        startActivityForResult(intent, 213);
    }

    /**
     * Called once a profile has been reloaded from the database. An editIndex of -1 means no
     * position was kept, so the profile goes last; for example, with 4 profiles it is inserted at
     * index 4.
     */
    @Override
    public void onCarProfileLoaded(MapStation carProfile) {
        if (editIndex == -1) {
            editIndex = carProfiles.size();
        }
        carProfiles.add(editIndex, carProfile);
        fragment.refreshCarProfileList();
    }

    public void editCarProfile(MapStation carProfile)
    {
        final Intent intent = new Intent(this, AddCarProfileActivity.class);
        intent.putExtra("save_type", 2);
        intent.putExtra("car_profile_id", carProfile.getId());

        startActivityForResult(intent, 214);
        // Kept so that a result code of 31 for this request can remove this profile from the list.
        this.editingProfile = carProfile;
    }

    @Override
    public void onCarProfilesLoaded(MapStationList carProfileList)
    {
        // The fragment gets this same list, so later changes made here show once it redraws.
        carProfiles = carProfileList;

        fragment.setCarProfiles(carProfileList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == 213)
        {
            // A cancelled or empty result changes nothing.
            if (resultCode != RESULT_OK || resultData == null) {
                return;
            }

            MapStation newProfile = (MapStation) resultData.getSerializableExtra("car_profile");

            // Profiles flagged icon-to-reload are reloaded from the database and added through
            // onCarProfileLoaded. Otherwise the returned object is appended directly.
            if (newProfile.getIconToReload()) {
                // A new profile goes last, not where an earlier edit left editIndex.
                editIndex = carProfiles.size();
                getDatabaseHelper().loadCarProfile(this, newProfile.getId());
                return;
            }

            // A plain new profile is appended, and the redraw at the end of the method runs.
            carProfiles.add(newProfile);
        }
        else if (requestCode == 214)
        {
            MapStation pendingProfile = editingProfile;
            if (resultCode != RESULT_OK || resultData == null)
            {
                // A non-OK result matters only with code 31 and a remembered profile, which is
                // then removed.
                if (resultCode != 31 || pendingProfile == null) {
                    return;
                }

                carProfiles.remove(pendingProfile);
            }
            else
            {
                if (carProfiles == null)
                {
                    return;
                }

                MapStation editedProfile = (MapStation) resultData.getSerializableExtra("car_profile");
                MapStation existingProfile = (MapStation) carProfiles.findById(editedProfile.getId());

                // Example: editing the profile at index 2 of 5 removes it, leaving 4, and puts the
                // new version back at index 2, either here or in onCarProfileLoaded; an id not
                // found in the list is appended instead.
                editIndex = -1;
                if (existingProfile != null)
                {
                    editIndex = carProfiles.indexOf(existingProfile);
                    carProfiles.remove(existingProfile);
                }

                if (editedProfile.getIconToReload()) {
                    getDatabaseHelper().loadCarProfile(this, editedProfile.getId());
                    return;
                }
                else if (editIndex == -1)
                {
                    editIndex = carProfiles.size();
                }

                carProfiles.add(editIndex, editedProfile);
            }

            // The edit branch redraws and returns here, so it skips the final redraw below.
            fragment.refreshCarProfileList();
            return;
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, resultData);
            return;
        }

        fragment.refreshCarProfileList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_main);
        initToolbar(savedInstanceState);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        MainSettingsFragment fragment = (MainSettingsFragment) fragmentManager.findFragmentById(R.id.mainSettingsFragment);

        this.fragment = fragment;
        // The fragment's refresh methods return early while any input is missing, so settings,
        // billing and profiles may arrive in any order.
        fragment.setSettings(getSettings());
        fragment.setBilling(getBillingManager());

        LocalDatabaseHelper databaseHelper = getDatabaseHelper();
        databaseHelper.loadCarProfiles(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Turn off the price alarm without premium access
        if (!getBillingManager().hasPremiumAccess()) {

            getSettings().setPriceAlarmEnabled(false);
        }
    }
}
